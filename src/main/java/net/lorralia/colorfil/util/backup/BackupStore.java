/*
 * Base for bitmap backup stores. A subclass fills the backups array in initBackupFiles, and the
 * protected helpers then save, load or delete by index into that array, so they must not be called
 * before it is filled.
 */
package net.lorralia.colorfil.util.backup;

import android.graphics.Bitmap;

import java.io.File;

import net.lorralia.colorfil.App;

public abstract class BackupStore {


	protected AsyncBitmapFile[] backups;


	protected abstract void initBackups();

	protected abstract void initBackupFiles(String folderName);

	protected boolean saveBackup(Bitmap bitmap, int index) {
		return backups[index].save(bitmap);
	}

	protected Bitmap loadBackup(int index) {
		return backups[index].load();
	}

	protected void deleteBackup(int index) {
		backups[index].delete();
	}

	/**
	 * Resolves "painting.backup" inside the named folder under the app save directory. The folder
	 * is not created here; only its timestamp is touched.
	 */
	protected File getBackupFile(String foldername) {
		File filePath = new File(App.getSaveDirectory() + "/" + foldername);
		// 강제 최신으로 수정
		filePath.setLastModified(System.currentTimeMillis());
		return new File(filePath, "painting.backup");
	}

}
