/*
 * Static helpers that work on java.io.File trees: copying a file or a directory tree, deleting a
 * tree, replacing a file by rename, and summing sizes. Bad arguments throw, while I/O failures in
 * copy, delete and rename come back as false. The recursive helpers stop at the first failing
 * entry and leave what was already done on disk.
 */
package jp.co.beltelio.docushare.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtil {

	public static final boolean copyFile(File srcFile, File destFile) {
		if (srcFile == null || destFile == null) {
			throw new NullPointerException("Null argument");
		}
		// An existing destination is never overwritten; it is an argument error, not a false
		// result.
		if (!srcFile.exists() || srcFile.isDirectory() || destFile.exists()) {
			throw new IllegalArgumentException("Can't copy " + srcFile.getPath() +
				" to " + destFile.getPath());
		}

		FileInputStream in = null;
		FileOutputStream out = null;

		try {
			in = new FileInputStream(srcFile);
			out = new FileOutputStream(destFile);

			byte buffer[] = new byte[8192];
			int count = 0;
			// The first pass writes zero bytes, so each write puts out the chunk read on the pass
			// before, and the loop ends when read returns -1.
			do {
				out.write(buffer, 0, count);
				count = in.read(buffer, 0, buffer.length);
			} while (count != -1);
			return true;
		} catch (IOException ioe) {
			return false;
		} finally {
			// Each stream is closed in its own try, so a failing input close still lets the output
			// close; close errors do not change the result.
			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException ioe) {
			}
			try {
				if (out != null) {
					out.close();
				}
			} catch (IOException ioe) {
			}
		}
	}

	public static final boolean deleteDir(File dir) {
		if (dir == null) {
			throw new NullPointerException("Null argument");
		}
		// A missing directory counts as already deleted.
		if (!dir.exists()) {
			return true;
		}
		if (!dir.isDirectory()) {
			throw new IllegalArgumentException("Not directory: " + dir.getPath());
		}

		String list[] = dir.list();
		// An unreadable listing is treated as empty, which leaves the outcome to the final delete.
		if (list == null) {
			list = new String[0];
		}
		for (int i = 0; i < list.length; ++i) {
			String name = list[i];
			File file = new File(dir, name);
			// Children go first because File.delete removes only an empty directory.
			if (file.isDirectory()) {
				if (!deleteDir(file)) {
					return false;
				}
			} else {
				if (!file.delete()) {
					return false;
				}
			}
		}
		return dir.delete();
	}

	public static final boolean copyDir(File srcDir, File destDir) {
		if (srcDir == null || destDir == null) {
			throw new NullPointerException();
		}
		if (!srcDir.isDirectory()) {
			throw new IllegalArgumentException("Not directory: " + srcDir.getPath());
		}
		// Compared as File objects, that is by path; copying a directory onto itself is a
		// successful no-op.
		if (srcDir.equals(destDir)) {
			return true;
		}
		if (destDir.exists()) {
			if (!destDir.isDirectory()) {
				throw new IllegalArgumentException("Not directory: " + destDir.getPath());
			}
		} else {
			// An existing destination directory is merged into, but a file already present there
			// makes copyFile throw IllegalArgumentException.
			if (!destDir.mkdirs()) {
				return false;
			}
		}

		String filenames[] = srcDir.list();
		if (filenames == null) {
			return false;
		}
		for (int i = 0; i < filenames.length; ++i) {
			File srcFile = new File(srcDir, filenames[i]);
			if (srcFile.isDirectory()) {
				if (!copyDir(srcFile, new File(destDir, filenames[i]))) {
					return false;
				}
			} else {
				if (!copyFile(srcFile, new File(destDir, filenames[i]))) {
					return false;
				}
			}
		}
		return true;
	}

	public static boolean renameFile(File src, File dest) {
		if (src == null || dest == null) {
			throw new NullPointerException();
		}
		if (!src.exists()) {
			throw new IllegalArgumentException("Not exist: " + src.getPath());
		}
		File bak = null;
		// An existing dest is first moved aside to the first free name bak0, bak1, ... in its
		// parent directory, and is renamed back if moving src in fails.
		if (dest.exists()) {
			File parentDir = dest.getParentFile();
			for (int i = 0;; ++i) {
				bak = new File(parentDir, "bak" + i);
				if (!bak.exists()) {
					break;
				}
			}
			if (!dest.renameTo(bak)) {
				return false;
			}
		}
		if (!src.renameTo(dest)) {
			if (bak != null) {
				bak.renameTo(dest);
			}
			return false;
		}
		// The backup is removed only after the rename succeeded, recursively when it is a
		// directory.
		if (bak != null) {
			if (bak.isDirectory()) {
				deleteDir(bak);
			} else {
				bak.delete();
			}
		}
		return true;
	}

	public static final long size(File dir) {
		if (dir == null || !dir.exists()) {
			throw new IllegalArgumentException();
		}

		return getSize(dir, 0);
	}

	/**
	 * The running total is passed down and returned, so a directory holding files of 10 and 20
	 * bytes gives 30; directories add nothing themselves, and unreadable ones count as empty.
	 */
	private static final long getSize(File file, long size) {
		if (!file.isDirectory()) {
			return size + file.length();
		}

		String list[] = file.list();
		if (list == null) {
			list = new String[0];
		}
		for (int i = 0; i < list.length; ++i) {
			String name = list[i];
			File f = new File(file, name);
			size = getSize(f, size);
		}
		return size;
	}

	/**
	 * This class cannot be instantiated.
	 */
	private FileUtil() {
	
	}
}
