/*
 * Keeps the app's painting files on local storage and keeps Realm color rows in step with saved
 * copies. A single lazily created instance builds download, save, temp, thumbnail and pattern
 * directories from App paths. A download lives under downloadDirectory/<id>/ as a "pg" image, an
 * "err" zip and, once unzipped, numbered ".area" files. A save lives under
 * saveDirectory/<originalId>_<n>/ with "pg", "painting.paint" and optional backup and history
 * files, and the latest save is the one whose painting.paint was modified last. Outcomes of
 * downloads, copies and new paintings reach the one PaintingFileListener, with error code -1 when
 * an exception message mentions "space" and -2 otherwise.
 */
package net.lorralia.colorfil.util.painting.file;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;
import io.realm.RealmResults;
import io.realm.Realm;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

import net.lorralia.colorfil.App;
import net.lorralia.colorfil.activity.splash.SplashActivity;
import net.lorralia.colorfil.model.painting.PaintAreaColor;
import net.lorralia.colorfil.model.painting.PaintAreaColorForRealm;
import net.lorralia.colorfil.model.painting.PaintAreaHistory;
import net.lorralia.colorfil.util.DisplayUtils;
import net.lorralia.colorfil.util.ZipUtils;

public class PaintingFileManager {
    /**
     * Created on the first getInstance call, so the constructor's directory setup runs once per
     * process.
     */
    private static PaintingFileManager instance;
    private File downloadDirectory;
    private File saveDirectory;
    private File tempDirectory;
    private File thumbDirectory;
    private File patternDirectory;

    /**
     * Callbacks fired by this class: onImageDownloaded by downloadImage, onFinish by
     * downloadPainting, onMakepainting and onOOM by makeNewPainting, and onFileFailed by
     * duplicate, makeNewPainting and downloadImageAsync.
     */
    public interface PaintingFileListener {
        void onImageDownloaded();

        void onFinish(boolean success);

        void onFileFailed(int code);

        void onMakepainting(String paintingId);

        void onOOM();
    }

    public void setOnFinishListener(PaintingFileListener l) {
        mListener = l;
    }

    /**
     * Only one listener is held; setting another replaces it, and every caller checks it for null
     * before use.
     */
    public PaintingFileListener mListener;

    /**
     * Each missing directory is created with mkdirs, whose result is not checked, and a .nomedia
     * marker is then ensured in the application directory.
     */
    private PaintingFileManager() {
        downloadDirectory = new File(App.getDownloadPaintingDirectory());
        saveDirectory = new File(App.getSaveDirectory());
        tempDirectory = new File(App.getTempDirectory());
        thumbDirectory = new File(App.getThumbDirectory());
        patternDirectory = new File(App.getPatternDirectory());

        if (!downloadDirectory.exists()) {
            downloadDirectory.mkdirs();
        }

        if (!saveDirectory.exists()) {
            saveDirectory.mkdirs();
        }

        if (!tempDirectory.exists()) {
            tempDirectory.mkdirs();
        }

        if (!thumbDirectory.exists()) {
            thumbDirectory.mkdirs();
        }

        if (!patternDirectory.exists()) {
            patternDirectory.mkdirs();
        }

        createNoMediaFile();
    }


    static {
        // Runs when the class is first initialized, so the native library is loaded before
        // loadPainting can be called.
        System.loadLibrary("PaintAreaLoad-lib");
    }

    /**
     * Implemented in the native library; loadPaintingOnNdk passes it the download directory of one
     * painting.
     */
    public native void loadPainting(String downLoadPath);


    public static PaintingFileManager getInstance() {
        if (instance == null) {
            instance = new PaintingFileManager();
        }

        return instance;
    }

    /**
     * Extracts downloadDirectory/<id>/err into downloadDirectory/<id> and returns ZipUtils'
     * result; on failure it returns -2 for a truncated archive (EOFException), a null message or
     * any other message, and -1 when the message mentions space.
     */
    public long unzipPainting(String paintingId) {
        try {
            return ZipUtils.unzip(downloadDirectory + "/" + paintingId + "/err", downloadDirectory + "/" + paintingId, false, true);
        } catch (EOFException e) {
            e.printStackTrace();
            return -2;
        } catch (Exception e) {
            e.printStackTrace();
            if (Fabric.isInitialized())
                Crashlytics.logException(e);
            String msg = e.getMessage();

            if (msg == null)
                return -2;

            if (msg.equals("No space left on device")) {
                return -1;
            }
            else if (msg.contains("space") || msg.contains("No space")) {
                return -1;
            }
            else
                return -2;

        }
    }

