/*
 * Linearly interpolates between two integer points and writes x and y into the first two slots of
 * the caller's array.
 */
package net.lorralia.colorfil.util.animation;

public class TranslateAnimationCalculator {
    public static void interpolate(int initX, int initY, int finalX, int finalY,
                                   float input, float[] output) {
        // Worked example: init (0, 10), final (100, 30) and input 0.25 give output (25, 15);
        // output must hold at least two floats.
        output[0] = initX + (finalX - initX) * input;
        output[1] = initY + (finalY - initY) * input;

    }
}
