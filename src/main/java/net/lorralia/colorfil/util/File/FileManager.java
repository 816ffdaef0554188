/*
 * Deletes an existing file by first renaming it to a timestamped name; any exception is printed,
 * not thrown.
 */
package net.lorralia.colorfil.util.File;

import java.io.File;

public class FileManager {

    public static void deleteFile(String filePath) {
        try {
            File file = new File(filePath);
            if (file.exists()) {
                // The current millis are appended to the absolute path, so /a/b.png at millis 1000
                // becomes /a/b.png1000.
                File deleteName = new File(file.getAbsolutePath() + System.currentTimeMillis());
                file.renameTo(deleteName);
                deleteName.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