    /**
     * A zero-length "pg" file counts as not downloaded.
     */
    public boolean isDownloadExist(String paintingId) {
        File f = loadDownloadImageFile(paintingId);
        if (f.exists() && f.length() > 0)
            return true;
        return false;
    }

    public boolean isDownloadZipExist(String paintingId) {
        File f = new File(downloadDirectory + "/" + paintingId + "/err");
        if (f.exists() && f.length() > 0)
            return true;
        return false;
    }

    /**
     * True as soon as the pattern directory holds at least one entry.
     */
    public boolean isPatternExist() {
        return lastPatternGalleryId() != null;
    }

    /**
     * Matches on the original id, so any save of the same painting counts: for "12_3" the original
     * is "12" and a saved directory "12_0" returns true.
     */
    public boolean isSaveExist(String paintingId) {
        String originalId = getOriginalId(paintingId);
        String[] saved = listSaves();
        for (String s : saved) {
            if (getOriginalId(s).equals(originalId))
                return true;
        }
        return false;
    }

    /**
     * Unlike isSaveExist, checks the exact id and only its painting.paint file; a null id gives
     * false.
     */
    public boolean isSaveFileExist(String paintingId) {
        return paintingId != null && new File(App.getSaveDirectory() + "/" + paintingId, "painting.paint").exists();
    }

    public boolean isBackupExist(String paintingId) {
        File backupFile = new File(App.getSaveDirectory() + "/" + paintingId, "painting.backup");
        if (backupFile.exists()) {
            return true;
        }
        return false;
    }

    /**
     * True when the backup exists and is at least as new as painting.paint, or when painting.paint
     * is missing; false when there is no backup.
     */
    public boolean isBackupExistAndVerfiction(String paintingId) {
        File backupFile = new File(App.getSaveDirectory() + "/" + paintingId, "painting.backup");
        if (backupFile.exists()) {
            File savePainting = new File(App.getSaveDirectory() + "/" + paintingId, "painting.paint");
            if (savePainting.exists()) {
                return savePainting.lastModified() <= backupFile.lastModified();
            } else
                return true;
        }
        return false;
    }

    public String[] listDownloads() {
        // Never returns null; a missing or unreadable directory gives an empty array.
        return downloadDirectory.list() != null ? downloadDirectory.list() : new String[]{};
    }

    public String[] listSaves() {
        return saveDirectory.list() != null ? saveDirectory.list() : new String[]{};
    }

    /**
     * Orders save directories newest first by the modification time of their painting.paint; a
     * directory without that file reads as time 0 and sorts last.
     */
    public String[] listSavesLatest() {
        List<File> files = new LinkedList<>();
        File[] saved = saveDirectory.listFiles();
        Collections.addAll(files, saved == null ? new File[0] : saved);

        try {
            Collections.sort(files, new Comparator<File>() {
                @Override
                public int compare(File o1, File o2) {
                    File file1 = new File(o1, "painting.paint");
                    File file2 = new File(o2, "painting.paint");
                    if (file1.lastModified() < file2.lastModified()) return 1;
                    if (file1.lastModified() > file2.lastModified()) return -1;
                    return 0;
                }
            });
        } catch (Exception e) {
            // A sort failure is only reported, and names are returned from the list as it stands.
            if (Fabric.isInitialized()) {
                Crashlytics.logException(e);
            }
        }

        String[] names = new String[files.size()];

        for (int i = 0; i < names.length; i++) {
            names[i] = files.get(i).getName();
        }
        return names;
    }

    public String[] listPatternGallery() {
        return patternDirectory.list() != null ? patternDirectory.list() : new String[]{};
    }

