/*
 * Shows the page named by the "link" extra in a WebView built in code, with JavaScript enabled.
 * onCreate builds the view and then calls loadLink. Subclasses override loadLink to adjust webView
 * settings before calling super, as the local-file variant does. The screen shares the
 * running-flag and tracker lifecycle of the other screens, and it destroys the WebView when the
 * activity goes.
 */
package com.zenrono.reader.pdf;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.zenrono.commonlibrary.utils.CommonUtils;
import com.zenrono.loginlibrary.common.LoginLibUtils;

/**
 * Shows the page of the "link" extra in a WebView (links of a lesson, a web search for a word,
 * a video page). An "orientation" extra (ActivityInfo.SCREEN_ORIENTATION_*) fixes the orientation.
 */
@SuppressLint("SetJavaScriptEnabled")
public class WebPageLoadActivity extends SherlockActivity {

	/**
	 * Protected so that subclasses can change its settings. It exists before loadLink is called
	 * and must not be used after onDestroy.
	 */
	protected WebView webView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getIntent().getExtras();
		if (bundle.containsKey("orientation")) {
			// Applied only when the extra is present. Otherwise the activity keeps its default
			// orientation handling.
			setRequestedOrientation(bundle.getInt("orientation"));
		}

		webView = new WebView(this);
		webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebChromeClient(new WebChromeClient());
		// pages the link leads to open here too
		webView.setWebViewClient(new WebViewClient());
		setContentView(webView);
		loadLink(bundle.getString("link"));

		LoginLibUtils.trackEvent(this, "WebPageLoad Activity", "Launched", "", 1L);
	}

	/**
	 * Called once from onCreate, after the view is set as content.
	 */
	protected void loadLink(String link) {
		webView.loadUrl(link);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// Up closes the screen directly instead of stepping back through pages the WebView has
			// visited.
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		super.onPause();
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

	@Override
	protected void onDestroy() {
		// Destroyed before super.onDestroy to release the WebView's resources.
		webView.destroy();
		super.onDestroy();
	}
}
