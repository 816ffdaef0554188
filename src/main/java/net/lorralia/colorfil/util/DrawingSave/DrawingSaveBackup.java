/*
 * Keeps a single backup slot for one drawing, stored at the painting.backup path under the given
 * folder. saveBackup accepts a bitmap on every call but writes only on every fourth non-null call.
 * hasBackup and discardIfExists check and remove that slot's file. Only the constructor taking a
 * path fills the slot; the no-arg constructor runs the empty setup.
 */
package net.lorralia.colorfil.util.DrawingSave;

import android.graphics.Bitmap;

public class DrawingSaveBackup extends DrawingSave {

    public interface OnFinishBackupListener {
    }

    private final int interval = 3;
    private int counter = 0;
    protected final String baseName = "drawing";
    private final int slot = 0;
    private boolean enabled = true;

    public DrawingSaveBackup() {
        setup();
    }

    public DrawingSaveBackup(String filePath) {
        setupFiles(filePath);
    }

    public boolean isEnabled() {
        return enabled;
    }

    @Override
    protected void setup() {
    }

    @Override
    protected void setupFiles(String filePath) {
        files = new DrawingFile[] {
                new DrawingFile(getBackupFile(filePath))
        };
    }

    /**
     * Calls one to three raise the counter to 1, 2 and 3 and return false; the fourth raises it to
     * 4, which exceeds 3, so it resets to 0 and returns true.
     */
    private boolean shouldSaveNow() {
        boolean result = false;
        counter++;
        if (counter > interval) {
            counter = 0;
            result = true;
        }
        return result;
    }

    public void saveBackup(Bitmap bitmap) {
        if (bitmap != null) {
            // The counter advances before the enabled check, so calls made while disabled still
            // count toward the next write.
            if (shouldSaveNow()) {
                if (isEnabled()) {
                    saveBitmap(bitmap, slot);
                }
            }
        }
    }

    public boolean hasBackup() {
        return files[slot].exists();
    }

    public void discardBackup() {
        discardIfExists();
    }

    /**
     * Checking existence first avoids renaming and deleting a file that is not there.
     */
    public void discardIfExists() {
        if (hasBackup()) {
            discardFile(slot);
        }
    }
}
