package com.zenrono.loginlibrary.pushnotification;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

/**
 * Base of the activity a push notification opens. The app's subclass acts on the intent's
 * PushNotificationInfo through these hooks.
 */
public abstract class CommonPushNotificationActivity extends Activity {

	protected Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		intent = getIntent();
	}

	/**
	 * Records that the app should show its notifications when it opens.
	 */
	public static void putshowNotification(Context context, boolean showNotification) {
		SharedPreferences preferences = context.getApplicationContext()
				.getSharedPreferences("showNotification", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("showNotification", showNotification);
		editor.commit();
	}

	protected abstract void startApplication();

	protected abstract void initiatePurchase(String productId, String groupId, String projectId);

	protected abstract void closeActivity();
}
