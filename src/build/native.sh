#!/usr/bin/env bash
# Build step (compile): builds the app's native library PaintAreaLoad-lib for the test JVM.
set -euo pipefail
base=$1
target=$2
java_home=$3
mkdir -p "$target/native"
gcc -shared -fPIC -O2 -Wall -I"$java_home/include" -I"$java_home/include/linux" \
    -o "$target/native/libPaintAreaLoad-lib.so" "$base/src/main/cpp/PaintAreaLoad-lib.c" -lpthread
# Stand-in of the translation key library (stubs/cpp/native-lib.c): returns an empty key.
gcc -shared -fPIC -O2 -Wall -I"$java_home/include" -I"$java_home/include/linux" \
    -o "$target/native/libnative-lib.so" "$base/stubs/cpp/native-lib.c"
