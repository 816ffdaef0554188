package jp.co.cyberagent.android.gpuimage;

import android.graphics.PointF;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for GPUImage's tone-curve filter: reads the control points of an .acv curve file
 * (big-endian shorts: version, curve count, then per curve its point count and output/input
 * pairs of 0..255) and holds them, scaled to 0..1. The curves are, in order, RGB, red, green and
 * blue.
 */
public class GPUImageToneCurveFilter extends GPUImageFilter {
    private final List<PointF[]> curves = new ArrayList<>();

    public void setFromCurveFileInputStream(InputStream input) {
        curves.clear();
        try {
            DataInputStream in = new DataInputStream(input);
            in.readShort();
            int curveCount = in.readShort();
            for (int i = 0; i < curveCount; i++) {
                PointF[] points = new PointF[in.readShort()];
                for (int j = 0; j < points.length; j++) {
                    float y = in.readShort() / 255.0f;
                    float x = in.readShort() / 255.0f;
                    points[j] = new PointF(x, y);
                }
                curves.add(points);
            }
            input.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public List<PointF[]> getCurves() {
        return curves;
    }
}
