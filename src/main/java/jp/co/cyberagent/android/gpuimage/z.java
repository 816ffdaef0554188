package jp.co.cyberagent.android.gpuimage;

/**
 * Emboss-style 3x3 kernel whose strength follows the stored intensity. The constructors only store
 * the value; the kernel is first built in onInit.
 */
public class z extends GPUImage3x3ConvolutionFilter {
    private float g;

    public z() {
        this(1.0f);
    }

    public z(float intensity) {
        this.g = intensity;
    }

    @Override
    public void onInit() {
        super.onInit();
        setIntensity(g);
    }

    /**
     * Stores the intensity and rebuilds the 3x3 convolution kernel scaled by it.
     *
     * @param intensity kernel scale
     */
    public void setIntensity(final float intensity) {
        this.g = intensity;

        // The weights sum to 1 for any intensity, so flat areas keep their brightness. At
        // intensity 1 the rows are -2,-1,0 / -1,1,1 / 0,1,2, and at 0 only the centre is left.
        float[] mat = new float[]{
                -2 * intensity, -intensity, 0,
                -intensity, 1, intensity,
                0, intensity, 2 * intensity};
        setConvolutionKernel(mat);
    }

    /**
     * @return the value last passed to setIntensity
     */
    public float getIntensity() {
        return this.g;
    }
}
