/*
 * Shows the result screen after a flash-card session. It reads the score and counts from the
 * launching intent's extras, saves the score, counts a percentage up on screen, lights one to
 * three stars and offers three retry actions that reopen FlipCardActivity. Layout heights are
 * scaled from an 800x1280 reference to the real screen, so scaleY must be set before createView
 * runs. A broadcast receiver registered at the start of onCreate and released in onDestroy lets
 * another component close this screen, and analytics tracking is started in onStart and stopped in
 * onStop.
 */
package com.zenrono.flashlib.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrono.flashlib.R;
import com.zenrono.flashlib.data.Response;
import com.zenrono.flashlib.utils.FlashLibUtils;
import com.zenrono.loginlibrary.common.LoginLibUtils;

import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executor;

public class ReviewActivity extends FragmentActivity {
	private static final List<String> PUBLISH_PERMISSIONS = Arrays.asList(new String[]{"publish_actions"});
	private List<Response> responses;
	/**
	 * Session counts that the retry-unseen check uses to work out how many questions were never
	 * shown.
	 */
	private int knownCount, unknownCount, confusedCount;
	/**
	 * Set true in onResume and false in onPause, so it tells whether the screen is in the
	 * foreground.
	 */
	private boolean isResumed = false;
	private float scaleX;
	private float scaleY;
	private int screenWidth;
	private int screenHeight;
	/**
	 * Boxed, so the subtraction in the unseen check unboxes it; it is filled from an int extra in
	 * onCreate.
	 */
	private Integer questionCount;
	private BroadcastReceiver broadcastReceiver;
	private int projectId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered before any other work so the close-all broadcast can end this screen from the
		// start; the matching unregister is in onDestroy.
		registerReceivers();
		// The launching intent must carry extras, because every read below dereferences them
		// without a null check.
		Bundle extras = getIntent().getExtras();
		String clickedName = extras.getString("clickedName");
		LoginLibUtils.trackEvent(getApplicationContext(), "Analytics", "Opened", clickedName, 1);
		LoginLibUtils.getUserProperties(this);
		//Mix panel
		LoginLibUtils.publishMixPanel("Analytics opened", this);
		// The platform requires window features to be requested before setContentView, so this
		// must come before the layout is inflated.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		screenWidth = getResources().getDisplayMetrics().widthPixels;
		screenHeight = getResources().getDisplayMetrics().heightPixels;
		// scale relative to an 800x1280 reference layout
		scaleX = screenWidth
				/ 800.0f;
		// On a 1080x1920 screen scaleX is 1.35 and scaleY is 1.5.
		scaleY = screenHeight
				/ 1280.0f;
		setContentView(R.layout.review);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// Must follow setContentView, since it looks up views, and the scale computation, since it
		// sizes layouts by scaleY.
		createView();
		final TextView scoreTxt = (TextView) findViewById(R.id.scoreTxt);
		TextView knownTxt = (TextView) findViewById(R.id.knownCountTxt);
		TextView unknownTxt = (TextView) findViewById(R.id.unknownCountTxt);
		projectId = getIntent().getExtras().getInt("projectId");
		final int score = getIntent().getExtras().getInt("score");
		knownCount = getIntent().getExtras().getInt("knownCount");
		// The key is spelled unKnownCount, and it must match what the sender puts in.
		unknownCount = getIntent().getExtras().getInt("unKnownCount");
		questionCount = getIntent().getExtras().getInt("questionCount");
		knownTxt.setText(knownCount + "");
		unknownTxt.setText(unknownCount + "");
		// Saves this score for the current project through FlashLibUtils.
		FlashLibUtils.putLastScore(this, projectId, score);
		
		// count the displayed score up to its final value
        Timer timer = new Timer();
        // The task fires every 15 ms on the timer thread and posts each step to the UI thread,
        // because views may only be touched there. It shows i% and then increments until i reaches
        // score. A score of 30 shows 0% through 30% over 31 ticks, about 465 ms, and a score of 0
        // shows 0% once and cancels.
        timer.scheduleAtFixedRate(new TimerTask() {
        	private int i = 0;
            public void run() {
                runOnUiThread(new Runnable() {
                    public void run() {
                    	scoreTxt.setText((i + "%"));
                    	if (i >= score) {
                            timer.cancel();
                        } else {
                            i++;
                        }
                    }
                });
                
            }
        }, 0, 15);
		
