package jp.co.cyberagent.android.gpuimage;

/**
 * Stand-in for GPUImage's saturation filter: holds the saturation (0 grey, 1 unchanged, 2 double).
 */
public class GPUImageSaturationFilter extends GPUImageFilter {
    private float saturation;

    public GPUImageSaturationFilter(float saturation) {
        this.saturation = saturation;
    }

    public void setSaturation(float saturation) {
        this.saturation = saturation;
    }

    public float getSaturation() {
        return saturation;
    }
}
