/*
 * Shows the course map for one category picked from a serialized category list passed in the
 * launching intent, building either a Meritnation selection map or a generic category map
 * depending on LoginLibConstants.MERITNATION_APP. onCreate reads the intent extras, loads owned
 * books from the local DAO, fills the inflated layout, sets the content view, and only then builds
 * the drawer and the action bar, because the Meritnation action bar and side menu use the drawer's
 * views. It registers a "CLOSE_ALL" receiver and starts a background progress upload alongside a
 * getProgressFromServer call. The lifecycle callbacks keep CommonUtils.applicationRunningFlag
 * current and refresh chapter progress after a pause. onDestroy releases the receivers and timer
 * and strips drawables from the view tree.
 */
package com.zenrono.reader.category;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.zalronix.android.mathstricks.R;
import com.zenrono.bookstore.login.LoginTask;
import com.zenrono.bookstore.login.UserLoginData;
import com.zenrono.bookstore.util.RecommendedCourseDrawerMenu;
import com.zenrono.commonlibrary.page.data.MeritnationChapterProgress;
import com.zenrono.commonlibrary.utils.CommonUtils;
import com.zenrono.loginlibrary.common.LoginLibConstants;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.common.ThinkAppDialog;
import com.zenrono.loginlibrary.data.CourseCategory;
import com.zenrono.loginlibrary.data.StoreBook;
import com.zenrono.loginlibrary.meritnation.MerinationLoginResult;
import com.zenrono.reader.application.ZenroNoApplication;
import com.zenrono.reader.category.view.MapCategoryView;
import com.zenrono.reader.database.OwnedBookMetaDAO;
import com.zenrono.reader.inappbilling.activity.InAppBilling;
import com.zenrono.reader.meritnation.database.ProgressJSONGetUtil;
import com.zenrono.reader.meritnation.database.ProgressJSONWriterUtil;
import com.zenrono.reader.meritnation.manager.MeritnationLessonProgressManager;
import com.zenrono.reader.meritnation.view.MeritnationMapView;
import com.zenrono.reader.meritnation.view.MeritnationSelectionMapView;
import com.zenrono.reader.meritnation.view.MeritnationSideMenu;
import com.zenrono.reader.pdf.ReaderAppLauncherActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

/**<h1>MapCategoryActivity</h1>
 * Map Activity having  courses corresponding 
to a particular category.

 */
@SuppressLint("NewApi")
public class MapCategoryActivity extends SherlockFragmentActivity  {
	
	/**
	 * Whole category list from the intent; clickedView indexes into it, and the whole list is also
	 * handed to the map view, the action bar and the side menu.
	 */
	private ArrayList<CourseCategory> courseCategorys;
	
	private MeritnationMapView meritnationMapView;
	/**
	 * Set only in Meritnation builds, so onResume checks it for null before refreshing progress.
	 */
	private MeritnationSelectionMapView meritnationSelectionMapView;
	
	/** List of all owned books */
	private ArrayList<StoreBook> ownedBooks;
	/**
	 * The R.id.mainLayout container inside mainView; the chosen map view is added here, and
	 * onDestroy unbinds drawables from here downward.
	 */
	private ViewGroup view;
	private MapCategoryView mapCategoryView;
    /**
     * Cancelled and cleared in onDestroy when it is non-null.
     */
    private Timer notificationLoadTimer;
	
	/**
	 * Set in onPause so that the next onResume can tell a return from background apart from the
	 * first resume; onResume clears it again.
	 */
	private boolean pausedFlag = false;
	/** The "CLOSE_ALL" receiver, unregistered in onDestroy. */
	private BroadcastReceiver broadcastReceiver;
	/** Store whether the auto update setting is on or off. */
	public static boolean autoUpdateFlag = false;
	
	/** An action bar view for the main action bar. */
 private ActionBarView genericActionBarView; 
  
 private MerinationLoginResult merinationLoginResult;
 private DrawerLayout mDrawerLayout;

 private RelativeLayout drawerRelativeLayout;

 private RecommendedCourseDrawerMenu courseDrawerMenu;

 /**
  * Stays -1 when the intent lacks "discussionIndex"; passed unchanged to the drawer menu.
  */
 private int discussionIndex;

 /**
  * Null when the intent lacks this extra; passed to the drawer menu as it is.
  */
 private ArrayList<CourseCategory> discussionCourseCategoryData;
  
 private ArrayList<MeritnationChapterProgress> allChapterProgress;
 
