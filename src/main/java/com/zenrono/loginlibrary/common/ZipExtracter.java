/*
 * Unpacks a zip stream entry by entry under a destination path and keeps a per-input boolean in
 * the private SharedPreferences file "zipExtraction". extract sets that flag to true while it
 * works through the entries and resets it to false once the archive finishes or fails. A true
 * value that lasts outside a run therefore comes either from a direct setter call or from a run
 * that stopped before its final reset. clearZipExtractionStatusForFile wipes the flags of every
 * input at once.
 */
package com.zenrono.loginlibrary.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipExtracter {
	private static String TAG = "ZipExtracter";
	public static boolean getZipExtrationStatusForFile(Context context,String inputFile)
	{
		SharedPreferences preferences = context.getApplicationContext().getSharedPreferences("zipExtraction", Context.MODE_PRIVATE);
		// Keys are the inputFile strings; a key that was never written reads as false.
		boolean flag = preferences.getBoolean(inputFile, false);
		return flag;
	}
	
	public static void setZipExtractionStatusForFile(Context context,String inputFile,boolean value)
	{
		SharedPreferences preferences = context.getApplicationContext().getSharedPreferences("zipExtraction", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = preferences.edit();
		edit.putBoolean(inputFile, value);
		// commit writes synchronously, so the flag is stored before extraction goes on; its
		// boolean result is not checked.
		edit.commit();
	}
	
	public static void clearZipExtractionStatusForFile(Context context)
	{
		SharedPreferences preferences = context.getApplicationContext().getSharedPreferences("zipExtraction", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = preferences.edit();
		// Removes every key in the file, not only one input's flag.
		edit.clear();
		edit.commit();
	}

	public static boolean extract(InputStream zipFileStream,
			String destination, String inputFile,Context context) {

		boolean succussFlag;
		Log.i(TAG, "ZIP EXTRACTION STARTED");
	
		try (ZipInputStream zis = new ZipInputStream(zipFileStream)) {

			ZipEntry zipEntry = zis.getNextEntry();
			while (zipEntry != null) {
				// Written again for every entry, so an archive with no entries never sets the flag
				// at all.
				setZipExtractionStatusForFile(context,inputFile, true);
				// Refuse entries that would escape the destination directory
				for (String part : zipEntry.getName().split("[/\\\\]")) {
					// Splitting on both slash and backslash catches a/../b as well as a\..\b. The
					// exception lands in the catch below, so the run returns false, and entries
					// already written stay on disk.
					if ("..".equals(part))
						throw new IOException("Zip entry is outside of the target dir: " + zipEntry.getName());
				}
				// Plain concatenation, so destination must end with a separator: "/x/out/" plus
				// "img/a.png" gives "/x/out/img/a.png", while "/x/out" would give
				// "/x/outimg/a.png".
				String targetFileName = destination + zipEntry.getName();
				File targetFile = new File(targetFileName);
				// Removes an old copy first. File.delete returns false and removes nothing for a
				// non-empty directory, so that directory's old contents stay.
				if (targetFile.exists())
					targetFile.delete();
				if (!zipEntry.isDirectory()) {
					if(!targetFile.getParentFile().exists())
						targetFile.getParentFile().mkdirs();
					Log.i(TAG, "EXTRACTING FILE : " + targetFile.toString());
					
					
					try (FileOutputStream fout = new FileOutputStream(targetFileName);
							BufferedOutputStream bufout = new BufferedOutputStream(fout, 4096)) {
						byte buffer[] = new byte[4096];
						int count;
						// read returns -1 at the end of the current entry, not of the whole
						// archive, so each file gets only its own bytes.
						while ((count = zis.read(buffer, 0, buffer.length)) != -1) {
							bufout.write(buffer, 0, count);
						}
						bufout.flush();
					}
					
				} else 
					targetFile.mkdirs();
				zis.closeEntry();
				zipEntry = zis.getNextEntry();
			}

			Log.i(TAG, "ZIP EXTRACTIN SUCCESSFULLY DONE");
			succussFlag = true;
		} catch (IOException e) {
			e.printStackTrace();
			Log.i(TAG, "PROBLEM OCCURED WHILE ZIP EXTRACTION");
			succussFlag = false;
		}
		
		Log.i(TAG, "ZIP EXTRACTION ENDED WITH STATUS : " + succussFlag);
		// Runs after success and failure alike, which is what clears the in-progress flag.
		setZipExtractionStatusForFile(context, inputFile, false);
		return succussFlag;
	}

	/**
	 * Creates dir; when its parent is missing it recurses up to the first existing ancestor
	 * first.
	 */
	public static void createDir(String dir) {
		File f = new File(dir);
		// Recursion climbs until it finds an existing parent, then each level's mkdirs runs on the
		// way back down.
		if (!f.getParentFile().exists()) {
			createDir((new File(dir)).getParentFile().getPath());
		}
		f.mkdirs();
	}
}