        ImageView firstStar = (ImageView) findViewById(R.id.firstStarImg);
		ImageView secondStar = (ImageView) findViewById(R.id.secondStarImg);
		ImageView thirdStar = (ImageView) findViewById(R.id.thirdStarImg);
        // One star for 0 to 39, two for 40 to 79 and three for 80 and up, so a score of 55 lights
        // the first two; a negative score lights none.
        if (score >= 0 && score < 40) {
			firstStar.setImageResource(R.drawable.yellow_star);
		} else if (score >= 40 && score < 80) {
			firstStar.setImageResource(R.drawable.yellow_star);
			secondStar.setImageResource(R.drawable.yellow_star);
		} else if (score >= 80) {
			firstStar.setImageResource(R.drawable.yellow_star);
			secondStar.setImageResource(R.drawable.yellow_star);
			thirdStar.setImageResource(R.drawable.yellow_star);
		}
        
        // Listeners are attached last, after the counts they rely on have been read.
        setListeners();
	}
	
	private void registerReceivers() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("FLASH_APP_CLOSE_ALL");
		// Any FLASH_APP_CLOSE_ALL broadcast finishes this activity, whatever its state.
		broadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				finish();
			}
		};
		registerReceiver(broadcastReceiver, intentFilter);
	}
	
	

	//enter all the listeners for Buttons here
	private void setListeners() {
		TextView retryTxt = (TextView) findViewById(R.id.retryTxt);
		TextView retryUnknownTxt = (TextView) findViewById(R.id.retryUnknownTxt);
		TextView retryUnseenTxt = (TextView) findViewById(R.id.retryUnseenTxt);
		projectId = getIntent().getExtras().getInt("projectId");
		
		// Each retry stores the review date both globally and for this project, then opens
		// FlipCardActivity and finishes this screen so Back does not return to the old result.
		// projectId is sent as a String, and -1 switches the target to favourites mode.
		retryTxt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				FlashLibUtils.putLastReviewDate(ReviewActivity.this);
				FlashLibUtils.putLastReviewDate(ReviewActivity.this, projectId);
				Intent intent = new Intent(ReviewActivity.this, FlipCardActivity.class);
				intent.putExtra("projectId", projectId + "");
				if(projectId == -1) {
					intent.putExtra("try", "favourites");
				} else {
					intent.putExtra("try", "all");
				}
				String clickedName = getIntent().getExtras().getString("clickedName");
				intent.putExtra("name", clickedName);
				startActivity(intent);
				finish();
				LoginLibUtils.trackEvent(getApplicationContext(), "Analytics", "button retry all clicked", "", 1);
			}
		});
		retryUnknownTxt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				FlashLibUtils.putLastReviewDate(ReviewActivity.this);
				FlashLibUtils.putLastReviewDate(ReviewActivity.this, projectId);
				Intent intent = new Intent(ReviewActivity.this, FlipCardActivity.class);
				String clickedName = getIntent().getExtras().getString("clickedName");
				intent.putExtra("name", clickedName);
				intent.putExtra("projectId", projectId + "");
				if(projectId == -1) {
					intent.putExtra("try", "favourites");
					// In favourites mode the narrowing to unknown cards travels in the separate
					// tryFav extra rather than in try.
					intent.putExtra("tryFav", "unknown");
				} else {
					intent.putExtra("try", "unknown");
				}
				startActivity(intent);
				finish();
				LoginLibUtils.trackEvent(getApplicationContext(), "Analytics", "button retry Unknown clicked", "", 1);
			}
		});
		
		retryUnseenTxt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Launches only if some questions were not counted. With questionCount 20,
				// knownCount 12, unknownCount 5 and confusedCount 0, three remain and
				// FlipCardActivity opens; when the difference is 0 a toast appears and the screen
				// stays.
				if((questionCount - (unknownCount + knownCount + confusedCount)) != 0 ) {
					FlashLibUtils.putLastReviewDate(ReviewActivity.this);
					FlashLibUtils.putLastReviewDate(ReviewActivity.this, projectId);
					Intent intent = new Intent(ReviewActivity.this, FlipCardActivity.class);
					String clickedName = getIntent().getExtras().getString("clickedName");
					intent.putExtra("name", clickedName);
					intent.putExtra("projectId", projectId + "");
					// In favourites mode no unseen narrowing is passed, so all favourites are
					// reopened.
					if(projectId == -1) {
						intent.putExtra("try", "favourites");
					} else {
						intent.putExtra("try", "unseen");
					}
					startActivity(intent);
					finish();
					LoginLibUtils.trackEvent(getApplicationContext(), "Analytics", "button retry unseen", "", 1);
				} else {
					Toast.makeText(ReviewActivity.this, "No questions left unseen.", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	

	private void createView() {
		 ViewGroup.LayoutParams lastReviewParams= findViewById(R.id.lastReviewLayout).getLayoutParams();
		 findViewById(R.id.lastReviewLayout).setLayoutParams(lastReviewParams);

		ViewGroup.LayoutParams ratingParams = findViewById(R.id.ratingLayout)
				.getLayoutParams();
		// With scaleY 1.5 this gives 675 px; the three heights keep the 450:320:180 proportion of
		// the reference layout on any screen.
		ratingParams.height = (int) (450 * scaleY);
		findViewById(R.id.ratingLayout).setLayoutParams(ratingParams);
		 
		 ViewGroup.LayoutParams resultParams= findViewById(R.id.resultLayout).getLayoutParams();
		 resultParams.height = (int) (320 * scaleY);
		 findViewById(R.id.resultLayout).setLayoutParams(resultParams);
		 
		 ViewGroup.LayoutParams retryParams= findViewById(R.id.retryLayout).getLayoutParams();
		 retryParams.height = (int) (180 * scaleY);
		 findViewById(R.id.retryLayout).setLayoutParams(retryParams);
		 
		 findViewById(R.id.appLogoImg).setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {

					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						// Shrinks the logo to 90% around its centre on press, and fillAfter holds
						// that size until the release animation restores it.
						ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 0.9f, 1.0f, 0.9f, v.getWidth() / 2, v.getHeight() / 2);
						scaleAnimation.setFillAfter(true);
						v.startAnimation(scaleAnimation);
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						ScaleAnimation scaleAnimation = new ScaleAnimation(0.9f, 1.0f, 0.9f, 1.0f, v.getWidth() / 2, v.getHeight() / 2);
						scaleAnimation.setFillAfter(true);
						v.startAnimation(scaleAnimation);
					}
					// Returning false leaves the event unconsumed, so the click listener below
					// still fires.
					return false;
				}
			});
			
		 	findViewById(R.id.appLogoImg).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Hands the web address to whatever app handles ACTION_VIEW for it.
					Intent zalroNix = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.studydeck.example/"));
					startActivity(zalroNix);
				}
			});

		findViewById(R.id.shareImg).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Passes a fixed title and message to LoginLibUtils for sharing.
				LoginLibUtils.startGeneralSharing(ReviewActivity.this, "Learn Maths with StudyDeck!",
						"Speed-up your Calculations with tips and tricks from StudyDeck.You can download it from : https://play.google.com/store/apps/details?id=com.example.studydeck");
			}
		});
	}

		/**
		 * Walks the view tree depth-first, clearing each background drawable's callback and then
		 * removing the children. AdapterView is skipped because it does not support removeAllViews
		 * and throws if asked.
		 */
		private void unbindDrawables(View view) {
		if (view.getBackground() != null) {
			view.getBackground().setCallback(null);
		}
		if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				unbindDrawables(((ViewGroup) view).getChildAt(i));
			}
			((ViewGroup) view).removeAllViews();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		isResumed = true;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		isResumed = false;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// unregisterReceiver pairs with the register call in registerReceivers.
		if(broadcastReceiver != null) {
			unregisterReceiver(broadcastReceiver);
		}
		System.gc();
	}
	
	@Override
	public void onStart() {
		super.onStart();

		// Paired with stopEasyTracker in onStop so that tracking covers the period the screen is
		// visible.
		LoginLibUtils.startEasyTracker(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		
		LoginLibUtils.stopEasyTracker(this);
	}
	
	class ThreadPerTaskExecutor implements Executor {
	     /**
	      * Starts a fresh thread for every Runnable, so tasks never wait on one another.
	      */
	     public void execute(Runnable r) {
	       new Thread(r).start();
	     }
	   }

	
	/**
	 * Runs analytics and publishing off the UI thread; publishing uses the context given to the
	 * constructor, and the other calls use the outer activity.
	 */
	private class PublishOpenGraphTask extends AsyncTask<Void, Integer, Void> {
	    private Context context;

		public PublishOpenGraphTask(Context context) {
	    	this.context = context;
	    }
		
		@Override
	    protected Void doInBackground(Void... arg0) {
			LoginLibUtils.trackEvent(getApplicationContext(), "Open graph", "Publish", "App opened", 1);
			LoginLibUtils.getUserProperties(ReviewActivity.this);
			LoginLibUtils.publishOpenGraph(context);
			return null;
	    }
	}
}
