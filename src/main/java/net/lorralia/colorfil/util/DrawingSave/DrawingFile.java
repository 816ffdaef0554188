/*
 * Writes a bitmap to one file as PNG on a background thread, and can delete that file or report
 * whether it exists. Each save call builds a fresh thread through prepareThread and starts it only
 * when no write is in progress. The volatile saving flag, set under a lock on this object inside
 * the thread and cleared when the write ends, keeps two writes from overlapping. discard renames
 * the file to a timestamped name and deletes that.
 */
package net.lorralia.colorfil.util.DrawingSave;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class DrawingFile {
    File file;
    volatile boolean saving = false;
    private Thread saveThread;

    public DrawingFile(File file) {
        this.file = file;
    }

    /**
     * True means only that a writer thread was started, not that the file was written; false means
     * a write was already running or the thread could not start.
     */
    public boolean save(Bitmap bitmap) {
        boolean result = false;
        prepareThread(bitmap);
        // This check is not locked; the thread repeats it under the lock, so a second thread that
        // starts anyway exits without writing.
        if (!saving) {
            try {
                saveThread.start();
                result = true;
            } catch (OutOfMemoryError ignored) {
            }
        }
        return result;
    }

    public void discard() {
        // For a file named painting.backup, the new name is painting.backup followed by the
        // current time in milliseconds; the results of the rename and delete are not checked.
        File toDelete = new File(file.getAbsolutePath() + System.currentTimeMillis());
        file.renameTo(toDelete);
        toDelete.delete();
    }

    public boolean exists() {
        return file.exists();
    }

    private void prepareThread(final Bitmap bitmap) {
        if (bitmap != null) {
            saveThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Testing and setting the flag under one lock keeps two writer threads from
                    // both starting a write.
                    synchronized (DrawingFile.this) {
                        if (saving) {
                            return;
                        }
                        saving = true;
                    }
                    FileOutputStream fOut = null;
                    try {
                        if (!file.getParentFile().exists()) {
                            //noinspection ResultOfMethodCallIgnored
                            file.getParentFile().mkdirs();
                        }
                        fOut = new FileOutputStream(file);
                        // PNG is lossless, so the quality argument of 100 has no effect on the
                        // output.
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
                    } catch (OutOfMemoryError ignored) {
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (fOut != null) {
                            try {
                                fOut.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        // Clearing the flag in finally lets later saves run even after a failed or
                        // interrupted write.
                        saving = false;
                    }
                }
            });
        }
    }
}
