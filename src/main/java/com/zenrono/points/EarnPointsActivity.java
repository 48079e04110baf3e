/*
 * Builds a screen in code showing the user's stored points, an explanation and an invite button,
 * then refreshes the points from the server. The stored value is shown at once, and GetPointsTask
 * shows it again once the server call returns. Invite logs an analytics event and opens the system
 * share sheet with the app's store link.
 */
package com.zenrono.points;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.login.LoginTo;

/**
 * Shows the user's points and how to earn more: inviting friends (a share of the app's store
 * link). The points are fetched from the server on opening.
 */
public class EarnPointsActivity extends SherlockActivity {

	/**
	 * The only view referred to after onCreate; both showPoints calls write into it.
	 */
	private TextView pointsTxt;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER_HORIZONTAL);
		layout.setBackgroundColor(Color.WHITE);
		// Converts 16 dp to pixels for the current screen; at a density of 2.0 this gives 32 px
		// for every side.
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
		layout.setPadding(padding, padding, padding, padding);

		TextView titleTxt = new TextView(this);
		titleTxt.setText("Your points");
		titleTxt.setTextColor(Color.rgb(102, 102, 102));
		titleTxt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		titleTxt.setGravity(Gravity.CENTER_HORIZONTAL);
		layout.addView(titleTxt);

		pointsTxt = new TextView(this);
		pointsTxt.setTextColor(Color.rgb(3, 66, 89));
		pointsTxt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 48);
		pointsTxt.setGravity(Gravity.CENTER_HORIZONTAL);
		layout.addView(pointsTxt);

		TextView messageTxt = new TextView(this);
		messageTxt.setText("Invite your friends to earn points. Points unlock the locked study, test and revise material.");
		messageTxt.setTextColor(Color.rgb(34, 34, 34));
		messageTxt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		messageTxt.setGravity(Gravity.CENTER_HORIZONTAL);
		messageTxt.setPadding(0, padding, 0, padding);
		layout.addView(messageTxt);

		Button inviteBtn = new Button(this);
		inviteBtn.setText("Invite Now");
		inviteBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				invite();
			}
		});
		layout.addView(inviteBtn);

		setContentView(layout);
		// Shows the locally stored points straight away, so the screen has a value before the
		// network call finishes.
		showPoints();

		// The support action bar can be null, for example under a theme without one, so styling is
		// skipped then.
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setBackgroundDrawable(new ColorDrawable(Color.rgb(3, 66, 89)));
			actionBar.setTitle("Earn Points");
		}
		// Started last, after the views exist, because onPostExecute writes into pointsTxt.
		new GetPointsTask().execute();
	}

	private void showPoints() {
		// Concatenation turns the value into a String, so the TextView shows it as plain text.
		pointsTxt.setText(LoginLibUtils.getEarnedPoints(this) + "");
	}

	private void invite() {
		LoginLibUtils.publishMixPanel("Invite sent", this);
		// Uses the app label from the manifest, so the share text names whichever app is running.
		String appName = getApplicationInfo().loadLabel(getPackageManager()).toString();
		LoginLibUtils.startGeneralSharing(this, appName, "I am learning with " + appName
				+ ": https://play.google.com/store/apps/details?id=" + getPackageName());
	}

	/**
	 * Fetches the points from the server (LoginLibUtils.getPoints stores them) and shows them.
	 */
	private class GetPointsTask extends AsyncTask<Void, Integer, Boolean> {

		@Override
		protected Boolean doInBackground(Void... params) {
			// Runs on a background thread because it makes a network call with the stored
			// credentials and group id.
			LoginTo userData = LoginLibUtils.getUserData(EarnPointsActivity.this);
			return LoginLibUtils.getPoints(userData.getUsername(), userData.getPassword(), "",
					LoginLibUtils.getGroupId(EarnPointsActivity.this) + "", EarnPointsActivity.this);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// The Boolean result is not checked: after a failed fetch the stored value is shown
			// again unchanged.
			showPoints();
		}
	}
}
