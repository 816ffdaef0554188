/*
 * Downloads one painting asset over HTTP into a local file on a background thread and records the
 * result on the matching PaintingItem. execute takes four strings in order: asset type ("img" or
 * "painting"), local path, item id and a splash flag. doInBackground runs download, which looks up
 * the item, picks its URL, streams it to disk through downloadFile, and on success sets the item's
 * completion flag and download time and saves it. The Boolean result reaches the listener's
 * onFinish on the UI thread, while onFileFailed is called earlier.
 */
package net.lorralia.colorfil.util.painting.file;

import android.os.AsyncTask;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import net.lorralia.colorfil.activity.splash.SplashActivity;
import net.lorralia.colorfil.model.painting.PaintingItem;

public class PaintingDownloadTask extends AsyncTask<String, Void, Boolean> {

    public interface DownloadListener {
        void onFinish(boolean success);
        /**
         * Called from download, which runs inside doInBackground, so it fires on the worker thread
         * before onFinish(false) arrives on the UI thread.
         */
        void onFileFailed(int errorCode);
    }

    public DownloadListener mListener;

    public void setOnFinishListener(DownloadListener listener) {
        mListener = listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Boolean doInBackground(String... params) {
        return download(params);
    }

    @Override
    protected void onPostExecute(Boolean ready) {
        notifyFinish(ready);
    }

    protected Boolean download(String... params) {

        String type = params[0];
        String localPath = params[1];
        String itemId = params[2];
        String fromSplash = params[3];

        String urlPath = null;
        PaintingItem item = new PaintingItem.Builder().build(itemId);
        // An unknown id ends with false and no onFileFailed call; onFinish(false) still follows.
        if(item == null){
            return false;
        }else{

            File file = new File(localPath);

            // Any other type leaves urlPath null.
            if(type.equals("img")){
                urlPath = item.imgUrl;
            }else if(type.equals("painting")){
                urlPath = item.paintingUrl;
            }

            // Parent directories are created first so FileOutputStream can open the target path.
            if(!file.getParentFile().exists()){
                file.getParentFile().mkdirs();
            }

            try {

                boolean isComplete = downloadFile(urlPath, file, fromSplash);
                if(isComplete){

                    if(type.equals("img")){
                        item.isImgDownloadComplete = true;
                    }else if(type.equals("painting")){
                        item.isPaintingDownloadComplete = true;
                    }

                    // The file's modification time, set by the write just finished, becomes the
                    // local download time.
                    item.localDownloadTime = file.lastModified();

                    item.saveWithoutVersionCheck();
                    return true;

                }else{
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();

                if (Fabric.isInitialized()) {
                    Crashlytics.logException(e);
                }

                // -1: no storage space left, -2: any other failure
                int code = -1;
                // Any message containing "space" counts as out of storage, which also covers the
                // first two checks; a null message gives -2.
                if (e.getMessage() == null) {
                    code = -2;
                } else if (e.getMessage().equals("No space left on device")
                        || e.getMessage().contains("space")
                        || e.getMessage().contains("No space")

                        ) {
                    code = -1;
                } else {
                    code = -2;
                }

                if (mListener != null) {
                    mListener.onFileFailed(code);
                }
                return false;
            }
        }

    }

    protected void notifyFinish(Boolean ready) {
        if (mListener != null) {
            mListener.onFinish(ready);
        }
    }

    private boolean downloadFile(String url, File file, String fromSplash) throws Exception {
        OutputStream outputStream = null;
        InputStream inputStream = null;
        boolean success = false;

        HttpURLConnection httpURLConnection = null;
        try {
            httpURLConnection = (HttpURLConnection) new URL(url).openConnection();
            httpURLConnection.connect();
            // Only HTTP 200 writes a file; other status codes return false with nothing written
            // and no exception.
            if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                inputStream = httpURLConnection.getInputStream();
                outputStream = new FileOutputStream(file);

                byte data[] = new byte[4096];
                int count;
                // Copies in 4,096-byte chunks until read returns -1 at end of stream.
                while ((count = inputStream.read(data)) != -1) {
                    outputStream.write(data, 0, count);
                }
                success = true;
            }

        } catch (IOException e) {
            // I/O errors remove any partly written file and are passed on to the caller's failure codes.
            if (outputStream != null) {
                // A failure before the output stream opens leaves any existing file at that path
                // untouched.
                file.delete();
            }
            throw e;
        } finally {
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException ignored) {
                ignored.printStackTrace();
            }

            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }

            // In finally, so every attempt marked from the splash screen increments the shared
            // counter, whether it succeeded, failed or threw.
            if(fromSplash.equalsIgnoreCase("true")){
                SplashActivity.downloadCount++;
            }
        }
        return success;
    }

}
