package com.theartofdev.edmodo.cropper;

/**
 * Stand-in for Android-Image-Cropper's CropImageView (the library is not served): only the option
 * values the app passes to CropImage.activity().
 */
public class CropImageView {

    /** Whether crop guidelines are shown. */
    public enum Guidelines {
        ON
    }

    /** How the cropped image is sized to the requested size. */
    public enum RequestSizeOptions {
        /** Scaled to exactly the requested width and height. */
        RESIZE_EXACT
    }
}
