package jp.co.cyberagent.android.gpuimage;

/**
 * Stand-in for GPUImage's 3x3 convolution filter: holds the kernel, nine weights row by row.
 */
public class GPUImage3x3ConvolutionFilter extends GPUImageFilter {
    private float[] convolutionKernel = {0, 0, 0, 0, 1, 0, 0, 0, 0};

    public void setConvolutionKernel(float[] convolutionKernel) {
        this.convolutionKernel = convolutionKernel;
    }

    public float[] getConvolutionKernel() {
        return convolutionKernel;
    }
}
