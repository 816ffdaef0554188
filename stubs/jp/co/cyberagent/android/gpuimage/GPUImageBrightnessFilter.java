package jp.co.cyberagent.android.gpuimage;

/**
 * Stand-in for GPUImage's brightness filter: holds the brightness (-1 to 1, 0 unchanged).
 */
public class GPUImageBrightnessFilter extends GPUImageFilter {
    private float brightness;

    public GPUImageBrightnessFilter(float brightness) {
        this.brightness = brightness;
    }

    public void setBrightness(float brightness) {
        this.brightness = brightness;
    }

    public float getBrightness() {
        return brightness;
    }
}
