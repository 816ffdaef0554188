package jp.co.cyberagent.android.gpuimage;

/**
 * Stand-in for GPUImage's overlay blend: the second image is held by GPUImageTwoInputFilter.
 */
public class GPUImageOverlayBlendFilter extends GPUImageTwoInputFilter {
}
