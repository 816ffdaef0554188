/*
 * Lazily created singleton that writes a bitmap as a PNG named from the current time into a
 * folder. It can then ask the media scanner to index it. The last written file is kept in a field
 * that the scanner callback and getFile share. The one-argument save uses the bitmap stored by
 * setBitmap, while the other takes it as an argument and reports the result to an optional
 * SaveListener.
 */
package net.lorralia.colorfil.util.file;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import net.lorralia.colorfil.App;
import net.lorralia.colorfil.R;
import net.lorralia.colorfil.util.text.TextFormatUtils;

public class BitmapSaver {

    /**
     * Read from the app context when the class is initialised, so App.getContext must already be
     * usable at that point.
     */
    private static final String saveFolderName = App.getContext().getText(R.string.save_sdcard_fath).toString();
    private Context context = App.getContext();
    private File file;
    private Bitmap bitmap;
    private static BitmapSaver instance = null;
    private boolean saving = false;

    /**
     * The callback reads the file field only when the connection completes, scans that path, and
     * disconnects once the scan finishes.
     */
    MediaScannerConnection scannerConnection = new MediaScannerConnection(context, new MediaScannerConnection.MediaScannerConnectionClient() {

        @Override
        public void onMediaScannerConnected() {
            scannerConnection.scanFile(file.getPath(), null);
        }

        @Override
        public void onScanCompleted(String path, Uri uri) {
            scannerConnection.disconnect();
        }
    });

    SaveListener listener;

    private BitmapSaver() {
    }

    public void setOnSaveManagerListener(SaveListener listener) {
        this.listener = listener;
    }

    /**
     * Lazy creation without synchronisation; the instance is created on first use.
     */
    public static BitmapSaver getInstance() {
        if (instance == null) {
            instance = new BitmapSaver();
        }
        return instance;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * A null folder falls back to the public Pictures directory, and missing folders are created.
     */
    public void saveBitmapFile(Bitmap bitmap, File saveDir, boolean scan) throws IOException {
        saving = true;

        if (saveDir == null) {
            saveDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        }
        if (!saveDir.exists()) {
            saveDir.mkdirs();
        }

        file = new File(saveDir + "/" + TextFormatUtils.changeFileName(String.valueOf(System.currentTimeMillis())) + ".png");
        file.createNewFile();

        FileOutputStream fo = null;
        try {
            fo = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fo);
            if (listener != null) {
                // The listener receives the folder path, not the file path; the file path is
                // available from getFilePath.
                listener.onCompleted(saveDir.getPath());
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            if (listener != null) {
                listener.onError();
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (listener != null) {
                listener.onError();
            }
        } finally {
            // saving returns to false only when the stream was opened, so if opening fails the
            // flag stays set.
            if (fo != null) {
                fo.close();
                saving = false;
            }
        }

        // Connecting only when not connected avoids a second connect. The scan itself runs later,
        // in onMediaScannerConnected.
        if (scan && !scannerConnection.isConnected()) {
            scannerConnection.connect();
        }
    }

    /**
     * Writes the bitmap held from setBitmap, so that must be called first. saveDir must be
     * non-null here. No listener is notified, and only FileNotFoundException is caught, so other
     * failures propagate.
     */
    public void saveBitmapFile(File saveDir, boolean scan) throws IOException {
        saving = true;

        if (!saveDir.exists()) {
            saveDir.mkdirs();
        }

        file = new File(saveDir + "/" + TextFormatUtils.changeFileName(String.valueOf(System.currentTimeMillis())) + ".png");
        file.createNewFile();

        FileOutputStream fo = null;
        try {
            fo = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fo);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (fo != null) {
                fo.close();
                saving = false;
            }
        }
        if (scan && !scannerConnection.isConnected()) {
            scannerConnection.connect();
        }
    }

    /**
     * file stays null until the first save, so calling this earlier throws.
     */
    public String getFilePath() {
        return file.getPath();
    }

    public File getFile() {
        return file;
    }

    public boolean getIsSaving() {
        return saving;
    }

    public interface SaveListener {
        void onCompleted(String path);

        void onError();
    }
}
