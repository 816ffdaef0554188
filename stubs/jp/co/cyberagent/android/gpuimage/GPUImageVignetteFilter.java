package jp.co.cyberagent.android.gpuimage;

import android.graphics.PointF;

/**
 * Stand-in for GPUImage's vignette filter: holds the centre, the colour (RGB 0..1) and the
 * distances from the centre where the vignette starts and where it is full.
 */
public class GPUImageVignetteFilter extends GPUImageFilter {
    private final PointF vignetteCenter;
    private float[] vignetteColor;
    private float vignetteStart;
    private final float vignetteEnd;

    public GPUImageVignetteFilter(PointF vignetteCenter, float[] vignetteColor, float vignetteStart, float vignetteEnd) {
        this.vignetteCenter = vignetteCenter;
        this.vignetteColor = vignetteColor;
        this.vignetteStart = vignetteStart;
        this.vignetteEnd = vignetteEnd;
    }

    public void setVignetteColor(float[] vignetteColor) {
        this.vignetteColor = vignetteColor;
    }

    public void setVignetteStart(float vignetteStart) {
        this.vignetteStart = vignetteStart;
    }

    public PointF getVignetteCenter() {
        return vignetteCenter;
    }

    public float[] getVignetteColor() {
        return vignetteColor;
    }

    public float getVignetteStart() {
        return vignetteStart;
    }

    public float getVignetteEnd() {
        return vignetteEnd;
    }
}
