/*
 * Loads a course hierarchy, first from the cache and then from the network, and passes it to the
 * subclass through startPostLoginActivity. onPreExecute on the UI thread either consumes a pending
 * sync flag and skips the cache, or parses the cached data and opens it at once; any failure marks
 * offline data unavailable. doInBackground fetches the network copy and falls back to the cache
 * after a failure. onPostExecute opens the network copy only when no cache was opened, so the base
 * class opens at most one hierarchy per run.
 */
package com.zenrono.loginlibrary.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.View;

import com.zenrono.loginlibrary.common.LoginLibConstants;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.data.CourseCategory;
import com.zenrono.loginlibrary.parse.JsonParser;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

public abstract class ProjectMetaDataTask extends
		AsyncTask<Void, Integer, Void> {
	protected Context context;
	protected boolean isNetworkAvailable;
	protected CourseCategory courseCategoryDataFromFile;
	protected JsonParser jsonParser;
	protected String groupId;
	protected ProgressDialog mProgressDialog;
	protected LoginLibConstants.APP_TYPE appType;
	protected boolean offlineDataUnavailable = false;
	protected CourseCategory courseCategoryDataFromNetwork = null;
	protected String TAG = "ProjectMetaDataTask";
	protected View fetchTxt;
	private Timer timer;
	private boolean showMessgae=false;
	
	public ProjectMetaDataTask(boolean isNetworkAvailable, Context context,
			LoginLibConstants.APP_TYPE appType,View fetchTxt, String groupId,boolean showMessgae) {
		super();
		this.isNetworkAvailable = isNetworkAvailable;
		this.context = context;
		this.fetchTxt = fetchTxt;
		this.groupId = groupId;
		this.appType = appType;
		this.jsonParser = new JsonParser(context.getApplicationContext());
		this.showMessgae=showMessgae;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// A set sync flag is used once: it is cleared and the cache skipped, so this run shows
		// network data.
		if(LoginLibUtils.getSync(context)){
			LoginLibUtils.setSync(false, context);
			setOfflineDataUnavailable(true);
		}else{
			try {
				courseCategoryDataFromFile = jsonParser
						.parseProjectMetaDataOffline(context, isNetworkAvailable,
								appType, groupId);
				if (courseCategoryDataFromFile == null) {
					setOfflineDataUnavailable(true);
				} else {
					startPostLoginActivity(courseCategoryDataFromFile);
				}
			} catch (Exception e) {
				setOfflineDataUnavailable(true);
			}
		}
	}

	@Override
	protected Void doInBackground(Void... params) {
		// This raises the priority of the pool thread the task runs on.
		Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
		try {
			courseCategoryDataFromNetwork = jsonParser
					.parseProjectMetaData(context, isNetworkAvailable,
							appType, groupId);
		} catch (Exception e1) {
			e1.printStackTrace();
			retryTimer();
		}
		return null;
	}
	
	/**
	 * Runs 100 ms later on a Timer thread, and only when the context is a PostLoginActivity. It
	 * re-reads the cache into courseCategoryDataFromFile. If parsing throws, the activity
	 * finishes, and a JSONException also forces a logout.
	 */
	private void retryTimer() {
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				if(context instanceof PostLoginActivity) {
					try {
						courseCategoryDataFromFile = jsonParser
								.parseProjectMetaDataOffline(context,
										isNetworkAvailable, appType, groupId);
					} catch (Exception e) {
						e.printStackTrace();
						((Activity) context).finish();
						if(e instanceof JSONException){
							LoginLibUtils.forceLogout(context);
						}
					}
				}
			}
		}, 100);
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		// Example: no cache and a network result with three children opens that result, while zero
		// children opens nothing.
		if (isOfflineDataUnavailable() && courseCategoryDataFromNetwork != null && courseCategoryDataFromNetwork.getChildCategory().size() > 0) {
			startPostLoginActivity(courseCategoryDataFromNetwork);
		}
	}

	protected abstract void startPostLoginActivity(CourseCategory courseCategory);

	public boolean isOfflineDataUnavailable() {
		return offlineDataUnavailable;
	}

	public void setOfflineDataUnavailable(boolean offlineDataUnavailable) {
		this.offlineDataUnavailable = offlineDataUnavailable;
	}

}
