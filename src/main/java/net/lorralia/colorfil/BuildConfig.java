package net.lorralia.colorfil;

public final class BuildConfig {
}
