/*
 * Downloads one painting's image or painting file on an AsyncTask worker thread and records
 * completion on its PaintingItem. doInBackground passes the string parameters to downloadPainting,
 * which looks up the item, picks the URL by kind, creates the parent directory and calls
 * downloadToFile. On success it sets the matching download flag, stores the file's modified time
 * and saves the item. onPostExecute then hands the Boolean result to the listener's onFinish.
 * Failures that throw also call onError with a code first, from the worker thread.
 */
package net.lorralia.colorfil.util.painting.file;

import android.os.AsyncTask;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import net.lorralia.colorfil.activity.splash.SplashActivity;
import net.lorralia.colorfil.model.painting.PaintingItem;

public class PaintingImageDownloader extends AsyncTask {

    public interface OnFinishListener{
        void onFinish(boolean success);
        void onError(int error);
    }
    /**
     * Optional; each callback checks it for null, so a task without a listener still downloads and
     * saves.
     */
    public OnFinishListener listener;

    public PaintingImageDownloader() {
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // Hands the parameter array to downloadPainting as strings; its Boolean result becomes the
        // argument of onPostExecute.
        return downloadPainting((String[]) params);
    }

    @Override
    protected void onPostExecute(Object o) {
        // Runs on the main thread after doInBackground; a false result is reported here even when
        // onError has already fired.
        notifyFinished((Boolean) o);
    }

    public void setOnFinishListener(OnFinishListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    /**
     * Params in order are kind ("img" or "painting"), local file path, painting id, and "true" to
     * count the download; fewer than four throws ArrayIndexOutOfBoundsException.
     */
    protected Boolean downloadPainting(String... params) {
        Boolean result;
        String kind = params[0]; //painting or img
        String localPath = params[1];
        String paintingId = params[2];
        String isCountable = params[3];

        // When no item is built for the id, the task ends as false without touching the file
        // system or calling onError.
        PaintingItem item = (new PaintingItem.Builder()).build(paintingId);
        if(item ==null){
            return false;
        }

        File file = new File(localPath);
        String url = null;

        // Any other kind leaves url null, so downloadToFile cannot build a URL and returns false,
        // with no flag set and no onError.
        if (kind.equals("img")) {
            url = item.imgUrl;
        } else if (kind.equals("painting")) {
            url = item.paintingUrl;
        }

        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        try {
            if (downloadToFile(url, file, isCountable)) {
                if (kind.equals("img")) {
                    item.isImgDownloadComplete = true;
                } else if (kind.equals("painting")) {
                    item.isPaintingDownloadComplete = true;
                }
                // Takes the file's timestamp in milliseconds since the epoch rather than the
                // current clock.
                item.localDownloadTime = file.lastModified();
                item.saveWithoutVersionCheck();
                result = true;
            } else {
                result = false;
            }
        } catch (Exception e)  {
            e.printStackTrace();
            if (Fabric.isInitialized()) {
                Crashlytics.logException(e);
            }
            // -1 means the message mentions running out of space, -2 covers any other message or a
            // null one; e.g. "write failed: ENOSPC (No space left on device)" contains "space" and
            // yields -1.
            int error=-2;
            if(e.getMessage()== null){
                error =-2;
            }else if (e.getMessage().equals("No space left on device")) {
                error = -1;
            } else if (e.getMessage().contains("space") || e.getMessage().contains("No space")) {
                error = -1;
            }

            // onError runs here on the worker thread, before onPostExecute delivers
            // onFinish(false) on the main thread.
            if (listener != null) {
                listener.onError(error);
            }
            result = false;
        }
        return result;
    }



    protected void notifyFinished(Boolean success) {
        if (listener != null) {
            listener.onFinish(success);
        }
    }

    /**
     * url의 파일을 file에 내려받는 함수.
     * isCountable이 "true"이면 성공 여부와 관계없이 다운로드 카운트를 올린다.
     */
    private boolean downloadToFile(String url, File file, String isCountable) {
        HttpURLConnection connection = null;
        FileOutputStream fos = null;
        InputStream is = null;
        boolean result = false;
        try {
            URL fileUrl = new URL(url);
            connection = (HttpURLConnection) fileUrl.openConnection();
            connection.connect();
            int responseCode = connection.getResponseCode();
            // Any response other than 200 returns false without creating the file.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                is = connection.getInputStream();
                fos = new FileOutputStream(file);

                int read = -1;
                byte[] buffer = new byte[4096];
                while ((read = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, read);
                }
                result = true;
            } else {
                result = false;
            }
        } catch (IOException e) {
            // Failures before the input stream opens, such as a bad URL, a failed connect or
            // getResponseCode, only return false.
            e.printStackTrace();
            result = false;
            if (is != null) {
                // Failures while creating or writing the local file reach the caller's error path.
                throw new RuntimeException(e.getMessage(), e);
            }
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (connection != null) {
                connection.disconnect();
            }
            // Runs in finally after the streams and connection close, so a counted download still
            // increments SplashActivity.downloadCount when the RuntimeException is rethrown.
            if (isCountable.equalsIgnoreCase("true")) {
                SplashActivity.downloadCount++;
            }

        }

        return result;
    }

}
