/*
 * Writes a bitmap as a PNG at quality 100 into a folder, reports the outcome to an optional
 * listener, and can have the media scanner index the new file. One lazily created instance holds
 * the listener, the last saved file and one MediaScannerConnection. saveBitmap sets savedFile
 * before it connects, and the connection's callbacks scan that path and then disconnect.
 */
package net.lorralia.colorfil.util.File;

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

/**
 * Singleton for saving bitmap to SD card
 */
public class SaveGalleryManager {
    private static SaveGalleryManager instance = null;
    private Context context = App.getContext();
    /**
     * Read from a string resource when the class loads, so App.getContext() must already return a
     * context by then.
     */
    private static final String folderName = App.getContext().getText(R.string.save_sdcard_fath).toString();
    private boolean saving = false;

    OnSaveManagerListener listener;
    File savedFile;

    MediaScannerConnection scannerConnection =new MediaScannerConnection(context, new MediaScannerConnection.MediaScannerConnectionClient(){
        public void onMediaScannerConnected(){
            // Scans the path held in savedFile at the moment the connection comes up.
            scannerConnection.scanFile(savedFile.getPath(),null);
        }
        public void onScanCompleted(String path,Uri uri){
            // Disconnecting lets the isConnected check in saveBitmap connect again for the next
            // save.
            scannerConnection.disconnect();
        }
    });

    public void setListener(OnSaveManagerListener listener) {
        this.listener = listener;
    }

    private SaveGalleryManager() {

    }

    public static SaveGalleryManager getInstance() {
        if (instance == null) {
            instance = new SaveGalleryManager();
        }

        return instance;
    }

    /**
     * A null folder falls back to the public Pictures directory. IOException from createNewFile or
     * close propagates to the caller, while failures in opening the stream or compressing are
     * caught and reported through onSaveFailed.
     */
    public void saveBitmap(Bitmap bitmap,File folder,boolean isNeedToScan) throws IOException {
        saving = true;

        if (folder == null) {
            folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        }
        if (!folder.exists()) {
            folder.mkdirs();
        }

        // The file name depends only on the current millis passed through
        // TextFormatUtils.changeFileName, plus ".png".
        savedFile = new File(folder + "/" + TextFormatUtils.changeFileName(String.valueOf(System.currentTimeMillis())) + ".png");
        savedFile.createNewFile();

        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(savedFile);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
            if (listener != null) {
                // Reports the folder path, not the saved file's path.
                listener.onSaveSucceeded(folder.getPath());
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            if (listener != null) {
                listener.onSaveFailed();
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (listener != null) {
                listener.onSaveFailed();
            }
        } finally {
            // saving is cleared only when a stream was opened and then closed without error.
            if (fileOutputStream != null) {
                fileOutputStream.close();
                saving = false;
            }
        }

        // While an earlier scan still holds the connection, this call does not connect, so its
        // file is not scanned here.
        if (isNeedToScan && !scannerConnection.isConnected()) {
            scannerConnection.connect();
        }
    }

    public boolean isSaving() {
        return saving;
    }

    public interface OnSaveManagerListener {
        void onSaveSucceeded(String path);
        void onSaveFailed();
    }
}
