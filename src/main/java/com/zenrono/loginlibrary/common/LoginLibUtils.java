/*
 * Static helpers that keep an app's login, progress, purchase, download and sharing state in many
 * small SharedPreferences files, alongside analytics, store-link, dialog and view-measuring
 * utilities. Almost every method first resolves the static CONTEXT, either overwriting it with the
 * caller's application context or filling it only when it is null, but a few read it without
 * setting it, so one of the others must have run first. Logout flows from the confirm dialog in
 * logout into forceLogout, which blanks the stored credentials and token, resets the group id,
 * broadcasts CLOSE_ALL, finishes the calling activity and clears recent reads. Flurry and Google
 * Analytics calls go out only while sendAnalyticsFlag is true. publishOpenGraph and getPoints make
 * blocking Apache HttpClient posts whose errors are printed and swallowed.
 */
package com.zenrono.loginlibrary.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;

import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;
import com.google.gson.stream.JsonWriter;
import com.zenrono.bookstore.login.LoginTask;
import com.zenrono.bookstore.login.UserLoginData;
import com.zenrono.loginlibrary.data.StoreBook;
import com.zenrono.loginlibrary.data.UserMetaData;
import com.zenrono.loginlibrary.login.LoginTo;
import com.zenrono.loginlibrary.meritnation.MerinationLoginResult;
import com.zenrono.loginlibrary.parse.JsonParser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginLibUtils {

	/**
	 * Maps each UserSelection to an opaque colour int from Color.rgb. Only the constructor fills
	 * it, so it stays empty until some instance of this class has been created.
	 */
	public static HashMap<UserSelection, Integer> colorHashMap = new HashMap<LoginLibUtils.UserSelection, Integer>();
	/**
	 * Maps each UserSelection to its bottom-bar label. Like colorHashMap, it is filled only by the
	 * constructor and is empty before that.
	 */
	public static HashMap<UserSelection, String> bottomBarTextHashMap = new HashMap<LoginLibUtils.UserSelection, String>();
	/**
	 * Shared context used by nearly every preference helper. Some methods overwrite it on each
	 * call, others set it only when null, and getDownloadReference, getVersionDownloadReference,
	 * the user-metadata pair and the Meritnation pair read it directly, so they throw
	 * NullPointerException if nothing has set it yet.
	 */
	public static Context CONTEXT;
	private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 10L;
	private static final long MIN_TIME_BW_UPDATES = 60000L;
	/**
	 * Request code handed to startActivityForResult by startGeneralSharing, so the calling
	 * activity can pick out the chooser's result in onActivityResult.
	 */
	public static final int SHARE_REQUEST_CODE = 1201;
	public final static int SHARE_RESULT_CODE = 1202;

	/**
	 * Stores the given context as-is, without converting it to the application context, then
	 * refills both static maps. Repeated construction just overwrites the same three entries in
	 * each map.
	 */
	public LoginLibUtils(Context context) {
		CONTEXT = context;
		colorHashMap.put(UserSelection.STUDY, Color.rgb(37, 227, 107));
		colorHashMap.put(UserSelection.TEST, Color.rgb(247, 40, 17));
		colorHashMap.put(UserSelection.REVISE, Color.rgb(46, 6, 76));

		bottomBarTextHashMap.put(UserSelection.STUDY, "Study");
		bottomBarTextHashMap.put(UserSelection.TEST, "Test");
		bottomBarTextHashMap.put(UserSelection.REVISE, "Revise");
	}

	/**
	 * The integer codes 0, 1 and 2 are baked into stored data: getScore and putUserScore use them
	 * in file names ("score0", "score1", "score2"), and persistBook appends them to its keys.
	 * Renumbering them would orphan values that are already saved.
	 */
	public enum UserSelection {
		STUDY(0),
		TEST(1),
		REVISE(2);

		private int code;
		private UserSelection(int c) {
			code = c;
		}

		public int getCode() {
			return code;
		}

		/**
		 * Linear search over the three constants. Any code that matches none of them falls back to
		 * STUDY, so getValue(7) returns STUDY rather than null.
		 */
		public static UserSelection getValue (int code){
			UserSelection[] values = UserSelection.values();
			for (UserSelection userSelection : values) {
				if ( userSelection.getCode() == code) {
					return userSelection;
				}
			}
			return STUDY;
		}
	}

	public static void gotoCourseStore(Context context) {
		if ( CONTEXT == null ) {
			CONTEXT = context.getApplicationContext();
		}

		if (!LoginLibConstants.AMAZON_STORE) {
			
			// Only the Play branch catches ActivityNotFoundException, and it ignores it silently.
			// In the Amazon branch the same exception propagates to the caller.
			try {
				((Activity) context).startActivityForResult(new Intent(
						Intent.ACTION_VIEW,
						Uri.parse("market://details?id="
								+ "com.zenrono.android.coursestore")),
								10);
			} catch (ActivityNotFoundException anfe) {
			}

		} else {
			((Activity) context).startActivityForResult(
					new Intent(Intent.ACTION_VIEW, Uri
							.parse("http://www.amazon.com/gp/mas/dl/android?p="
									+ "com.zenrono.android.coursestore")), 10);
		}
	}

	/**
	 * Checks Wi-Fi first, then mobile data, then whatever network is active. The first one that
	 * reports isConnected makes the result true; if none of them is connected, the result is
	 * false.
	 */
	public static boolean isConnected(Context context) {
		boolean isConnected = false;
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (network != null && network.isConnected()) {
			isConnected = true;
		} else {
			network = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			if ((network != null) && network.isConnected()) {
				isConnected = true;
			} else {
				// Fallback for connection types that are neither Wi-Fi nor mobile, which the two
				// typed lookups above would miss.
				network = cm.getActiveNetworkInfo();
				if (network != null && network.isConnected()) {
					isConnected = true;
				} else {
					isConnected = false;
				}
			}
		}
		return isConnected;
	}

	/**
	 * Shows a two-button confirmation. "No" only dismisses the dialog, while "Yes" runs
	 * forceLogout with the same context, so that context must be an Activity.
	 */
	public static void logout(final Context context) {
		AlertDialog alertDialog = new AlertDialog.Builder(context).create();
		alertDialog.setTitle("Confirm Logout");
		alertDialog.setMessage("Are you sure you want to logout?");
		alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "No",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Yes",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						forceLogout(context);
					}
				});
		alertDialog.show();
	}

	/**
	 * Logs a Flurry "Exit_Popup" event when the dialog is shown and again on each button press,
	 * with Value set to Shown, No_Clicked or Yes_Clicked. "Yes" finishes the calling activity, so
	 * context must be an Activity.
	 */
	public static void exitAppConfirmPrompt(final Context context) {

		Map<String, String> trackMap = new HashMap<String, String>();
		trackMap.put("Value", "Shown");
		trackFlurryEvent("Exit_Popup", trackMap);

		AlertDialog alertDialog = new AlertDialog.Builder(context).create();
		alertDialog.setTitle("Close App?");
		alertDialog.setMessage("Are you sure you want to exit app?");
		alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "No",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();

						Map<String, String> trackMap = new HashMap<String, String>();
						trackMap.put("Value", "No_Clicked");
						trackFlurryEvent("Exit_Popup", trackMap);
					}
				});
		alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Yes",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						((Activity) context).finish();
						Map<String, String> trackMap = new HashMap<String, String>();
						trackMap.put("Value", "Yes_Clicked");
						trackFlurryEvent("Exit_Popup", trackMap);
					}
				});
		alertDialog.show();
	}

	/**
	 * Clears the stored login state without asking and restarts the app flow. The context must be
	 * an Activity because it is finished partway through.
	 */
	public static void forceLogout(Context context) {

		LoginTo localLoginTo = new LoginTo();

		localLoginTo.setUsername("");
		localLoginTo.setPassword("");
		// -1 is the same default that getUserData returns when no server id has been stored, so
		// after logout the record reads the same as it would on a fresh install.
		localLoginTo.setServerUserId(-1);

		putUserDetails(localLoginTo, context.getApplicationContext());
		// Blanks the access token in the same "userData" file that holds the credentials, so
		// getUserAccessToken returns an empty string afterwards.
		putUserAccessToken(context.getApplicationContext(), "");

		// -2 tells setGroupId to overwrite any stored group with its fixed default id, instead of
		// keeping the existing value.
		setGroupId(-2, context);

		// Any receiver registered for the CLOSE_ALL action gets this broadcast, which lets other
		// open screens close themselves.
		Intent i = new Intent("CLOSE_ALL");
		context.sendBroadcast(i);
		((Activity) context).finish();

		// finish() only schedules the activity to close, so these clean-up steps and the restart
		// below still run after it.
		LoginTask.clearUserLoginDetails(context);
		clearRecentRead(context);
		// The restart happens only when the host app has set APP_RESTART_ACTIVITY. Otherwise the
		// user is left with whatever screen remains after the finish.
		if (LoginLibConstants.APP_RESTART_ACTIVITY != null)
			context.startActivity(new Intent(context,LoginLibConstants.APP_RESTART_ACTIVITY ));
	}

	public static void setScaleAndScree(Context appContext,
			float pointWidthRequested, float pointHeightRequested,
			int widthRequested, int heightRequested) {

		int DEVICE_WIDTH = appContext.getResources().getDisplayMetrics().widthPixels;
		int DEVICE_HEIGHT = appContext.getResources().getDisplayMetrics().heightPixels;

		float SCALE_X = ((float) DEVICE_WIDTH) / (float) 800;
		float SCALE_Y = ((float) DEVICE_HEIGHT) / (float) 1280;

	}

	/**
	 * Builds a comma-separated list of SQL-style placeholders. For example, 3 gives "?,?,?", 1
	 * gives "?", and 0 or any negative count gives an empty string, because the loop body never
	 * runs.
	 */
	public static String getPreparedParamString(int numParams) {
		StringBuffer paramBuffer = new StringBuffer();

		for (int i = 0; i < numParams; i++) {
			paramBuffer.append("?");

			if (i < (numParams - 1)) {
				paramBuffer.append(",");
			}
		}

		return paramBuffer.toString();
	}

	/**
	 * Returns "" when no preference has been stored yet. The key "preference" is shared with
	 * putDownloadNewFlashDataPreference.
	 */
	public static String getDownloadNewFlashDataPreference(Context context) {

		CONTEXT = context.getApplicationContext();

		SharedPreferences sharedPreferences = CONTEXT.getSharedPreferences(
				"downloadNewFlashDataPreference", Context.MODE_WORLD_WRITEABLE);

		String downloadPreference = sharedPreferences.getString("preference",
				"");

		return downloadPreference;

	}

	public static void putDownloadNewFlashDataPreference(Context context,
			String preference) {

		CONTEXT = context.getApplicationContext();

		SharedPreferences sharedPreferences = CONTEXT.getSharedPreferences(
				"downloadNewFlashDataPreference", Context.MODE_WORLD_WRITEABLE);

		SharedPreferences.Editor editor = sharedPreferences.edit();

		editor.putString("preference", preference);

		editor.commit();
	}

	/**
	 * Reads the value that setRegistrationId stores under the same file and key name, "regid", and
	 * returns "" until one has been saved.
	 */
	public static String getRegistrationId(Context context) {

		CONTEXT = context.getApplicationContext();

		SharedPreferences sharedPreferences = CONTEXT.getSharedPreferences(
				"regid", Context.MODE_WORLD_WRITEABLE);

		String regid = sharedPreferences.getString("regid", "");

		return regid;
	}

	public static void setRegistrationId(Context context, String regid) {

		CONTEXT = context.getApplicationContext();

		SharedPreferences sharedPreferences = CONTEXT.getSharedPreferences(
				"regid", Context.MODE_WORLD_WRITEABLE);

		SharedPreferences.Editor editor = sharedPreferences.edit();

		editor.putString("regid", regid);

		editor.commit();
	}

	/**
	 * Returns the checksum last saved by putLastHierarchyChecksum, or "" if none has been saved,
	 * so the first comparison against a fetched checksum never matches.
	 */
	public static String getLastHierarchyChecksum(Context context) {

		CONTEXT = context.getApplicationContext();

		SharedPreferences sharedPreferences = CONTEXT.getSharedPreferences(
				"lastHierarchyChecksum", Context.MODE_WORLD_WRITEABLE);

		String checkSum = sharedPreferences.getString("checkSum", "");

		return checkSum;
	}

	public static void putLastHierarchyChecksum(Context context, String checkSum) {

		CONTEXT = context.getApplicationContext();

		SharedPreferences sharedPreferences = CONTEXT.getSharedPreferences(
				"lastHierarchyChecksum", Context.MODE_WORLD_WRITEABLE);

		SharedPreferences.Editor editor = sharedPreferences.edit();

		editor.putString("checkSum", checkSum);

		editor.commit();
	}

	/**
	 * Defaults to false, so the help counts as not yet shown until putHelpShownPreference has
	 * committed the "helpShown" key.
	 */
	public static boolean getHelpShownPreference(Context context) {
		SharedPreferences sharedPreferences = context.getApplicationContext()
				.getSharedPreferences("slidehelpShown", Context.MODE_WORLD_WRITEABLE);

		boolean helpShownPreference = sharedPreferences.getBoolean("helpShown",
				false);
		return helpShownPreference;
	}

	public static void putHelpShownPreference(Context context, boolean preference) {
		SharedPreferences sharedPreferences = context.getApplicationContext()
				.getSharedPreferences("slidehelpShown", Context.MODE_WORLD_WRITEABLE);
		SharedPreferences.Editor editor = sharedPreferences.edit();

		editor.putBoolean("helpShown", true);

		editor.commit();
	}

	/**
	 * Reads the same "username" key that putUserDetails writes. Unlike getUserData, it has no
	 * e-mail fallback and returns "" when nothing is stored.
	 */
	public static String getUserDataUserName(Context context) {
		CONTEXT = context.getApplicationContext();

		SharedPreferences sharedPreferences = CONTEXT.getSharedPreferences(
				"userData", Context.MODE_PRIVATE);

		String userName = sharedPreferences.getString("username", "");
		return userName;
	}

	/**
	 * The key carries the current version code, for example "extraction12" for version code 12, so
	 * each app update starts with the flag false until putIsExtracted sets it again.
	 */
	public static boolean isExtracted(Context context) {
		if (CONTEXT == null) {
			CONTEXT = context.getApplicationContext();
		}
		SharedPreferences sharedPreferences = CONTEXT.getSharedPreferences(
				"extractions", Context.MODE_WORLD_WRITEABLE);
		int versionCode = getVersionCode();
		boolean isDone = sharedPreferences.getBoolean("extraction" + versionCode, false);
		return isDone;
	}

	/**
	 * Reads versionCode for this app's own package through CONTEXT, so CONTEXT must already be
	 * set. If the package lookup fails, it returns 0.
	 */
	public static int getVersionCode() {
		int version = 0;
		PackageManager manager = CONTEXT.getPackageManager();
		PackageInfo info;
		try {
			info = manager.getPackageInfo(CONTEXT.getPackageName(), 0);
			version = info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}

	/**
	 * Writes under the same version-specific key that isExtracted reads, so a flag set under one
	 * version code is invisible once the code changes.
	 */
	public static void putIsExtracted(Context context, boolean isExtracted) {
		if (CONTEXT == null) {
			CONTEXT = context.getApplicationContext();
		}
		int versionCode = getVersionCode();
		SharedPreferences sharedPreferences = CONTEXT.getSharedPreferences(
				"extractions", Context.MODE_WORLD_WRITEABLE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean("extraction" + versionCode, isExtracted);
		editor.commit();
	}

	/**
	 * Works like isExtracted, but in the "zipextraction" file with keys such as "zipextraction12",
	 * so the two flags are tracked separately per app version.
	 */
	public static boolean isDownloadedZipExtracted(Context context) {
		if (CONTEXT == null) {
			CONTEXT = context.getApplicationContext();
		}
		int versionCode = getVersionCode();
		SharedPreferences sharedPreferences = CONTEXT.getSharedPreferences(
				"zipextraction", Context.MODE_WORLD_WRITEABLE);
		boolean isDone = sharedPreferences.getBoolean("zipextraction" + versionCode, false);
		return isDone;
	}

	public static void putIsDownloadedZipExtracted(Context context,
			boolean isExtracted) {
		if (CONTEXT == null) {
			CONTEXT = context.getApplicationContext();
		}
		int versionCode = getVersionCode();
		SharedPreferences sharedPreferences = CONTEXT.getSharedPreferences(
				"zipextraction", Context.MODE_WORLD_WRITEABLE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean("zipextraction" + versionCode, isExtracted);
		editor.commit();
	}

	/**
	 * Builds a LoginTo from the "userData" file. Missing fields fall back to defaults instead of
	 * being null.
	 */
	public static LoginTo getUserData(Context context) {

		CONTEXT = context.getApplicationContext();

		SharedPreferences sharedPreferences = CONTEXT.getSharedPreferences(
				"userData", Context.MODE_PRIVATE);

		LoginTo localLoginTo = new LoginTo();

		// When sign-up is not required, an absent username defaults to the device e-mail from
		// UserEmailFetcher. With sign-up required, it defaults to an empty string.
		if (!LoginLibConstants.SIGNUP_REQUIRED) {
			localLoginTo.setUsername(sharedPreferences.getString("username",
					UserEmailFetcher.getEmail(CONTEXT)));
			localLoginTo.setPassword(sharedPreferences.getString("password", ""));
		} else {
			localLoginTo.setUsername(sharedPreferences.getString("username", ""));
			localLoginTo.setPassword(sharedPreferences.getString("password", ""));
		}

		// -1 marks a user with no server id, and it matches what forceLogout writes.
		localLoginTo.setServerUserId(sharedPreferences.getInt("server_userid",
				-1));


		return localLoginTo;
	}

	/**
	 * Commits the username, password and server id together in one editor, so readers never see a
	 * partial update. The "userData" file also holds the access token, which is not touched here.
	 */
	public static void putUserDetails(LoginTo loginTO, Context context) {

		CONTEXT = context.getApplicationContext();

		SharedPreferences sharedPreferences = CONTEXT.getSharedPreferences(
				"userData", Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = sharedPreferences.edit();

		editor.putString("username", loginTO.getUsername());
		editor.putString("password", loginTO.getPassword());

		editor.putInt("server_userid", loginTO.getServerUserId());

		editor.commit();
	}

	/**
	 * Measures a view before it is shown. A view with no parent is temporarily placed in a
	 * throwaway FrameLayout so it gets layout params, and is removed again afterwards.
	 */
	public static int measureCellWidth(Context ctx, View cell) {
		int width = 0;

		if (cell.getParent() == null) {
			// create a fake parent view
			FrameLayout buffer = new FrameLayout(ctx);
			// WRAP_CONTENT in both directions lets the cell report its natural size instead of
			// filling the temporary parent.
			AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
			// A view can have only one parent, so this branch is entered only for a detached cell,
			// and the removeAllViews call below frees it to be added to a real list later.
			buffer.addView(cell, layoutParams);

			cell.forceLayout();

			// set the maximum width and maximum height
			cell.measure(1000, 1000);

			width = cell.getMeasuredWidth();

			// remove the cell from buffer
			buffer.removeAllViews();
		} else {

			// A cell that already has a parent is measured where it is, without being re-parented.
			cell.forceLayout();

			// set the maximum width and maximum height
			cell.measure(1000, 1000);

			width = cell.getMeasuredWidth();
		}
		return width;
	}

	/**
	 * Same procedure as measureCellWidth, including the temporary FrameLayout for a detached cell,
	 * but it returns the measured height.
	 */
	public static int measureCellHeight(Context ctx, View cell) {
		int height = 0;

		if (cell.getParent() == null) {
			// create a fake parent view
			FrameLayout buffer = new FrameLayout(ctx);

			AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
			buffer.addView(cell, layoutParams);

			cell.forceLayout();

			cell.measure(1000, 1000);

			height = cell.getMeasuredHeight();

			// remove the cell from buffer
			buffer.removeAllViews();
		} else {

			cell.forceLayout();

			// set the maximum width and maximum height
			cell.measure(1000, 1000);

			height = cell.getMeasuredHeight();
		}
		return height;
	}

	/**
	 * Shares the "userData" file with the stored credentials. It returns "" when no token exists,
	 * including after forceLogout.
	 */
	public static String getUserAccessToken(Context context) {
		CONTEXT = context.getApplicationContext();

		SharedPreferences sharedPreferences = CONTEXT.getSharedPreferences(
				"userData", Context.MODE_PRIVATE);
		return sharedPreferences.getString("accesstoken", "");
	}

	public static void putUserAccessToken(Context context, String token) {
		CONTEXT = context.getApplicationContext();

		SharedPreferences sharedPreferences = CONTEXT.getSharedPreferences(
				"userData", Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("accesstoken", token);

		editor.commit();
	}

	/**
	 * Defaults to false, so the first read on a fresh install reports that the app has not been
	 * opened before.
	 */
	public static boolean getApplicaionOpenInfo(Context context) {
		CONTEXT = context.getApplicationContext();

		SharedPreferences sharedPreferences = CONTEXT.getSharedPreferences(
				"applicationInfo", Context.MODE_WORLD_WRITEABLE);
		boolean isApp = sharedPreferences.getBoolean("opened", false);
		return isApp;
	}

	public static void putApplicaionInfo(Context context, boolean isOpen) {
		CONTEXT = context.getApplicationContext();

		SharedPreferences sharedPreferences = CONTEXT.getSharedPreferences(
				"applicationInfo", Context.MODE_WORLD_WRITEABLE);

		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean("opened", isOpen);

		editor.commit();
	}

	/**
	 * Posts the stored access token and a course URL built from getGroupId to a Facebook Graph
	 * endpoint. The call blocks until it completes, so it has to run off the UI thread. Any
	 * failure is printed and dropped, and the response body is discarded.
	 */
	public static void publishOpenGraph(Context context) {
		ResponseHandler<String> res = new BasicResponseHandler();
		DefaultHttpClient hc = new DefaultHttpClient();
		HttpPost getMethod = new HttpPost(
				"https://graph.facebook.com/me/YOUR_APP_NAMESPACE:study");
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
		nameValuePairs.add(new BasicNameValuePair("access_token",
				getUserAccessToken(context)));
		nameValuePairs.add(new BasicNameValuePair("course",
				"http://author.coursesite.example/opengraph/opengraph/showCourse/" + getGroupId(context)));

		try {
			// If encoding the form fails, the exception is only printed, and the request below is
			// still sent.
			getMethod.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		} catch (UnsupportedEncodingException el) {
			el.printStackTrace();
			el.printStackTrace();
		}
		// A 3-second connect timeout and a 5-second read timeout put an upper bound on how long
		// the calling thread waits.
		HttpParams httpParameters = new BasicHttpParams();
		int timeoutConnection = 3000;
		HttpConnectionParams.setConnectionTimeout(httpParameters,
				timeoutConnection);
		int timeoutSocket = 5000;

		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
		hc.setParams(httpParameters);
		try {
			hc.execute(getMethod, res);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static void trackView(Context ctx, String sScreenName) {
	}

	/**
	 * Meant to pair with stopEasyTracker: it starts a Flurry session and an EasyTracker activity
	 * session for this activity.
	 */
	public static void startEasyTracker(Activity activity) {
		FlurryAgent.onStartSession(activity, "YOUR_FLURRY_API_KEY");
		UserLoginData userLoginData = LoginTask
				.getBookStoreUserLoginData(activity);
		// The Flurry user id is set only when a bookstore login with a non-null user id exists.
		// Otherwise events stay anonymous.
		if (userLoginData != null && userLoginData.getUserId() != null)
			FlurryAgent.setUserId(userLoginData.getUserId());
		EasyTracker.getInstance().activityStart(activity);
	}

	/**
	 * Ends the Flurry and EasyTracker sessions that startEasyTracker opened for the same activity.
	 */
	public static void stopEasyTracker(Activity activity) {
		FlurryAgent.onEndSession(activity);
		EasyTracker.getInstance().activityStop(activity);
	}

	/**
	 * Global switch checked by trackFlurryEvent and trackEvent. While it is false, neither sends
	 * anything.
	 */
	public static boolean sendAnalyticsFlag = true;

	/**
	 * A null map is replaced by an empty one. When the map holds "Action", that value is appended
	 * to the event name: category "Quiz" with Action "Start" is logged as "Quiz_Start". The
	 * caller's map is modified in place, gaining a "User_Status" entry, and the event is always
	 * logged as timed.
	 */
	public static void trackFlurryEvent(String sCategory,
			Map<String, String> articleParams) {

		if (sendAnalyticsFlag) {
			if (articleParams == null)
				articleParams = new HashMap<String, String>();

			if (articleParams.containsKey("Action"))
				sCategory += "_" + articleParams.get("Action");

			articleParams.put("User_Status", LoginLibConstants.USER_STATUS);
			FlurryAgent.logEvent(sCategory, articleParams, true);
		}
	}

	/**
	 * Forwards to the two-argument version, so the event is logged as timed whatever isTimed
	 * holds.
	 */
	public static void trackFlurryEvent(String sCategory,
			Map<String, String> articleParams, boolean isTimed) {

		if (sendAnalyticsFlag)
			trackFlurryEvent(sCategory, articleParams);
	}

	/**
	 * Sends one Google Analytics event through the tracker for getTrackingId. lOptVal is passed
	 * through unchanged as the event value.
	 */
	public static void trackEvent(Context ctx, String sCategory,
			String sAction, String sLabel, long lOptVal) {

		if (sendAnalyticsFlag) {
			GoogleAnalytics mGaInstance = GoogleAnalytics
					.getInstance(ctx);
			Tracker mGaTracker = mGaInstance
					.getTracker(getTrackingId());
			mGaTracker.trackEvent(sCategory, sAction, sLabel, lOptVal);
		}
	}

	public static String getTrackingId() {

		return "YOUR_GA_TRACKING_ID";

	}

	/**
	 * Defaults to false until setSync commits a value under the "sync" key.
	 */
	public static boolean getSync(Context context) {

		CONTEXT = context.getApplicationContext();

		SharedPreferences sharedPreferences = CONTEXT.getSharedPreferences(
				"sync", Context.MODE_WORLD_WRITEABLE);

		boolean sync = sharedPreferences.getBoolean("sync", false);
		return sync;
	}

	public static void setSync(boolean sync, Context context) {
		CONTEXT = context.getApplicationContext();

		SharedPreferences sharedPreferences = CONTEXT.getSharedPreferences(
				"sync", Context.MODE_WORLD_WRITEABLE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean("sync", sync);

		editor.commit();
	}

	/**
	 * Returns -1 when no group has been stored. setGroupId treats -1 as "no group yet".
	 */
	public static int getGroupId(Context context) {
		CONTEXT = context.getApplicationContext();

		SharedPreferences sharedPreferences = CONTEXT.getSharedPreferences(
				"groupId", Context.MODE_WORLD_WRITEABLE);

		int gid = sharedPreferences.getInt("groupId", -1);
		return gid;
	}

	/**
	 * Apart from the reset value, a new id is written only when none is stored. For example, with
	 * nothing stored, setGroupId(57) writes 57; with 12 already stored, setGroupId(57) returns and
	 * 12 stays.
	 */
	public static void setGroupId(int groupId, Context context) {
		CONTEXT = context.getApplicationContext();
		// -2 resets to the default group; otherwise an already stored group is kept
		if (groupId == -2) {
			String flashGroupId = "3091";
			groupId = Integer.parseInt(flashGroupId);
		} else {
			// getGroupId also reassigns CONTEXT to the application context of the same caller, so
			// the lookup and the write below use the same preferences.
			if (getGroupId(context) != -1) {
				return;
			}
		}
		SharedPreferences sharedPreferences = CONTEXT.getSharedPreferences(
				"groupId", Context.MODE_WORLD_WRITEABLE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt("groupId", groupId);

		editor.commit();
	}

	/**
	 * Falls back to "google account" when no type has been saved by setUserType, which writes to
	 * the same "type" file and key.
	 */
	public static String getAccountType(Context context) {

		CONTEXT = context.getApplicationContext();

		SharedPreferences sharedPreferences = CONTEXT.getSharedPreferences(
				"type", Context.MODE_WORLD_WRITEABLE);

		String userType = sharedPreferences.getString("type", "google account");
		return userType;
	}

	public static void setUserType(String userType, Context context) {

		CONTEXT = context.getApplicationContext();

		SharedPreferences sharedPreferences = CONTEXT.getSharedPreferences(
				"type", Context.MODE_WORLD_WRITEABLE);

		SharedPreferences.Editor editor = sharedPreferences.edit();

		editor.putString("type", userType);

		editor.commit();
	}

	/**
	 * Wraps the account type in a one-key JSON object, such as {"type":"google account"} when
	 * nothing else is stored. A JSONException is printed, and the object is returned without the
	 * key.
	 */
	public static JSONObject getUserProperties(Context context) {
		JSONObject properties = new JSONObject();

		try {
			properties.put("type", getAccountType(context));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return properties;
	}

	/**
	 * Marks a product as bought by storing true under its product id. No method in this class
	 * writes false back for a product.
	 */
	public static void setProductPurchased(String productId, Context context) {

		CONTEXT = context.getApplicationContext();

		SharedPreferences sharedPreferences = CONTEXT.getSharedPreferences(
				"product", Context.MODE_WORLD_WRITEABLE);

		SharedPreferences.Editor editor = sharedPreferences.edit();

		editor.putBoolean(productId, true);

		editor.commit();
	}

	public static boolean getProductPurchasedInfo(Context context,
			String productId) {

		CONTEXT = context.getApplicationContext();

		SharedPreferences sharedPreferences = CONTEXT.getSharedPreferences(
				"product", Context.MODE_WORLD_WRITEABLE);

		// Product ids never passed to setProductPurchased report LoginLibConstants.PAID_OVERRIDE
		// instead of false.
		boolean userType = sharedPreferences.getBoolean(productId,
				LoginLibConstants.PAID_OVERRIDE);
		return userType;
	}

	/**
	 * Returns the DownloadManager id saved for a book, or 0 when none was saved. The context
	 * argument is ignored, and CONTEXT must already be set.
	 */
	public static long getDownloadReference(Context context, String bookid) {

		long downloadReference = CONTEXT.getSharedPreferences(
				"downloadReference", Context.MODE_WORLD_WRITEABLE).getLong(bookid, 0);
		return downloadReference;
	}

	/**
	 * Overwrites any earlier id for the same book, so only the most recent download per book can
	 * be looked up.
	 */
	public static void setDownloadReference(Context context, String bookid,
			long downloadReference) {

		SharedPreferences sharedPreferences = CONTEXT.getSharedPreferences(
				"downloadReference", Context.MODE_WORLD_WRITEABLE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putLong(bookid, downloadReference);

		editor.commit();

	}

	/**
	 * Scores for each selection live in their own file ("score0", "score1", "score2"), keyed by
	 * book id. A book with no saved score returns -1.
	 */
	public static int getScore(Context context, String bookid,
			UserSelection selection) {
		if (CONTEXT == null) {
			CONTEXT = context.getApplicationContext();
		}
		SharedPreferences sharedPreferences = CONTEXT.getSharedPreferences(
				"score" + selection.getCode(), Context.MODE_WORLD_WRITEABLE);
		int score = sharedPreferences.getInt(bookid, -1);
		return score;
	}

	/**
	 * Writes to the same per-selection file that getScore reads, replacing any earlier score for
	 * that book and selection.
	 */
	public static void putUserScore(Context context, String bookid, int score,
			UserSelection selection) {
		if (CONTEXT == null) {
			CONTEXT = context.getApplicationContext();
		}
		SharedPreferences sharedPreferences = CONTEXT.getSharedPreferences(
				"score" + selection.getCode(), Context.MODE_WORLD_WRITEABLE);
		SharedPreferences.Editor editor = sharedPreferences.edit();

		editor.putInt(bookid, score);
		editor.commit();
	}

	/**
	 * Kept apart from getDownloadReference in its own "versionDownloadReference" file, so a
	 * version download and a content download for the same book do not overwrite each other.
	 * Returns 0 when none is saved.
	 */
	public synchronized static long getVersionDownloadReference(Context context,
			String bookid) {

		long downloadReference = CONTEXT.getSharedPreferences(
				"versionDownloadReference", Context.MODE_WORLD_WRITEABLE).getLong(
						bookid, 0);
		return downloadReference;
	}

	public static void setVersionDownloadReference(Context context,
			String bookid, long downloadReference) {
		SharedPreferences sharedPreferences = CONTEXT.getSharedPreferences(
				"versionDownloadReference", Context.MODE_WORLD_WRITEABLE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putLong(bookid, downloadReference);

		editor.commit();

	}

	/**
	 * The cursor must already be positioned on a DownloadManager row. Returns true for
	 * STATUS_PENDING or STATUS_RUNNING, and false for any other status.
	 */
	public static boolean checkIfRunning(Cursor cursor) {
		int statusIndex = cursor
				.getColumnIndex(DownloadManager.COLUMN_STATUS);
		int status = cursor.getInt(statusIndex);
		return (status == DownloadManager.STATUS_PENDING || status == DownloadManager.STATUS_RUNNING);

	}

	// Returns true only when the download finished successfully.
	public static boolean checkStatus(Cursor c) {
		boolean isSuccessful = false;
		// Like checkIfRunning, this expects a cursor positioned on a DownloadManager query row
		// that has both status and reason columns.
		int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
		int status = c.getInt(columnIndex);
		int columnReason = c.getColumnIndex(DownloadManager.COLUMN_REASON);
		int reason = c.getInt(columnReason);

		switch (status) {
		case DownloadManager.STATUS_SUCCESSFUL:
			isSuccessful = true;
			break;
		case DownloadManager.STATUS_PAUSED:
			switch (reason) {
			case DownloadManager.PAUSED_QUEUED_FOR_WIFI:
				break;
			case DownloadManager.PAUSED_WAITING_FOR_NETWORK:
				break;
			case DownloadManager.PAUSED_WAITING_TO_RETRY:
				break;
			default:
				break;
			}
			break;
		case DownloadManager.STATUS_FAILED:
			switch (reason) {
			case DownloadManager.ERROR_CANNOT_RESUME:
				break;
			case DownloadManager.ERROR_DEVICE_NOT_FOUND:
				break;
			case DownloadManager.ERROR_FILE_ALREADY_EXISTS:
				break;
			case DownloadManager.ERROR_FILE_ERROR:
				break;
			case DownloadManager.ERROR_HTTP_DATA_ERROR:
				break;
			case DownloadManager.ERROR_INSUFFICIENT_SPACE:
				break;
			case DownloadManager.ERROR_TOO_MANY_REDIRECTS:
				break;
			case DownloadManager.ERROR_UNHANDLED_HTTP_CODE:
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
		return isSuccessful;

	}

	public static void publishMixPanel(String text, Context context) {
	}

	/**
	 * Avoids printing the brand twice. For example, manufacturer "acme" with model "acme X1" gives
	 * "Acme X1", while manufacturer "acme" with model "X1" gives "Acme X1" by joining the two.
	 */
	public static String getDeviceName() {
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		if (model.startsWith(manufacturer)) {
			return capitalize(model);
		} else {
			return capitalize(manufacturer) + " " + model;
		}
	}

	/**
	 * Only the first character changes: "acme" becomes "Acme", and a string that already starts in
	 * upper case is returned as it is. A null or empty string gives "".
	 */
	private static String capitalize(String s) {
		if (s == null || s.length() == 0) {
			return "";
		}
		char first = s.charAt(0);
		if (Character.isUpperCase(first)) {
			return s;
		} else {
			return Character.toUpperCase(first) + s.substring(1);
		}
	}

	/**
	 * Shows the share dialog on every fifth open while either the Facebook share or the rating is
	 * still undone. The count is then raised by one, so a stored count of 5 shows the dialog and
	 * then becomes 6.
	 */
	public static void showSharePopup(Context context) {
		boolean actionDone = getActionDone(context, "facebook");
		boolean actionDone2 = getActionDone(context, "rate");
		// Once both the "facebook" and "rate" actions are marked done, the dialog is never shown,
		// though the count keeps rising.
		if (!actionDone || !actionDone2) {
			int count = LoginLibUtils.getPDFOpenCount(context);
			if ((count % 5 == 0) && (count != 0)) {

				ShareDialog sDialog = new ShareDialog(context);
				sDialog.show();
			}
		}
		LoginLibUtils.setPDFOpenCount(context, 1);
	}

	/**
	 * Records whether a share action such as "facebook" or "rate" has been completed.
	 * showSharePopup reads these flags through getActionDone.
	 */
	public static void actionDone(Context context, String key, boolean isDone) {
		if (CONTEXT == null) {
			CONTEXT = context.getApplicationContext();
		}

		SharedPreferences sharedPreferences = CONTEXT.getSharedPreferences(
				"ShareAction", Context.MODE_WORLD_WRITEABLE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean(key, isDone);

		editor.commit();
	}

	/**
	 * Unset keys read as false, so an action counts as not done until actionDone stores true for
	 * it.
	 */
	public synchronized static boolean getActionDone(Context context, String key) {
		if (CONTEXT == null) {
			CONTEXT = context.getApplicationContext();
		}
		SharedPreferences sharedPreferences = CONTEXT.getSharedPreferences(
				"ShareAction", Context.MODE_WORLD_WRITEABLE);

		boolean isDone = sharedPreferences.getBoolean(key, false);
		return isDone;
	}

	/**
	 * Returns the stored open count, or 0 if none has been stored. setPDFOpenCount and
	 * showRateDialog change it by relative amounts.
	 */
	public synchronized static int getPDFOpenCount(Context context) {
		if (CONTEXT == null) {
			CONTEXT = context.getApplicationContext();
		}
		SharedPreferences sharedPreferences = CONTEXT.getSharedPreferences(
				"PDFCOUNT", Context.MODE_WORLD_WRITEABLE);

		int count = sharedPreferences.getInt("count", 0);
		return count;
	}

	/**
	 * Adds increment to the current count instead of replacing it: a stored 7 with increment -5
	 * becomes 2. The read and the write are separate steps, so two concurrent calls can lose one
	 * update.
	 */
	public static void setPDFOpenCount(Context context, int increment) {
		if (CONTEXT == null) {
			CONTEXT = context.getApplicationContext();
		}

		SharedPreferences sharedPreferences = CONTEXT.getSharedPreferences(
				"PDFCOUNT", Context.MODE_WORLD_WRITEABLE);
		SharedPreferences.Editor editor = sharedPreferences.edit();

		editor.putInt("count", getPDFOpenCount(context) + increment);

		editor.commit();
	}

	/**
	 * Moves the open counter back before showing the dialog, which delays the next share prompt in
	 * showSharePopup.
	 */
	public static void showRateDialog(final Context context) {
		// A count of 10, for example, drops to 5, so the prompt becomes due again after five more
		// opens.
		setPDFOpenCount(context, -5);
		AlertDialog alertDialog = new AlertDialog.Builder(context).create();
		alertDialog.setTitle("Liked our App!");
		alertDialog.setMessage("Rate on Google Play");
		alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "No :(",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Rate Now!",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						rateApp(context);
						// A large negative offset pushes the counter far below zero, so the modulo
						// check in showSharePopup stays inactive for a long run of opens.
						setPDFOpenCount(context, -1000);
						dialog.dismiss();
					}
				});
		alertDialog.show();
	}

	/**
	 * Opens this app's own store listing: Google Play unless AMAZON_STORE is set, in which case
	 * the Amazon appstore. FLAG_ACTIVITY_NEW_TASK is required because the activity is started from
	 * the application context rather than an Activity.
	 */
	public static void rateApp(Context context) {
		if (CONTEXT == null) {
			CONTEXT = context.getApplicationContext();
		}
		if (!LoginLibConstants.AMAZON_STORE) {
			CONTEXT.startActivity(new Intent(
					Intent.ACTION_VIEW,
					Uri.parse("market://details?id=" + CONTEXT.getPackageName()))
					.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		} else {
			CONTEXT.startActivity(new Intent(Intent.ACTION_VIEW, Uri
					.parse("http://www.amazon.com/gp/mas/dl/android?p="
							+ CONTEXT.getPackageName()))
							.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		}
	}

	/**
	 * Returns the JSON string last stored by setUserMetaData, or "" if none. The context argument
	 * is ignored, and CONTEXT must already be set.
	 */
	public synchronized static String getUserMetaData(Context context) {

		String userData = CONTEXT.getSharedPreferences("metaData",
				Context.MODE_PRIVATE).getString(
						"userData", "");
		return userData;
	}

	/**
	 * Uses CONTEXT rather than its context argument, so some earlier call must have set CONTEXT.
	 */
	public static void setUserMetaData(Context context, String userData) {
		SharedPreferences sharedPreferences = CONTEXT.getSharedPreferences(
				"metaData", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("userData", userData);

		editor.commit();
	}

	/**
	 * Creates any missing parent folders and the file, writes six user fields as a single JSON
	 * object, then reads the file back and caches that text in the metaData preference. A failed
	 * write is only printed, and the read still runs, so stale file contents can be returned and
	 * cached. If the file cannot be opened, it returns "".
	 */
	public static String writeUserMetaJson(String destinationFile,
			UserMetaData userData, Context context) {
		try {
			File jsonFile = new File(destinationFile);
			if (!jsonFile.getParentFile().exists()) {
				jsonFile.getParentFile().mkdirs();
			}
			if (!jsonFile.exists()) {
				jsonFile.createNewFile();
			}

			JsonWriter writer;
			// FileWriter truncates the existing file, so the object replaces earlier contents
			// instead of being appended.
			writer = new JsonWriter(new FileWriter(destinationFile));

			writer.beginObject();
			writer.name("name").value(userData.getName());
			writer.name("emailId").value(userData.getEmailId());
			writer.name("city").value(userData.getCity());

			writer.name("groupId").value(userData.getGroupId());
			writer.name("password").value(userData.getPassword());
			writer.name("phone").value(userData.getPhoneNumber());
			writer.endObject();
			writer.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			// Reading the file back means the cached string is exactly what is on disk. The
			// 256-character buffer size only sets the chunk size, not a length limit.
			String userMetaJson = slurp(new FileInputStream(destinationFile), 256);
			setUserMetaData(context, userMetaJson);
			return userMetaJson;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Same write, read-back and cache flow as writeUserMetaJson, but the object holds only
	 * packageName and phone. It replaces whatever metadata string was cached before.
	 */
	public static String writeUserMetaJsonAOC(String destinationFile,
			UserMetaData userData, Context context) {
		try {
			File jsonFile = new File(destinationFile);
			if (!jsonFile.getParentFile().exists()) {
				jsonFile.getParentFile().mkdirs();
			}
			if (!jsonFile.exists()) {
				jsonFile.createNewFile();
			}

			JsonWriter writer;
			writer = new JsonWriter(new FileWriter(destinationFile));

			writer.beginObject();
			writer.name("packageName").value(userData.getPackageName());
			writer.name("phone").value(userData.getPhoneNumber());
			writer.endObject();
			writer.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			String userMetaJson = slurp(new FileInputStream(destinationFile), 256);
			setUserMetaData(context, userMetaJson);
			return userMetaJson;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Reads the whole stream as UTF-8 in chunks of bufferSize characters until read returns -1. On
	 * an I/O error it prints the error and returns what was read so far. bufferSize must be
	 * positive, because a zero-length read returns 0 and the loop would never end.
	 */
	public static String slurp(final InputStream is, final int bufferSize) {
		final char[] buffer = new char[bufferSize];
		final StringBuilder out = new StringBuilder();
		Reader in;
		try {
			in = new InputStreamReader(is, "UTF-8");

			try {
				for (;;) {
					int rsz = in.read(buffer, 0, buffer.length);
					// A negative count marks the end of the stream. Any non-negative count, even
					// 0, is appended and the loop continues.
					if (rsz < 0)
						break;
					out.append(buffer, 0, rsz);
				}
			} finally {
				// Closing the reader in finally also closes the wrapped input stream, including
				// when a read throws.
				in.close();
			}
		} catch (UnsupportedEncodingException ex) {
			ex.printStackTrace();
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		return out.toString();
	}

	public static String getUserCity(Context context) {
		return "";
	}

	/**
	 * Converts the screen width to inches and compares it with a 10-inch reference. For example,
	 * 1080 px at 432 dpi is 2.5 inches, which gives 0.25.
	 */
	public static float getInchScaleX(Context context) {
		float currentWidth = context.getResources().getDisplayMetrics().widthPixels
				/ context.getResources().getDisplayMetrics().xdpi;
		float totalWidth = 10.0f;

		return currentWidth / totalWidth;
	}

	/**
	 * Does the same as getInchScaleX for height, using heightPixels and ydpi against a 10-inch
	 * reference.
	 */
	public static float getInchScaleY(Context context) {
		float currentHeight = context.getResources().getDisplayMetrics().heightPixels
				/ context.getResources().getDisplayMetrics().ydpi;
		float totalHeight = 10.0f;
		return currentHeight / totalHeight;
	}

	/**
	 * Rebuilds the login result from the "meritnation_user" file, with a default for each field
	 * that is missing. It uses CONTEXT rather than its argument, so CONTEXT must already be set.
	 */
	public static MerinationLoginResult getUserMeritnationData(Context context) {
		SharedPreferences sharedPreferences = CONTEXT.getSharedPreferences(
				"meritnation_user", Context.MODE_WORLD_WRITEABLE);

		String userName = sharedPreferences.getString("userName", "");
		String email = sharedPreferences.getString("email", "");
		String groupId = sharedPreferences.getString("groupId", "");
		String connectId = sharedPreferences.getString("connectId", "");
		String serverUserId = sharedPreferences.getString("serverUserId", "");
		String name = sharedPreferences.getString("name", "");
		boolean isFBConnected = sharedPreferences.getBoolean("isFbConnected",
				false);
		String profileImage = sharedPreferences.getString("profileImage", "");
		String fbUserId = sharedPreferences.getString("fbUserId", "");
		int boardId = sharedPreferences.getInt("boardId", 0);
		String board = sharedPreferences.getString("board", "");
		int classId = sharedPreferences.getInt("classId", 0);
		String userClass = sharedPreferences.getString("class", "");
		String paid = sharedPreferences.getString("paid", "Free");
		String description = sharedPreferences.getString("description", "");
		boolean isShowPopup = sharedPreferences
				.getBoolean("showPopup", false);

		MerinationLoginResult meritnationFBData = new MerinationLoginResult();
		meritnationFBData.setConnectId(connectId);
		meritnationFBData.setEmail(email);
		meritnationFBData.setBoardId(boardId);
		meritnationFBData.setUserBoard(board);
		meritnationFBData.setClassId(classId);
		meritnationFBData.setUserClass(userClass);
		meritnationFBData.setSubscriptionType(paid);
		// The group id is stored as text and parsed only when present. For example, "42" becomes
		// 42, and an empty value leaves the result's own default group id untouched.
		if (groupId.length() > 0) {
			meritnationFBData.setGroupId(Integer.parseInt(groupId));
		}
		meritnationFBData.setName(name);

		meritnationFBData.setServerUserId(serverUserId);
		meritnationFBData.setUserName(userName);
		meritnationFBData.setFBConnected(isFBConnected);
		meritnationFBData.setProfileImage(profileImage);
		meritnationFBData.setFbUserId(fbUserId);
		meritnationFBData.setDescription(description);
		meritnationFBData.setShowPopup(isShowPopup);
		meritnationFBData.setName(name);
		return meritnationFBData;
	}

	/**
	 * Writes every field in a single commit, using the same keys that getUserMeritnationData
	 * reads. It uses CONTEXT, so CONTEXT must already be set.
	 */
	public static void setUserMeritnationData(Context context,
			MerinationLoginResult meritnationLoginResult) {

		SharedPreferences sharedPreferences = CONTEXT.getSharedPreferences(
				"meritnation_user", Context.MODE_WORLD_WRITEABLE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("email", meritnationLoginResult.getEmail());
		editor.putString("userName", meritnationLoginResult.getUserName());
		editor.putString("name", meritnationLoginResult.getName());
		editor.putString("connectId", meritnationLoginResult.getConnectId());
		editor.putString("serverUserId", meritnationLoginResult.getServerUserId());
		// The int is stored as text, for example 42 as "42", which is why the reader checks the
		// length and calls Integer.parseInt instead of getInt.
		editor.putString("groupId", "" + meritnationLoginResult.getGroupId());
		editor.putBoolean("isFbConnected", meritnationLoginResult.isFBConnected());
		editor.putString("profileImage", meritnationLoginResult.getProfileImage());
		editor.putString("fbUserId", meritnationLoginResult.getFbUserId());
		editor.putInt("boardId", meritnationLoginResult.getBoardId());
		editor.putString("board", meritnationLoginResult.getUserBoard());
		editor.putInt("classId", meritnationLoginResult.getClassId());
		editor.putString("class", meritnationLoginResult.getUserClass());
		editor.putString("paid", meritnationLoginResult.getSubscriptionType());
		editor.putString("description", meritnationLoginResult.getDescription());
		editor.putBoolean("showPopup", meritnationLoginResult.isShowPopup());
		editor.commit();
	}

	/**
	 * Sends the text by ACTION_SEND and, if an installed handler's activity name contains the
	 * Facebook app package, targets that activity directly. Otherwise the intent goes out
	 * untargeted and the system resolves it. All exceptions are swallowed.
	 */
	public static void startFacebookSharing(Context context, String subject,
			String text) {
		final Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.setType("text/plain");

		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);

		intent.putExtra(android.content.Intent.EXTRA_TEXT, text);

		try {

			List<ResolveInfo> resInfo = context.getPackageManager()
					.queryIntentActivities(intent, 0);
			ResolveInfo best = null;

			for (final ResolveInfo info : resInfo) {
				// When several handlers match, the last one in the query's order wins, because
				// best is overwritten on each match.
				if (info.activityInfo.name.toLowerCase().contains(
						"com.facebook.katana"))
					best = info;
			}

			// Setting the class name makes the intent explicit, so no app chooser appears for the
			// matched activity.
			if (best != null)
				intent.setClassName(best.activityInfo.packageName,
						best.activityInfo.name);
			context.startActivity(intent);
		} catch (Exception e) {
		}
	}

	/**
	 * Stores the result in a preferences file named after the stored Meritnation username, so each
	 * user has separate flags. The key is the group id followed by the selection code: group
	 * "1234" with TEST gives "12341".
	 */
	public static void persistBook(Context context, String groupId, boolean resultCode, UserSelection userSelection) {
		if (CONTEXT == null) {
			CONTEXT = context.getApplicationContext();
		}
		MerinationLoginResult result = LoginLibUtils.getUserMeritnationData(CONTEXT);
		SharedPreferences sharedPreferences = CONTEXT.getSharedPreferences(
				result.getUserName(), Context.MODE_WORLD_WRITEABLE);
		SharedPreferences.Editor editor = sharedPreferences.edit();

		// Selection codes are single digits, so the last character of a key always identifies the
		// selection.
		editor.putBoolean(groupId + userSelection.getCode(), resultCode);
		editor.commit();
	}

	/**
	 * Reads the flag written by persistBook from the same per-user file and key. Groups that were
	 * never persisted read as false.
	 */
	public synchronized static boolean isBookPersisted(Context context, String groupId, UserSelection selection) {
		if (CONTEXT == null) {
			CONTEXT = context.getApplicationContext();
		}
		MerinationLoginResult result = LoginLibUtils.getUserMeritnationData(CONTEXT);
		SharedPreferences sharedPreferences = CONTEXT.getSharedPreferences(
				result.getUserName(), Context.MODE_WORLD_WRITEABLE);

		boolean isDone = sharedPreferences.getBoolean(groupId + selection.getCode(), false);
		return isDone;
	}

	/**
	 * Flags are keyed only by group id, not by user, so every login on the device sees the same
	 * download state.
	 */
	public static void putFlashZipDownloaded(Context context, String groupId,
			boolean resultCode) {
		if (CONTEXT == null) {
			CONTEXT = context.getApplicationContext();
		}

		SharedPreferences sharedPreferences = CONTEXT.getSharedPreferences(
				"zipDownloaded", Context.MODE_WORLD_WRITEABLE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean(groupId, resultCode);
		editor.commit();
	}

	public synchronized static boolean isFlashZipDownloaded(Context context,
			String groupId) {
		if (CONTEXT == null) {
			CONTEXT = context.getApplicationContext();
		}

		SharedPreferences sharedPreferences = CONTEXT.getSharedPreferences(
				"zipDownloaded", Context.MODE_WORLD_WRITEABLE);
		boolean isDone = sharedPreferences.getBoolean(groupId, false);
		return isDone;
	}

	/**
	 * Opens the system chooser titled "Share via" with the subject and text, using
	 * SHARE_REQUEST_CODE as the request code. A context that is not an Activity fails the cast,
	 * and the exception is only printed.
	 */
	public static void startGeneralSharing(Context context, String subject,
			String text) {
		try {
			final Intent intent = new Intent(
					android.content.Intent.ACTION_SEND);
			intent.setType("text/plain");

			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);

			intent.putExtra(android.content.Intent.EXTRA_TEXT, text);
			intent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
			((Activity) context).startActivityForResult(Intent
					.createChooser(intent, "Share via"), SHARE_REQUEST_CODE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void getIntentForSharing(Context context) {
		try {
			final Intent intent = new Intent(
					android.content.Intent.ACTION_SEND);
			intent.setType("text/plain");

			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);

			intent.putExtra(android.content.Intent.EXTRA_TEXT, "hi");
			intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "hello");
			Intent.createChooser(intent, "Share via");
		} catch (Exception e) {

		}

	}

	/**
	 * Book ids never passed to putUnlockedStatus read as false, meaning locked.
	 */
	public static boolean getUnlockedStatus(Context context, String bookid) {

		if (CONTEXT == null) {
			CONTEXT = context.getApplicationContext();
		}

		SharedPreferences sharedPreferences = CONTEXT.getSharedPreferences(
				"unlockStatus", Context.MODE_WORLD_WRITEABLE);

		boolean isDone = sharedPreferences.getBoolean(bookid, false);

		return isDone;
	}

	public static void putUnlockedStatus(Context context, String bookid,
			boolean isDone) {
		if (CONTEXT == null) {
			CONTEXT = context.getApplicationContext();
		}
		SharedPreferences sharedPreferences = CONTEXT.getSharedPreferences(
				"unlockStatus", Context.MODE_WORLD_WRITEABLE);
		SharedPreferences.Editor editor = sharedPreferences.edit();

		editor.putBoolean(bookid, isDone);
		editor.commit();
	}

	/**
	 * Returns the earned-points total stored by putEarnedPoints, or 0 if none has been stored.
	 */
	public static int getEarnedPoints(Context context) {
		if (CONTEXT == null) {
			CONTEXT = context.getApplicationContext();
		}
		SharedPreferences sharedPreferences = CONTEXT.getSharedPreferences(
				"points", Context.MODE_WORLD_WRITEABLE);
		int isDone = sharedPreferences.getInt("points", 0);
		return isDone;
	}

	public static void putEarnedPoints(Context context, int isDone) {
		if (CONTEXT == null) {
			CONTEXT = context.getApplicationContext();
		}
		SharedPreferences sharedPreferences = CONTEXT.getSharedPreferences(
				"points", Context.MODE_WORLD_WRITEABLE);
		SharedPreferences.Editor editor = sharedPreferences.edit();

		editor.putInt("points", isDone);
		editor.commit();
	}

	/**
	 * Counts points spent locally since the last successful getPoints call, which sends this value
	 * and then resets it to 0.
	 */
	public static int getConsumedPoints(Context context) {
		if (CONTEXT == null) {
			CONTEXT = context.getApplicationContext();
		}
		SharedPreferences sharedPreferences = CONTEXT.getSharedPreferences(
				"consumedPoints", Context.MODE_WORLD_WRITEABLE);
		int isDone = sharedPreferences.getInt("consumedPoints", 0);
		return isDone;
	}

	public static void putConsumedPoints(Context context, int isDone) {
		if (CONTEXT == null) {
			CONTEXT = context.getApplicationContext();
		}
		SharedPreferences sharedPreferences = CONTEXT.getSharedPreferences(
				"consumedPoints", Context.MODE_WORLD_WRITEABLE);
		SharedPreferences.Editor editor = sharedPreferences.edit();

		editor.putInt("consumedPoints", isDone);
		editor.commit();
	}

	/**
	 * Defaults to false until setContactResponse commits the "contact" key.
	 */
	public static boolean getContactResponse(Context context) {

		if (CONTEXT == null) {
			CONTEXT = context.getApplicationContext();
		}

		SharedPreferences sharedPreferences = CONTEXT.getSharedPreferences(
				"contact", Context.MODE_WORLD_WRITEABLE);

		boolean isDone = sharedPreferences.getBoolean("contact", false);
		return isDone;
	}

	public static void setContactResponse(Context context, boolean isExtracted) {
		if (CONTEXT == null) {
			CONTEXT = context.getApplicationContext();
		}
		SharedPreferences sharedPreferences = CONTEXT.getSharedPreferences(
				"contact", Context.MODE_WORLD_WRITEABLE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean("contact", isExtracted);
		editor.commit();
	}

	/**
	 * Returns the price saved by setPriceForGroup, keyed by group id, or "" when none is saved.
	 */
	public static String getPriceForGroup(Context context, String groupId) {
		if (CONTEXT == null) {
			CONTEXT = context.getApplicationContext();
		}
		SharedPreferences sharedPreferences = CONTEXT.getSharedPreferences(
				"price", Context.MODE_WORLD_WRITEABLE);
		String isDone = sharedPreferences.getString(groupId, "");
		return isDone;
	}

	public static void setPriceForGroup(Context context, String groupId,
			String price, String cycleId) {
		if (CONTEXT == null) {
			CONTEXT = context.getApplicationContext();
		}
		SharedPreferences sharedPreferences = CONTEXT.getSharedPreferences(
				"price", Context.MODE_WORLD_WRITEABLE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(groupId, price);
		editor.commit();
	}

	/**
	 * Returns the combined "price_id" string exactly as stored, such as "99_7", or "" when nothing
	 * is saved. Callers have to split it themselves.
	 */
	public static String getPriceForProject(Context context, String projectId) {
		if (CONTEXT == null) {
			CONTEXT = context.getApplicationContext();
		}
		SharedPreferences sharedPreferences = CONTEXT.getSharedPreferences(
				"projectPrice", Context.MODE_WORLD_WRITEABLE);

		String isDone = sharedPreferences.getString(projectId, "");
		return isDone;
	}

	public static void setPriceForProject(Context context, String projectId,
			String price, String id) {
		if (CONTEXT == null) {
			CONTEXT = context.getApplicationContext();
		}
		SharedPreferences sharedPreferences = CONTEXT.getSharedPreferences(
				"projectPrice", Context.MODE_WORLD_WRITEABLE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		// Price and id are joined with an underscore, so 99 and 7 are stored as "99_7".
		editor.putString(projectId, price + "_" + id);
		editor.commit();
	}

	/**
	 * Blocking post that sends the user id and the locally consumed points, then passes the
	 * response to JsonParser.parsePointsData. It returns true only after both succeed. On any
	 * exception it returns false, and the consumed count is kept for the next attempt.
	 */
	public static boolean getPoints(String username, String password,
			String name, String groupId, Context context) {
		try {
			ResponseHandler<String> res = new BasicResponseHandler();
			DefaultHttpClient hc = new DefaultHttpClient();
			HttpPost getMethod = new HttpPost(
					"https://coursesite.example/user/user/getUserPoints");
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			nameValuePairs.add(new BasicNameValuePair("userId", username));
			// The consumed total goes as a decimal string, for example 15 as "15".
			nameValuePairs.add(new BasicNameValuePair("consume", ""
					+ getConsumedPoints(context)));

			getMethod.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			try {
				String response = hc.execute(getMethod, res);
				JsonParser.parsePointsData(response, context);
				// The counter is reset only after a successful response has been parsed, so points
				// are neither lost nor reported twice when a request fails.
				putConsumedPoints(context, 0);
				return true;

			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Reads "groupId0", "groupId1" and so on, stopping at the first missing or empty entry, so the
	 * list keeps the order it was stored in, most recent first.
	 */
	public static List<String> getRecentRead(Context context) {
		if (CONTEXT == null) {
			CONTEXT = context.getApplicationContext();
		}
		SharedPreferences sharedPreferences = CONTEXT
				.getSharedPreferences("recentRead",
						Context.MODE_WORLD_WRITEABLE);

		int counter = 0;
		List<String> recentReadList = new ArrayList<String>();
		// The loop ends at the first gap, so entries after a missing index are never read.
		while (true) {
			String string = sharedPreferences.getString("groupId" + counter, "");
			if (string != null && string.length() > 0)
				recentReadList.add(string);
			else
				break;
			counter++;
		}
		return recentReadList;
	}

	/**
	 * Removes every recent-read entry at once. forceLogout calls it so the next user starts with
	 * an empty list.
	 */
	public static void clearRecentRead(Context context) {
		if (CONTEXT == null) {
			CONTEXT = context.getApplicationContext();
		}
		SharedPreferences sharedPreferences = CONTEXT
				.getSharedPreferences("recentRead",
						Context.MODE_WORLD_WRITEABLE);

		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.clear();
		editor.commit();
	}

	/**
	 * Keeps a most-recent-first list of at most three distinct group ids. With [A, B, C] stored,
	 * adding B gives [B, A, C], and adding D gives [D, A, B] with C dropped.
	 */
	public static void addRecentRead(Context context, String groupId) {
		if (CONTEXT == null) {
			CONTEXT = context.getApplicationContext();
		}
		List<String> recentRead = getRecentRead(context);
		if (recentRead.contains(groupId)) {
			recentRead.remove(groupId);
		}
		recentRead.add(0, groupId);
		List<String> sublist;
		// Cuts the list to its first three entries. Since the list never shrinks here, the indexes
		// written below always cover every earlier entry.
		if (recentRead.size() > 3) {
			sublist = recentRead.subList(0, 3);
		} else {

			sublist = recentRead.subList(0, recentRead.size());
		}
		SharedPreferences sharedPreferences = CONTEXT
				.getSharedPreferences("recentRead",
						Context.MODE_WORLD_WRITEABLE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		// Rewrites indexes 0 to 2 in place, so an older entry at the same index is overwritten
		// instead of left behind.
		for (int i = 0; i < sublist.size(); i++) {
			editor.putString("groupId" + i, sublist.get(i));
		}
		editor.commit();
	}

	/**
	 * Each book has its own preferences file named by its id, holding "versionNumber". Returns ""
	 * when no version has been recorded.
	 */
	public static String getVersionNumber(Context context, String bookId) {

		CONTEXT = context.getApplicationContext();

		SharedPreferences sharedPreferences = CONTEXT.getSharedPreferences(
				bookId, Context.MODE_WORLD_WRITEABLE);

		String version = sharedPreferences.getString("versionNumber", "");
		return version;
	}

	public static void setVersionNumber(Context context, String version,
			String bookId) {
		CONTEXT = context.getApplicationContext();

		SharedPreferences sharedPreferences = CONTEXT.getSharedPreferences(
				bookId, Context.MODE_WORLD_WRITEABLE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("versionNumber", version);
		editor.commit();
	}

	/**
	 * Looks for version.txt under the app's external data folder for this book, for example
	 * Android/data/<package>/<bookId>/version.txt. It returns true only when that file can be
	 * opened and read to the end.
	 */
	public static boolean insertVersionNumber(Context context, StoreBook book) {
		boolean Flag = false;
		String path = Environment.getExternalStorageDirectory() + "/Android/data/"
				+ context.getPackageName() +  "/" + book.getBookID() + "/version.txt";
		try {
			BufferedReader br = new BufferedReader(new InputStreamReader(
					new FileInputStream(new File(path))));
			StringBuffer buffer = new StringBuffer("");
			String line = "";
			while ((line = br.readLine()) != null) {
				buffer.append(line);
			}
			br.close();
			buffer.toString();

			// Records the version from the StoreBook, not from the file. Because any read failure
			// jumps to the catch block first, a book with no readable version.txt never has its
			// version stored here.
			setVersionNumber(context, book.getVersion(), book.getBookID());
			Flag = true;
		} catch (Exception e) {
			e.printStackTrace();
			Flag = false;
		}
		return Flag;
	}
}
