/*
 * Renders one topic of an HTML book in a custom web view and connects the page's JavaScript to the
 * hosting activity. newInstance must run before onCreateView, which reads the topic, book id,
 * pager and side views it stores. onCreateView reads an HTML template from assets, inserts the
 * topic content and the book's base path, appends a stylesheet link for each file in the book's
 * css folder, and loads the result. The WebAppInterface, exposed to the page as "Android",
 * forwards page events to the activity, sends notes and highlights back into the page, and stores
 * a back-press override that callers read through isOverrideBack and getOverrideBackFunction.
 */
package com.weldavio;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.view.DirectionalViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zenrono.commonlibrary.activity.CommonLayoutActivity;
import com.zenrono.commonlibrary.objects.ImageData;
import com.zenrono.commonlibrary.objects.InteractiveObjectConstants;
import com.zenrono.commonlibrary.objects.VideoData;
import com.zenrono.htmllibrary.HTMLBookActivity;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.meritnation.data.MeritnationTopic;
import com.zenrono.reader.inappbilling.util.Base64;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment that shows the content of one topic of an HTML book in a web view
 * and exposes a JavaScript bridge to the page.
 */
@SuppressLint("ValidFragment")
public final class MeritnationTopicFragment extends Fragment {

	private MeritnationTopic topic;

	/**
	 * Static, so the most recent newInstance call sets the pager for every instance; onCreateView
	 * passes it to the web view's bottom-reached listener.
	 */
	private static DirectionalViewPager pager;

	int currentPosition;
	private int height;
	private String bookId;
	/**
	 * Bundle key for mContent, which is saved and restored across state changes but not rendered.
	 */
	private static final String KEY_CONTENT = "TestFragment:Content";

	private String mContent = "???";

	private MeritnationWebView webView;

	private View shadowLayout;

	private View chapterView;

	private int pagerId;

	private View previousChangeView;

	private View nextPageChangeView;

	/**
	 * Created with the fragment and reaches its fields, such as webView, chapterView, pagerId and
	 * position, through the outer instance.
	 */
	public WebAppInterface webAppInterface = new WebAppInterface();
	
	/**
	 * Fills this existing instance rather than creating one. position goes into currentPosition,
	 * which becomes the web view tag, and into position, which is used for note and highlight
	 * lookups.
	 */
	public void newInstance(String content, DirectionalViewPager directionalViewPage, int position,
			MeritnationTopic topic, View nextpagechangeview, View previouspagechangeview,
			String bookId, View chapterView, View chapterViewShadowLayout, int pagerId) {
		this.pager = directionalViewPage;
		this.currentPosition = position;
		setTopic(topic);
		nextPageChangeView = nextpagechangeview;
		previousChangeView = previouspagechangeview;
		this.bookId = bookId;
		this.chapterView = chapterView;
		shadowLayout = chapterViewShadowLayout;
		this.pagerId = pagerId;
		this.position = position;
	}

	/**
	 * With pagerId, selects which notes and highlights the activity returns for this page.
	 */
	private int position;

	/**
	 * Set and cleared only from page script through the bridge.
	 */
	private boolean overrideBack;

