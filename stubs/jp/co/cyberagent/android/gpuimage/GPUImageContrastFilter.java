package jp.co.cyberagent.android.gpuimage;

/**
 * Stand-in for GPUImage's contrast filter: holds the contrast (1 unchanged).
 */
public class GPUImageContrastFilter extends GPUImageFilter {
    private float contrast;

    public GPUImageContrastFilter(float contrast) {
        this.contrast = contrast;
    }

    public void setContrast(float contrast) {
        this.contrast = contrast;
    }

    public float getContrast() {
        return contrast;
    }
}
