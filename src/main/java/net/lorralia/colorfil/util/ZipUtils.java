/*
 * Packs a file or directory tree into a zip archive and extracts an archive into a directory. zip
 * walks the tree recursively through zipFile and writes each regular file as one entry named by
 * its last path segment, so the archive is flat. unzip reads entries in order and checks each name
 * with resolveEntry against the target directory. It then creates the needed folders and copies
 * the data through extractEntry.
 */
package net.lorralia.colorfil.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.StringTokenizer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import net.lorralia.colorfil.util.file.FileHelper;

public class ZipUtils {

	public static void zip(String sourcePath, String targetPath) throws Exception {
		File source = new File(sourcePath);
		if(source.isFile() || source.isDirectory()) {
			FileOutputStream fout = null;
			BufferedOutputStream bout = null;
			ZipOutputStream zout = null;
			try {
				fout = new FileOutputStream(targetPath);
				bout = new BufferedOutputStream(fout);
				zout = new ZipOutputStream(bout);
				// Deflate level 8 on the 0 to 9 scale, one below the maximum.
				zout.setLevel(8);
				zipFile(source, sourcePath, zout);
				zout.finish();
			} finally {
				if(zout != null) {
					zout.close();
				}
				if(bout != null) {
					bout.close();
				}
				if(fout != null) {
					fout.close();
				}
			}
		} else {
			// Thrown when sourcePath names neither an existing file nor a directory, before any
			// output file is created.
			throw new Exception("압축 대상의 파일을 찾을 수가 없습니다.");
		}
	}

	private static void zipFile(File file, String basePath, ZipOutputStream zout) throws Exception {
		if(file.isDirectory()) {
			// Directories named .metadata, in any letter case, are skipped along with everything
			// under them.
			if (file.getName().equalsIgnoreCase(".metadata")) {
				return;
			}
			File[] fileList = file.listFiles();
			for(int i = 0; i < fileList.length; i++) {
				zipFile(fileList[i], basePath, zout);
			}
		} else {
			BufferedInputStream bin = null;
			try {
				// the entry is named after the last segment of the file's path
				String entryName = file.getPath();
				StringTokenizer st = new StringTokenizer(entryName, "/");
				int cnt = st.countTokens();
				entryName = st.toString();

				while (cnt != 0) {
					cnt--;
					entryName = st.nextToken();
				}

				bin = new BufferedInputStream(new FileInputStream(file));
				// Because only the last segment is kept, two files with the same name in different
				// folders yield the same entry name, and ZipOutputStream rejects the second with a
				// ZipException.
				ZipEntry entry = new ZipEntry(entryName);
				entry.setTime(file.lastModified());
				zout.putNextEntry(entry);
				byte[] buffer = new byte[2048];
				while(true) {
					int size = bin.read(buffer, 0, buffer.length);
					if(size == -1) {
						break;
					}
					zout.write(buffer, 0, size);
				}
				zout.closeEntry();
			} finally {
				if(bin != null) {
					bin.close();
				}
			}
		}
	}

	/**
	 * Returns the lastModified time of the last file entry extracted, or 0 if the archive holds
	 * only directories or nothing. With deleteAfterwards the source archive is deleted in the
	 * finally block, even when extraction threw; errors while closing or deleting are printed, not
	 * rethrown.
	 */
	public static long unzip(String sourceFile, String targetPath, boolean convertToLower, boolean deleteAfterwards) throws Exception {
		long lastModified = 0;
		FileInputStream fin = null;
		ZipInputStream zin = null;
		try {
			fin = new FileInputStream(sourceFile);
			zin = new ZipInputStream(fin);
			ZipEntry entry = null;
			File entryFile = null;
			while((entry = zin.getNextEntry()) != null) {
				String name = entry.getName();
				if (convertToLower)
					name = name.toLowerCase();
				entryFile = resolveEntry(targetPath, name);
				if(entry.isDirectory()) {
					entryFile = new File(entryFile.getAbsolutePath());
					entryFile.mkdirs();
				} else {
					// Parent folders are created for every file entry, since an archive need not
					// contain separate directory entries.
					entryFile = new File(entryFile.getParent());
					entryFile.mkdirs();

					extractEntry(zin, resolveEntry(targetPath, name));

					lastModified = resolveEntry(targetPath, name).lastModified();
				}
			}
		} finally {
			try {
				if(zin != null) {
					zin.close();
				}
				if(fin != null) {
					fin.close();
				}
				if (deleteAfterwards) {
					FileHelper.deleteFile(sourceFile);
				}
			} catch(Exception ignore) {
				ignore.printStackTrace();
			}
		}

		return lastModified;
	}

	private static File resolveEntry(String targetPath, String name) throws Exception {
		// Canonical paths resolve .. segments and links. For target /data/t, the entry ../x
		// becomes /data/x, fails the prefix test against /data/t/, and throws.
		String base = new File(targetPath, "").getCanonicalPath();
		File entryFile = new File(targetPath, name);
		String path = entryFile.getCanonicalPath();
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		if (!path.equals(base) && !path.startsWith(prefix)) {
			throw new Exception("Zip entry is outside of the target directory: " + name);
		}
		return entryFile;
	}

	protected static File extractEntry(ZipInputStream zin, File entryFile) throws Exception {
		FileOutputStream fout = null;
		try {
			fout = new FileOutputStream(entryFile);
			byte[] buffer = new byte[2048];
			while(true) {
				// read returns -1 at the end of the current entry, not of the whole archive, so
				// this loop copies exactly one entry.
				int size = zin.read(buffer);
				if(size == -1) {
					break;
				}
				fout.write(buffer, 0, size);
			}
		} finally {
			if(fout != null) {
				fout.close();
			}
		}
		return entryFile;
	}
}
