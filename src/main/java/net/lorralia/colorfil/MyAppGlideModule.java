package net.lorralia.colorfil;

/**
 * There are no overrides; the base module's behaviour is used unchanged.
 */
public class MyAppGlideModule extends com.bumptech.glide.d.a_2 {
    // Intentionally left empty.
}
