/*
 * Checks how painting areas are looked up and how packages are unpacked, through the file-manager
 * and painting-manager singletons. One test writes two area files in the binary layout of
 * writeArea and loads the folder through PaintingFileManager. It then asks PaintingManager for a
 * hit inside each area, a miss on the border line and a miss outside every area. The other test
 * packs a zip whose entry climbs out of its folder and expects unzipPainting to refuse it.
 * freshFileManager resets the file-manager singleton, so the next load starts from a new instance.
 */
package net.lorralia.colorfil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import net.lorralia.colorfil.model.painting.PaintArea;
import net.lorralia.colorfil.util.painting.PaintingManager;
import net.lorralia.colorfil.util.painting.file.PaintingFileManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The Robolectric runner supplies the Android framework that the managers and the App directory
 * getters run on inside a JVM test.
 */
@RunWith(RobolectricTestRunner.class)
public class PaintAreaLibTest {

    /**
     * Each test gets a new temporary folder for the written area files, and the folder is removed
     * after the test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** A 10x10 painting: a square line from (2,2) to (7,7), the outside is area 1, the inside area 2. */
    @Test
    public void findsTheAreaUnderAPointAndNoneOnALine() throws Exception {
        File dir = folder.newFolder("painting");
        boolean[] outside = new boolean[100];
        boolean[] inside = new boolean[16];
        for (int y = 0; y < 10; y++) {
            for (int x = 0; x < 10; x++) {
                // A cell is on the border when x or y equals 2 or 7 while both stay within 2..7.
                // Interior cells 3..6 go into the 4x4 inside mask at (y-3)*4+(x-3), so (4,5) lands
                // at index 9.
                boolean line = x >= 2 && x <= 7 && y >= 2 && y <= 7 && (x == 2 || x == 7 || y == 2 || y == 7);
                boolean in = x > 2 && x < 7 && y > 2 && y < 7;
                outside[y * 10 + x] = !line && !in;
                if (in) inside[(y - 3) * 4 + (x - 3)] = true;
            }
        }
        writeArea(new File(dir, "1.area"), 1, 0, 0, 10, 10, outside);
        writeArea(new File(dir, "2.area"), 2, 3, 3, 4, 4, inside);

        PaintingFileManager.getInstance().loadPainting(dir.getAbsolutePath());
        PaintingManager manager = PaintingManager.getInstance();

        // (4,5) lies inside the square, so the 4x4 area at (3,3) answers. (0,9) lies off the
        // border and in the outside mask. (2,5) sits on the left border, which is in neither mask.
        // (20,20) is past the bounds of both areas.
        PaintArea in = manager.findPaintArea(4, 5);
        assertEquals(2, in.id);
        assertEquals(3, in.posX);
        assertEquals(3, in.posY);
        assertEquals(4, in.width);
        assertEquals(16, in.paints.length);
        assertEquals(1, manager.findPaintArea(0, 9).id);
        assertNull(manager.findPaintArea(2, 5));
        assertNull(manager.findPaintArea(20, 20));
    }

    @Test
    public void aPackageWithAnEntryOutsideItsFolderIsRefused() throws Exception {
        freshFileManager();
        File dir = new File(App.getDownloadPaintingDirectory(), "77");
        dir.mkdirs();
        File zip = new File(dir, "err");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("../1.area"));
            out.write(1);
            out.closeEntry();
        }
        // The entry ../1.area resolves one level above folder 77. The call must return -2, write
        // nothing there and remove the downloaded package.
        assertEquals(-2, PaintingFileManager.getInstance().unzipPainting("77"));
        assertFalse(new File(App.getDownloadPaintingDirectory(), "1.area").exists());
        assertFalse(zip.exists());
    }

    /** The file manager keeps the directories of the application it was first made for; each test has a new one. */
    static void freshFileManager() throws Exception {
        Field instance = PaintingFileManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Clearing the static field means the next getInstance call builds a new manager.
        instance.set(null, null);
    }

    /**
     * Writes five big-endian ints (id, x, y, width, height), then one byte per mask cell in the
     * row-major order the test fills them.
     */
    static void writeArea(File file, int id, int x, int y, int width, int height, boolean[] mask) throws Exception {
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
            out.writeInt(id);
            out.writeInt(x);
            out.writeInt(y);
            out.writeInt(width);
            out.writeInt(height);
            for (boolean b : mask) out.writeByte(b ? 1 : 0);
        }
    }
}
