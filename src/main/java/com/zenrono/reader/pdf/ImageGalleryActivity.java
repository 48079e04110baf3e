/*
 * Shows a full-screen, swipeable gallery of images that are passed in through the launching
 * intent. onCreate reads an image list, a book id and a display name from the intent extras. It
 * hands the list and book id to a GalleryPageAdapter attached to an accordion-effect pager. The
 * name becomes the action bar title only once the options menu is built. The lifecycle callbacks
 * set the shared CommonUtils.applicationRunningFlag on resume and clear it on pause, and start and
 * stop the analytics tracker on start and stop.
 */
package com.zenrono.reader.pdf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.WindowManager;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.jfeinstein.jazzyviewpager.JazzyViewPager;
import com.zenrono.commonlibrary.objects.ImageData;
import com.zenrono.commonlibrary.utils.CommonUtils;
import com.zenrono.htmllibrary.R;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.reader.adapters.GalleryPageAdapter;

import java.util.ArrayList;

public class ImageGalleryActivity extends SherlockFragmentActivity {
	private JazzyViewPager imageDisplayViewPager;
	private ArrayList<ImageData> imageDatas;
	private String mBookId;
	private String name;



	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.imagegallery);

		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// The extras must carry "imageDatas" as a serialized ArrayList<ImageData>. If the intent
		// has no extras at all, getExtras returns null and this line throws.
		imageDatas = (ArrayList<ImageData>)bundle.getSerializable("imageDatas");
		mBookId = bundle.getString("bookId");
		name = bundle.getString("name");

		imageDisplayViewPager = (JazzyViewPager) findViewById(R.id.imageDisplayViewPager);
		imageDisplayViewPager.setTransitionEffect(JazzyViewPager.TransitionEffect.Accordion);
		// The adapter gets the pager, the support fragment manager, the image list, the book id
		// and this activity; this class does not touch the list after this point.
		imageDisplayViewPager.setAdapter(new GalleryPageAdapter(imageDisplayViewPager,this.getSupportFragmentManager(),imageDatas,mBookId,this));
		// Leaves a 20 pixel gap between neighbouring pages while swiping.
		imageDisplayViewPager.setPageMargin(20);
		
		LoginLibUtils.trackEvent(this, "ImageGallery Activity", "Launched", "", 1L);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setBackgroundDrawable(new ColorDrawable(Color.rgb(3, 66, 89)));
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayShowTitleEnabled(true);
			// A null or empty name leaves the action bar's existing title in place.
			if(name!=null && name.length()>0) {
				actionBar.setTitle(name);
			}
		}
		return super.onCreateOptionsMenu(menu);
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The up arrow enabled in onCreateOptionsMenu acts like Back, and the item is still passed
		// on to the superclass afterwards.
		case android.R.id.home:
			// Handle the task bar back click event
			onBackPressed();
			break;
		}

		return super.onOptionsItemSelected(item);
	}


	private void createImageScrollerLayout() {

	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Cleared here and set again in onResume, so the shared flag reads true while this
		// activity is in the foreground.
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
