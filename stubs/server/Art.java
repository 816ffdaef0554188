// Replacement of the app's backend/content host for running it on this machine; this file makes
// the images it serves: per painting a 512x512 line-art PNG (one closed black shape on a transparent
// background, which the app lays over the colours; the shape chosen from the item's data), its
// 128x128 thumbnail and the painting package (a zip of
// 1.area .. N.area computed from the line art), plus solid-colour placeholder images.
//
// .area format (shared with the native loader replacement): big-endian 32-bit ints id, x, y, width,
// height, then width*height bytes row by row, 1 where the pixel belongs to the area, else 0.
// Areas are the 4-connected regions of light pixels, numbered in the order of their first pixel
// in a row-major scan.
package server;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Path2D;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

final class Art {
    static final int SIZE = 512;
    static final int THUMB = 128;
    static final String[] SHAPES = {"circle", "rounded rectangle", "diamond", "triangle"};

    /** The files made for one painting. */
    static final class Painting {
        final byte[] png, thumb, zip;
        final int areas;

        Painting(byte[] png, byte[] thumb, byte[] zip, int areas) {
            this.png = png;
            this.thumb = thumb;
            this.zip = zip;
            this.areas = areas;
        }
    }

    private static final Map<String, Painting> PAINTINGS = new ConcurrentHashMap<String, Painting>();
    private static final Map<String, byte[]> PLACEHOLDERS = new ConcurrentHashMap<String, byte[]>();

    private Art() {
    }

    /** The painting for an item, made at first use and kept in memory. */
    static Painting painting(final String fileName, final long pk) {
        return PAINTINGS.computeIfAbsent(fileName + "#" + pk, k -> make(lineArt(fileName, pk)));
    }

    /** Shape index (into SHAPES) and stroke width for an item: from its pk. */
    static int shapeOf(long pk) {
        return (int) Math.floorMod(pk, (long) SHAPES.length);
    }

    static int strokeOf(long pk) {
        return 4 + (int) Math.floorMod(pk, 3L);
    }

    static BufferedImage lineArt(String fileName, long pk) {
        BufferedImage img = new BufferedImage(SIZE, SIZE, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
        double c = SIZE / 2.0;
        double r = 150 + Math.floorMod(fileName.hashCode(), 60);   // 150..209 px, from the file name
        Shape shape;
        switch (shapeOf(pk)) {
            case 0:
                shape = new Ellipse2D.Double(c - r, c - r, 2 * r, 2 * r);
                break;
            case 1:
                shape = new RoundRectangle2D.Double(c - r, c - r * 0.75, 2 * r, 1.5 * r, 90, 90);
                break;
            case 2: {
                Path2D.Double p = new Path2D.Double();
                p.moveTo(c, c - r);
                p.lineTo(c + r, c);
                p.lineTo(c, c + r);
                p.lineTo(c - r, c);
                p.closePath();
                shape = p;
                break;
            }
            default: {
                Path2D.Double p = new Path2D.Double();
                p.moveTo(c, c - r);
                p.lineTo(c + r * 0.87, c + r * 0.5);
                p.lineTo(c - r * 0.87, c + r * 0.5);
                p.closePath();
                shape = p;
            }
        }
        g.setColor(Color.BLACK);
        g.setStroke(new BasicStroke(strokeOf(pk), BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
        g.draw(shape);
        g.dispose();
        return img;
    }

    static Painting make(BufferedImage img) {
        int w = img.getWidth(), h = img.getHeight();
        int[] rgb = img.getRGB(0, 0, w, h, null, 0, w);
        int[] label = new int[w * h];
        int[] queue = new int[w * h];
        // per area: minX, minY, maxX, maxY
        java.util.List<int[]> boxes = new java.util.ArrayList<int[]>();
        for (int start = 0; start < w * h; start++) {
            if (label[start] != 0 || !light(rgb[start])) continue;
            int id = boxes.size() + 1;
            int[] box = {w, h, -1, -1};
            int head = 0, tail = 0;
            queue[tail++] = start;
            label[start] = id;
            while (head < tail) {
                int p = queue[head++];
                int x = p % w, y = p / w;
                if (x < box[0]) box[0] = x;
                if (y < box[1]) box[1] = y;
                if (x > box[2]) box[2] = x;
                if (y > box[3]) box[3] = y;
                if (x > 0 && label[p - 1] == 0 && light(rgb[p - 1])) { label[p - 1] = id; queue[tail++] = p - 1; }
                if (x < w - 1 && label[p + 1] == 0 && light(rgb[p + 1])) { label[p + 1] = id; queue[tail++] = p + 1; }
                if (y > 0 && label[p - w] == 0 && light(rgb[p - w])) { label[p - w] = id; queue[tail++] = p - w; }
                if (y < h - 1 && label[p + w] == 0 && light(rgb[p + w])) { label[p + w] = id; queue[tail++] = p + w; }
            }
            boxes.add(box);
        }
        try {
            ByteArrayOutputStream zipBytes = new ByteArrayOutputStream();
            ZipOutputStream zip = new ZipOutputStream(zipBytes);
            for (int id = 1; id <= boxes.size(); id++) {
                int[] b = boxes.get(id - 1);
                int bw = b[2] - b[0] + 1, bh = b[3] - b[1] + 1;
                ByteArrayOutputStream area = new ByteArrayOutputStream(20 + bw * bh);
                DataOutputStream out = new DataOutputStream(area);   // big-endian
                out.writeInt(id);
                out.writeInt(b[0]);
                out.writeInt(b[1]);
                out.writeInt(bw);
                out.writeInt(bh);
                for (int y = b[1]; y <= b[3]; y++) {
                    for (int x = b[0]; x <= b[2]; x++) {
                        out.write(label[y * w + x] == id ? 1 : 0);
                    }
                }
                out.flush();
                zip.putNextEntry(new ZipEntry(id + ".area"));
                area.writeTo(zip);
                zip.closeEntry();
            }
            zip.close();
            BufferedImage thumb = new BufferedImage(THUMB, THUMB, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = thumb.createGraphics();
            g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            g.drawImage(img, 0, 0, THUMB, THUMB, null);
            g.dispose();
            return new Painting(encode(img, "png"), encode(thumb, "png"), zipBytes.toByteArray(), boxes.size());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Light = not part of a line: mostly transparent, or luminance at least half. */
    static boolean light(int argb) {
        int r = (argb >> 16) & 0xff, g = (argb >> 8) & 0xff, b = argb & 0xff;
        return (argb >>> 24) < 128 || (r * 299 + g * 587 + b * 114) / 1000 >= 128;
    }

    /** A 256x256 image of one colour derived from key; format "png" or "jpg". */
    static byte[] placeholder(final String key, final String format) {
        return PLACEHOLDERS.computeIfAbsent(format + ":" + key, k -> {
            int hash = key.hashCode();
            float hue = ((hash >>> 8) & 0xffff) / 65536f;
            float sat = 0.35f + (hash & 0xff) / 255f * 0.4f;
            BufferedImage img = new BufferedImage(256, 256, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.setColor(Color.getHSBColor(hue, sat, 0.88f));
            g.fillRect(0, 0, 256, 256);
            g.dispose();
            try {
                return encode(img, format);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    static byte[] encode(BufferedImage img, String format) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (!ImageIO.write(img, format, out)) throw new IOException("no ImageIO writer for " + format);
        return out.toByteArray();
    }
}
