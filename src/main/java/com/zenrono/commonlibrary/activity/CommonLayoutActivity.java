/*
 * Provides an abstract reader screen for one book, built from the extras of its launching intent:
 * it resolves the book through a serialized CommonHandler and a serialized store-book list, then
 * sets up full-screen display, screen scale factors and the note/highlight/define quick-action
 * popup. The action bar shows the book title and routes home, bookmark and page-tools items to
 * back navigation or ActionBarSherlock action modes. Page data lookups (highlights, notes, pens,
 * bookmarks, interactive objects) are handed straight to commonHandler. Subclasses supply page
 * rendering, search view, define, note making and flip-close behaviour, and can reuse helpers that
 * build flip cards and HTML pop-ups sized by the scale factors.
 */
package com.zenrono.commonlibrary.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ViewAnimator;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.zenrono.commonlibrary.R;
import com.zenrono.reader.actionbar.ActionItem;
import com.zenrono.reader.actionbar.QuickAction;
import com.zenrono.commonlibrary.actionbar.QuickActionBarOutsideActionHandler;
import com.zenrono.commonlibrary.book.OwnedBook;
import com.zenrono.commonlibrary.objects.InteractiveObject;
import com.zenrono.commonlibrary.objects.InteractiveObjectConstants;
import com.zenrono.commonlibrary.page.data.Bookmark;
import com.zenrono.commonlibrary.page.data.Highlight;
import com.zenrono.commonlibrary.page.data.JsonBookData;
import com.zenrono.commonlibrary.page.data.JsonPageData;
import com.zenrono.commonlibrary.page.data.Note;
import com.zenrono.commonlibrary.page.data.Pen;
import com.zenrono.commonlibrary.utils.CommonContextualActionUtil;
import com.zenrono.commonlibrary.utils.CommonUtils;
import com.zenrono.loginlibrary.common.LoginLibConstants;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.data.StoreBook;
import com.zenrono.loginlibrary.meritnation.data.MeritnationBookContent;
import com.zenrono.pdflibrary.actionmode.BookmarkActionModeHandler;
import com.zenrono.pdflibrary.actionmode.CommonUserActionHandler;
import com.zenrono.pdflibrary.actionmode.HighlightActionModeHandler;
import com.zenrono.pdflibrary.actionmode.PenActionModeHandler;
import com.zenrono.pdflibrary.viewHandler.CommonHandler;
import com.zenrono.reader.actionmode.BookmarkActionMode;
import com.zenrono.reader.actionmode.CommonActionMode;
import com.zenrono.reader.actionmode.HighlightActionMode;
import com.zenrono.reader.actionmode.PenActionMode;
import com.onelearncommonlibrary.customs.ClickedInteractiveObject;
import com.onelearncommonlibrary.customs.CommonEventInterface;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Timer;

