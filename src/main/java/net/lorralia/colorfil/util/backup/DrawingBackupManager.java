/*
 * Keeps a single drawing backup file and writes the current bitmap to it on every fourth counted
 * stroke while enabled. The file lives in the folder passed to the one-argument constructor and is
 * written through AsyncBitmapFile's background save. Only that constructor fills the backups
 * array; the no-argument one calls the empty initBackups.
 */
package net.lorralia.colorfil.util.backup;

import android.graphics.Bitmap;

import java.io.File;

public class DrawingBackupManager extends BackupStore {

	/**
	 * Because shouldBackupNow compares with >, the threshold of 3 yields a save on every fourth
	 * call.
	 */
	private final int drawingInterval = 3;

	private int drawingCount = 0;
	protected final String folderName;
	private final int backupIndex = 0;

	private boolean enabled = true;

	public DrawingBackupManager() {
		super();
		folderName = "drawing";
		initBackups();
	}

	public DrawingBackupManager(String folderName) {
		super();
		this.folderName = "drawing";
		// The backup file is resolved from the argument, while the folderName field is set to
		// "drawing".
		initBackupFiles(folderName);
	}

	public void enable() {
		enabled = true;
	}

	public void disable() {
		enabled = false;
	}

	public boolean isEnable() {
		return enabled;
	}

	@Override
	protected void initBackups() {}

	@Override
	protected void initBackupFiles(String folderName) {
		File drawingBackupFile = getBackupFile(folderName);
		backups = new AsyncBitmapFile[1];
		backups[backupIndex] = new AsyncBitmapFile(drawingBackupFile);
	}

	/*	interval manager 	*/

	// 백업 완료 리스너
	public interface BackupFinishedListener {
		void onDrawingBackupFinished();
		void onBackBackupFinished();
		void onTopBackupFinished();
	}
	public BackupFinishedListener onFinishBackupListener;

	public void setOnFinishBackupListener(BackupFinishedListener onFinishBackupListener) {
		this.onFinishBackupListener = onFinishBackupListener;
	}

	/**
	 * Counts one stroke per call and resets after the threshold. For example, calls 1, 2 and 3
	 * give counts 1 to 3 and false, call 4 gives count 4 and resets to 0 with true, and call 8 is
	 * the next true.
	 */
	private boolean shouldBackupNow() {
		drawingCount += 1;
		boolean result;
		if (drawingCount > drawingInterval) {
			drawingCount = 0;
			result = true;
		} else {
			result = false;
		}
		return result;
	}

	public void addDrawingCount(Bitmap bitmapForSave) {
		if (bitmapForSave == null) return;
		// The counter advances even while disabled, so enabling again keeps the same cadence
		// instead of saving at once.
		if (!shouldBackupNow()) return;
		if (isEnable()) {
			saveBackup(bitmapForSave, backupIndex);
		}
	}


	/*	methods for managing drawing backup	*/

	public boolean isDrawingBackupFileExist() {
		return backups[backupIndex].isExist();
	}

	public Bitmap getDrawingBackupBitmap() {
		return loadBackup(backupIndex);
	}

	public String getDrawingBackupFilePath() {
		return backups[backupIndex].getPath();
	}

	// delete all backup
	public void deleteAll() {
		deleteDrawingBackup();
	}

	/**
	 * The existence check means calling this repeatedly, or when nothing was saved, does nothing.
	 */
	public void deleteDrawingBackup() {
		if (isDrawingBackupFileExist())
			deleteBackup(backupIndex);
	}

}
