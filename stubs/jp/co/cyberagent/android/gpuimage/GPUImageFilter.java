package jp.co.cyberagent.android.gpuimage;

/**
 * Stand-in for GPUImage's base filter (the library renders with OpenGL, which Robolectric lacks):
 * a filter only holds its values; GPUImageView shows and captures the image as it is.
 */
public class GPUImageFilter {

    public GPUImageFilter() {
    }

    /**
     * Called where the library would compile the filter's shaders; subclasses set up their values.
     */
    public void onInit() {
    }
}