	private String overrideBackFunction;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if ((savedInstanceState != null)
				&& savedInstanceState.containsKey(KEY_CONTENT)) {
			mContent = savedInstanceState.getString(KEY_CONTENT);
		}
		// The tag lets views be matched to this page by pager position.
		setWebView(new MeritnationWebView(getActivity(),nextPageChangeView,previousChangeView,chapterView));
		getWebView().setTag(currentPosition);
		WebSettings settings = webView.getSettings();
		settings.setBuiltInZoomControls(true);
		settings.setSupportZoom(true);
		settings.setJavaScriptEnabled(true);
		getWebView().setOnBottomReachedListener(pager, 0);
		String fileName = "index.html";
		// Below API 11 a separate template is used; from API 11 on, software layering is set
		// instead, so each device takes exactly one of these two branches.
		if (Build.VERSION.SDK_INT < 11) {
			fileName = "index_lower.html";
		}
		if (Build.VERSION.SDK_INT >= 11) {
			webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		String webContent = getWebData(fileName);

		// If the content is not loaded yet, the activity is asked to fill the topic. If it is
		// still null, an empty string is used, because String.replace throws NullPointerException
		// when the replacement is null.
		if(getTopic().getTopicContent() ==null){
			((HTMLBookActivity)getActivity()).getTopicFromDatabase(getTopic());
		}
		if(getTopic().getTopicContent() ==null){
			getTopic().setTopicContent("");
		}
		webContent = webContent.replace("###CONTENT###", getTopic().getTopicContent());

		String basePath = "file://"
				+ Environment.getExternalStorageDirectory().getAbsolutePath()
				+ "/Android/data/" + this.getActivity().getPackageName() + "/"
				+ bookId;
		String filePath = Environment.getExternalStorageDirectory()
				.getAbsolutePath()
				+ "/Android/data/"
				+ this.getActivity().getPackageName()
				+ "/"
				+ bookId
				+ "/css";
		webContent = webContent.replaceAll("REL_BASE", basePath);

		// Link every stylesheet found in the book's css folder
		try {
			File directory = new File(filePath);
			File[] files = directory.listFiles();
			// listFiles returns null when the folder is missing or unreadable, and then no link is
			// added. Links go at the end of the document text whatever each file's extension.
			if (files != null) {
				for (File file : files) {
					webContent += "\n<link rel='stylesheet' type=\"text/css\" href=\""
							+ basePath + "/css/" + file.getName() + "\">";
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Registered before loading, since an added interface becomes visible to page script from
		// the next page load.
		getWebView().addJavascriptInterface(
				webAppInterface, "Android");
		webView.loadDataWithBaseURL("http://bar", webContent, "text/html",
				"utf-8", "");

		// Returning true from onJsConfirm tells the web view the confirm is handled here, so the
		// page waits until the JsResult is confirmed or cancelled. The title is fixed while the
		// message comes from the page.
		webView.setWebChromeClient(new WebChromeClient() {

			// Records whether Yes was chosen, because the dismiss listener also runs after either
			// button.
			boolean flag=false;
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
			}

			@Override
			public boolean onJsConfirm(WebView view, String url, String message,
					final JsResult result) {

				flag=false;
				final AlertDialog alertDialog = new AlertDialog.Builder(
						getActivity()).create();
				alertDialog.setTitle("Exit test?");
				alertDialog.setMessage(message);
				alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Yes",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								flag=true;
								result.confirm();
								dialog.dismiss();
							}
						});
				alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "No",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								flag=false;
								result.cancel();
								dialog.dismiss();
							}
						});
				// Covers closing without a button, such as with the back key, so the page's
				// confirm() returns false instead of waiting.
				alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						if(!flag){
							result.cancel();
						}
					}
				});
				alertDialog.show();
				return true;
			}

		});

		webView.setWebViewClient(new MyWebViewClient());

		return getWebView();
	}

	/**
	 * Every link is handed to the system as ACTION_VIEW and true is returned, so the web view
	 * never leaves the loaded topic; a toast is shown when no app can open the link.
	 */
	private class MyWebViewClient extends WebViewClient {

		@Override
		public void onPageFinished(WebView view, String url) {
		}

		@Override
		public boolean shouldOverrideUrlLoading (WebView view, String url)  {
		    try{
		    	view.getContext().startActivity(
		             new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		    }catch(ActivityNotFoundException e){
		    	Toast.makeText(getActivity(), "No Application was found to handle the link.", Toast.LENGTH_SHORT).show();
		    }
		     return true;
		    }		
	}

	boolean noteFlag=false;
	
	public String getWebData(String fileName) {
		String webData = null;
		try {
			InputStream is = getActivity().getAssets().open(fileName);
			webData = slurp(is, 256);
			webData = webData.replaceAll("IMG_BASE/", "file:///android_asset/");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return webData;
	}

	/**
	 * The page calls these on the web view's bridge thread; what touches the reader's views or the
	 * web view is handed to the UI thread.
	 */
	public class WebAppInterface {
		
		private RelativeLayout.LayoutParams layoutParams;
		WebAppInterface() {

		}

		@JavascriptInterface
		public void createNote(final String currentPageNos) {
			// Posted to the UI thread because the activity's note UI is touched.
			getActivity().runOnUiThread(new Runnable() {
				public void run() {
					((CommonLayoutActivity) getActivity())
					.initiateNoteMaking(currentPageNos);
				}
			});
		}

		@JavascriptInterface
		public void wordSelected(final String word, final String place) {
			getActivity().runOnUiThread(new Runnable() {
				public void run() {
					((HTMLBookActivity) getActivity()).wordSelected(word, place, webView);
				}
			});
		}

		@JavascriptInterface
		public void setOverrideBack(String onBackPressed) {
			// Only the function name is stored; the page's script is not run here.
			overrideBack = true;
			setOverrideBackFunction(onBackPressed);
		}
		
		@JavascriptInterface
		public void unsetOverrideBack() {
			overrideBack = false;
			// Clears to an empty string, not null.
			setOverrideBackFunction("");
		}
		
		/**
		 * notesData must be decimal integer text; otherwise parseInt throws NumberFormatException
		 * inside the UI-thread task.
		 */
		@JavascriptInterface
		public void noteClicked(final String notesData){
			getActivity().runOnUiThread(new Runnable() {
				public void run() {
					((CommonLayoutActivity) getActivity())
							.noteClicked(Integer.parseInt(notesData));
				}
			});
		}
		
		@JavascriptInterface
		public void getNoteData(){
			// The lookup runs on the bridge thread and only loadUrl is posted to the UI thread. A
			// NullPointerException from the lookup ends the call silently, and an empty result
			// sends nothing.
			String listNotes;
			try{
				listNotes = ((HTMLBookActivity) getActivity())
						.getAllNotesForTopic(pagerId,position);
			}catch(NullPointerException e){
				return;
			}
			if(listNotes.length()>0){
				// Web-safe Base64 output has no quote or backslash, so it can sit inside the
				// single-quoted script argument unescaped.
				final String notesData = Base64.encodeWebSafe(listNotes.getBytes(), true);
				getActivity().runOnUiThread(new Runnable() {
					public void run() {
						webView.loadUrl("javascript:createNotes('" + notesData + "');");
					}
				});
			}
			
		}

		@JavascriptInterface
		public void flipCardInteractiveObjectClicked(final String fronttext,final String backtext){
			getActivity().runOnUiThread(new Runnable() {
				public void run() {
					((HTMLBookActivity) getActivity())
							.flipCardInteractiveObjectClicked(fronttext,backtext);
				}
			});
		}
		
		@JavascriptInterface
		public void jumpToInteractiveObjectClicked(final String pagerId, final String position){
			getActivity().runOnUiThread(new Runnable() {
				public void run() {
					((HTMLBookActivity) getActivity())
							.jumpToInteractiveObjectClicked(Integer.parseInt(pagerId),Integer.parseInt(position));
				}
			});
		}
		
		@JavascriptInterface
		public void openLink(String url){
			((HTMLBookActivity) getActivity())
					.htmlInteractiveObjectClicked(url);
		}
		
		@JavascriptInterface
		public void getHighlightData(){
			String listHighlights;
			try {
				listHighlights = ((HTMLBookActivity) getActivity())
						.getAllHighlightsForTopic(pagerId,position);
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
			// Backslashes are doubled before quotes are escaped, so the backslashes added for
			// quotes are not doubled again: it's becomes it\'s and a\b becomes a\\b.
			if(listHighlights.length()>0){
				// Escape for use inside a single-quoted JavaScript string
				final String escapedHighlights = listHighlights.replace("\\", "\\\\").replace("'", "\\'");
				getActivity().runOnUiThread(new Runnable() {
					public void run() {
						webView.loadUrl("javascript:createHighlights('" + escapedHighlights + "');");
					}
				});
			}
		}
		
		/**
		 * The page must send a value that setRequestedOrientation accepts, such as an ActivityInfo
		 * orientation constant; it is passed through unchecked on the bridge thread.
		 */
		@JavascriptInterface
		 public void changeOrientation(int orientation){
			 getActivity().setRequestedOrientation(orientation);
		 }
		
		@JavascriptInterface
		public void set(long tag, boolean isBottom, boolean isTop) {
		}

		@JavascriptInterface
		public void setScore(int score) {

			// The tracking event is logged before the score is passed to the activity.
			LoginLibUtils.trackEvent(getActivity(), "HTMLActivity",
					"Quiz Completed", "", 1L);
			((HTMLBookActivity) getActivity()).setScore(score);
		}

		@JavascriptInterface
		public void setRead() {
            ((HTMLBookActivity) getActivity()).setOpenStatus(1);
		}
		
		@JavascriptInterface
		public void beginClicked(){
			((HTMLBookActivity)getActivity()).beginClicked();
		}
		@JavascriptInterface
		public void loadSolutionsClicked(){
			((HTMLBookActivity)getActivity()).loadSolutionsClicked();
		}
		@JavascriptInterface
		public void scoreBoardLoaded(String htmlQuestionObjects){
			((HTMLBookActivity)getActivity()).scoreBoardLoaded(htmlQuestionObjects);
		}
		@JavascriptInterface
		public void gotoNext(){
			((HTMLBookActivity)getActivity()).goToNextChapter();
		}

		/**
		 * Expects a JSON array of objects, each with "image" and "caption". Bad JSON or a missing
		 * key throws JSONException, which is logged, and no gallery opens.
		 */
		@JavascriptInterface
		public void imageGalleryClicked(String imagePath) {

			try {
				JSONArray jsonArray = new JSONArray(imagePath);
				ArrayList<ImageData> imageDatas = new ArrayList<ImageData>();
				for (int i = 0; i < jsonArray.length(); i++) {
					ImageData imageData = new ImageData();
					JSONObject imageObject = jsonArray.getJSONObject(i);
					imageData.setImage(imageObject.getString("image"));
					imageData.setCaption(imageObject.getString("caption"));
					imageDatas.add(imageData);
				}
				if (getActivity() instanceof HTMLBookActivity) {
					((HTMLBookActivity) getActivity())
							.imageGalleryInteractiveObjectClicked(imageDatas);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@JavascriptInterface
		public void videoGalleryClicked(String videoPath) {

			try {
				JSONArray jsonArray = new JSONArray(videoPath);
				ArrayList<VideoData> videoDatas = new ArrayList<VideoData>();
				for (int i = 0; i < jsonArray.length(); i++) {
					VideoData videoData = new VideoData();
					JSONObject videoObject = jsonArray.getJSONObject(i);
					// The "video" value goes into VideoData's image field.
					videoData.setImage(videoObject.getString("video"));
					videoData.setCaption(videoObject.getString("caption"));
					videoDatas.add(videoData);
				}
				if (getActivity() instanceof HTMLBookActivity) {
					((HTMLBookActivity) getActivity())
							.videoGalleryInteractiveObjectClicked(videoDatas);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@JavascriptInterface
		public void imageClicked(String imagePath) {
			LoginLibUtils.publishMixPanel("Content Image clicked", getActivity());

			try {
				JSONArray jsonArray = new JSONArray(imagePath);
				ImageData imageData = new ImageData();
				// Only the first element is used; an empty array throws JSONException, which is
				// logged.
				JSONObject imageObject = jsonArray.getJSONObject(0);
				imageData.setImage(imageObject.getString("image"));
				imageData.setCaption(imageObject.getString("caption"));
				if (getActivity() instanceof HTMLBookActivity) {
					((HTMLBookActivity) getActivity())
							.imageInteractiveObjectClicked(imageData);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		/**
		 * A value of 1 fills the parent and hides the shadow; any other value shows the shadow and
		 * puts back the saved parameters.
		 */
		@JavascriptInterface
		public void makeFullScreen(final int value) {
			getActivity().runOnUiThread(new Runnable() {
				public void run() {
					if (value == 1) {
						RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
								RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
						// Remember the original layout so it can be restored later
						if(WebAppInterface.this.layoutParams  == null){
							WebAppInterface.this.layoutParams = (RelativeLayout.LayoutParams) chapterView
									.getLayoutParams();
						}
						chapterView.setLayoutParams(layoutParams);
						shadowLayout.setVisibility(View.GONE);
						chapterView.setPadding(3, 3, 3, 3);
					} else {
						shadowLayout.setVisibility(View.VISIBLE);
						chapterView.setLayoutParams(layoutParams);
					}
				}
			});

		}

		@JavascriptInterface
		public void startScrolling() {
			// Called directly on the bridge thread; stopScrolling turns scrolling back on and
			// hides the page-change views.
			webView.setWebViewScrollable(false);
		}

		@JavascriptInterface
		public void stopScrolling() {
			webView.setWebViewScrollable(true);
			((HTMLBookActivity) getActivity()).hidePageChangeView();
		}

		@JavascriptInterface
		public void closeChapter() {

			((HTMLBookActivity) getActivity()).finish();

		}

		@JavascriptInterface
		public void hideActionBar() {
			getActivity().runOnUiThread(new Runnable() {
				public void run() {
					((HTMLBookActivity) getActivity()).hideActionBar();
				}
			});
		}

		@JavascriptInterface
		public void playLocalVideo(final String videoId) {
			((HTMLBookActivity) getActivity()).playLocalVideo(videoId);
		}

		@JavascriptInterface
		public void playServerVideo(String videoId) {
			((HTMLBookActivity) getActivity()).playServerVideo(videoId);
		}

		/**
		 * type is not read. If no app handles ACTION_VIEW for the link, the link opens in the
		 * in-app interactive object activity in landscape and a toast is shown.
		 */
		@JavascriptInterface
		public void playVideo(String type, String videoLink) {
			try {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri
						.parse(videoLink)));
			} catch (ActivityNotFoundException e) {
				Intent intent = new Intent(getActivity(),
						InteractiveObjectConstants.HTML_INTERACTIVE_OBJECT_ACTIVITY);
				intent.putExtra("link", videoLink);
				intent.putExtra("orientation",
						ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				startActivity(intent);

				Toast.makeText(getActivity(), "Youtube app not found", Toast.LENGTH_SHORT)
						.show();
				e.printStackTrace();
			}
		}
	}

	@Override
	public View getView() {
		return super.getView();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(KEY_CONTENT, mContent);
	}

	/**
	 * Decodes the stream as UTF-8, reading at most bufferSize chars per read until read returns
	 * -1, for example 256, 256 and 88 for 600 chars. bufferSize must be positive: with 0 each read
	 * returns 0 and the loop never ends. On an IOException the text read so far is returned.
	 */
	public static String slurp(final InputStream is, final int bufferSize) {
		final char[] buffer = new char[bufferSize];
		final StringBuilder out = new StringBuilder();
		try {
			final Reader in = new InputStreamReader(is, "UTF-8");
			try {
				for (;;) {
					int rsz = in.read(buffer, 0, buffer.length);
					if (rsz < 0)
						break;
					out.append(buffer, 0, rsz);
				}
			} finally {
				// Closing the reader also closes the wrapped stream, so callers need not close it.
				in.close();
			}
		} catch (UnsupportedEncodingException ex) {
			ex.printStackTrace();
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		return out.toString();
	}

	public MeritnationWebView getWebView() {
		return webView;
	}

	public void setWebView(MeritnationWebView webView) {
		this.webView = webView;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public MeritnationTopic getTopic() {
		return topic;
	}

	public void setTopic(MeritnationTopic topic) {
		this.topic = topic;
	}

	public boolean isOverrideBack() {
		return overrideBack;
	}

	/**
	 * Sets only the flag; the function name is left unchanged.
	 */
	public void setOverrideBack(boolean overrideBack) {
		this.overrideBack = overrideBack;
	}

	public String getOverrideBackFunction() {
		return overrideBackFunction;
	}

	public void setOverrideBackFunction(String overrideBackFunction) {
		this.overrideBackFunction = overrideBackFunction;
	}
	
}
