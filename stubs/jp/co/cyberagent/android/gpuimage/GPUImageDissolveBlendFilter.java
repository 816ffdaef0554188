package jp.co.cyberagent.android.gpuimage;

/**
 * Stand-in for GPUImage's dissolve blend: holds how much of the second image is mixed in (0..1).
 */
public class GPUImageDissolveBlendFilter extends GPUImageTwoInputFilter {
    private float mix;

    public GPUImageDissolveBlendFilter(float mix) {
        this.mix = mix;
    }

    public float getMix() {
        return mix;
    }
}
