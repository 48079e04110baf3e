/*
 * Fetches one notification, selected by the asset id in the launching intent, and shows its HTML
 * content in a full-window WebView titled with the notification's title. With no network, onCreate
 * only shows a toast and never sets a content view. Otherwise it builds the WebView, starts
 * GetNotification and schedules a "Read" analytics event 20 seconds later, which onDestroy cancels
 * if it has not fired yet. GetNotification posts to the server with the stored login cookies on a
 * background thread. It keeps the raw body in the shared response field, parses the title and
 * content, and applies them on the UI thread.
 */
package com.zenrono.reader.pdf;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.zenrono.bookstore.login.LoginTask;
import com.zenrono.commonlibrary.utils.CommonUtils;
import com.zenrono.loginlibrary.common.LoginLibUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.HttpResponse;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationLoadActivity extends SherlockActivity {

	private FrameLayout mWebContainer;
	private int assetId;
	WebView webView;
	/**
	 * Holds the raw response body, starting as an empty string; GetNotification writes it on its
	 * background thread and then reads it back in parseResponse.
	 */
	String response;
	WebView mWebView;
	private Timer readTimer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		webView = null;
		response = "";
		// getInt yields 0 when the "assetId" key is missing, and a null extras bundle throws here.
		assetId = getIntent().getExtras().getInt("assetId");

		if (!LoginLibUtils.isConnected(this)) {
			Toast toast = Toast.makeText(this, "Network not found. Please connect to internet.", Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		} else {
			// The WebView exists only on the connected path, so mWebView stays null offline.
			// GetNotification is started only on this path, which it relies on.
			mWebView = new WebView(this); 
			mWebView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
			WebSettings webSettings = mWebView.getSettings();
			mWebView.setWebChromeClient(new WebChromeClient());
			mWebView.setWebViewClient(new WebViewClient());
			webSettings.setJavaScriptEnabled(false);

			// The task starts before setContentView, but it touches mWebView only in onPostExecute
			// on the UI thread, and that cannot run until onCreate returns.
			new GetNotification().execute();
			setContentView(mWebView);
			LoginLibUtils.trackEvent(this, "NotificationLoadActivity", "Launched", "", 1L);
			Map<String, String> trackMap = new HashMap<String, String>();
			trackMap.put("Action", "Opened");
			trackMap.put("GroupId", ""+LoginLibUtils.getGroupId(this));
			LoginLibUtils.trackFlurryEvent("Notification_Text",trackMap);
			// Opening is tracked at once; the read event follows only if the timer is not
			// cancelled first.
			setTimerAction();
		}
	}
	
	
	private void setTimerAction() {
		readTimer = new Timer();
		// java.util.Timer runs this task on its own background thread, not the UI thread.
		readTimer.schedule(new TimerTask() {
			public void run() {
				Map<String, String> trackMap = new HashMap<String, String>();
				trackMap.put("Action", "Read");
				trackMap.put("GroupId", ""+LoginLibUtils.getGroupId(NotificationLoadActivity.this));
				LoginLibUtils.trackFlurryEvent("Notification_Text",trackMap);
			}
		}, 20*1000);
	}
	
	
	@Override
	public void onBackPressed() {
		// Finishes directly; the up button in onOptionsItemSelected also routes here.
		finish();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		CommonUtils.applicationRunningFlag = false;
	}
	
	
	@Override
	public void onStop() {
		super.onStop();
		LoginLibUtils.stopEasyTracker(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closing the screen within 20 seconds cancels the pending "Read" event. On the offline
		// path readTimer is null, so nothing is cancelled.
		liftLessonTimerCheck();
	}
	
	
	private void liftLessonTimerCheck() {
		if (readTimer != null) {
			readTimer.cancel();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		CommonUtils.applicationRunningFlag = true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setBackgroundDrawable(new ColorDrawable(Color.rgb(3, 66, 89)));
			actionBar.setDisplayShowTitleEnabled(true);
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setTitle("Notification");
		}
		// Returns true without calling the superclass, so the menu is shown but no items are added
		// to it.
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// Handle the task bar back click event
			onBackPressed();
			break;
		}

		// Every item is reported as handled, so none ever reaches the superclass.
		return true;
	}
	
	
	@Override
	public void onStart() {
		super.onStart();
		LoginLibUtils.startEasyTracker(this);
	}
	
	/*
	 * GetNotification class, used to get Notification content
	 */
	private class GetNotification extends AsyncTask<Void, Integer, Void> {

		String title = "";
		String content = "";
		private ProgressDialog mProgressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try{
				// If creating the dialog fails, the error is printed and swallowed and
				// mProgressDialog stays null, which onPostExecute checks before dismissing.
				mProgressDialog = ProgressDialog.show(NotificationLoadActivity.this, null, "Loading Notification...");
				mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						try{
							// A cancelled AsyncTask skips onPostExecute, so neither the title nor
							// the content is applied.
							cancel(true);
						}catch(RuntimeException re){

						}
					}
				});
			}catch(RuntimeException re){
				re.printStackTrace();
			}
		}
		@Override
		protected Void doInBackground(Void... params) {
			// The boolean result is dropped. onPostExecute decides what to show only from whether
			// title and content ended up non-empty.
			getNotificationContent();
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			if(mProgressDialog!=null && mProgressDialog.isShowing()){
				try{
					mProgressDialog.dismiss();
				}catch(RuntimeException re){
					re.printStackTrace();
				}
			}
			// The HTML is loaded against an https base URL on the server so relative references in
			// it resolve there; empty content leaves the WebView blank.
			if(content.length()>0) {
				mWebView.loadDataWithBaseURL("https://portal.example/", content, "text/html", "UTF-8", null);
			}
			
			if(title.length()>0) {
				ActionBar actionBar = getSupportActionBar();
				if (actionBar != null) {
					actionBar.setTitle(title);
				}
			}
			super.onPostExecute(result);
		}
		
		
		private void parseResponse() {
			JSONObject jsonObject;
			try {
				// A body that is not valid JSON, including the empty string left by a failed
				// request, is printed and leaves both fields empty.
				jsonObject = new JSONObject(response);
				if(jsonObject.has("title")) {
					title = jsonObject.getString("title");
				}
				if(jsonObject.has("content")) {
					content = jsonObject.getString("content");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		/*
		 * Get the Notification content for given assetId
		 * */
		private boolean getNotificationContent() {
			HttpPost getMethod;
			DefaultHttpClient hc;
			try {
				hc = new DefaultHttpClient();
				// A POST with no body, with the asset id as the final path segment.
				getMethod = new HttpPost("https://portal.example/mobile/asset/updates//"+assetId);
				CookieStore cookieStore = new BasicCookieStore();
				// Each cookie from LoginTask.getCookies is copied into a fresh store for path "/"
				// on the server's domain, so the request carries them.
				Map<String, String> cookies = LoginTask.getCookies(NotificationLoadActivity.this);
				HttpContext localContext = new BasicHttpContext();
				for (Map.Entry<String, String> entry : cookies.entrySet()) {
					final BasicClientCookie stdCookie = new BasicClientCookie(entry.getKey(), entry.getValue());
					stdCookie.setPath("/");
					stdCookie.setDomain(".portal.example");
					cookieStore.addCookie(stdCookie);
					cookieStore.addCookie(stdCookie);
				}
				// The same store is set both on the per-request context and on the client.
				localContext.setAttribute("http.cookie-store", cookieStore);
				hc.setCookieStore(cookieStore);
				try {
					HttpResponse response = hc.execute(getMethod, localContext);
					// readLine drops line breaks, so lines are joined without separators; JSON
					// parsing does not need them.
					BufferedReader in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
					StringBuffer sb = new StringBuffer("");
					String line = "";
					while ((line = in.readLine()) != null) {
						sb.append(line);
					}
					in.close();
					// Writes the activity field; the local HttpResponse named response shadows it
					// inside this block.
					NotificationLoadActivity.this.response = sb.toString();
					parseResponse();
					return true;
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

			} catch (Exception e) {
				// Any other failure, such as a missing response entity, is printed and also yields
				// false.
				e.printStackTrace();
				return false;
			}
			return false;

		}
	}
}