 /**
  * Root inflated from R.layout.map; the drawer views are looked up in it, and it becomes the
  * content view.
  */
 private View mainView;



	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
		// The screen is locked to portrait.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        
	    // Volume keys on this screen adjust the media stream.
	    this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
		// Null when the intent carries no extras, in which case the getSerializable call below
		// throws.
		Bundle mBundle = getIntent().getExtras();
        
		merinationLoginResult= LoginLibUtils.getUserMeritnationData(this);
		// On a null bundle the NullPointerException ends the activity before any receiver or
		// drawer exists, which is why onDestroy null-checks them.
		try {
			courseCategorys = (ArrayList<CourseCategory>) mBundle.getSerializable("courseCategoryData");
		} catch (NullPointerException e) {
			e.printStackTrace();
			finish();
			return;
		}

        // Defaults to 0 when absent; for example, 2 selects the third entry of courseCategorys.
        final int clickedView = mBundle.getInt("clickedView");	

        autoUpdateFlag = CommonUtils.getAutoUpdateSetting();
 		
 		// Children are added to this tree before it is set as the content view.
 		mainView = View.inflate(this, R.layout.map, null);
 		setView((ViewGroup) mainView.findViewById(R.id.mainLayout));
        
        OwnedBookMetaDAO mOwnedBookMetaDAO = ZenroNoApplication.getInstance().getOwnedBookMetaDAO();
        // The DAO is opened only for this read and closed right after; the list is kept in
        // ownedBooks.
        mOwnedBookMetaDAO.open();
        
        this.setOwnedBooks(mOwnedBookMetaDAO.getOwnedBooks());
        mOwnedBookMetaDAO.close();

        if(LoginLibConstants.MERITNATION_APP){
        	// The map gets the clicked category's projects and name, the owned books, the index
        	// and the full list.
        	setMeritnationSelectionMapView(new MeritnationSelectionMapView(this, courseCategorys.get(clickedView).getProjectsArr(), courseCategorys.get(clickedView).getName(),ownedBooks, clickedView,0,true,courseCategorys));
        	getView().addView(getMeritnationSelectionMapView());
        	// Brings the new map above any other children of mainLayout.
        	getMeritnationSelectionMapView().bringToFront();
        }else{
        	mapCategoryView = new MapCategoryView(this, courseCategorys,this.getSupportFragmentManager(),clickedView);
        	getView().addView(mapCategoryView);
        	mapCategoryView.bringToFront();
        }
        // Must be balanced by the unregisterReceiver call in onDestroy.
        registerReceivers();
        
        setContentView(mainView);
		LoginLibUtils.trackEvent(this,"MapCategory Activity", "Launched", "", 1L);

       Map<String,String> logBundle = new HashMap<String, String>();
       // The clicked category's group id, turned into a string by concatenation, is logged with
       // the event.
       logBundle.put("groupId", ""+courseCategorys.get(clickedView).getGroupId());
   	   LoginLibUtils.trackFlurryEvent("Chapter_List_Displayed", logBundle);
   	   
   	    discussionIndex = getIntent().getExtras().getInt("discussionIndex",-1);
   	    discussionCourseCategoryData = (ArrayList<CourseCategory>) getIntent().getExtras().getSerializable("discussionCourseCategoryData");
   	    
