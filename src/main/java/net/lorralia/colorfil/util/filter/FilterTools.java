package net.lorralia.colorfil.util.filter;

import jp.co.cyberagent.android.gpuimage.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageHueFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageVignetteFilter;

/**
 * Helpers for the filter screen's manual adjustments.
 */
public class FilterTools {

    /**
     * Sets an adjustment filter from a value of 0..100. 50 is the seek bar's origin and leaves the
     * picture as it is: saturation 1, brightness 0, contrast 1, hue 360 degrees and no vignette.
     * A filter of any other kind is left alone.
     */
    public static class FilterAdjuster {
        private final GPUImageFilter filter;

        public FilterAdjuster(GPUImageFilter filter) {
            this.filter = filter;
        }

        public void adjust(int percent) {
            if (filter instanceof GPUImageSaturationFilter) {
                ((GPUImageSaturationFilter) filter).setSaturation(range(percent, 0.0f, 2.0f));
            } else if (filter instanceof GPUImageBrightnessFilter) {
                ((GPUImageBrightnessFilter) filter).setBrightness(range(percent, -1.0f, 1.0f));
            } else if (filter instanceof GPUImageContrastFilter) {
                ((GPUImageContrastFilter) filter).setContrast(range(percent, 0.0f, 2.0f));
            } else if (filter instanceof GPUImageHueFilter) {
                ((GPUImageHueFilter) filter).setHue(range(percent, 180.0f, 540.0f));
            } else if (filter instanceof GPUImageVignetteFilter) {
                // The screen picks the colour by the side of 50; the distance from 50 sets the
                // strength, from none at 50 up to a vignette from the centre (start 0) at 0 or 100.
                ((GPUImageVignetteFilter) filter).setVignetteStart(0.75f * (1.0f - Math.abs(percent - 50) / 50.0f));
            }
        }

        private float range(int percent, float start, float end) {
            return (end - start) * percent / 100.0f + start;
        }
    }
}
