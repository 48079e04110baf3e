package com.zenrono.loginlibrary.common;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers: copy an asset to a file, delete a directory tree.
 */
public class FileUtils {

	/**
	 * Copies the asset at assetPath to destinationPath, creating the parent directories.
	 */
	public static void copyFileFromAsset(Context context, String assetPath,
			String destinationPath) throws IOException {
		File outFile = new File(destinationPath);
		File parent = outFile.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		InputStream in = context.getAssets().open(assetPath);
		try {
			OutputStream out = new FileOutputStream(outFile);
			try {
				byte[] buffer = new byte[8192];
				int read;
				while ((read = in.read(buffer)) != -1) {
					out.write(buffer, 0, read);
				}
				out.flush();
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}

	/**
	 * Deletes the directory (or file) and everything under it.
	 */
	public static boolean deleteDirectory(File path) {
		if (path.isDirectory()) {
			File[] files = path.listFiles();
			if (files != null) {
				for (File file : files) {
					deleteDirectory(file);
				}
			}
		}
		return path.delete();
	}
}
