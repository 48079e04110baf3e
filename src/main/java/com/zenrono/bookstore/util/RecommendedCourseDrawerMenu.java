/*
 * Builds the side-drawer view that lists recommended courses and keeps it in step with the
 * background parser task. The constructor inflates the layout and seeds the list from the parser's
 * static list when that list is non-empty. It then attaches a CourseAdapter, hides the discussions
 * and logout entries, and starts a load. When AMAZON_STORE is set, the list, the featured heading
 * and the store button are hidden and no load starts. On each resume the screen calls
 * executeProcessesOnResume, which registers a DATA_UPDATED receiver that swaps in the parser's
 * list and rebuilds the adapter and list height.
 */
package com.zenrono.bookstore.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zalronix.android.mathstricks.R;
import com.zenrono.bookstore.objects.LibraryBook;
import com.zenrono.loginlibrary.common.LoginLibConstants;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.data.CourseCategory;

import java.util.ArrayList;

public class RecommendedCourseDrawerMenu 
{
	private RecommendedCourseParserUtilForSideMenu recommendedCourseParserUtil;
	private ListView recommendedCoursesList;
	private View view;
	private ArrayList<LibraryBook> libraryBooks;
	Context context;
	private CourseAdapter adapter;
	private View logoutTxt;
	private View discussionsTxt;
	private int discussionIndex;
	private String TAG;
	private View featuredTxt;
	private ArrayList<CourseCategory>courseCategories;
	private BroadcastReceiver broadcastReceiver;
	
