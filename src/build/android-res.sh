#!/usr/bin/env bash
# Build step (generate-sources): unpacks the AARs that Maven copied, puts their classes on the class
# paths, makes R with Debian's aapt (final ids) plus the resource APK for Robolectric, and the TLS key
# and trust stores of the replacement server (stubs/server).
set -euo pipefail
base=$1
target=$2
framework=/usr/share/android-framework-res/framework-res.apk
unpacked=$target/aar/unpacked
mkdir -p "$unpacked/main" "$unpacked/test" "$target/classes" "$target/test-classes" "$target/generated-sources/aapt"

unpack() { # aar, destination directory, classes directory
    local aar=$1 dest=$2 classes=$3
    if [ ! -d "$dest" ]; then
        mkdir -p "$dest"
        unzip -q -o "$aar" -d "$dest"
    fi
    for jar in "$dest/classes.jar" "$dest"/libs/*.jar; do
        [ -f "$jar" ] || continue
        unzip -q -o "$jar" -d "$classes"
    done
    rm -f "$classes/META-INF/MANIFEST.MF"
}

res_dirs=()
packages=()
for aar in $(ls "$target/aar/main"/*.aar | LC_ALL=C sort); do
    name=$(basename "$aar" .aar)
    unpack "$aar" "$unpacked/main/$name" "$target/classes"
    if [ -d "$unpacked/main/$name/res" ] && [ -n "$(ls -A "$unpacked/main/$name/res")" ]; then
        res_dirs+=(-S "$unpacked/main/$name/res")
    fi
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$unpacked/main/$name/AndroidManifest.xml" | head -n 1)
    [ -n "$pkg" ] && packages+=("$pkg")
done
for aar in "$target/aar/test"/*.aar; do
    [ -f "$aar" ] || continue
    [ -f "$target/aar/main/$(basename "$aar")" ] && continue
    unpack "$aar" "$unpacked/test/$(basename "$aar" .aar)" "$target/test-classes"
done

extra=$(printf '%s\n' "${packages[@]}" | LC_ALL=C sort -u | paste -sd: -)
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
cmd=(aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res"
     "${res_dirs[@]}" "${assets[@]}" -I "$framework" -J "$target/generated-sources/aapt"
     --extra-packages "$extra" -F "$target/resources.ap_")
echo "${cmd[*]}" > "$target/aapt-command.txt"
"${cmd[@]}"

mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=net.lorralia.colorfil
PROPS

# TLS for the replacement server: one self-signed certificate for every https host the app calls.
tls=$target/stub-tls
if [ ! -f "$tls/truststore.p12" ]; then
    mkdir -p "$tls"
    san=$(awk '!/^#/ && NF > 1 { for (i = 2; i <= NF; i++) printf "dns:%s,", $i }' "$base/stubs/hosts")
    keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=stub-server" \
        -ext "SAN=${san}ip:127.0.0.1" -keystore "$tls/server.p12" -storetype PKCS12 \
        -storepass changeit -keypass changeit >/dev/null 2>&1
    keytool -exportcert -rfc -alias stub -keystore "$tls/server.p12" -storepass changeit -file "$tls/server.pem" >/dev/null 2>&1
    keytool -importcert -noprompt -alias stub -file "$tls/server.pem" -keystore "$tls/truststore.p12" \
        -storetype PKCS12 -storepass changeit >/dev/null 2>&1
fi