public abstract class CommonLayoutActivity extends SherlockFragmentActivity
		implements CommonUserActionHandler, BookmarkActionModeHandler,
		QuickActionBarOutsideActionHandler, ClickedInteractiveObject,
		HighlightActionModeHandler, PenActionModeHandler,
		ActionBar.OnNavigationListener {
	/**
	 * Cancelled by liftActionBarTimerCheck whenever an action-bar item is selected; nothing in
	 * this class creates it.
	 */
	protected Timer timer;


	private static final List<String> PUBLISH_PERMISSIONS = Arrays
			.asList("publish_actions");
	/**
	 * Width ratio against an 800-pixel reference width, set in onCreate; used to size and place
	 * views built in code.
	 */
	protected float scaleX;
	/**
	 * Height ratio against a 1280-pixel reference height, used for vertical margins and heights.
	 */
	protected float scaleY;
	/**
	 * Kept by onCreateOptionsMenu before setSearchActionView runs, so the subclass can reach the
	 * inflated menu there.
	 */
	protected Menu actionBarMenu;

	// Bundle to read the Intent contents

	protected Bundle bundle;

	protected int canPublish;

	/**
	 * The entry of storeBooks whose ID matches mBookId, or null when none matches.
	 */
	protected StoreBook storeBook;

	protected ArrayList<StoreBook> storeBooks;
	protected QuickAction quickAction;
	protected DisplayMetrics metrics;
	protected int displayHeight;
	protected CommonEventInterface commonEventInterface;

	protected String bookName;

	protected ActionMode mCommonActionMode;

	protected Menu bookmarkCABMenu;

	protected ActionMode mBookmarkActionMode;

	protected ActionMode mHighlightActionMode;

	protected ActionMode.Callback mHighlighActionModeCallback;

	// Book ID
	protected String mBookId;

	// holds the alert builder
	protected AlertDialog.Builder mAlertBuilder;

	protected String clickedWord;
	protected String selectedPlace;

	protected MotionEvent longPressEvent = null;
	protected MotionEvent longPressedMotionEvent = null;

	protected ActionMode.Callback mBookmarkActionModeCallback;

	protected ActionMode.Callback mPenActionModeCallback;

	protected ActionMode mPenActionMode;

	protected JsonBookData mJsonBookData;

	
	protected String currentOpenBookId;

	/**
	 * Static, so it holds whichever instance ran onCreate most recently.
	 */
	public static Context commonContext;

	private boolean isResumed;
	
	protected OwnedBook openBook;
	
	public CommonHandler commonHandler;
	
	public MeritnationBookContent bookContent;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// The extras read below must be present: a missing bundle, commonHandler or storeBookList
		// stops onCreate with an exception.
		super.onCreate(savedInstanceState);

		commonContext = this;

		bundle = getIntent().getExtras();

		// Get the value of Extra key called canPublish
		canPublish = bundle.getInt("canPublish");

		// Get the Unique book Id
		mBookId = bundle.getString("current_open_book_book_id");
		
		selection = LoginLibUtils.UserSelection.getValue(bundle.getInt("selection"));
		
		commonHandler = (CommonHandler) bundle.getSerializable("commonHandler");
		// mBookId has to be read first because both this lookup and searchStoreBooks match on it.
		openBook = commonHandler.getOwnedBook(mBookId);
		
		storeBooks = (ArrayList<StoreBook>) bundle.getSerializable("storeBookList");
			
		  storeBook = searchStoreBooks();
		
		// For example, a 1600 by 2560 screen gives scaleX 2.0 and scaleY 2.0, so every reference
		// size used below is doubled.
		scaleX = getResources().getDisplayMetrics().widthPixels / 800f;
		scaleY = getResources().getDisplayMetrics().heightPixels / 1280f;

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// Volume control increases the media volume by default
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		initializeFacebookUiHelper(savedInstanceState);

		setUpConextualQuickActionBar();

		// Sets metrics, which onConfigurationChanged reads later, and the action-mode callbacks
		// that the bookmark and tool actions start.
		initReaderSpecifications();

        // track the analytics
        LoginLibUtils.trackEvent(this, "Book Page", "Open", "", 1L);
        LoginLibUtils.publishMixPanel("PDF activity opened", this);
        
        LoginLibUtils.setPDFOpenCount(this,1);
	}


	@Override
	protected void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {
	
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
	
		Intent returnIntent;

		// CLEAR_TOP with SINGLE_TOP brings back an existing instance of the previous screen rather
		// than stacking a new one; super is not called, so leaving depends on that flag clearing
		// this activity.
		returnIntent = new Intent(this, LoginLibConstants.PREVIOUS_ACTIVITY);

		returnIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);

		startActivity(returnIntent);
	}
	
	@Override
	public abstract void showMyData();
	
	public abstract void setSearchActionView();

	@Override
	public boolean onPrepareOptionsMenu(final Menu menu) {
	
	
		return super.onPrepareOptionsMenu(menu);
	}
	
	public Map<InteractiveObjectConstants.Type,List<InteractiveObject>> loadBookInteractiveObjects(JsonPageData jsonPageData) {
		return commonHandler.loadBookInteractiveObjects(jsonPageData);
	}
	public List<Highlight> getAllPageBookHighlights(String mBookId, int pageId){
		return commonHandler.getAllPageBookHighlights(mBookId, pageId);
	}

	public Bookmark getPageBookBookmark(String mBookId, int pageId) {
		return commonHandler.getPageBookBookmark(mBookId, pageId);
	}
	
	public List<Note> getAllPageBookNotes(String mBookId, int pageId){
		return commonHandler.getAllPageBookNotes(mBookId, pageId);
	}
	
	public List<Pen> getAllPageBookPenPaths(String mBookId, int pageId){
		return commonHandler.getAllPageBookPenPaths(mBookId, pageId);
	}

	@Override
	public void onConfigurationChanged(final Configuration newConfig) 
	{
		super.onConfigurationChanged(newConfig);
		// Uses the DisplayMetrics object fetched in initReaderSpecifications, so onCreate must
		// have run.
		displayHeight = metrics.heightPixels;
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
		}
		
		// Calls onResume directly, which sets the running flags again after a rotation.
		onResume();

	}

	/**
	 * Linear, case-insensitive search that returns the first book whose ID equals mBookId; for
	 * example "AB12" matches a stored "ab12". Returns null for an empty list or no match.
	 */
	private StoreBook searchStoreBooks() {
		StoreBook store;
		
	
		for(int i=0;i<storeBooks.size();i++)
		{
	
			 store = storeBooks.get(i);
			if(store.getBookID().equalsIgnoreCase(mBookId))
			{
				return store;
			}
		}

		return null;
	}

	protected void initReaderSpecifications() {
		metrics = this.getResources().getDisplayMetrics();

		displayHeight = metrics.heightPixels;

		// initialize common user action handling modes
		mHighlighActionModeCallback = new HighlightActionMode(this);

		mPenActionModeCallback = new PenActionMode(this);

		mBookmarkActionModeCallback = new BookmarkActionMode(this);

		if (mBookId != null) {
		}

		mAlertBuilder = new AlertDialog.Builder(this);

		// Same extra as mBookId, read from the intent again.
		currentOpenBookId = getIntent().getStringExtra("current_open_book_book_id");

	
	}

	private void initializeFacebookUiHelper(final Bundle savedInstanceState) {	

	}

	@Override
	protected void onResume() {
	
		isResumed = true;
		// A shared flag in CommonUtils, set on every resume.
		CommonUtils.applicationRunningFlag = true;

		getSupportActionBar();

		super.onResume();
	}

	/**
	 * Action IDs 1, 2 and 3 added here must match the branches in the click listener below.
	 */
	protected void setUpConextualQuickActionBar() {

		quickAction = new QuickAction(this, this);

		quickAction.addActionItem(new ActionItem(
				1, "Note", getResources()
						.getDrawable(R.drawable.ic_note)));
		quickAction.addActionItem(new ActionItem(
				2, "Highlight",
				getResources().getDrawable(R.drawable.ic_highlight)));
		quickAction.addActionItem(new ActionItem(
				3, "Define", getResources()
						.getDrawable(R.drawable.ic_define)));
		quickAction
				.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
					@Override
					public void onItemClick(final QuickAction source,
							final int pos, final int actionId) {
						// filter which action item was clicked by actionId
						if (actionId == 1) {
							// The current action is recorded before the note or highlight flow
							// starts so that code can tell which flow is running; Define sets no
							// action.
							CommonContextualActionUtil
									.setmCurrentAction(CommonContextualActionUtil.COMMON_ACTION.NOTE_ACTION);

							// Passes the last selected text, which may still be null if nothing
							// has been selected.
							initiateNoteMaking(selectedPlace);

						} else if (actionId == 2) {
							CommonContextualActionUtil
									.setmCurrentAction(CommonContextualActionUtil.COMMON_ACTION.HIGHLIGHT_ACTION);

							initiateHighlight();

						} else if (actionId == 3) {

							initiateDefine();

						}

					}

				});
	}

	public abstract void initiateDefine();

	protected void liftActionBarTimerCheck() {
	

		if (timer != null) {
		
		
			timer.cancel();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
	
		MenuInflater inflater = getSupportMenuInflater();
		// setSearchActionView must run after actionBarMenu is assigned, since it may look up items
		// in that menu.
		inflater.inflate(R.menu.pdf_activity_action_bar_menu,menu);
		this.actionBarMenu = menu;	
		setSearchActionView();

		ActionBar ab = getSupportActionBar();

	
		if (ab != null) {
			ab.setDisplayHomeAsUpEnabled(true);
			// The title falls back to an empty string when the owned book or its name is missing;
			// bookName is only updated in the named case.
			if (openBook != null && openBook.getBookName() != null) {
				ab.setTitle(openBook.getBookName());
				bookName = openBook.getBookName();

			} else {
				ab.setTitle("");

			}

		}

		return true;
	}

	
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {

		super.onStop();
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
	
		// Any pending timer is cancelled first, whichever item was picked.
		liftActionBarTimerCheck();
		boolean isValid = false;

		switch (item.getItemId()) {

		case android.R.id.home:
			onBackPressed();
			isValid = true;
			break;
		case R.id.bookmark:
			initiateBookmark();
			isValid = true;
			break;
		case R.id.page_tools:
			// The returned mode is stored so the page-tools mode can be finished later.
			mCommonActionMode = startActionMode(new CommonActionMode(this));
			isValid = true;
			break;

		default:
			isValid = super.onOptionsItemSelected(item);
			break;
		}

		return isValid;
	}

	public abstract void refreshPageView();

	@Override
	public void initiateBookmark() {
	
	
		CommonUtils.trackEvent(CommonLayoutActivity.this, "UserObjects", "Bookmark", "Initiate", 1L);

		// Guard against a second bookmark action mode while one is already stored.
		if (mBookmarkActionMode == null) {
			mBookmarkActionMode = startActionMode(mBookmarkActionModeCallback);
		}

	}

	@Override
	public void noteClicked(int noteId) {
		commonHandler.noteClicked(noteId,this);
		
	}

	public abstract void noteCreated(Note note);

	@Override
	public abstract void initiateNoteMaking(String highlightedText);
	
	/**
	 * Wraps frontView in a full-size RelativeLayout that also holds a close icon and a Flip
	 * button; the caller's viewAnimator is what the button flips.
	 */
	protected View createView(View frontView,final ViewAnimator viewAnimator)
	{
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		RelativeLayout dummyView = new RelativeLayout(this);
		dummyView.setLayoutParams(params);
		dummyView.addView(frontView);
		
		
		 ImageView closeFlip = new ImageView(this);
		 closeFlip.setImageResource(R.drawable.close_dark);
	     closeFlip.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
	     // Both sides use scaleX, so the icon stays square; with scaleX 2.0 it is 100 by 100
	     // pixels at a left margin of 1060.
	     RelativeLayout.LayoutParams crossParams = new RelativeLayout.LayoutParams((int)(50*scaleX), (int)(50*scaleX));
	     crossParams.leftMargin = (int)(530*scaleX);
	     
	     closeFlip.setLayoutParams(crossParams);
	     closeFlip.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onCloseFlipClick();					
			}
		});
		
		dummyView.addView(closeFlip);
		
		Button flipBtn=new Button(this);
		flipBtn.setText("  Flip  ");
		// With scaleX 2.0 and scaleY 2.0 the button is 320 by 160 pixels, 440 from the left and
		// 1000 from the top.
		RelativeLayout.LayoutParams buttonParams= new RelativeLayout.LayoutParams((int)(160*scaleX), (int)(80*scaleX));
		buttonParams.leftMargin = (int)(220*scaleX);
		buttonParams.topMargin=(int)(500*scaleY);
		flipBtn.setLayoutParams(buttonParams);
		flipBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A sound effect plays only when the stored sound setting is on; the flip runs
				// either way.
				if(CommonUtils.getSound(CommonLayoutActivity.this))
				{
					AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
					float vol = (float) 1.0;
					am.playSoundEffect(AudioManager.FX_FOCUS_NAVIGATION_RIGHT, vol);
				}				
				AnimationFactory.flipTransition(viewAnimator, AnimationFactory.FlipDirection.RIGHT_LEFT);					
			}
		});
		dummyView.addView(flipBtn);
		
		dummyView.setBackgroundResource(R.drawable.webview_background);
		
		return dummyView;
	}
	
	public abstract void onCloseFlipClick();
	
	protected void popupWebView(String link)
	{
		// The target activity class comes from InteractiveObjectConstants; the link is passed as
		// the "link" extra.
		Intent intent = new Intent(this,InteractiveObjectConstants.HTML_INTERACTIVE_OBJECT_ACTIVITY);
		intent.putExtra("link",link);
		     
		startActivity(intent);
	}
	
	/**
	 * Builds the view only; the caller must add it to a layout. Parameters m and popupDimView are
	 * not read here.
	 */
	protected WebView popupWebViewWithFlipData(String data,MotionEvent m,View popupDimView)
	{	
		WebView webView = new WebView(this);
		// A null base URL means relative links in the HTML have no base to resolve against.
		webView.loadDataWithBaseURL(null, data, "text/html", "UTF-8", null);
		webView.getSettings().setJavaScriptEnabled(true);
		
		 // With scale factors of 2.0 this gives 1080 by 1120 pixels, with 60-pixel side margins
		 // and 100-pixel top and bottom margins.
		 RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) (540*scaleX), (int)(560*scaleY));
		 params.leftMargin=(int)(30*scaleX);
		 params.topMargin=(int)(50*scaleY);
		 params.rightMargin=(int)(30*scaleX);
		 params.bottomMargin=(int)(50*scaleY);
		 webView.setLayoutParams(params);
		
		return webView;
	}
	
	/**
	 * Set in onCreate from the integer "selection" extra through UserSelection.getValue.
	 */
	protected LoginLibUtils.UserSelection selection;
}
