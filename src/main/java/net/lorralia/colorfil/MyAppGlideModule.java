/*
 * Lets Glide's annotation processor generate the app's GlideRequests API.
 */
package net.lorralia.colorfil;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

@GlideModule
public class MyAppGlideModule extends AppGlideModule {
    // Intentionally left empty.
}
