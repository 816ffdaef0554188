package jp.co.cyberagent.android.gpuimage;

/**
 * Stand-in for GPUImage's hard-light blend: the second image is held by GPUImageTwoInputFilter.
 */
public class GPUImageHardLightBlendFilter extends GPUImageTwoInputFilter {
}
