/*
 * Wraps one bitmap file on disk. Callers can write it as a lossless PNG on a background thread
 * (save) or on the caller's thread (saveSync), read it back, or delete it. The volatile saving
 * flag is shared between the worker thread and callers: it is set while a background write runs,
 * and isLock exposes it.
 */
package net.lorralia.colorfil.util.backup;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class AsyncBitmapFile {
	private File file;
	private volatile boolean saving;
	private Thread saveThread;

	public AsyncBitmapFile(File backupName) {
		this.saving = false;
		this.file = backupName;
	}

	/**
	 * saveAsync builds a fresh worker thread first, and it is started only when no background
	 * write is in progress. The method returns false while a write is running or when the thread
	 * cannot be started.
	 */
	public boolean save(final Bitmap bm) {
		saveAsync(bm);
		if (!saving) {
			try {
				saveThread.start();
				return true;
			} catch (OutOfMemoryError ex) {
				return false;
			}
		}
		return false;
	}

	// 동기 저장 
	public boolean saveSync(Bitmap bitmap) {
		try {
			if(!file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}
			FileOutputStream fo = new FileOutputStream(file);
			// PNG is lossless, so the quality argument of 100 has no effect on the output.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fo);
			fo.close();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	// 동기 로드 
	public Bitmap load() {
		return BitmapFactory.decodeFile(file.getPath());
	}

	public void delete() {
		// The file is first renamed to its path with the current milliseconds appended, and that
		// renamed file is deleted, so the original name is freed before the deletion happens.
		File toDelete = new File(file.getAbsolutePath() + System.currentTimeMillis());
		file.renameTo(toDelete);
		toDelete.delete();
	}

	public boolean isExist() {
		return file.exists();
	}

	public String getPath() {
		return file.getPath();
	}

	public String getParent() {
		return file.getParent();
	}


	public String getName() {
		return file.getName();
	}

	public long getLastModified() {
		return file.lastModified();
	}

	public boolean isLock() {
		return saving;
	}

	private void saveAsync(final Bitmap bitmap) {
		if (bitmap == null)
			return;
		saveThread = new Thread(new Runnable() {
			@Override
			public void run() {
				// Checking and setting the flag under the object's lock means that, of two
				// overlapping workers, only the first writes and the second returns without
				// touching the file.
				synchronized (AsyncBitmapFile.this) {
					if (saving)
						return;
					saving = true;
				}
				// output
				FileOutputStream fo = null;
				try {
					if(!file.getParentFile().exists()) {
						file.getParentFile().mkdirs();
					}
					fo = new FileOutputStream(file);
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, fo);
				} catch (Exception ex) {
					ex.printStackTrace();
				} catch (OutOfMemoryError ex) {
				} finally {
					try {
						if (fo != null) fo.close();
					} catch (IOException ex) {
						ex.printStackTrace();
					}
					// The flag is cleared in finally, so a failed or out-of-memory write still
					// unlocks the file for the next save.
					saving = false;
				}
			}
		});
	}
}
