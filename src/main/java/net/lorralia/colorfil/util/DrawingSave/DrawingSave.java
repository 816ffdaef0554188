/*
 * Abstract base that keeps an array of DrawingFile slots indexed by id, which subclasses fill in
 * setupFiles. saveBitmap and discardFile forward to the file in the given slot, and getBackupFile
 * builds the backup path that subclasses place in those slots.
 */
package net.lorralia.colorfil.util.DrawingSave;

import android.graphics.Bitmap;

import java.io.File;

import net.lorralia.colorfil.App;

public abstract class DrawingSave {
    protected DrawingFile[] files;

    protected abstract void setup();
    protected abstract void setupFiles(String filePath);

    /**
     * The id must be a valid index into files, which setupFiles must have filled first.
     */
    protected boolean saveBitmap(Bitmap bitmap, int id) {
        return files[id].save(bitmap);
    }

    protected void discardFile(int id) {
        files[id].discard();
    }

    protected File getBackupFile(String filePath) {
        // The path is the app's save directory plus filePath, for example a save directory
        // "/saves" and "art1" give /saves/art1/painting.backup.
        File root = new File(App.getSaveDirectory() + "/" + filePath);
        String filename = "painting.backup";
        // Each call touches the folder's modification time; this does not create the folder, since
        // DrawingFile creates missing parent folders when it writes.
        root.setLastModified(System.currentTimeMillis());
        return new File(root, filename);
    }
}