    /**
     * Sorts pattern files newest first by each file's own modification time.
     */
    public String[] listPatternGalleryLatest() {
        List<File> files = new LinkedList<>();
        File[] patterns = patternDirectory.listFiles();
        Collections.addAll(files, patterns == null ? new File[0] : patterns);

        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File o1, File o2) {
                if (o1.lastModified() < o2.lastModified()) return 1;
                if (o1.lastModified() > o2.lastModified()) return -1;
                return 0;
            }
        });

        String[] names = new String[files.size()];

        for (int i = 0; i < names.length; i++) {
            names[i] = files.get(i).getName();
        }
        return names;
    }

    /**
     * Name of the newest pattern file, or null when there is none.
     */
    public String lastPatternGalleryId() {
        String[] ss = listPatternGalleryLatest();
        return ss != null & ss.length > 0 ? ss[0] : null;
    }

    public File loadThumFile() {
        return new File(thumbDirectory + "/th");
    }

    public Bitmap loadDownloadImage(String paintingId) {
        // BitmapFactory.decodeFile returns null when the file is missing or cannot be decoded, and
        // the same holds for the other decode helpers here.
        return BitmapFactory.decodeFile(downloadDirectory + "/" + paintingId + "/pg");
    }

    public File loadDownloadImageFile(String paintingId) {
        return new File(downloadDirectory + "/" + paintingId + "/pg");
    }

    public File loadDownloadThumbImageFile(String paintingId) {return new File(thumbDirectory + "/" + paintingId);}

    public Bitmap loadSaveImage(String paintingId) {
        return BitmapFactory.decodeFile(saveDirectory + "/" + paintingId + "/pg");
    }

    /**
     * Resolves the id to the most recently saved copy of the same original before decoding its
     * "pg".
     */
    public Bitmap loadLastSaveImage(String paintingId) {
        String lastId = getLastSaveId(paintingId);
        return loadSaveImage(lastId);
    }

    public File loadSaveImageFile(String paintingId) {
        return new File(saveDirectory + "/" + paintingId + "/pg");
    }

    public Bitmap loadSavePaintingImage(String paintingId) {
        return BitmapFactory.decodeFile(saveDirectory + "/" + paintingId + "/painting.paint");
    }

    public Bitmap loadBackupPaintingImage(String paintingId) {
        return BitmapFactory.decodeFile(saveDirectory + "/" + paintingId + "/painting.backup");
    }

    public Bitmap loadSaveLastPaintingImage(String paintingId) {
        String lastId = getLastSaveId(paintingId);
        return loadSavePaintingImage(lastId);
    }

    /**
     * With isSmall, inSampleSize 16 shrinks each side about sixteenfold, so a 2048x2048 pattern
     * decodes at about 128x128; null when no pattern exists.
     */
    public Bitmap loadSavePatternImage(boolean isSmall) {
        String id = lastPatternGalleryId();
        if (id != null && id.length() > 0) {
            if (isSmall) {
                BitmapFactory.Options opt = new BitmapFactory.Options();
                opt.inSampleSize = 16;
                return BitmapFactory.decodeFile(patternDirectory + "/" + id, opt);
            }
            else
                return BitmapFactory.decodeFile(patternDirectory + "/" + id);
        }

        return null;
    }

    public Bitmap loadSavePatternImage(String fileName) {
        File file = new File(patternDirectory + "/" + fileName);
        if (file != null && file.exists())
            return BitmapFactory.decodeFile(file.getAbsolutePath());

        return null;
    }

    /**
     * The directory timestamp is touched first, saveBitmapAsPng creates the directory if needed,
     * and the bitmap is kept (not recycled).
     */
    public void saveSaveImage(String paintingId, Bitmap bitmap) throws Exception {
        File dir = new File(saveDirectory + "/" + paintingId);
        dir.setLastModified(System.currentTimeMillis());
        saveBitmapAsPng(bitmap, new File(dir, "pg"), false);
    }

    /**
     * shouldRecycle lets the caller hand over a bitmap it no longer needs; it is recycled only
     * after a successful write.
     */
    public void saveSavePaintingImage(String paintId, Bitmap bitmap, boolean shouldRecycle) throws Exception {
        File dir = new File(saveDirectory + "/" + paintId);
        dir.setLastModified(System.currentTimeMillis());
        saveBitmapAsPng(bitmap, new File(dir, "painting.paint"), shouldRecycle);
    }

    public void loadPaintingOnNdk(String paintingId) {
        loadPainting(downloadDirectory + "/" + paintingId);
    }

    /**
     * Copies every file of a save into the next save id, then copies its Realm colors; on failure
     * onFileFailed gets -1 or -2 and the new id is still returned.
     */
    public String duplicate(String paintingId) {
        String newId = nextSaveId(paintingId);
        try {
            copyDirectory(new File(saveDirectory + "/" + paintingId), new File(saveDirectory + "/" + newId));
            copyPaintAreaColors(paintingId, newId);
        } catch (Exception e) {
            e.printStackTrace();
            if (Fabric.isInitialized()) {
                Crashlytics.logException(e);
            }

            String msg = e.getMessage();
            int errorCode = -2;
            if (msg == null)
                errorCode = -2;
            else if (msg.equals("No space left on device")) {
                errorCode = -1;
            }
            else if (msg.contains("space") || msg.contains("No space")) {
                errorCode = -1;
            }
            else
                errorCode = -2;

            if (mListener != null)
                mListener.onFileFailed(errorCode);
        }

        return newId;
    }

    /**
     * Copies all color rows of one save to another id in a single transaction; any exception
     * cancels the transaction and is rethrown so duplicate can report it, and the Realm instance
     * is closed in every case.
     */
    private void copyPaintAreaColors(String srcId, String destId) {
        Realm realm = Realm.getDefaultInstance();
        RealmResults<PaintAreaColorForRealm> colorList = realm
                .where(PaintAreaColorForRealm.class).equalTo("paintingId", srcId)
                .findAll();

        try {
            if (colorList.size() > 0) {
                realm.beginTransaction();

                for (PaintAreaColorForRealm src : colorList) {
                    // Primary keys are the current time, moved forward when needed so they stay
                    // unique, in this batch and against rows saved by PaintAreaColor.
                    PaintAreaColorForRealm dest = realm.createObject(PaintAreaColorForRealm.class, PaintAreaColor.nextKey());
                    // Every field except the primary key is copied, so the new rows differ from
                    // the source only in key and paintingId.
                    dest.paintingId = destId;
                    dest.areaIndex = src.areaIndex;
                    dest.poX = src.poX;
                    dest.poY = src.poY;
                    dest.beginColorDecimal = src.beginColorDecimal;
                    dest.endColorDecimal = src.endColorDecimal;
                    dest.type = src.type;
                    dest.patternId = src.patternId;
                    dest.group = src.group;

                    realm.copyToRealmOrUpdate(dest);
                }

                realm.commitTransaction();
            }

        } catch (Exception e) {
            e.printStackTrace();
            if (realm.isInTransaction())
                realm.cancelTransaction();
            throw e;
        } finally {
            realm.close();
        }
    }

    /**
     * Starts a blank save: a new id, the original download's "pg" copied in, and an empty square
     * painting.paint as wide as the latest save's painting.paint. For "12_1" whose newest save is
     * "12_2", the new id is "12_3"; with no saves, "12" becomes "12_0".
     */
    public void makeNewPainting(String paintingId) {
        String original = getOriginalId(paintingId);
        String source = getLastSaveId(paintingId);
        String newId = nextSaveId(paintingId);

        try {
            File dir = new File(saveDirectory + "/" + newId);
            dir.mkdirs();

            File image = loadDownloadImageFile(original);
            copyFile(image, new File(dir + "/pg"));

            int width = DisplayUtils.getBitmapWidth(saveDirectory + "/" + source + "/painting.paint");
            // A width of 0 means the source painting could not be measured; -2 is reported and the
            // directory with its copied "pg" stays on disk.
            if (width == 0) {
                if (mListener != null)
                    mListener.onFileFailed(-2);
                return;
            }

            // An ARGB_8888 bitmap takes 4 bytes per pixel, so width 2048 needs 2048*2048*4 = 16
            // MiB; it is recycled once written.
            saveSavePaintingImage(newId, Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888), true);
            if (mListener != null)
                mListener.onMakepainting(newId);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            if (Fabric.isInitialized())
                Crashlytics.logException(e);
            if (mListener != null)
                mListener.onOOM();
        } catch (Exception e) {
            e.printStackTrace();
            if (Fabric.isInitialized())
                Crashlytics.logException(e);
            String msg = e.getMessage();
            int errorCode = -2;
            if (msg == null)
                errorCode = -2;
            else if (msg.equals("No space left on device")) {
                errorCode = -1;
            }
            else if (msg.contains("space") || msg.contains("No space")) {
                errorCode = -1;
            }
            else
                errorCode = -2;
            if (mListener != null)
                mListener.onFileFailed(errorCode);
        }
    }

    /**
     * Removes the save directory and then its Realm colors; errors are only printed and logged and
     * never reach the listener.
     */
    public void deletePainting(String paintingId) {
        try {
            deleteRecursively(new File(saveDirectory + "/" + paintingId));
            deletePaintAreaColors(paintingId);
        } catch (Exception e) {
            e.printStackTrace();
            if (Fabric.isInitialized())
                Crashlytics.logException(e);
        }
    }

    public void deleteDownload(String paintingId) {
        deleteRecursively(new File(downloadDirectory + "/" + paintingId));
    }

    /**
     * Removes the download directory itself as well; this class does not recreate it afterwards.
     */
    public void deleteAllDownload() {
        deleteRecursively(downloadDirectory);
    }

    /**
     * Unlike copyPaintAreaColors, errors here are printed and swallowed, so deletePainting still
     * returns normally.
     */
    private void deletePaintAreaColors(String paintingId) {
        Realm realm = Realm.getDefaultInstance();
        RealmResults<PaintAreaColorForRealm> colorList = realm
                .where(PaintAreaColorForRealm.class).equalTo("paintingId", paintingId)
                .findAll();

        try {
            if (colorList.size() > 0) {
                realm.beginTransaction();

                colorList.deleteAllFromRealm();

                realm.commitTransaction();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            realm.close();
        }
    }

    /**
     * Returns every save name sharing the original id, in directory listing order rather than by
     * time.
     */
    public List<String> getSaveHistory(String paintingId) {
        List<String> saved = new ArrayList<>();
        String originalId = getOriginalId(paintingId);
        for (String s : listSaves()) {
            if (getOriginalId(s).equals(originalId))
                saved.add(s);
        }

        return saved;
    }

    /**
     * Keeps the text before the first underscore: "12_3" gives "12", "a_b_c" gives "a", an id
     * without underscore is returned unchanged and null stays null.
     */
    public String getOriginalId(String paintingId) {
        if (paintingId == null)
            return paintingId;

        return paintingId.contains("_") ?
                paintingId.substring(0, paintingId.indexOf("_")) :
                paintingId;
    }

    /**
     * Among save directories with the same original id, picks the one whose painting.paint has the
     * greatest modification time; a missing painting.paint reads as 0 and is never picked, and the
     * given id is returned when nothing qualifies.
     */
    public String getLastSaveId(String paintingId) {
        final String originalId = getOriginalId(paintingId);

        if (saveDirectory.listFiles() == null)
            return paintingId;

        FileFilter fl = new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                return pathname.isDirectory() && getOriginalId(pathname.getName()).equals(originalId);
            }
        };

        File[] f = saveDirectory.listFiles(fl);

        if (f == null)
            return paintingId;

        File maxFile = null;
        long lastModified = 0;
        for (File file : f) {
            File inner = new File(file, "painting.paint");
            if (inner.lastModified() > lastModified) {
                lastModified = inner.lastModified();
                maxFile = file;
            }
        }

        return maxFile != null ? maxFile.getName() : paintingId;
    }

    /**
     * A preview download raises SplashActivity's counter; only failures are forwarded to the
     * listener, and completion is ignored.
     */
    public void downloadImageAsync(final String paintingId, boolean forPreview) {
        if (forPreview)
            SplashActivity.downloadCountAll++;

        PaintingDownloadTask task = new PaintingDownloadTask();
        task.setOnFinishListener(new PaintingDownloadTask.DownloadListener() {
            @Override
            public void onFinish(boolean success) {

            }

            @Override
            public void onFileFailed(int errorCode) {
                if (mListener != null)
                    mListener.onFileFailed(errorCode);
            }
        });
        task.execute("img", downloadDirectory + "/" + paintingId + "/pg", paintingId, String.valueOf(forPreview));
    }

    /**
     * No listener is attached, so neither success nor failure of this download reaches mListener.
     */
    public void downloadPaintingAsync(final String paintingId) {
        SplashActivity.downloadCountAll++;
        PaintingDownloadTask task = new PaintingDownloadTask();
        task.execute("painting", downloadDirectory + "/" + paintingId + "/err", paintingId, String.valueOf(false));
    }

    /**
     * onImageDownloaded fires whenever the task reports it finished, whatever its success flag;
     * failures are not forwarded.
     */
    public void downloadImage(final String paintingId) {
        PaintingDownloadTask task = new PaintingDownloadTask();
        task.setOnFinishListener(new PaintingDownloadTask.DownloadListener() {
            @Override
            public void onFinish(boolean success) {
                if (mListener != null)
                    mListener.onImageDownloaded();
            }

            @Override
            public void onFileFailed(int errorCode) {

            }
        });
        task.execute("img", downloadDirectory + "/" + paintingId + "/pg", paintingId, "delete", String.valueOf(false));
    }

    /**
     * Passes the task's success flag on to onFinish; failures are not forwarded separately.
     */
    public void downloadPainting(final String paintingId) {
        PaintingDownloadTask task = new PaintingDownloadTask();
        task.setOnFinishListener(new PaintingDownloadTask.DownloadListener() {
            @Override
            public void onFinish(boolean success) {
                if (mListener != null)
                    mListener.onFinish(success);
            }

            @Override
            public void onFileFailed(int errorCode) {

            }
        });
        task.execute("painting", downloadDirectory + "/" + paintingId + "/err", paintingId, "delete", String.valueOf(false));
    }

    public File loadDownloadPaintingZipFile(String paintingId) {
        return new File(downloadDirectory + "/" + paintingId + "/err");
    }

    public File loadPaintingAreaFile(String paintingId, int areaIndex) {
        return new File(downloadDirectory + "/" + paintingId + "/" + areaIndex + ".area");
    }

    /**
     * Collects area numbers from file names such as "7.area" (giving 7) and returns them in
     * ascending order; a name containing ".area" whose text before the first dot is not an integer
     * throws NumberFormatException.
     */
    public LinkedList<Integer> loadPaintingAreaNumbers(String paintingId) {
        LinkedList<Integer> list = new LinkedList<>();
        File[] files = new File(downloadDirectory + "/" + paintingId).listFiles();
        if (files == null)
            return list;

        for (File file : files) {
            if (file.getName().contains(".area")) {
                int i = file.getName().indexOf(".");
                list.add(Integer.parseInt(file.getName().substring(0, i)));
            }
        }

        Collections.sort(list, new Comparator<Integer>() {
            @Override
            public int compare(Integer o1, Integer o2) {
                if (o1 < o2)
                    return -1;
                else if (o1 > o2)
                    return 1;
                return 0;
            }
        });

        return list;
    }


    /**
     * With newCreation the temp directory is emptied first; the file is named after the current
     * millisecond, so two calls in the same millisecond write the same name.
     */
    public File saveJpgToTemp(Bitmap bitmap, boolean newCreation, int quality) throws Exception {
        if (newCreation)
            recreateDirectory(tempDirectory);
        else
            ensureDirectory(tempDirectory);
        File file = new File(tempDirectory, System.currentTimeMillis() + ".jpg");
        saveBitmapAsJpeg(bitmap, file, quality);
        return file;
    }

    public File savePngToTemp(Bitmap bitmap, boolean newCreation) throws Exception {
        if (newCreation)
            recreateDirectory(tempDirectory);
        else
            ensureDirectory(tempDirectory);
        long name = System.currentTimeMillis();
        File file = new File(tempDirectory, name + ".png");
        // A second call within the same millisecond takes the next free name.
        while (file.exists()) {
            // If "1000.png" exists the next name tried is "1001.png", and so on until a free one
            // is found.
            file = new File(tempDirectory, ++name + ".png");
        }
        saveBitmapAsPng(bitmap, file, false);
        return file;
    }

    /**
     * True when the download directory's timestamp is within 2000 ms of the given time in either
     * direction: 10000 against 11500 differs by 1500 and passes, against 12000 it differs by 2000
     * and fails.
     */
    public boolean validationCheck(String paintingId, long zipFileLastModified) {
        File f = new File(downloadDirectory + "/" + paintingId);
        if (f.exists()) {
            long time = Math.abs(f.lastModified() - zipFileLastModified);
            return time < 2000;
        }

        return false;
    }

    /**
     * The copy keeps the source file name, so a pattern with the same name is overwritten.
     */
    public File saveToPattern(File imageFile) throws Exception {
        String fileName = imageFile.getName();
        File file = new File(patternDirectory, fileName);
        copyFile(imageFile, file);
        return file;
    }

    /**
     * Keeps only the newest pattern file and deletes every other entry in the pattern directory.
     */
    public void deletePatternFile() {
        String id = lastPatternGalleryId();
        if (id != null) {
            deleteSiblingsExcept(patternDirectory, new File(patternDirectory, id));
        }
    }

    /**
     * Writes the text into painting.hi, replacing earlier contents; write errors are only printed,
     * and the File is returned either way.
     */
    public File saveAreaHistory(String targetString, String paintingId) {
        File dir = new File(saveDirectory + "/" + paintingId);

        File f = new File(dir, "painting.hi");
        if (!f.getParentFile().exists()) {
            f.getParentFile().mkdirs();
        }

        Log.e("test", "saveAreaHistory " + paintingId + " " + f.getAbsolutePath());

        FileWriter fileWriter = null;
        BufferedWriter bufferedWriter = null;

        try {
            fileWriter = new FileWriter(f);
            bufferedWriter = new BufferedWriter(fileWriter);
            bufferedWriter.write(targetString);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.e("test", "close ");

        // Closing the BufferedWriter flushes its buffer into the file; until then part of the text
        // may not be on disk.
        try {
            if (bufferedWriter != null)
                bufferedWriter.close();

            if (fileWriter != null)
                fileWriter.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return f;
    }

    /**
     * Serializes the whole list with Java serialization into painting.ob; errors are only printed
     * and the File is returned either way.
     */
    public File saveAreaHistoryObject(ArrayList<PaintAreaHistory> targetObject, String paintingId) {
        //Create an ObjectOutputStream to put objects into save file.
        File dir = new File(saveDirectory + "/" + paintingId);

        File f = new File(dir, "painting.ob");
        if (!f.getParentFile().exists()) {
            f.getParentFile().mkdirs();
        }

        RandomAccessFile file = null;
        FileOutputStream fos = null;
        ObjectOutputStream oos = null;

        try {
            file = new RandomAccessFile(f, "rw");
            fos = new FileOutputStream(file.getFD());
            oos = new ObjectOutputStream(fos);
            oos.writeObject(targetObject);
            Log.e("test", "obejct end " + f.length());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (fos != null)
                    fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                if (oos != null)
                    oos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                if (file != null)
                    file.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return f;
    }

    /**
     * Returns the serialized list as bytes, or null when serialization fails, for instance when an
     * element cannot be serialized.
     */
    public byte[] saveAreaHistoryByte(ArrayList<PaintAreaHistory> targetObject, String paintingId) {
        //Create an ObjectOutputStream to serialize the objects into a byte array.
        System.currentTimeMillis();
        byte[] result = null;
        ByteArrayOutputStream fos = null;
        ObjectOutputStream oos = null;
        try {
            fos = new ByteArrayOutputStream();
            oos = new ObjectOutputStream(fos);
            oos.writeObject(targetObject);
            result = fos.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (oos != null)
                    oos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                if (fos != null)
                    fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * PNG is lossless, so the quality value 100 has no effect; an IOException is printed and
     * rethrown, and recycling happens only after a successful write.
     */
    private void saveBitmapAsPng(Bitmap bitmap, File file, boolean recycle) throws Exception {
        try {
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }

            try (OutputStream fOut = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
                fOut.flush();
            }

            if (recycle) {
                if (bitmap != null)
                    bitmap.recycle();
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
    }

    private void saveBitmapAsJpeg(Bitmap bitmap, File file, int quality) throws Exception {
        try {
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }

            try (OutputStream fOut = new FileOutputStream(file)) {
                // quality runs from 0 to 100, higher meaning larger and closer to the source.
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fOut);
                fOut.flush();
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Copies in 1024-byte chunks. An IOException is printed and rethrown to the caller.
     */
    private void copyFile(File in, File out) throws Exception {
        // Creating the parent here is what brings a new target directory into being when
        // copyDirectory copies into it.
        if (!out.getParentFile().exists()) {
            out.getParentFile().mkdirs();
        }

        try (FileInputStream fis = new FileInputStream(in);
             FileOutputStream fos = new FileOutputStream(out)) {
            byte[] buf = new byte[1024];
            int i = 0;
            while ((i = fis.read(buf, 0, 1024)) != -1) {
                fos.write(buf, 0, i);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Copies only the direct entries of dir into targetDir. If dir does not exist, listFiles
     * returns null and the loop throws NullPointerException, which duplicate reports as -2.
     */
    private void copyDirectory(File dir, File targetDir) throws Exception {
        if (!targetDir.getParentFile().exists()) {
            targetDir.getParentFile().mkdirs();
        }

        if (dir == null)
            return;

        File[] fls = dir.listFiles();
        for (File fl : fls) {
            File dest = new File(targetDir + "/" + fl.getName());
            copyFile(fl, dest);
        }
    }

    /**
     * "12_3" gives 3 and "12" gives -1; a suffix that is not an integer throws
     * NumberFormatException.
     */
    private int parseSaveIndex(String paintingId) {
        if (paintingId.contains("_")) {
            return Integer.parseInt(paintingId.substring(paintingId.indexOf("_") + 1, paintingId.length()));
        } else
            return -1;
    }

    /**
     * The new suffix is one more than that of the save whose painting.paint was modified last, as
     * chosen by getLastSaveId; with no saves the suffix is -1 + 1 = 0.
     */
    private String nextSaveId(String paintingId) {
        String nextId;
        if (paintingId.contains("_")) {
            int underscoreIndex = paintingId.indexOf("_");
            int nextSaveNumber = parseSaveIndex(getLastSaveId(paintingId)) + 1;
            nextId = paintingId.substring(0, underscoreIndex) + "_" + nextSaveNumber;
        } else {
            int nextSaveNumber = parseSaveIndex(getLastSaveId(paintingId)) + 1;
            nextId = paintingId + "_" + nextSaveNumber;
        }

        return nextId;
    }

    /**
     * Children go first because File.delete cannot remove a non-empty directory. A missing path is
     * not a directory, renameTo fails and delete finds nothing, so nothing happens.
     */
    private void deleteRecursively(File file) {
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            for (File child : files)
                deleteRecursively(child);
        }

        // rename before deleting so a new file with the same name can be created right away
        File to = new File(file.getAbsolutePath() + System.currentTimeMillis());
        file.renameTo(to);
        to.delete();
    }


    private void deleteSiblingsExcept(File dir, File except) {
        if (dir.isDirectory()) {
            File[] files = dir.listFiles();
            for (File child : files) {
                // compareTo compares abstract pathnames, which works because both sides are built
                // from the same directory and file name.
                if (child.compareTo(except) != 0) {
                    deleteRecursively(child);
                }
            }
        }
    }

    private void ensureDirectory(File directory) {
        if (!directory.exists())
            directory.mkdirs();
    }

    /**
     * Gives an empty directory: existing contents are deleted along with the directory, which is
     * then made again.
     */
    private void recreateDirectory(File directory) {
        if (directory.exists())
            deleteRecursively(directory);

        ensureDirectory(directory);
    }

    /**
     * A .nomedia file tells Android's media scanner to skip this directory, so the stored images
     * stay out of the gallery; a failure to create it is only printed.
     */
    private void createNoMediaFile() {
        File file = new File(App.getApplicationDirectory() + "/.nomedia");

        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
