package jp.co.cyberagent.android.gpuimage;

/**
 * Stand-in for GPUImage's hue filter: holds the hue rotation in degrees.
 */
public class GPUImageHueFilter extends GPUImageFilter {
    private float hue;

    public GPUImageHueFilter(float hue) {
        this.hue = hue;
    }

    public void setHue(float hue) {
        this.hue = hue;
    }

    public float getHue() {
        return hue;
    }
}
