/*
 * Builds the share-or-rate popup in the constructor with three buttons. Share posts a message
 * naming the app and its store page through LoginLibUtils.startFacebookSharing, Rate calls
 * LoginLibUtils.rateApp, and Later only dismisses. Share and Rate record their key only after
 * their call returns, and each button then dismisses the dialog.
 */
package com.zenrono.loginlibrary.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Asks the user to share the app or rate it; each done action is recorded with
 * LoginLibUtils.actionDone ("facebook", "rate") so that showSharePopup stops asking.
 */
public class ShareDialog extends AlertDialog {

	/**
	 * Kept from the constructor so that share() and rate() can read the app label and package name
	 * and record the done actions.
	 */
	private Context context;

	public ShareDialog(Context context) {
		super(context);
		this.context = context;
		setTitle("Liked our App?");
		setMessage("Share it with your friends or rate it.");
		setButton(DialogInterface.BUTTON_POSITIVE, "Share",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						share();
						dialog.dismiss();
					}
				});
		setButton(DialogInterface.BUTTON_NEUTRAL, "Rate",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						rate();
						dialog.dismiss();
					}
				});
		setButton(DialogInterface.BUTTON_NEGATIVE, "Later",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
	}

	private void share() {
		// The app's label as the package manager reports it; it is used both as the share title
		// and inside the message text.
		String appName = context.getApplicationInfo()
				.loadLabel(context.getPackageManager()).toString();
		// The message ends with the package name, so the shared text names this app's own store
		// page.
		LoginLibUtils.startFacebookSharing(context, appName,
				"I am learning with " + appName
						+ ": https://play.google.com/store/apps/details?id="
						+ context.getPackageName());
		LoginLibUtils.actionDone(context, "facebook", true);
	}

	private void rate() {
		LoginLibUtils.rateApp(context);
		LoginLibUtils.actionDone(context, "rate", true);
	}
}
