/*
 * Handles a tap on a push notification. It reads an "iUniqueId" int and a PushNotificationInfo
 * from the intent extras, then checks a per-id boolean in the "pushNotificationStatus" preferences
 * to tell whether that id was already handled. An unhandled notification is marked handled and
 * dispatched by its action type: open the app, open an install URL, open the app and set a flag,
 * or store the info and open the app. The activity then finishes. Purchases go through an
 * InAppBilling instance shared as a static on ScrollCategoryActivity.
 */
package com.zenrono.reader.pushnotifications;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;

import com.zenrono.loginlibrary.pushnotification.CommonPushNotificationActivity;
import com.zenrono.loginlibrary.pushnotification.PushNotificationInfo;
import com.zenrono.loginlibrary.pushnotification.PushNotificationUtil;
import com.zenrono.reader.category.ScrollCategoryActivity;
import com.zenrono.reader.inappbilling.activity.InAppBilling;
import com.zenrono.reader.inappbilling.util.IabHelper;
import com.zenrono.reader.pdf.ReaderAppLauncherActivity;

public class PushNotificationActivity extends CommonPushNotificationActivity {

	private IabHelper mHelper;

	/**
	 * Unknown ids default to true, so a notification counts as handled unless false was stored for
	 * its id beforehand.
	 */
	private boolean getStatusOfNotificationIntent(int uniqueId) {
		SharedPreferences prefs = getApplicationContext().getSharedPreferences("pushNotificationStatus", MODE_PRIVATE);
		return prefs.getBoolean("" + uniqueId, true);
	}

	/**
	 * The id is stored as its decimal string, so 42 becomes key "42". commit writes synchronously,
	 * so the status is on disk before the method returns.
	 */
	public static void setStatusOfNotificationIntent(Context context, int uniqueId, boolean value) {
		SharedPreferences prefs = context.getApplicationContext().getSharedPreferences("pushNotificationStatus", MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("" + uniqueId, value);
		editor.commit();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// intent is a field inherited from CommonPushNotificationActivity.
		intent = getIntent();
		Bundle bundle = intent.getExtras();
		// Bundle.getInt returns 0 when the extra is absent.
		int iUniqueId = bundle.getInt("iUniqueId");

		// Notification already handled: just open the app
		if (getStatusOfNotificationIntent(iUniqueId)) {
			startApplication();
			finish();
		} else {
			// Marking the id before dispatch makes a repeat launch with the same id take the
			// open-app-only branch.
			setStatusOfNotificationIntent(this, iUniqueId, true);
			PushNotificationInfo pushNotificationInfo = (PushNotificationInfo) bundle.getSerializable("pushNotificationInfo");
			// Action types are compared ignoring case, and any type other than the three named
			// ones falls through to onQuestionPost.
			if (pushNotificationInfo.getActionType().equalsIgnoreCase("openApp")) {
				startApplication();
			} else if (pushNotificationInfo.getActionType().equalsIgnoreCase("install")) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(pushNotificationInfo.getUrl())).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			} else if (pushNotificationInfo.getActionType().equalsIgnoreCase("showNotification")) {
				startApplication();
				putshowNotification(this, true);
			} else {
				onQuestionPost(pushNotificationInfo);
			}

			closeActivity();
		}
	}

	/**
	 * Saves the notification info through PushNotificationUtil before launching the reader's
	 * launcher activity.
	 */
	private void onQuestionPost(PushNotificationInfo pushNotificationInfo) {
		PushNotificationUtil.putPushNotificationInfo(this, pushNotificationInfo);
		startApplication();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// IabHelper gets the first chance at the result, and only results it does not consume
		// reach the superclass.
		if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Tears down the shared billing instance along with this activity.
		if (ScrollCategoryActivity.inAppBillingActivity != null) {
			ScrollCategoryActivity.inAppBillingActivity.onDestroy();
		}
	}

	@Override
	protected void startApplication() {
		startActivity(new Intent(PushNotificationActivity.this, ReaderAppLauncherActivity.class));
	}

	@Override
	protected void initiatePurchase(String productId, String groupId, String projectId) {
		try {
			// The shared instance is created lazily and then reused by later purchases. An
			// IllegalStateException from starting the flow is printed rather than propagated.
			if (ScrollCategoryActivity.inAppBillingActivity == null) {
				ScrollCategoryActivity.inAppBillingActivity = new InAppBilling(PushNotificationActivity.this, mHelper, null);
			}
			ScrollCategoryActivity.inAppBillingActivity.launchPurchaseFlow(productId, PushNotificationActivity.this, groupId,
					projectId);
		} catch (IllegalStateException e) {
			e.printStackTrace();
			e.printStackTrace();
		}

	}

	@Override
	protected void closeActivity() {
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes the inherited intent field whenever the activity returns to the foreground.
		intent = getIntent();
	}
}
