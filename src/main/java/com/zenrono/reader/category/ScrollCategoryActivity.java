package com.zenrono.reader.category;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.zenrono.commonlibrary.utils.CommonUtils;
import com.zenrono.loginlibrary.common.LoginLibConstants;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.data.CourseCategory;
import com.zenrono.loginlibrary.pushnotification.PushNotificationInfo;
import com.zenrono.loginlibrary.pushnotification.PushNotificationUtil;
import com.zenrono.reader.category.view.ScrollCategoryView;
import com.zenrono.reader.inappbilling.activity.InAppBilling;
import com.zenrono.reader.meritnation.view.MeritnationScrollCategoryView;

import java.util.ArrayList;

/**
 * Carousel of the course categories of one level (extra "courseCategoryData"). A category with
 * children opens this screen again one level down; a leaf opens MapCategoryActivity. Also makes
 * the billing instance the map screens buy through.
 */
public class ScrollCategoryActivity extends SherlockActivity {

	/** Billing used by the book purchase prompt (MapViewItemOnClickListener). */
	public static InAppBilling inAppBillingActivity;

	private ArrayList<CourseCategory> courseCategorys;
	private CourseCategory courseCategory;
	private String title;
	private int clickedView;
	private int discussionIndex;
	private ArrayList<CourseCategory> discussionCourseCategoryData;
	private BroadcastReceiver broadcastReceiver;
	private boolean createdBilling;

	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		Bundle mBundle = getIntent().getExtras();
		courseCategorys = (ArrayList<CourseCategory>) mBundle.getSerializable("courseCategoryData");
		courseCategory = (CourseCategory) mBundle.getSerializable("courseCategory");
		title = mBundle.getString("title");
		clickedView = mBundle.getInt("clickedView");
		// -1: no subject chosen yet on the way down (top level)
		discussionIndex = mBundle.getInt("discussionIndex", -1);
		discussionCourseCategoryData = (ArrayList<CourseCategory>) mBundle.getSerializable("discussionCourseCategoryData");

		// made by the first screen, used by the ones opened from it
		if (inAppBillingActivity == null) {
			inAppBillingActivity = new InAppBilling(this, null, null);
			createdBilling = true;
		}

		ViewGroup mainLayout;
		if (LoginLibConstants.MERITNATION_APP) {
			MeritnationScrollCategoryView meritnationScrollCategoryView = new MeritnationScrollCategoryView(this,
					courseCategorys, title, discussionIndex, discussionCourseCategoryData);
			mainLayout = new FrameLayout(this);
			mainLayout.addView(meritnationScrollCategoryView.getView(), new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			// the layout's pager container is taken out of getView(); it is shown on top of it
			mainLayout.addView(meritnationScrollCategoryView.getmContainer(), new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		} else {
			// ScrollCategoryView brings LinearLayout params of its own
			mainLayout = new LinearLayout(this);
			mainLayout.addView(new ScrollCategoryView(this, courseCategorys));
		}
		mainLayout.setBackgroundColor(Color.WHITE);
		setContentView(mainLayout);

		setUpActionBar();
		registerReceivers();
		LoginLibUtils.trackEvent(this, "ScrollCategory Activity", "Launched", "", 1L);
	}

	private void setUpActionBar() {
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setBackgroundDrawable(new ColorDrawable(Color.rgb(3, 66, 89)));
			actionBar.setDisplayShowTitleEnabled(true);
			actionBar.setTitle(title != null && title.length() > 0 ? title : "ZalroNix");
			// levels below the first go back with the up arrow
			actionBar.setDisplayHomeAsUpEnabled(discussionIndex != -1);
		}
	}

	/**
	 * A "CLOSE_ALL" broadcast (logout, re-sync) finishes this screen.
	 */
	private void registerReceivers() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("CLOSE_ALL");
		broadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				finish();
			}
		};
		registerReceiver(broadcastReceiver, intentFilter);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onStart() {
		super.onStart();
		LoginLibUtils.startEasyTracker(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		LoginLibUtils.stopEasyTracker(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		CommonUtils.applicationRunningFlag = true;
		// a tapped push stored for the app (PushNotificationActivity) opens the book its json names
		PushNotificationInfo pushNotificationInfo = PushNotificationUtil.getPushNotificationInfo(this);
		if (pushNotificationInfo != null) {
			new HandleOpenHTMLPushNotification(courseCategorys, pushNotificationInfo.getJson(), this).handleNotification();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		CommonUtils.applicationRunningFlag = false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (InAppBilling.mHelper == null || !InAppBilling.mHelper.handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
		// result code 2 closes this screen as well, as in MapCategoryActivity
		if (resultCode == 2) {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(broadcastReceiver);
		// the screen that made the billing instance releases it
		if (createdBilling && inAppBillingActivity != null) {
			inAppBillingActivity.onDestroy();
			inAppBillingActivity = null;
		}
		super.onDestroy();
	}
}
