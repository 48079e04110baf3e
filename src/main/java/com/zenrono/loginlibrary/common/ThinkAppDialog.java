/*
 * Decides whether to show a rating prompt, then builds and shows it. An unforced call returns at
 * once once "rate" is recorded. Otherwise it raises a counter in the "thinkAppDialog" preferences
 * and shows the prompt only when the new count is a multiple of SHOW_EVERY. Rate Now! opens the
 * rating screen and records "rate", which ends all later unforced prompts.
 */
package com.zenrono.loginlibrary.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

/**
 * "What do you think of the app?" popup that asks for a rating. Shown on every
 * SHOW_EVERY-th call until the user has rated (LoginLibUtils.getActionDone "rate"), or at once
 * when forced.
 */
public class ThinkAppDialog {

	public static final int SHOW_EVERY = 5;

	public static void showPopup(final Activity activity, boolean forceShow) {
		// A forced call skips both the rated check and the counter, so it leaves the count
		// unchanged.
		if (!forceShow) {
			if (LoginLibUtils.getActionDone(activity, "rate")) {
				return;
			}
			SharedPreferences sharedPreferences = activity
					.getApplicationContext().getSharedPreferences(
							"thinkAppDialog", Context.MODE_PRIVATE);
			// The count starts at 0 when absent, so with SHOW_EVERY 5 the 5th, 10th and 15th
			// unforced calls show the popup; it is saved before the check, so skipped calls still
			// count.
			int count = sharedPreferences.getInt("count", 0) + 1;
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putInt("count", count);
			editor.commit();
			if (count % SHOW_EVERY != 0) {
				return;
			}
		}

		AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
		alertDialog.setTitle("What do you think of the app?");
		alertDialog.setMessage("If you like it, please rate it.");
		alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Later",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Rate Now!",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						LoginLibUtils.rateApp(activity);
						LoginLibUtils.actionDone(activity, "rate", true);
						dialog.dismiss();
					}
				});
		alertDialog.show();
	}
}