   	    // Must run before the action bar is built: the Meritnation action bar takes mDrawerLayout
   	    // and drawerRelativeLayout, and the side menu is inserted as the first child of the drawer
   	    // menu view's first child.
   	    setDrawer();
		if(LoginLibConstants.MERITNATION_APP){
			genericActionBarView = new MeritnationActionBarView(getSupportActionBar(), this, courseCategorys, clickedView, "", mDrawerLayout, drawerRelativeLayout,false);
			// The side menu (points, subjects) heads the drawer; a subject tapped there closes it.
			MeritnationSideMenu sideMenu = new MeritnationSideMenu(this, courseCategorys) {
				@Override
				public void onClick(int position) {
					mDrawerLayout.closeDrawer(drawerRelativeLayout);
				}
			};
			((MeritnationActionBarView) genericActionBarView).setMeritnationSideMenu(sideMenu);
			((ViewGroup) ((ViewGroup) courseDrawerMenu.getView()).getChildAt(0)).addView(sideMenu, 0);

		}else{
			// Other builds get a plain action bar with no drawer or side-menu wiring.
			genericActionBarView = new GenericActionBarView(getSupportActionBar());
			
		}
		// These are static, so each creation overwrites them with this activity.
		initializeConstants();
		
		
		/**
		 * Sync the lesson progress data in the background.
		 * 
		 * */
		try{
			// The upload runs in doInBackground off the main thread; both calls are guarded so
			// that a runtime failure or a missing class only logs and the screen still opens.
			new SendProgressData().execute();
			new ProgressJSONGetUtil().getProgressFromServer(this);
		}catch(RuntimeException re){
			re.printStackTrace();
		}catch(NoClassDefFoundError noClass){
			noClass.printStackTrace();
		}
    
    }

	/**
	 * Sets up the drawer with the recommended course menu.
	 */
	private void setDrawer() {
		// Looked up in mainView rather than through the activity.
		mDrawerLayout = (DrawerLayout) mainView.findViewById(R.id.drawer_layout);

		drawerRelativeLayout = (RelativeLayout) mainView.findViewById(R.id.recommendCourseLayout);

		// set a custom shadow that overlays the main content when the drawer
		// opens
		mDrawerLayout.setDrawerShadow(com.zenrono.htmllibrary.R.drawable.drawer_shadow,
				Gravity.START);
		// With no discussion extras the menu gets null data and index -1.
		courseDrawerMenu = new RecommendedCourseDrawerMenu(this, discussionCourseCategoryData, discussionIndex,"Chapter_List");
		drawerRelativeLayout.addView(courseDrawerMenu.getView());
	}
        
	/**
	 * Sets the restart and previous activity constants.
	 */
	private void initializeConstants() {
		/** Activity {ReaderAppLauncherActivity} to be called when app is restarted. */
		LoginLibConstants.APP_RESTART_ACTIVITY = ReaderAppLauncherActivity.class; 
		/** Activity recorded as the previous one. */
		LoginLibConstants.PREVIOUS_ACTIVITY =  MapCategoryActivity.class;

	}
	
	
	@Override
	public void onStart(){
		super.onStart();
		// Paired with stopEasyTracker in onStop.
		LoginLibUtils.startEasyTracker(this);
    }
    
	@Override
    public void onStop(){
		super.onStop();
		LoginLibUtils.stopEasyTracker(this);
    }


	/**
	 * Does nothing in this activity.
	 * 
	 * @param downloadingText	The text to be displayed 
	 * 							depending on each stage
	 * @param isVisible 
	 */
	
	public void changeText(String downloadingText, boolean isVisible) {
	}
	
	/**
	 * Registers a {@link BroadcastReceiver} for broadcasted actions of
	 * closing all the activities. 
	 */
	private void registerReceivers() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("CLOSE_ALL");
		
		broadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Any "CLOSE_ALL" broadcast finishes this screen.
				finish();
			}
		};
		
		registerReceiver(broadcastReceiver, intentFilter);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getSupportMenuInflater();
		// Returns true when no action bar view exists, as happens when onCreate ended early.
		return genericActionBarView!=null?genericActionBarView.onCreateOptionsMenu(menu, menuInflater):true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)	{
		// Item handling is delegated to the action bar view, which receives this activity.
		return genericActionBarView.onOptionsItemSelected(item, this);
	}
	
	/**
	 * Called when the activity goes to background.
	 */
	@Override
	public void onPause() {
		super.onPause();
		// Shared static flag, false while this screen is in the background.
		CommonUtils.applicationRunningFlag = false;
		pausedFlag = true;
	}

	/**
	 * Called on activity loading or when it goes to foreground.
	 */
	@Override
	public void onResume() {
		super.onResume();
		CommonUtils.applicationRunningFlag = true;
		// The notification adapter is reset on every resume, not only after a pause.
		if(genericActionBarView instanceof MeritnationActionBarView)
			((MeritnationActionBarView) genericActionBarView).resetNotificationAdapter();
		if(pausedFlag){
			if(meritnationSelectionMapView != null && meritnationSelectionMapView.getMainAdapter() != null){
				try{
					// Chapter progress may have changed while this screen was paused; refresh
					// failures are only logged.
					meritnationSelectionMapView.getMainAdapter().updateChapterListProgress();
				}catch(RuntimeException e){
					e.printStackTrace();
				}
			}
			pausedFlag = false;
			try{
				// The popup is shown only when returning from a pause; both exception paths just
				// log.
				ThinkAppDialog.showPopup(this, false);
			} catch(RuntimeException re){
				re.printStackTrace();
			} catch(Exception e){
				e.printStackTrace();
			}
		}
		// The drawer menu runs its resume work on every resume.
		courseDrawerMenu.executeProcessesOnResume();
	}
	
	@Override
	public void onBackPressed() {
		// An open notification popup is closed, and only it; otherwise back leaves the screen.
		if (genericActionBarView instanceof MeritnationActionBarView
				&& ((MeritnationActionBarView) genericActionBarView)
				.isCurrentStatusOfNotifcationWindow()) {
			((MeritnationActionBarView) genericActionBarView)
					.dismissNotificationPopup();
		} else {
			super.onBackPressed();
		}

	}

	public MeritnationMapView getMeritnationMapView() {
		return meritnationMapView;
	}

	public void setMeritnationMapView(MeritnationMapView meritnationMapView) {
		this.meritnationMapView = meritnationMapView;
	}

	public ArrayList<StoreBook> getOwnedBooks() {
		return ownedBooks;
	}

	public void setOwnedBooks(ArrayList<StoreBook> ownedBooks) {
		this.ownedBooks = ownedBooks;
	}


	public ViewGroup getView() {
		return view;
	}

	public void setView(ViewGroup view) {
		this.view = view;
	}
	
	public MeritnationSelectionMapView getMeritnationSelectionMapView() {
		return meritnationSelectionMapView;
	}
	
	@Override
	protected void onDestroy() {
		// Runs before super.onDestroy; view is null if onCreate ended early, and unbindDrawables
		// then does nothing.
		unbindDrawables(view);		
		if(notificationLoadTimer!=null){
			notificationLoadTimer.cancel();
			notificationLoadTimer = null;
		}
		// These are registered only when onCreate ran through.
		if (broadcastReceiver != null)
			unregisterReceiver(broadcastReceiver);
		if (genericActionBarView instanceof MeritnationActionBarView)
			((MeritnationActionBarView) genericActionBarView).unregisterReceivers();
		if (courseDrawerMenu != null)
			courseDrawerMenu.unregisterReceivers();
		super.onDestroy();
	}
	
	/**
	 * Recursively clears background drawable callbacks so the drawables stop referring to their
	 * views, then empties each ViewGroup.
	 */
	private void unbindDrawables(View view) {
		if (view != null) {
			if (view.getBackground() != null) {
				view.getBackground().setCallback(null);
			}
			// AdapterView is skipped because its removeAllViews throws
			// UnsupportedOperationException.
			if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
				// Children are unbound before their parent is emptied, since after removeAllViews
				// getChildCount is 0.
				for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
					unbindDrawables(((ViewGroup) view).getChildAt(i));
				}
				((ViewGroup) view).removeAllViews();
			}
		}
	}
	

	/**
	 * @param meritnationSelectionMapView the meritnationSelectionMapView to set
	 */
	public void setMeritnationSelectionMapView(
			MeritnationSelectionMapView meritnationSelectionMapView) {
		this.meritnationSelectionMapView = meritnationSelectionMapView;
	}
	
	/**
	 * Uploads stored lesson progress for the current user without blocking the main thread.
	 */
	private class SendProgressData extends AsyncTask<Void, Integer, Void> {

		@Override
		protected Void doInBackground(Void... arg0) {
			
			// The user name used to select progress rows comes from the stored bookstore login
			// data.
			UserLoginData userdata = LoginTask.getBookStoreUserLoginData(MapCategoryActivity.this);
			MeritnationLessonProgressManager merinationLessonProgressManager = new MeritnationLessonProgressManager();
			// Opened and closed around the single read, within the same background call.
			merinationLessonProgressManager.openMeritnationLessonProgressDB();
			// Progress is gathered for the user name from the stored bookstore login data, off the
			// main thread, and sent.
			new ProgressJSONWriterUtil().writeProgressJson(merinationLessonProgressManager.getProgressForSendingData(userdata.getUserName()), MapCategoryActivity.this);
			merinationLessonProgressManager.closeMeritnationLessonProgressDB();
			return null;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try{
			// When the static billing helper handles the result, the superclass is not called; if
			// the helper is null the exception is caught below and the result is dropped.
			if (!InAppBilling.mHelper.handleActivityResult(requestCode, resultCode, data)) {      
				super.onActivityResult(requestCode, resultCode, data);
			}
			// Result code 2 closes this activity as well
			if(resultCode == 2){
				finish();
			}
		}catch(NullPointerException e){

		}
	} 

}
