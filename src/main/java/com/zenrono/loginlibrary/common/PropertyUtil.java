package com.zenrono.loginlibrary.common;

import android.app.Activity;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the app's properties file from the assets.
 */
public class PropertyUtil {

	public static final String APP_PROPERTIES_FILE = "app.properties";

	/**
	 * Loads the asset "app.properties" into the given properties; without that asset they stay
	 * empty.
	 */
	public static void readAppProperties(Activity activity, AppProperties appProperties) {
		InputStream in = null;
		try {
			in = activity.getAssets().open(APP_PROPERTIES_FILE);
			appProperties.load(in);
		} catch (IOException e) {
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
