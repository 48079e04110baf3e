/*
 * Shows a portrait loading screen after login, loads the course hierarchy and hands it to a
 * category screen. onCreate reads the app type and title from the Intent, builds the progress
 * layout for the reader and flash types, records the group id as recently read and listens for a
 * close-all broadcast. setUpPostLogin starts a ReaderProjectMetaDataTask. That task opens cached
 * data at once when it has some, and otherwise waits for the network result while status messages
 * rotate every five seconds. onDestroy cancels both timers and sets activityDestroyedFlag so a
 * late task result starts no new screen.
 */
package com.zenrono.loginlibrary.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.zenrono.loginlibrary.R;
import com.zenrono.loginlibrary.common.LoginLibConstants;
import com.zenrono.loginlibrary.common.LoginLibConstants.APP_TYPE;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.data.CourseCategory;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executor;

public class PostLoginActivity extends SherlockActivity implements
		View.OnClickListener {
	private ViewGroup flashAppLoginView;
	private int screenWidth, screenHeight;
	private float scaleX, scaleY;
	private LoginLibConstants.APP_TYPE appType;
	/**
	 * Set in onDestroy and read when the task delivers a hierarchy; once true,
	 * startPostLoginActivity only finishes.
	 */
	private boolean activityDestroyedFlag;
	private Timer timer;
	private Timer textChangeTimer;
	private ReaderProjectMetaDataTask dataTask;
	private BroadcastReceiver broadcastReceiver;
	private String title;
	private ProgressBar fetchTxt;
	/**
	 * Index into textForLoading; it starts at -1 so the first timer tick shows entry 0.
	 */
	private int currentMessage = -1;
	private String[] textForLoading = {
			"Preparing course for you for first usage..",
			"Loading subjects..", "Almost done..",
			"It is taking longer than expected. Please wait.." };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before initalizeViews, because appType decides which layout is built and
		// whether the task starts at all.
		getBundleParams();
		setUpWindow();
		initalizeViews();
		int groupId = LoginLibUtils.getGroupId(this);
		LoginLibUtils.addRecentRead(this, groupId+"");
		// Paired with the unregister in onDestroy.
		registerReceivers();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		ActionBar actionBar = this.getSupportActionBar();
		if (actionBar != null) {
			actionBar.setBackgroundDrawable(new ColorDrawable(Color.rgb(3, 66,
					89)));
			actionBar.setDisplayShowTitleEnabled(true);
			actionBar.setTitle("Loading..");
		}
		return true;
	}

	private void registerReceivers() {
		IntentFilter intentFilter = new IntentFilter();
		// Any broadcast with this action finishes the screen, so another screen can close the
		// whole login flow at once.
		intentFilter.addAction("FLASH_APP_CLOSE_ALL");
		broadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				finish();
			}
		};
		registerReceiver(broadcastReceiver, intentFilter);
	}

	private void setUpWindow() {
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	private void getBundleParams() {
		Bundle b = getIntent().getExtras();
		// A missing "appType" extra reads as 0 through Bundle.getInt; a missing or empty "title"
		// falls back to "ZalroNix".
		appType = LoginLibConstants.APP_TYPE.getValue(b.getInt("appType"));
		title = b.getString("title");
		if(title == null || title.length()<1)
			title = "ZalroNix";
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	private void initalizeViews() {
		// Reader and flash share one layout. Assessment builds nothing here, and any other value
		// leaves the content view unset and starts no task.
		if (appType == APP_TYPE.READER_APP) {
			initializeCommonPostLoginView();
		} else if (appType == APP_TYPE.FLASH_APP) {
			initializeCommonPostLoginView();
		}
		if (appType == APP_TYPE.ASSESSMENT_APP) {
			initializeAssessmentAppLoginView();
		}
	}

	private void initializeAssessmentAppLoginView() {

	}

	private void initializeCommonPostLoginView() {
		initializeCommonPostLoginScreenValues();
		flashAppLoginView = (ViewGroup) View.inflate(this,
				R.layout.post_login_layout, null);
		createFlashAppLoginView();
		setContentView(flashAppLoginView);
		// The static context is filled only if it is still null, using the application context so
		// it does not hold this activity.
		if (LoginLibUtils.CONTEXT == null) {
			LoginLibUtils.CONTEXT = getApplicationContext();
		}
		// Network state is read once here and kept by the task for its whole run.
		setUpPostLogin(LoginLibUtils.isConnected(this));
	}

	private void initializeCommonPostLoginScreenValues() {
		screenWidth = getResources().getDisplayMetrics().widthPixels;
		screenHeight = getResources().getDisplayMetrics().heightPixels;
		TypedValue outValue = new TypedValue();
		// Scales against an 800x1280 reference: a 1080x1920 screen gives scaleX 1.35 and scaleY
		// 1.5.
		scaleX = screenWidth / 800f;
		scaleY = screenHeight / 1280f;
	}

	private void createFlashAppLoginView() {
		fetchTxt = (ProgressBar) flashAppLoginView
				.findViewById(R.id.courseLoadingProgressBar);
	}

	private void setUpPostLogin(boolean isNetworkAvailable) {
		fetchTxt.setVisibility(View.VISIBLE);
		timer = new Timer();
		// In book-store mode the task is created and started 200 ms later on the Timer thread, and
		// cancelling timer in onDestroy before then keeps it from starting.
		if (LoginLibConstants.IS_BOOK_STORE) {
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					dataTask = new ReaderProjectMetaDataTask(
							isNetworkAvailable,
							PostLoginActivity.this, fetchTxt);
					// From Honeycomb on, the shared thread pool runs the task, so it is not queued
					// behind other AsyncTasks on the default serial executor.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						dataTask.executeOnExecutor(
								AsyncTask.THREAD_POOL_EXECUTOR,
								new Void[0]);
					} else {
						dataTask.execute(new Void[0]);
					}
				}
			}, 200);
		} else {
			dataTask = new ReaderProjectMetaDataTask(
					isNetworkAvailable, PostLoginActivity.this,
					fetchTxt);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				dataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
						new Void[0]);
			} else {
				dataTask.execute(new Void[0]);
			}
		}
	}

	/**
	 * Shows the textForLoading entries at 0, 5, 10 and 15 seconds. On the tick at 20 seconds
	 * currentMessage reaches 4, past the array, and the timer cancels itself. The text is set
	 * through runOnUiThread because each tick runs on the Timer thread.
	 */
	private void setTextChangeTimer() {
		final TextView textView = (TextView) findViewById(R.id.courseLoadingMessage);
		textChangeTimer = new Timer();
		textChangeTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				currentMessage++;
				try {
					if (textForLoading.length > currentMessage) {
						try {
							runOnUiThread(new Runnable() {
								public void run() {
									try {
										// currentMessage is read when the runnable runs, not when
										// it was posted, so a later tick can already have moved it
										// past the end; that exception is caught here.
										textView.setText(textForLoading[currentMessage]);
									} catch (ArrayIndexOutOfBoundsException e) {
										e.printStackTrace();
									}
								}
							});
						} catch (ArrayIndexOutOfBoundsException e) {
							textChangeTimer.cancel();
						}
					} else {
						textChangeTimer.cancel();
					}
				} catch (RuntimeException e) {
				}
			}
		}, 0, 5000);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (timer != null)
			timer.cancel();
		if (textChangeTimer != null)
			textChangeTimer.cancel();
		activityDestroyedFlag = true;
		if (broadcastReceiver != null) {
			unregisterReceiver(broadcastReceiver);
		}
	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * Always loads reader-type data for the stored group id with messages on, whatever appType
	 * this activity received.
	 */
	private class ReaderProjectMetaDataTask extends ProjectMetaDataTask {

		public ReaderProjectMetaDataTask(boolean isNetworkAvailable,
				Context context, View fetchText) {
			super(isNetworkAvailable, context, APP_TYPE.READER_APP,
					fetchText, LoginLibUtils.getGroupId(context)+"", true);
		}

		@Override
		protected void startPostLoginActivity(CourseCategory courseCategory) {
			// finish runs in every case, so this screen closes even when the target class is
			// missing or the activity is already destroyed.
			if (!activityDestroyedFlag) {
				try {
					// The target screen is looked up by name at run time; a missing class is only
					// logged.
					Class scroll = Class.forName("com.zenrono.reader.category.ScrollCategoryActivity");
					Intent postLoginActivityIntent = new Intent(
							PostLoginActivity.this, scroll);
					postLoginActivityIntent
							.putExtra("courseCategory", courseCategory);
					// Passes the children of the first child category, so the hierarchy needs at
					// least one child.
					postLoginActivityIntent.putExtra("courseCategoryData",
							courseCategory.getChildCategory().get(0)
									.getChildCategory());
					if (title == null || title.length() < 1)
						title = "ZalroNix";
					postLoginActivityIntent.putExtra("title",
							title);
					postLoginActivityIntent
							.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
					startActivity(postLoginActivityIntent);
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
			}
			finish();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Messages rotate only when no cached hierarchy was opened in onPreExecute, that is,
			// while the user waits for the network.
			if (offlineDataUnavailable)
				PostLoginActivity.this.setTextChangeTimer();
			return super.doInBackground(params);
		}

		@Override
		protected void onPostExecute(Void result) {
			// Cached data already opened the next screen in onPreExecute, so only its checksum is
			// stored here; get(0) needs at least one child category.
			if (courseCategoryDataFromFile != null) {
			    String currentChecksum = courseCategoryDataFromFile.getChildCategory().get(0).getChecksum();
			    LoginLibUtils.putLastHierarchyChecksum(PostLoginActivity.this, currentChecksum);
			} else if(courseCategoryDataFromNetwork != null){
			    String currentChecksum = courseCategoryDataFromNetwork.getChildCategory().get(0).getChecksum();
			    LoginLibUtils.putLastHierarchyChecksum(PostLoginActivity.this, currentChecksum);
			    if (LoginLibUtils.getApplicaionOpenInfo(PostLoginActivity.this) && courseCategoryDataFromNetwork == null) {
			        Toast.makeText(context, "Network not available", Toast.LENGTH_SHORT).show();
			    } else {
			        // The base class opens the network hierarchy when no cache was used and it has
			        // children.
			        super.onPostExecute(result);
			    }
			} else {
			    // Nothing from the server (no login, or a failed call): the stored hierarchy opens;
			    // without one the screen says so and closes.
			    try {
			        startPostLoginActivity(jsonParser.parseProjectMetaDataOffline(context, isNetworkAvailable, appType, groupId));
			    } catch (Exception e) {
			        e.printStackTrace();
			        Toast.makeText(context, "Network not available", Toast.LENGTH_SHORT).show();
			        finish();
			    }
			}
		}
	}

	/**
	 * startPostLoginActivity only finishes. onPostExecute stores the checksum, which is null when
	 * both results are missing. When LoginLibUtils reports the app as open, it also broadcasts the
	 * network data so listeners can refresh.
	 */
	private class FlashProjectMetaDataTask extends ProjectMetaDataTask {

		public FlashProjectMetaDataTask(boolean isNetworkAvailable,
				Context context, View fetchText) {
			super(isNetworkAvailable, context, APP_TYPE.FLASH_APP,
					fetchText, LoginLibUtils.getGroupId(context)+"", true);
		}

		@Override
		protected void startPostLoginActivity(CourseCategory courseCategory) {
			finish();
		}
		
		@Override
		protected void onPostExecute(Void result) {
		    String currentChecksum = null;
		    if (courseCategoryDataFromFile != null) {
		        currentChecksum = courseCategoryDataFromFile.getChildCategory().get(0).getChecksum();
		    } else if(courseCategoryDataFromNetwork != null){
		        currentChecksum = courseCategoryDataFromNetwork.getChildCategory().get(0).getChecksum();
		    }
		    LoginLibUtils.putLastHierarchyChecksum(PostLoginActivity.this, currentChecksum);
		    if (LoginLibUtils.getApplicaionOpenInfo(PostLoginActivity.this)) {
		        if (courseCategoryDataFromNetwork != null) {
		            Intent intent = new Intent();
		            intent.setAction("com.zenrono.flashapp.java.courseCategoryDataChanged");
		            intent.putExtra("newCourseCategoryData", courseCategoryDataFromNetwork);
		            sendBroadcast(intent);
		        }
		    }
		    super.onPostExecute(result);
		}
	}

    /**
     * Runs each Runnable on a new thread started at once, with no pooling or queue.
     */
    class ThreadPerTaskExecutor implements Executor {
        public void execute(Runnable r) {
            new Thread(r).start();
        }
    }
}
