package com.zenrono.reader.pdf;

import android.webkit.WebSettings;

/**
 * Shows a local HTML assessment page of a book: like WebPageLoadActivity, "link" is the page's
 * URL (file://<book folder>/...), and the page's scripts may read the files beside it.
 */
public class LocalWebPageLoadActivity extends WebPageLoadActivity {

	@Override
	protected void loadLink(String link) {
		WebSettings settings = webView.getSettings();
		settings.setAllowFileAccess(true);
		settings.setAllowFileAccessFromFileURLs(true);
		super.loadLink(link);
	}
}
