/*
 * Static file utilities for this app. They create folders marked with a .nomedia file, read a file
 * into bytes, delete files and folder trees, set permissions through reflection, and split a byte
 * array into chunks. The createDir variants share deleteDir to wipe a folder before recreating it.
 */
package net.lorralia.colorfil.util.file;

import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.lorralia.colorfil.App;

public class FileHelper {

    /**
     * Creates the folder under the external storage root and always wipes it first if it already
     * exists, then adds the .nomedia marker.
     */
    public static void createDir(String folderName) {
        File folder = new File(Environment.getExternalStorageDirectory(), folderName);
        File nonMedia = new File(folder + "/.nomedia");
        if (!folder.exists())
            folder.mkdirs();
        else {
            deleteDir(folder);
            folder.mkdirs();
        }
        if (!nonMedia.exists()) {
            noMedia(nonMedia);
        }
    }

    public static void checkExistsNoMedia(File folder) {
        File nonMedia = new File(folder + "/.nomedia");
        if (!nonMedia.exists()) {
            noMedia(nonMedia);
        }
    }

    /**
     * Uses the app-specific Pictures directory instead, and wipes an existing folder only when
     * isOverwrite is true.
     */
    public static void createDir(String folderName, boolean isOverwrite) {
        File folder = new File(App.getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES), folderName);

        if (!folder.exists()) {
            folder.mkdirs();
        }

        else if (isOverwrite) {
            deleteDir(folder);
            folder.mkdirs();
        }

        checkExistsNoMedia(folder);
    }

    /**
     * Only the file's presence matters, since a .nomedia file tells the media scanner to skip the
     * folder. One zero byte is written, and failures are only logged.
     */
    public static void noMedia(File file) {
        try {
            FileOutputStream f = new FileOutputStream(file);
            f.write(0);
            f.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


	/**
	 * Reads in 8 KiB chunks until end of stream. It returns null if the file cannot be read.
	 */
	public static byte[] convertFileToByteArray(File file) {
		byte[] byteArray = null;
		try (InputStream inputStream = new FileInputStream(file)) {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] b = new byte[1024*8];
			int bytesRead =0;

			while ((bytesRead = inputStream.read(b)) != -1)
			{
				bos.write(b, 0, bytesRead);
			}
			byteArray = bos.toByteArray();

		} catch (IOException e) {
			e.printStackTrace();
		}
		return byteArray;
	}


    /**
     * Deletes children first: file.delete fails on a non-empty subfolder, and the recursive call
     * then empties and removes it. The folder itself is deleted last.
     */
    public static void deleteDir(File dir) {
        if (dir == null) {
            return;
        }

        if (dir.isDirectory()) {
            File[] files = dir.listFiles();

            for (File file : files) {
                file.delete();
                deleteDir(file);
            }
        }
        dir.delete();
    }

    /**
     * Renames the file to its path plus the current milliseconds before deleting it, and swallows
     * any exception.
     */
    public static void deleteFile(String path) {
        try {
            File file = new File(path);
            if (file.exists()) {
                File toDelete = new File(file.getAbsolutePath() + System.currentTimeMillis());
                file.renameTo(toDelete);
                toDelete.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Calls android.os.FileUtils.setPermissions through reflection with the absolute path, the
     * mode and -1 for both remaining ints, and returns its integer result. Lookup or invocation
     * failures are thrown to the caller.
     */
    public static int changePermissons(File file, int mode) throws Exception {
        Class<?> fileUtils = Class.forName("android.os.FileUtils");
        Method setPermissions = fileUtils.getMethod("setPermissions", String.class, int.class, int.class, int.class);
        return ((Integer) setPermissions.invoke(null, file.getAbsolutePath(), mode, -1, -1)).intValue();
    }

    /**
     * Splits the source into consecutive copies of chunksize bytes, with a shorter last one. For
     * example, 10 bytes with chunksize 4 give chunks of 4, 4 and 2 bytes, and an empty source
     * gives an empty list.
     */
    public static List<byte[]> divideArray(byte[] source, int chunksize) {
        List<byte[]> result = new ArrayList();
        int start = 0;

        while (start < source.length) {
            int end = Math.min(source.length, start + chunksize);
            result.add(Arrays.copyOfRange(source, start, end));
            start += chunksize;
        }

        return result;
    }
}
