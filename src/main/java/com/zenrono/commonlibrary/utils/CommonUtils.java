package com.zenrono.commonlibrary.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.util.Base64;
import android.widget.ProgressBar;

import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.data.StoreBook;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Shared helpers of the reader libraries: settings kept in SharedPreferences, analytics, the
 * draw colours and the string form of serialised objects.
 */
public class CommonUtils {

	/**
	 * True while one of the app's screens is in the foreground.
	 */
	public static boolean applicationRunningFlag;

	public static ArrayList<StoreBook> storeBookList;

	private static Context context;

	// Download progress bars of the shelf, keyed by book ID.
	private static Map<String, ProgressBar> shelfProgressBarHashMap = new HashMap<String, ProgressBar>();

	public enum DRAW_TYPE {
		SELECTION, HIGHLIGHT
	}

	/**
	 * Highlight colours; the code is the ARGB colour stored with a highlight.
	 */
	public enum DRAW_COLOR {
		GREEN(0xFF00FF00), BLUE(0xFF0000FF), PURPLE(0xFF800080);

		private int colorCode;

		private DRAW_COLOR(int colorCode) {
			this.colorCode = colorCode;
		}

		public int getColorCode() {
			return colorCode;
		}
	}

	/**
	 * Keeps the application context for the settings that are read without one.
	 */
	public CommonUtils(Context context) {
		CommonUtils.context = context;
	}

	public static void trackEvent(Context ctx, String sCategory,
			String sAction, String sLabel, long lOptVal) {
		LoginLibUtils.trackEvent(ctx, sCategory, sAction, sLabel, lOptVal);
	}

	public static boolean isSDCardMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState());
	}

	public static Map<String, ProgressBar> getShelfProgressBarHashMap() {
		return shelfProgressBarHashMap;
	}

	/**
	 * Java serialisation of the object, as a Base64 string.
	 */
	public static String toString(Serializable object) throws IOException {
		ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(byteStream);
		out.writeObject(object);
		out.close();
		return Base64.encodeToString(byteStream.toByteArray(), Base64.DEFAULT);
	}

	/**
	 * Reverse of toString. A null string (a NULL column) gives null.
	 */
	public static Object fromString(String string) throws IOException,
			ClassNotFoundException {
		if (string == null) {
			return null;
		}
		byte[] data = Base64.decode(string, Base64.DEFAULT);
		ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(
				data));
		Object object = in.readObject();
		in.close();
		return object;
	}

	public static boolean getSound(Context context) {
		SharedPreferences sharedPreferences = context.getApplicationContext()
				.getSharedPreferences("sound", Context.MODE_WORLD_WRITEABLE);
		return sharedPreferences.getBoolean("sound", true);
	}

	public static void setSound(boolean sound, Context context) {
		SharedPreferences sharedPreferences = context.getApplicationContext()
				.getSharedPreferences("sound", Context.MODE_WORLD_WRITEABLE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean("sound", sound);

		editor.commit();
	}

	public static boolean getAutoUpdateSetting() {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				"autoUpdate", Context.MODE_WORLD_WRITEABLE);
		return sharedPreferences.getBoolean("autoUpdate", false);
	}

	public static void setAutoUpdateSetting(boolean autoUpdate) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				"autoUpdate", Context.MODE_WORLD_WRITEABLE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean("autoUpdate", autoUpdate);

		editor.commit();
	}

	/**
	 * Whether the help named by key has already been seen.
	 */
	public static boolean getHelpFlag(Context context, String key) {
		SharedPreferences sharedPreferences = context.getApplicationContext()
				.getSharedPreferences("helpFlag", Context.MODE_WORLD_WRITEABLE);
		return sharedPreferences.getBoolean(key, false);
	}

	public static void setHelpFlag(String key, boolean flag, Context context) {
		SharedPreferences sharedPreferences = context.getApplicationContext()
				.getSharedPreferences("helpFlag", Context.MODE_WORLD_WRITEABLE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean(key, flag);

		editor.commit();
	}

	public static void rateApp() {
		LoginLibUtils.rateApp(context);
	}

	/**
	 * Download progress of a book, keyed by book ID.
	 */
	public static void setDownloadPercentInSharedPref(Context context,
			String bookId, int percent) {
		SharedPreferences sharedPreferences = context.getApplicationContext()
				.getSharedPreferences("downloadPercent",
						Context.MODE_WORLD_WRITEABLE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt(bookId, percent);

		editor.commit();
	}

	/**
	 * Download progress of a book's new version, kept apart from the first download's.
	 */
	public static void setVersionDownloadPercentInSharedPref(Context context,
			String bookId, int percent) {
		SharedPreferences sharedPreferences = context.getApplicationContext()
				.getSharedPreferences("versionDownloadPercent",
						Context.MODE_WORLD_WRITEABLE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt(bookId, percent);

		editor.commit();
	}
}
