// Stand-in for the GCM client library's com.google.android.gcm.GCMRegistrar (the library is
// served by no registry): sends GCM's registration request, and keeps the registration state in
// SharedPreferences.
package com.google.android.gcm;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

public final class GCMRegistrar {

	private static final String PREFERENCES = "com.google.android.gcm";
	private static final String PROPERTY_REG_ID = "regId";
	private static final String PROPERTY_ON_SERVER = "onServer";

	private GCMRegistrar() {
	}

	/** Asks GCM for a registration id; GCM answers the app's GCMIntentService with a REGISTRATION intent. */
	public static void register(Context context, String... senderIds) {
		Intent request = new Intent("com.google.android.c2dm.intent.REGISTER").setPackage("com.google.android.gsf");
		request.putExtra("app", PendingIntent.getBroadcast(context, 0, new Intent(), 0));
		context.startService(request.putExtra("sender", TextUtils.join(",", senderIds)));
	}

	public static String getRegistrationId(Context context) {
		return getPreferences(context).getString(PROPERTY_REG_ID, "");
	}

	public static boolean isRegisteredOnServer(Context context) {
		return getPreferences(context).getBoolean(PROPERTY_ON_SERVER, false);
	}

	public static void setRegisteredOnServer(Context context, boolean flag) {
		SharedPreferences.Editor editor = getPreferences(context).edit();
		editor.putBoolean(PROPERTY_ON_SERVER, flag);
		editor.commit();
	}

	static void setRegistrationId(Context context, String registrationId) {
		SharedPreferences.Editor editor = getPreferences(context).edit();
		editor.putString(PROPERTY_REG_ID, registrationId);
		editor.commit();
	}

	/**
	 * Clears the registration id and the on-server flag; returns the old id.
	 */
	static String clearRegistrationId(Context context) {
		String old = getRegistrationId(context);
		SharedPreferences.Editor editor = getPreferences(context).edit();
		editor.remove(PROPERTY_REG_ID);
		editor.remove(PROPERTY_ON_SERVER);
		editor.commit();
		return old;
	}

	private static SharedPreferences getPreferences(Context context) {
		return context.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}
