/*
 * Completes the download flow for zip archives: after a verified download it unpacks the archive
 * on a background thread, and after a failed one it clears the stored download id. Extraction
 * through the Context overload is guarded by a shared preference flag so a finished archive is not
 * unpacked twice, while the background task clears that flag first to force a fresh unpack. The
 * stream overload writes each zip entry below a target directory and rejects entries whose
 * canonical path escapes it.
 */
package com.zenrono.loginlibrary.download;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.common.ZipExtracter;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipDownloader extends FileDownloadHelper {

	public ZipDownloader(String downloadObject) {
		super(downloadObject);
	}

	@Override
	public void publishDownloadProgress(int max, int progress) {
	}

	@Override
	public boolean verifyDownloadCancel() {
		return false;
	}

	/**
	 * From Honeycomb on, AsyncTasks run serially by default; the thread pool executor lets this
	 * extraction run alongside other tasks.
	 */
	@SuppressLint("NewApi")
	@Override
	public void postSuccessfulDownload() {
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
				new LocalZipExtracter().executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR);
		else
			new LocalZipExtracter().execute();
	}
	

	/**
	 * Extracts the zip downloaded to outputFilePath/outputFileName into its own folder.
	 */
	public static void extract(Context context, String outputFilePath, String outputFileName) {
		try {
			// Skips all work when the flag is already set; after a fresh download
			// LocalZipExtracter clears it first.
			if (!LoginLibUtils.isDownloadedZipExtracted(context)) {
				File inputFile = new File(Environment.getExternalStorageDirectory()
						+ outputFilePath, outputFileName);
				InputStream is = new FileInputStream(inputFile);
				// Unpacks beside the archive, into its parent directory plus a trailing slash,
				// e.g. <external>/Android/data/pkg/ for .../pkg/3091.zip.
				boolean isSuccess = ZipExtracter.extract(is, inputFile.getParent() + "/",
						inputFile.getPath(),  context);
				// The flag is set only on success, so a failed or thrown extraction is attempted
				// again on the next call.
				if (isSuccess) {
					LoginLibUtils.putIsDownloadedZipExtracted(context, true);
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads outputFilePath, outputFileName and context from the enclosing helper, which download()
	 * filled in.
	 */
	private class LocalZipExtracter extends AsyncTask<Void, Integer, Void> {

		@Override
		protected Void doInBackground(Void... arg0) {
			// A download that has just completed is not extracted yet, whatever an earlier one set.
			LoginLibUtils.putIsDownloadedZipExtracted(context, false);
			ZipDownloader.extract(context, outputFilePath, outputFileName);
			return null;
		}

	}

	@Override
	public void postSuccessfulFailed() {
		// Stores 0 for this bookId; CommonSplashActivity treats 0 as no download to check.
		LoginLibUtils.setDownloadReference(context, bookId, 0L);
	}

	/**
	 * Synchronized on the class, so concurrent calls extract one at a time; returns true only if
	 * every entry was written.
	 */
	public synchronized static boolean extract(InputStream is,
			String outFilePath, String bookId) {
		boolean isSuccess = false;
		Log.i(TAG, "ZIP EXTRACTION STARTED");
		try (ZipInputStream zipInputStream = new ZipInputStream(is)) {
			int BUFFER_SIZE = 4096;
			int count;
			byte data[] = new byte[BUFFER_SIZE];
			ZipEntry entry = zipInputStream.getNextEntry();
			while (entry != null) {
				// The entry name is appended as-is, so outFilePath needs a trailing separator to
				// place entries inside it; e.g. "/x/out/" + "img/a.png" gives /x/out/img/a.png.
				String currentEntry = outFilePath + entry.getName();
				File destFile = new File(currentEntry);
				// Rejects names such as "../a" whose canonical path leaves the base; the exception
				// aborts the whole extraction.
				if (!isInsideDirectory(outFilePath, destFile)) {
					throw new IOException("Zip entry outside of target directory: "
							+ entry.getName());
				}
				// Removes an old copy first; File.delete returns false on a non-empty directory,
				// which is then reused.
				if (destFile.exists()) {
					destFile.delete();
				}
				if (!entry.isDirectory()) {
					// Entries may come without their directory entries, so parent folders are
					// created on demand.
					if (!destFile.getParentFile().exists()) {
						destFile.getParentFile().mkdirs();
					}
					Log.i(TAG, "EXTRACTING FILE : " + destFile.toString());
					try (FileOutputStream fos = new FileOutputStream(currentEntry);
							BufferedOutputStream dest = new BufferedOutputStream(fos,
									BUFFER_SIZE)) {
						// read returns -1 at the end of the current entry, not of the whole
						// archive.
						while ((count = zipInputStream.read(data, 0, BUFFER_SIZE)) != -1) {
							dest.write(data, 0, count);
						}
						dest.flush();
					}
				} else {
					destFile.mkdirs();
				}
				zipInputStream.closeEntry();
				entry = zipInputStream.getNextEntry();
			}

			isSuccess = true;
			Log.i(TAG, "ZIP EXTRACTIN SUCCESSFULLY DONE");
		} catch (IOException e) {
			e.printStackTrace();
			Log.i(TAG, "PROBLEM OCCURED WHILE ZIP EXTRACTION");
		}
		Log.i(TAG, "ZIP EXTRACTION ENDED WITH STATUS : " + isSuccess);
		return isSuccess;
	}

	private static boolean isInsideDirectory(String outFilePath, File destFile)
			throws IOException {
		// An empty target means the working directory.
		File base = new File(outFilePath.length() == 0 ? "." : outFilePath);
		// Without a trailing separator, names append to the last path segment, e.g. "/x/out" + "a"
		// is /x/outa, so the containing directory /x becomes the base.
		if (outFilePath.length() > 0 && !outFilePath.endsWith("/")
				&& !outFilePath.endsWith(File.separator)) {
			base = base.getAbsoluteFile().getParentFile();
		}
		String basePath = base.getCanonicalPath();
		String destPath = destFile.getCanonicalPath();
		// The separator-terminated prefix keeps a sibling such as /x/out2 from matching the base
		// /x/out.
		String prefix = basePath.endsWith(File.separator) ? basePath
				: basePath + File.separator;
		return destPath.equals(basePath) || destPath.startsWith(prefix);
	}

}
