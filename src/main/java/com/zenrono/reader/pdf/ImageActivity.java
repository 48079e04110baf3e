/*
 * Shows one image file full screen in an ImageView built in code, which the image loader fills
 * from the "path" extra. The "name" extra is read in onCreate and kept in a field, because the
 * action bar title is only set later, when onCreateOptionsMenu runs. Lifecycle callbacks keep the
 * shared CommonUtils.applicationRunningFlag true only while the screen is resumed. Between onStart
 * and onStop they run the tracker.
 */
package com.zenrono.reader.pdf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenrono.commonlibrary.utils.CommonUtils;
import com.zenrono.loginlibrary.common.LoginLibUtils;

/**
 * Shows one image of a book full screen. Extras: "path" = the image file (the book's
 * images/ folder + name), "newPath" = the image name as the page gave it, "name" = the lesson
 * title, shown as the title.
 */
public class ImageActivity extends SherlockActivity {
	/**
	 * Read in onCreate before the menu is built. If it is null or empty, the action bar keeps its
	 * default title.
	 */
	private String name;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		Bundle bundle = getIntent().getExtras();
		String path = bundle.getString("path");
		name = bundle.getString("name");

		ImageView imageView = new ImageView(this);
		imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		imageView.setBackgroundColor(Color.BLACK);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		setContentView(imageView);
		ImageLoader.getInstance().displayImage("file://" + path, imageView);

		LoginLibUtils.trackEvent(this, "Image Activity", "Launched", "", 1L);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		ActionBar actionBar = getSupportActionBar();
		// The action bar may be absent, so styling and the title are applied only when one exists.
		if (actionBar != null) {
			actionBar.setBackgroundDrawable(new ColorDrawable(Color.rgb(3, 66, 89)));
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayShowTitleEnabled(true);
			if (name != null && name.length() > 0) {
				actionBar.setTitle(name);
			}
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Up in the action bar acts like the back key and returns to the screen that opened this
		// one.
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Reset to true in onResume, so the flag is false only while this screen is paused.
		CommonUtils.applicationRunningFlag = false;
	}

	@Override
	public void onResume() {
		super.onResume();
		CommonUtils.applicationRunningFlag = true;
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
}
