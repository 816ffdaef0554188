package net.lorralia.colorfil.util.math;

/**
 * Points on the straight line between two points, used to slide palette swatches between pages.
 */
public class GradientMath {

    /**
     * Writes the point at fraction t from (x1, y1) towards (x2, y2) into out[0], out[1]: t 0 gives
     * the first point, t 1 the second.
     */
    public static void calculate(float x1, float y1, float x2, float y2, float t, float[] out) {
        out[0] = x1 + (x2 - x1) * t;
        out[1] = y1 + (y2 - y1) * t;
    }
}