	public RecommendedCourseDrawerMenu(Context context,ArrayList<CourseCategory>courseCategories,int discussionIndex,String TAG)
	{
		libraryBooks = new ArrayList<LibraryBook>();
		this.context = context;
		this.courseCategories = courseCategories;
		// Any value other than -1 is shifted up by one, so 2 is stored as 3; -1 is kept as is.
		if(discussionIndex != -1)
			discussionIndex = discussionIndex+1;
		this.TAG = TAG;
		this.discussionIndex = discussionIndex;
		// Shares the parser's static list object rather than copying it. A list loaded earlier
		// shows at once, and because it is non-empty, executeRecommedCourseProcess skips the load.
		if(RecommendedCourseParserUtilForSideMenu.tempLibraryBooks.size() >0)
		{
			libraryBooks = RecommendedCourseParserUtilForSideMenu.tempLibraryBooks;
		}
		setView(View.inflate(context, R.layout.recommended_courses, null));
		recommendedCoursesList = (ListView)getView().findViewById(R.id.recommendedCoursesList);
		adapter = new CourseAdapter(context, libraryBooks);
		recommendedCoursesList.setAdapter(adapter);
		recommendedCoursesList.setScrollContainer(false);
		recommendedCoursesList.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) 
			{
				LoginLibUtils.gotoCourseStore(context);
			}
		});
		if(LoginLibConstants.AMAZON_STORE)
		{
			recommendedCoursesList.setVisibility(View.GONE);
		}
		// These steps all read from view, so they must follow the inflation above. setSize also
		// needs the list's layout params and the current book count.
		setDownloadStoreBtn();
		setSize();
		setDiscussions();
		setLogout();
		executeRecommedCourseProcess();
		setFeaturedText();
		
	}
	private void setFeaturedText()  
	{
		// The heading is looked up once and cached. It shows only outside the Amazon store and
		// only when at least one book is loaded.
		if(featuredTxt == null)
		{
			featuredTxt    = view.findViewById(R.id.featuredTxt);
		}
		if(LoginLibConstants.AMAZON_STORE)
		{
			featuredTxt.setVisibility(View.GONE);
		}
		else if(libraryBooks != null && libraryBooks.size() != 0)
		{
			featuredTxt.setVisibility(View.VISIBLE);
		}
		else
		{
			featuredTxt.setVisibility(View.GONE);
		}
		
		
	}
	private void setDownloadStoreBtn() 
	{
		View downloadStoreBtn = view.findViewById(R.id.downloadStoreBtn);
		if(LoginLibConstants.AMAZON_STORE)
		{
			downloadStoreBtn.setVisibility(View.GONE);
		}
		else
		{
			downloadStoreBtn.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) {
					LoginLibUtils.gotoCourseStore(context);
				}
			});
		}
	}
	private void setLogout() 
	{
			// The logout entry is hidden on every path through this method, and no click listener
			// is attached here.
			logoutTxt = view.findViewById(R.id.logoutTxt);
			logoutTxt.setVisibility(View.GONE);
		
	}
	
	/**
	 * Re-registers the refresh receiver, replacing any earlier one. It starts a load only when the
	 * list is still empty.
	 */
	public void executeProcessesOnResume()
	{
		setDiscussions();
		registerReceivers();
		executeRecommedCourseProcess();
	}
	private void setSize() 
	{
		// The list does not scroll on its own, so its height is one row per course
		View recommendedCourses = View.inflate(context, R.layout.recommended_courses_list_item, null);
		// For example, a measured row of 120 px and 4 books gives a list 480 px tall; with no
		// books the height is 0.
		int height = LoginLibUtils.measureCellHeight(context, recommendedCourses)*libraryBooks.size();
		// The list's parent must be a LinearLayout, otherwise this cast throws ClassCastException.
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) recommendedCoursesList.getLayoutParams();
		lp.height = height;
		recommendedCoursesList.setLayoutParams(lp);
	}
	/**
	 * Builds a new adapter rather than notifying the old one, because the receiver may have
	 * replaced libraryBooks with a different list object. The height and the featured heading are
	 * then recomputed for the new count.
	 */
	public void notifyLibraryBooksChanged()
	{
		if(adapter!=null){
			adapter = new CourseAdapter(context, libraryBooks);
			recommendedCoursesList.setAdapter(adapter);
			setSize();
			setFeaturedText();
		}
	}
	public void executeRecommedCourseProcess()
	{
		// A task starts only outside the Amazon store, with an empty list, and when this menu has
		// made no task or the static taskRunning flag is clear. For example, a fresh menu with an
		// empty list starts one even while another menu's task runs, because its own field is
		// still null.
		if(!LoginLibConstants.AMAZON_STORE && ((recommendedCourseParserUtil == null ||! RecommendedCourseParserUtilForSideMenu.taskRunning) && libraryBooks.size()  <=  0))
		{
			recommendedCourseParserUtil = new RecommendedCourseParserUtilForSideMenu(context);
			// From Honeycomb on, the task runs on the thread pool so it does not queue behind
			// other AsyncTasks on the default serial executor.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			{
				recommendedCourseParserUtil.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
			}
			else
			{
				recommendedCourseParserUtil.execute(new Void[0]);
			}
		}
	}
	private void setDiscussions() 
	{
		if(discussionsTxt  == null)
		{
			
			// The discussion button's id is resolved by name at runtime from the app's package. It
			// is hidden once and cached, so later resumes skip the lookup.
			int discussionBtnId = context.getResources().getIdentifier("id/discussionBtn",null,context.getPackageName());
			discussionsTxt = (TextView)view.findViewById(discussionBtnId);
			discussionsTxt.setVisibility(View.GONE);
		}
		
		
	}
	/** Unregisters the receiver the last resume registered; the screen calls it when it is destroyed. */
	public void unregisterReceivers()
	{
		if(broadcastReceiver != null)
			context.unregisterReceiver(broadcastReceiver);
		// Cleared so that a second call does not unregister the same receiver again, which the
		// platform rejects with IllegalArgumentException.
		broadcastReceiver = null;
	}
	private  void registerReceivers()
	 {
		 // Refresh the list when the parser task has loaded new recommended courses; the receiver an
		 // earlier resume registered is unregistered, so one receiver refreshes it
		 unregisterReceivers();
		 IntentFilter intentFilter = new IntentFilter();
		 intentFilter.addAction("DATA_UPDATED");
		 broadcastReceiver = new   BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent intent) 
			{
				// Takes the parser's static list rather than the intent extra, so the menu shares
				// the list object the parser last assigned.
				RecommendedCourseDrawerMenu.this.libraryBooks = RecommendedCourseParserUtilForSideMenu.tempLibraryBooks;
				notifyLibraryBooksChanged();
			}
		};
		context.registerReceiver(broadcastReceiver, intentFilter);
		
		
	 }

	public View getView() {
		return view;
	}

	public void setView(View view) {
		this.view = view;
	}
	

}
