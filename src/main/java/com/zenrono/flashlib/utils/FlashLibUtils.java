package com.zenrono.flashlib.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences of the flash card library: review dates, review counts and last scores per
 * project, the web image path and the extracted flash card data folders.
 */
public class FlashLibUtils {

	/**
	 * Time (ms) of the last review of any project.
	 */
	public static void putLastReviewDate(Context context) {
		SharedPreferences sharedPreferences = context.getApplicationContext()
				.getSharedPreferences("lastReviewDate", Context.MODE_WORLD_WRITEABLE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putLong("lastReviewDate", System.currentTimeMillis());

		editor.commit();
	}

	/**
	 * Time (ms) of the last review of a project.
	 */
	public static void putLastReviewDate(Context context, int projectId) {
		SharedPreferences sharedPreferences = context.getApplicationContext()
				.getSharedPreferences("lastReviewDate", Context.MODE_WORLD_WRITEABLE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putLong(projectId + "", System.currentTimeMillis());

		editor.commit();
	}

	/**
	 * Adds one to the number of reviews of a project.
	 */
	public static void putReviewCount(Context context, int projectId) {
		SharedPreferences sharedPreferences = context.getApplicationContext()
				.getSharedPreferences("reviewCount", Context.MODE_WORLD_WRITEABLE);
		int reviewCount = sharedPreferences.getInt(projectId + "", 0);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt(projectId + "", reviewCount + 1);

		editor.commit();
	}

	public static void putLastScore(Context context, int projectId, int score) {
		SharedPreferences sharedPreferences = context.getApplicationContext()
				.getSharedPreferences("lastScore", Context.MODE_WORLD_WRITEABLE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt(projectId + "", score);

		editor.commit();
	}

	/**
	 * Last score (percent) of a project, 0 before its first review.
	 */
	public static int getLastScore(Context context, int projectId) {
		SharedPreferences sharedPreferences = context.getApplicationContext()
				.getSharedPreferences("lastScore", Context.MODE_WORLD_WRITEABLE);
		return sharedPreferences.getInt(projectId + "", 0);
	}

	/**
	 * Folder of the flash card images, with PROJECT_ID in place of the project id.
	 */
	public static void putWebPath(Context context, String webPath) {
		SharedPreferences sharedPreferences = context.getApplicationContext()
				.getSharedPreferences("webPath", Context.MODE_WORLD_WRITEABLE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("webPath", webPath);

		editor.commit();
	}

	/**
	 * The stored web path, or "" when none is stored.
	 */
	public static String getWebPath(Context context) {
		SharedPreferences sharedPreferences = context.getApplicationContext()
				.getSharedPreferences("webPath", Context.MODE_WORLD_WRITEABLE);
		return sharedPreferences.getString("webPath", "");
	}

	/**
	 * Records whether the data of an extracted flash card folder has been persisted.
	 */
	public static void persistFlashZipFile(Context context, String dirName,
			boolean persisted) {
		SharedPreferences sharedPreferences = context.getApplicationContext()
				.getSharedPreferences("flashZipFile", Context.MODE_WORLD_WRITEABLE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean(dirName, persisted);

		editor.commit();
	}

	/**
	 * Path of the flash card folder whose data is in use, or "" when none is stored.
	 */
	public static String getLastFlashZipFile(Context context) {
		SharedPreferences sharedPreferences = context.getApplicationContext()
				.getSharedPreferences("lastFlashZipFile", Context.MODE_WORLD_WRITEABLE);
		return sharedPreferences.getString("path", "");
	}

	public static void putLastFlashZipFile(Context context, String path) {
		SharedPreferences sharedPreferences = context.getApplicationContext()
				.getSharedPreferences("lastFlashZipFile", Context.MODE_WORLD_WRITEABLE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("path", path);

		editor.commit();
	}
}
