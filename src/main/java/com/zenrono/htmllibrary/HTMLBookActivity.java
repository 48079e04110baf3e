/*
 * Shows a book's lessons, each as its own vertical pager of topic pages held in web views, and
 * lets the reader move between lessons, mark up pages and open interactive objects. onCreate reads
 * the lesson list from the intent, builds one pager per lesson with setPager, picks the starting
 * lesson from the intent or from saved preferences, and shows it with setLocally. Every lesson
 * switch, whether it comes from the drawer, the page-change views at a pager's edges, a jump or
 * back, swaps that lesson's pager into mainLayout between the two shared page-change views,
 * rebuilds the nugget view, reloads pen paths and restarts the read timer. currentPagerId (lesson
 * index) and currentTopicId (topic index) are the shared position that bookmarks, highlights,
 * notes, pen paths and progress records all key on, so they must be set before those calls run.
 * Analytics events are sent on launch, on lesson changes, on completion and at each test step.
 */
package com.zenrono.htmllibrary;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.DirectionalViewPager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.weldavio.MeritnationTopicFragment;
import com.zenrono.bookstore.login.LoginTask;
import com.zenrono.bookstore.login.UserLoginData;
import com.zenrono.commonlibrary.activity.CommonLayoutActivity;
import com.zenrono.commonlibrary.customs.TouchHighlightImageButton;
import com.zenrono.commonlibrary.objects.ImageData;
import com.zenrono.commonlibrary.objects.InteractiveObjectConstants;
import com.zenrono.commonlibrary.objects.VideoData;
import com.zenrono.commonlibrary.page.data.Bookmark;
import com.zenrono.commonlibrary.page.data.Highlight;
import com.zenrono.commonlibrary.page.data.MeritnationLessonProgress;
import com.zenrono.commonlibrary.page.data.Note;
import com.zenrono.commonlibrary.utils.CommonUtils;
import com.zenrono.htmllibrary.meritnation.adapter.DrawerTopicListAdapter;
import com.zenrono.htmllibrary.meritnation.view.MeritnationNuggetView;
import com.zenrono.htmllibrary.util.HtmlJsonWriterUtil;
import com.zenrono.loginlibrary.common.LoginLibConstants;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.data.StoreBook;
import com.zenrono.loginlibrary.meritnation.data.MeritnationBookContent;
import com.zenrono.loginlibrary.meritnation.data.MeritnationLesson;
import com.zenrono.loginlibrary.meritnation.data.MeritnationTopic;
import com.zenrono.reader.inappbilling.util.Base64;
import com.zenrono.videoserver.LocalVideoActivity;
import com.zenrono.videoserver.LocalVideoGalleryActivity;
import com.zenrono.videoserver.ServerVideoActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.Timer;
import java.util.TimerTask;

public class HTMLBookActivity extends CommonLayoutActivity {

    /**
     * Logged-in user data, loaded in onCreate before the first setOpenStatus call; its user name
     * becomes the user id of every progress record.
     */
    private UserLoginData merinationLoginResult;
    private RelativeLayout mainView;
    /**
     * Topic index last selected in any pager; onPageSelected compares the new index with it to
     * decide whether to scroll the page to the top.
     */
    private int previousTopicIndex;
    private LinearLayout mainLayout;
    /**
     * Set by setLocally so that the next page selection scrolls the new topic to the top;
     * onPageSelected clears it after one use.
     */
    private boolean topicChanged;
    /**
     * One pager per lesson, in lesson-list order, so currentPagerId indexes both this list and
     * bookContent's lesson list.
     */
    private ArrayList<DirectionalViewPager> pagerList;
    /**
     * Both page-change views are inflated once and shared by every pager; whichever pager is shown
     * relabels them and rewires their click listeners.
     */
    private View nextPageChangeView;
    private View previousPageChangeView;
    /**
     * Index of the lesson shown, within the lesson list and pagerList; onSaveInstanceState
     * persists it per mode and book.
     */
    private int currentPagerId = 0;
    /**
     * Index of the topic page shown within the current lesson; used as the pager item and as the
     * topic id of new highlights and notes.
     */
    private int currentTopicId = 0;
    private ListView drawerList;
    /**
     * While false, setDrawerAdapter routes a starting lesson above 0 through
     * onNavigationItemSelected so the drawer and title match it.
     */
    private boolean appStarted = false;
    /**
     * When true, setLocally moves the new pager to currentTopicId once and then clears it.
     */
    private boolean changeTopic = false;
    /**
     * Shows data for the topic on screen; every topic or lesson change removes the old instance
     * from mainView and adds a new one.
     */
    private MeritnationNuggetView meritnationNuggetView;
    /**
     * Full-size overlay holding popups such as the flip card; while it has children, Home clears
     * it instead of navigating.
     */
    private LinearLayout interactiveWidgetsLayout;
    private RelativeLayout shadowLayout;
    /**
     * Positions saved by jumpToInteractiveObjectClicked; back pops the newest and returns to it
     * before the activity is left.
     */
    private Stack<Status> jumpStack = new Stack<Status>();
    private DrawerLayout mDrawerLayout;
    /**
     * Set once in onCreate from the display metrics, in pixels.
     */
    private int screenHeight;
    private int screenWidth;
    /**
     * Holds the one pending read task; it is cancelled before each new schedule and in onDestroy.
     */
    private Timer readTimer;
    /**
     * Test progress: -1 before beginClicked, 0 once begun, 1 once scoreBoardLoaded ran;
     * onBackPressed picks the dropped-test value from it.
     */
    private int testCompleted = -1;
    /**
     * Colour given to each highlight createHighlight builds; redrawWithColor replaces it.
     */
    private int highlightColor = Color.BLUE;
    /**
     * Drawing layer spread over the whole of mainView; its strokes are saved under the current
     * lesson's id.
     */
    private PenView penView;

    /**
     * Cancelling discards the pending task, so a lesson left within 20 seconds is not marked read;
     * a cancelled Timer takes no new tasks, which is why setTimerAction always builds a fresh one.
     */
    private void liftLessonTimerCheck() {
        if (readTimer != null) {
            readTimer.cancel();
        }
    }

    public void setScore(int score) {
        // The score is stored under the chapter of the lesson shown and the current mode (the
        // inherited selection).
        MeritnationLesson meritnationLesson = bookContent.getLessonList().get(currentPagerId);
        LoginLibUtils.putUserScore(this, meritnationLesson.getChapterId(), score, selection);
    }

    /**
     * Returns the storeBooks index just before the current book, matching ids without regard to
     * case, or -1 when the book is first or absent. Example: books A, B, C with B open gives 0;
     * with A open gives -1.
     */
    public int searchForPreviousBook() {
        for (int i = 0; i < storeBooks.size(); i++) {
            StoreBook storeBook = storeBooks.get(i);
            if (storeBook.getBookID().equalsIgnoreCase(mBookId)) {
                if (i - 1 >= 0) {
                    return i - 1;
                }
                break;
            }
        }

        return -1;
    }

    /**
     * Mirror of searchForPreviousBook: with books A, B, C and B open it returns 2; with C open it
     * returns -1, as it does when the book is not in the list.
     */
    public int searchForNextBook() {
        for (int i = 0; i < storeBooks.size(); i++) {
            StoreBook storeBook = storeBooks.get(i);
            if (storeBook.getBookID().equalsIgnoreCase(mBookId)) {
                if (i + 1 < storeBooks.size()) {
                    return i + 1;
                }
                break;
            }
        }

        return -1;
    }


    /**
     * Records progress for the lesson at currentPagerId: callers pass 0 when a lesson is shown and
     * 1 from the read timer, which runs this on the Timer's own thread. A handler
     * IllegalStateException is logged so the caller goes on; completion analytics follow only for
     * status 1 in study or revise mode.
     */
    public void setOpenStatus(int status) {
        MeritnationLessonProgress meritnationLessonProgress = new MeritnationLessonProgress();
        MeritnationLesson meritnationLesson = bookContent.getLessonList().get(currentPagerId);
        meritnationLessonProgress.setChapterId(meritnationLesson.getChapterId());
        meritnationLessonProgress.setReadStatus(status);
        // The lesson id is an int here and the record takes it as a string, hence the
        // concatenation.
        meritnationLessonProgress.setLessonId("" + meritnationLesson.getLessonId());
        meritnationLessonProgress.setSubjectId(meritnationLesson.getSubjectId());
        meritnationLessonProgress.setUserId(merinationLoginResult.getUserName());
        meritnationLessonProgress.setContentType(selection);
        try {
            commonHandler.updateLessonProgress(meritnationLessonProgress);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

        Map<String, String> trackMap = new HashMap<String, String>();
        // Project_ID is the first lesson's chapter id, so all events from this screen carry one id
        // whatever lesson is shown.
        trackMap.put("Project_ID", bookContent.getLessonList().get(0).getChapterId());
        if (status == 1) {
            trackMap.put("Action", "Completed");
            if (selection.getCode() == LoginLibUtils.UserSelection.STUDY.getCode()) {
                LoginLibUtils.trackEvent(this, "HTMLActivity", "Study Completed", "", 1);
                LoginLibUtils.trackFlurryEvent("Study_Topic", trackMap);
            } else if (selection.getCode() == LoginLibUtils.UserSelection.REVISE.getCode()) {
                LoginLibUtils.trackEvent(this, "HTMLActivity", "Revise_Topic_Completed", "", 1);
                LoginLibUtils.trackFlurryEvent("Revise_Topic", trackMap);
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentPagerId = 0;
        currentTopicId = 0;
        // Layouts and view ids are looked up by name at runtime; getIdentifier returns 0 when a
        // name is missing.
        int layoutId = getResources().getIdentifier("layout/meritnation_chapter_html", null, getPackageName());
        setContentView(layoutId);
        int mainViewLayoutId = getResources().getIdentifier("id/mainViewLayout", null, getPackageName());
        mainView = (RelativeLayout) findViewById(mainViewLayoutId);
        int meritnationChapterId = getResources().getIdentifier("id/meritnationChapter", null, getPackageName());
        mainLayout = (LinearLayout) mainView.findViewById(meritnationChapterId);
        int shadowLayoutId = getResources().getIdentifier("id/shadowLayout", null, getPackageName());
        shadowLayout = (RelativeLayout) mainView.findViewById(shadowLayoutId);
        // The pen layer goes into mainView before the nugget view and the widget overlay, so those
        // later views lie above it until initiatePen brings it to the front.
        penView = new PenView(this);
        mainView.addView(penView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        setTouchListener();
        // Must run before the pager loop: setPager hands both page-change views to each pager's
        // adapter.
        setPageChangeView();
        pagerList = new ArrayList<DirectionalViewPager>();
        this.screenHeight = getResources().getDisplayMetrics().heightPixels;
        this.screenWidth = getResources().getDisplayMetrics().widthPixels;
        // A missing extra or lesson list ends the activity with a toast before any pager is built.
        bookContent = (MeritnationBookContent) getIntent().getExtras().get("bookContent");
        if (bookContent == null || bookContent.getLessonList() == null) {
            Toast.makeText(this, "Unable to load content. Please try again.", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // One pager is built per lesson, but only lesson 0's pager is put into mainLayout now,
        // between the two page-change views; the rest wait in pagerList until a lesson switch adds
        // them.
        for (int i = 0; i < bookContent.getLessonList().size(); i++) {
            DirectionalViewPager pager = setPager(i);

            if (i == 0) {
                meritnationNuggetView =
                        new MeritnationNuggetView(this, bookContent.getLessonList().get(0).getTopicArray().get(0));
                mainView.addView(meritnationNuggetView);
                mainLayout.addView(previousPageChangeView);
                mainLayout.addView(pager);
                mainLayout.addView(nextPageChangeView);
            }
            pagerList.add(pager);
        }

        // Clears any earlier task and starts the 20-second count for the first lesson; later
        // switches restart it.
        liftLessonTimerCheck();
        setTimerAction();

        this.merinationLoginResult = LoginTask.getBookStoreUserLoginData(this);

        // The start lesson is chosen in order: a loadTopic extra wins and switches on loadTopic
        // mode; otherwise, unless the pageNumber extra is exactly 0, the index saved under
        // "chapter" + mode code + book id is used, with an index past the end reset to 0. Example:
        // five lessons and a saved 7 give 0.
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        int pageNumber = bundle.getInt("pageNumber", -1);
        this.loadTopic = bundle.getInt("loadTopic", -1);
        if (loadTopic != -1) {
            this.isloadTopic = true;
            this.currentPagerId = loadTopic;
        } else if (pageNumber != 0 && prefs != null) {
            currentPagerId = prefs.getInt("chapter" + selection.getCode() + mBookId, 0);
            if (currentPagerId >= bookContent.getLessonList().size()) {
                currentPagerId = 0;
            }
        }

        // A push-notification index overrides both earlier choices.
        if (getIntent().getExtras().getBoolean("pushNotification", false)) {
            int pushNotificationIndex = getIntent().getExtras().getInt("pushNotificationIndex", -1);
            if (pushNotificationIndex != -1) {
                currentPagerId = pushNotificationIndex;
            }
        }

        // An empty lesson list leaves pagerList empty and ends the activity here.
        if (pagerList.size() <= 0) {
            finish();
        } else {
            // Guards indexes from loadTopic or a push notification, which are not range-checked
            // above.
            if (currentPagerId >= pagerList.size()) {
                currentPagerId = 0;
            }

            setLocally(currentPagerId);

            setOpenStatus(0);

            // Created after the pagers and nugget view so the overlay lies above them in mainView.
            setInteractiveWidgetsLayout(new LinearLayout(this));
            getInteractiveWidgetsLayout().setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT));
            mainView.addView(getInteractiveWidgetsLayout());

            Map<String, String> trackMap = new HashMap<String, String>();
            // A failure while building or sending the launch events is logged so the screen still
            // opens.
            try {
                trackMap.put("Project_ID", bookContent.getLessonList().get(0).getChapterId());
                trackMap.put("Start_Time", System.currentTimeMillis() + "");
                trackMap.put("Action", "Opened");
                if (selection.getCode() == LoginLibUtils.UserSelection.STUDY.getCode()) {
                    LoginLibUtils.trackEvent(this, "HTMLActivity", "Study Launched", "", 1);
                    LoginLibUtils.trackFlurryEvent("Study_Topic", trackMap);
                } else if (selection.getCode() == LoginLibUtils.UserSelection.TEST.getCode()) {
                    LoginLibUtils.trackEvent(this, "HTMLActivity", "Test Launched", "", 1);
                    LoginLibUtils.trackFlurryEvent("Test_Topic", trackMap);
                } else if (selection.getCode() == LoginLibUtils.UserSelection.REVISE.getCode()) {
                    LoginLibUtils.trackEvent(this, "HTMLActivity", "Revise Launched", "", 1);
                    LoginLibUtils.trackFlurryEvent("Revise_Topic", trackMap);
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    private void setTouchListener() {
        // Returning false leaves every touch unconsumed, so it goes on to the other handlers.
        mainView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_UP) {
                }
                return false;
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {
        super.onCreateOptionsMenu(menu);

        // Sets a fixed RGB background on the action bar and shows the up arrow.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(new ColorDrawable(Color.rgb(3, 66, 89)));
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // The drawer is offered only for a book with more than one lesson outside loadTopic mode;
        // otherwise its menu item is hidden and mDrawerLayout stays null, which the drawer methods
        // check.
        if (isloadTopic) {
            actionBarMenu.findItem(R.id.sideDrawer).setVisible(false);
        } else if (actionBar != null && bookContent != null && bookContent.getLessonList() != null && bookContent.getLessonList().size() > 1) {
            actionBar.setDisplayShowTitleEnabled(true);
            setDrawerAdapter();
        } else {
            actionBarMenu.findItem(R.id.sideDrawer).setVisible(false);
        }

        return true;
    }

    /**
     * Finds the drawer and its list by resource name, fills the list with one row per lesson and
     * wires clicks. A starting lesson above 0 is re-selected through onNavigationItemSelected,
     * which checks its row, sets the title and runs setLocally again.
     */
    private void setDrawerAdapter() {
        int topicDrawerListId = getResources().getIdentifier("id/topicDrawerList", null, getPackageName());
        int drawerLayoutId = getResources().getIdentifier("id/drawer_layout", null, getPackageName());
        int drawerShadowId = getResources().getIdentifier("drawable/drawer_shadow", null, getPackageName());
        mDrawerLayout = (DrawerLayout) findViewById(drawerLayoutId);
        mDrawerLayout.setDrawerShadow(drawerShadowId, Gravity.START);
        drawerList = (ListView) findViewById(topicDrawerListId);
        drawerList.setAdapter(new DrawerTopicListAdapter(this, bookContent.getLessonList()));
        drawerList.setOnItemClickListener(new DrawerItemClickListener());
        drawerList.setSelector(R.drawable.topic_selected__background);

        if (currentPagerId > 0 && !appStarted) {
            onNavigationItemSelected(currentPagerId, 0);
        }
    }

    /**
     * Toggles the drawer; does nothing when the drawer was never set up.
     */
    private void showDrawerAdapter() {
        if (mDrawerLayout != null) {
            if (mDrawerLayout.isDrawerOpen(drawerList)) {
                mDrawerLayout.closeDrawer(drawerList);
            } else {
                mDrawerLayout.openDrawer(drawerList);
            }
        }
    }


    @Override
    public boolean onPrepareOptionsMenu(com.actionbarsherlock.view.Menu menu) {
        // Hides the drawer item again on each prepare, under the same conditions
        // onCreateOptionsMenu uses.
        if (isloadTopic || bookContent == null || bookContent.getLessonList() == null || bookContent.getLessonList().size() == 1) {
            actionBarMenu.findItem(R.id.sideDrawer).setVisible(false);
        }
        super.onPrepareOptionsMenu(menu);

        return true;
    }

    /**
     * Tapping the lesson already shown only closes the drawer; any other row switches lesson, and
     * onNavigationItemSelected closes the drawer itself.
     */
    private class DrawerItemClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (currentPagerId != position) {
                onNavigationItemSelected(position, 0);
            } else {
                mDrawerLayout.closeDrawer(drawerList);
            }
        }
    }

    // Marks the current lesson as read once it has stayed open for 20 seconds.
    private void setTimerAction() {
        // A new Timer every time, since the previous one may be cancelled; 20000 is milliseconds.
        readTimer = new Timer();
        readTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    // Reads currentPagerId when the task fires, not when it was scheduled; the
                    // cancel on every lesson change keeps the two the same.
                    setOpenStatus(1);
                } catch (ArrayIndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
            }
        }, 20000);
    }

    /**
     * Lesson switch used by jumps and by back from a jump: unlike setLocally it restores the pager
     * to currentTopicId (animated), and it neither sets topicChanged, resets the topic, nor
     * records an open status. Callers must set currentTopicId first.
     */
    private void setNavigationItem(final int itemPosition) {
        mainLayout.removeAllViews();
        liftLessonTimerCheck();
        mainLayout.addView(previousPageChangeView);
        mainLayout.addView(pagerList.get(itemPosition));

        pagerList.get(itemPosition).setCurrentItem(currentTopicId, true);
        mainLayout.addView(nextPageChangeView);

        // Hides both page-change views and returns the pager to full height, whatever the previous
        // lesson left showing.
        pagerList.get(itemPosition).makeViewGone();
        mainView.removeView(meritnationNuggetView);
        meritnationNuggetView =
                new MeritnationNuggetView(HTMLBookActivity.this, bookContent.getLessonList().get(itemPosition).getTopicArray().get(0));
        mainView.addView(meritnationNuggetView);

        // Must be set before showPenPaths, which reads the lesson from it.
        currentPagerId = itemPosition;
        showPenPaths();
        setTimerAction();
    }

    /**
     * Main lesson switch, used by onCreate, the drawer and the page-change views: the lesson's
     * pager goes into mainLayout at topic 0, the nugget view is rebuilt for topic 0, the page is
     * scrolled to the top, an open status is recorded and the read timer restarts.
     */
    public void setLocally(final int itemPosition) {
        mainLayout.removeAllViews();
        // Set before setCurrentItem so the page selection it may fire scrolls the new topic to the
        // top.
        topicChanged = true;
        liftLessonTimerCheck();
        mainLayout.addView(previousPageChangeView);
        mainLayout.addView(pagerList.get(itemPosition));
        pagerList.get(itemPosition).setCurrentItem(0, true);
        mainLayout.addView(nextPageChangeView);

        pagerList.get(itemPosition).makeViewGone();

        mainView.removeView(meritnationNuggetView);
        meritnationNuggetView =
                new MeritnationNuggetView(HTMLBookActivity.this, bookContent.getLessonList().get(itemPosition).getTopicArray().get(0));
        mainView.addView(meritnationNuggetView);


        currentPagerId = itemPosition;
        showPenPaths();
        // One-off request to land on currentTopicId; a topic index out of range is logged and
        // falls back to 0.
        if (changeTopic) {
            try {
                pagerList.get(currentPagerId).setCurrentItem(currentTopicId);
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
                currentTopicId = 0;
            }
            changeTopic = false;
        }

        // The topic index is reset to 0 for the lesson just shown.
        currentTopicId = 0;
        // Scrolls topic 0's web view to the top; any RuntimeException while reaching the fragment
        // or its web view is logged so the switch still completes.
        try {
            DirectionalViewPager tempPager = pagerList.get(currentPagerId);
            MeritnationTopicFragment topicFragment = ((MeritnationTopicFragment)
                    tempPager.getAdapter()
                            .instantiateItem(tempPager, 0));
            topicFragment.getWebView().scrollTo(0, 0);
        } catch (RuntimeException exception) {
            exception.printStackTrace();
        }

        setOpenStatus(0);

        setTimerAction();
    }

    private void setListviewSelection(final ListView list, final int pos) {
        // Posted so the selection runs after the list has laid out its rows; a row not on screen
        // yields null and is skipped.
        list.post(new Runnable() {
            @Override
            public void run() {
                list.setSelection(pos);
                View v = list.getChildAt(pos);
                if (v != null) v.requestFocus();
            }
        });
    }

    @Override
    public boolean onNavigationItemSelected(final int itemPosition, long itemId) {

        LoginLibUtils.trackEvent(this, "HTMLActivity", "Topic changed", "", 1);
        Map<String, String> trackMap = new HashMap<String, String>();
        trackMap.put("Project_ID", bookContent.getLessonList().get(0).getChapterId());
        trackMap.put("Start_Time", System.currentTimeMillis() + "");
        trackMap.put("Action", "Changed");
        if (selection.getCode() == LoginLibUtils.UserSelection.STUDY.getCode()) {
            LoginLibUtils.trackEvent(this, "HTMLActivity", "Study Launched", "", 1);
            LoginLibUtils.trackFlurryEvent("Study_Topic", trackMap);
        } else if (selection.getCode() == LoginLibUtils.UserSelection.TEST.getCode()) {
            LoginLibUtils.trackEvent(this, "HTMLActivity", "Test Launched", "", 1);
            LoginLibUtils.trackFlurryEvent("Test_Topic", trackMap);
        } else if (selection.getCode() == LoginLibUtils.UserSelection.REVISE.getCode()) {
            LoginLibUtils.trackEvent(this, "HTMLActivity", "Revise Launched", "", 1);
            LoginLibUtils.trackFlurryEvent("Revise_Topic", trackMap);
        }

        // With no drawer set up mDrawerLayout is null and the resulting NullPointerException is
        // ignored.
        try {
            mDrawerLayout.closeDrawer(drawerList);
        } catch (NullPointerException e) {
        }

        setListviewSelection(drawerList, itemPosition);
        drawerList.setItemChecked(itemPosition, true);

        setLocally(itemPosition);
        getSupportActionBar().setTitle(bookContent.getLessonList().get(itemPosition).getLessonTitle());

        return true;
    }

    public void hidePageChangeView() {
    }

    /**
     * Builds the vertical pager for the lesson at position. The view id is position + 1, so n
     * lessons get ids 1 to n. The adapter receives that lesson's topics plus the shared
     * page-change views and layouts; the page listener keeps the nugget view, currentTopicId and
     * the scroll state in step with the page shown.
     */
    public DirectionalViewPager setPager(final int position) {
        final DirectionalViewPager pager = new MeritnationWeldaVio(this, position);
        pager.setId(position + 1);
        pager.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        final MerinationTopicFragmentAdapter adapter = new MerinationTopicFragmentAdapter(getSupportFragmentManager(), pager, bookContent.getLessonList().get(position).getTopicArray(),
                nextPageChangeView, previousPageChangeView, mBookId, mainLayout, shadowLayout, position);
        pager.setAdapter(adapter);

        final ViewPager.OnPageChangeListener listener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(final int page, final float positionOffset, final int positionOffsetPixels) {
                // Once the scroll is more than 90% into the next page, the next-lesson view is
                // hidden and the pager restored to full height.
                if (positionOffset > 0.9) {
                    pager.setBottomFlag(false);
                }
            }

            @Override
            public void onPageSelected(final int currentItem) {
                // Each newly selected page starts with both page-change views hidden.
                pager.makeViewGone();

                MeritnationTopicFragment topicFragment = ((MeritnationTopicFragment)
                        adapter.instantiateItem(pager, currentItem));
                // A pager not laid out yet (a jump into another lesson) has not made the topic's view.
                adapter.finishUpdate(pager);
                // The pager needs the page's web view to follow its scrolling.
                pager.setCurrentview(topicFragment.getWebView());

                // Scroll rule: after a lesson switch, or when moving forward or staying put, the
                // page opens at its top; moving back keeps its scroll. Example: previous 3, new 2
                // keeps the position; 2 to 3 scrolls to the top.
                if (topicChanged) {
                    topicChanged = false;
                    topicFragment.getWebView().scrollTo(0, 0);
                } else if (!(previousTopicIndex > currentItem)) {
                    topicFragment.getWebView().scrollTo(0, 0);
                }
                previousTopicIndex = currentItem;
                // Gives the pager the page height and marks it as at the top and not at the
                // bottom, so edge checks start fresh on each page.
                pager.setWebHeight(topicFragment.getHeight());
                pager.setTopReached(true);
                pager.setBottomReached(false);

                mainView.removeView(meritnationNuggetView);
                // The topic index comes from the web view's Integer tag; position is the lesson
                // this listener was created for.
                meritnationNuggetView = new MeritnationNuggetView(HTMLBookActivity.this, bookContent.getLessonList().get(position).getTopicArray().get((Integer) topicFragment.getWebView().getTag()));
                mainView.addView(meritnationNuggetView);


                currentTopicId = (Integer) topicFragment.getWebView().getTag();
            }

            @Override
            public void onPageScrollStateChanged(final int state) {

            }
        };

        pager.setOnPageChangeListener(listener);
        pager.setOrientation(DirectionalViewPager.VERTICAL);
        return pager;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Home first closes any popup in the overlay, then lets the topic page handle back; only
        // if neither applies does it fall through. The drawer item toggles the drawer and is then
        // still passed to the superclass.
        boolean handled = true;
        if (item.getItemId() == android.R.id.home) {
            if (getInteractiveWidgetsLayout().getChildCount() > 0) {
                commonInteractiveObjectOnClick();
                return handled;
            }
            if (backClicked()) {
                return handled;
            }
        }

        if (item.getItemId() == R.id.sideDrawer) {
            showDrawerAdapter();
        }
        handled = super.onOptionsItemSelected(item);
        return handled;
    }

    /**
     * Asks the fragment of the current topic whether it takes over back; if so and it has a
     * non-empty function string, that string is loaded into its web view as a URL and true is
     * returned.
     */
    public boolean backClicked() {
        boolean overridden = false;
        DirectionalViewPager pager = pagerList.get(currentPagerId);
        MeritnationTopicFragment topicFragment = ((MeritnationTopicFragment)
                pager.getAdapter().instantiateItem(pager, currentTopicId));
        if (topicFragment.isOverrideBack() && topicFragment.getOverrideBackFunction() != null
                && topicFragment.getOverrideBackFunction().length() > 0) {
            topicFragment.getWebView().loadUrl(topicFragment.getOverrideBackFunction());
            overridden = true;
        }
        return overridden;
    }

    /**
     * Hands over to the handler only when a later book exists. Example: three books with the
     * current one at index 1 qualifies; index 2, or -1 when not found, shows the toast.
     */
    public void goToNextChapter() {
        final int position = searchStoreBookForIndex();

        if (position != -1 && position < storeBooks.size() - 1) {
            commonHandler.onLastPage(storeBooks, mBookId, new View(this), this, selection);
        } else {
            Toast.makeText(this, "Last chapter of the book", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onBackPressed() {
        if (mDrawerLayout != null
                && mDrawerLayout.isDrawerOpen(drawerList)) {
            mDrawerLayout.closeDrawer(drawerList);
        } else {
            if (!backClicked()) {
                if (jumpStack != null && jumpStack.size() > 0) {
                    final Status pop = jumpStack.pop();
                    currentTopicId = pop.getTopicId();
                    setNavigationItem(pop.getPagerId());
                    return;
                }
                // The previous-activity class is a static that the handler fills in when it is
                // still null, before the Intent needs it.
                if (LoginLibConstants.PREVIOUS_ACTIVITY == null) {
                    commonHandler.setPreviousActivity();
                }

                final Intent intent = new Intent(this, LoginLibConstants.PREVIOUS_ACTIVITY);
                // CLEAR_TOP with SINGLE_TOP brings a running instance of that activity forward and
                // removes the activities above it instead of stacking a new copy.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            } else {
                return;
            }
            try {
                if (selection == LoginLibUtils.UserSelection.TEST) {
                    Map<String, String> trackMap = new HashMap<String, String>();
                    trackMap.put("Project_ID", bookContent.getLessonList().get(0).getChapterId());
                    // -1 logs the test as dropped before it began and 0 after; with 1 the test
                    // finished, and the method returns here without the event and before finish().
                    if (testCompleted == -1) {
                        trackMap.put("Value", "Before_Start");
                    } else if (testCompleted == 0) {
                        trackMap.put("Value", "After_Start");
                    } else if (testCompleted == 1) {
                        return;
                    }
                    LoginLibUtils.trackEvent(this, "HTMLActivity", "Test Cancelled", "", 1);
                    LoginLibUtils.trackFlurryEvent("Test_Topic_Dropped", trackMap);
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
            }

            finish();
        }
    }

    /**
     * Two separate inflations of one layout give two independent views; both start hidden until a
     * pager edge shows one.
     */
    public void setPageChangeView() {
        int id = getResources().getIdentifier("layout/meritnation_change_page", null, getPackageName());
        nextPageChangeView = View.inflate(this, id, null);
        nextPageChangeView.setVisibility(View.GONE);

        previousPageChangeView = View.inflate(this, id, null);
        previousPageChangeView.setVisibility(View.GONE);
    }

    @Override
    public void initiateHighlight() {
        mHighlightActionMode = startActionMode(mHighlighActionModeCallback);
    }

    // The pen bar: strokes drawn over the page until it is closed.
    @Override
    public void initiatePen() {
        // The pen layer is raised above the nugget view and the overlay, then set to drawing
        // before the pen bar opens.
        penView.bringToFront();
        penView.drawing = true;
        mPenActionMode = startActionMode(mPenActionModeCallback);
    }

    // The layer shows the pen paths of the lesson shown.
    private void showPenPaths() {
        // Pen paths are stored per book and lesson id, not per topic.
        penView.show(getAllPageBookPenPaths(mBookId, bookContent.getLessonList().get(currentPagerId).getLessonId()));
    }

    @Override
    public void destroyCommonActionModeInstance() {
        mCommonActionMode = null;
    }

    /**
     * Index of the first store book whose id matches mBookId ignoring case, or -1.
     */
    private int searchStoreBookForIndex() {
        for (int i = 0; i < storeBooks.size(); i++) {
            StoreBook storeBook = storeBooks.get(i);

            if (storeBook.getBookID().equalsIgnoreCase(mBookId)) {
                return i;
            }
        }

        return -1;
    }

    public void goToPreviousChapter() {
        final int position = searchStoreBookForIndex();

        // Both 0 (first book) and -1 (book not found) show the toast instead of changing book.
        if (position <= 0) {
            Toast.makeText(this, "First chapter of the book", Toast.LENGTH_SHORT).show();
        } else {
            commonHandler.onFirstPage(storeBooks, mBookId, new View(this), this, selection);
        }
    }

    @Override
    public void toogleBookmarkStatus(String story, boolean isBookmarkOn) {
        // Bookmarks are kept per lesson: the page number is the lesson id of the lesson shown, not
        // the topic.
        if (isBookmarkOn) {
            Bookmark bookmark = new Bookmark();
            bookmark.setBookmarkStory(story);
            bookmark.setCreateDate("dummyDate");
            bookmark.setPageNumber(bookContent.getLessonList().get(currentPagerId).getLessonId());
            bookmark.setBookId(mBookId);
            commonHandler.saveBookmark(bookmark);
        } else {
            deleteBookmark();
        }
    }

    @Override
    public boolean isPageBookmarked() {
        // True when the book has a bookmark for the lesson shown.
        return getPageBookBookmark(mBookId, bookContent.getLessonList().get(currentPagerId).getLessonId()) != null;
    }

    @Override
    public void destroyBookmarkActionModeInstance() {
        mBookmarkActionMode = null;
    }

    @Override
    public void setUpBookmarkActionView(Menu actionBarMenu) {

    }

    // The bar's Save: the lesson shown is bookmarked under its title.
    @Override
    public void resetBookmarkBar() {
        toogleBookmarkStatus(bookContent.getLessonList().get(currentPagerId).getLessonTitle(), true);
    }

    @Override
    public void deleteBookmark() {
        // Deletes by book and lesson id, matching how toogleBookmarkStatus stores them.
        commonHandler.deleteBookmark(mBookId, bookContent.getLessonList().get(currentPagerId).getLessonId());
    }

    @Override
    public void markBookmarkForDelete() {
        // The story is only read on the save path, so null is passed here.
        toogleBookmarkStatus(null, false);
    }

    @Override
    public void removeClickedWordView() {

    }

    @Override
    public void highlightTrashClicked(int highlightId) {
        commonHandler.highlightTrashClicked(highlightId, this);
    }

    @Override
    public void videoInteractiveObjectClicked(Integer jsonId, View view) {
    }

    @Override
    public void htmlInteractiveObjectClicked(Integer jsonId) {
    }

    @Override
    public void addLinkInteractiveObjectClicked(Integer jsonId) {
    }

    @Override
    public void referenceInteractiveObjectClicked(Integer jsonId, MotionEvent motionEvent, View view) {
    }

    @Override
    public void flipCardInteractiveObjectClicked(Integer jsonId, MotionEvent motionEvent, View view) {

    }

    @Override
    public void youtubeVideoInteractiveObjectClicked(Integer jsonId, View view) {
    }

    @Override
    public void singleInteractiveObjectClicked(Integer jsonId) {
    }

    @Override
    public void imageGalleryInteractiveObjectClicked(Integer jsonId) {
    }

    @Override
    public void htmlAssessmentInteractiveObjectClicked(Integer jsonId) {
    }

    @Override
    public void JumpToInteractiveObjectClicked(Integer jsonId, MotionEvent motionEvent, TouchHighlightImageButton touchHighlightImageButton) {

    }

    @Override
    public void saveHighlight(String htmlData) {
        Highlight highlight = createHighlight(htmlData);
        commonHandler.saveHighlight(highlight);
        highlightCreated(highlight);
    }

    // Closing the highlight bar keeps the highlight of the selection in the colour chosen.
    @Override
    public void destroyHighlightActionModeInstance() {
        mHighlightActionMode = null;
        // selectedPlace is the last value wordSelected stored.
        saveHighlight(selectedPlace);
    }

    @Override
    public void redrawWithColor(CommonUtils.DRAW_TYPE selection,
                                CommonUtils.DRAW_COLOR color) {
        // Only the colour is kept; createHighlight gives it to each later highlight.
        highlightColor = color.getColorCode();
    }

    // The lesson's pen paths go; the handler has the page view refreshed.
    @Override
    public void deletePenPath() {
        commonHandler.deletePenPath(bookContent.getLessonList().get(currentPagerId).getLessonId());
    }

    @Override
    public void savePenPath() {
        // Saves strokes under book and lesson id, then empties the list so the next save holds
        // only newer strokes.
        commonHandler.savePenPath(mBookId, penView.drawn, bookContent.getLessonList().get(currentPagerId).getLessonId());
        penView.drawn.clear();
    }


    @Override
    public void penColor(int color) {
        penView.penColor = color;
    }


    @Override
    public void penWidth(int penWidth) {
        penView.penWidth = penWidth;
    }

    // Closing the pen bar keeps the strokes drawn and ends drawing.
    @Override
    public void destroyPenActionModeInstance() {
        mPenActionMode = null;
        penView.drawing = false;
        savePenPath();
    }

    @Override
    public void initiateDefine() {
        // Uses the word from wordSelected and the touch copied by dispatchTouchEvent, so it must
        // follow a selection.
        commonHandler.initiateDefine(clickedWord, interactiveWidgetsLayout, longPressEvent, this);
    }

    @Override
    public void setSearchActionView() {
    }

    @Override
    public void initiateNoteMaking(String htmlData) {
        MeritnationLesson meritnationLesson = bookContent.getLessonList().get(currentPagerId);
        int lessonId = meritnationLesson.getLessonId();
        List<Note> list = commonHandler.getNoteByXPath(currentOpenBookId, lessonId, currentTopicId, htmlData);
        if (list.size() > 0) {
            noteClicked(list.get(0).getNoteId());
        } else {
            Note note = createNote();
            note.setNoteHtmlData(htmlData);
            commonHandler.initiateNoteMaking(note, this);
        }


    }

    /**
     * Both methods check the current state first, so repeated calls change nothing.
     */
    public void hideActionBar() {
        if (getSupportActionBar().isShowing()) {
            getSupportActionBar().hide();
        }
    }

    public void showActionBar() {
        if (!getSupportActionBar().isShowing()) {
            getSupportActionBar().show();
        }
    }

    /**
     * Rebuilds the highlight string for the current lesson and topic and passes it to the page's
     * JavaScript inside single quotes; with no highlights the string is empty.
     */
    public void highlightCreated(Highlight highlight) {
        MeritnationTopicFragment topicFragment = ((MeritnationTopicFragment)
                pagerList.get(currentPagerId).getAdapter().instantiateItem(pagerList.get(currentPagerId), currentTopicId));
        topicFragment.getWebView().loadUrl("javascript:android.selection.createHighlights('" + getAllHighlightsForTopic(currentPagerId, currentTopicId) + "');");

    }

    @Override
    public void noteCreated(Note note) {
        // The notes string is encoded with Base64.encodeWebSafe before it goes inside the quoted
        // JavaScript argument; getBytes uses the platform default charset.
        MeritnationTopicFragment topicFragment = ((MeritnationTopicFragment)
                pagerList.get(currentPagerId).getAdapter().instantiateItem(pagerList.get(currentPagerId), currentTopicId));
        String listNotes = getAllNotesForTopic(currentPagerId, currentTopicId);
        String encodedBytes = Base64.encodeWebSafe(listNotes.getBytes(), true);
        topicFragment.getWebView().loadUrl("javascript:createNotes('" + encodedBytes + "');");
        topicFragment.getWebView().loadUrl("javascript:testCall('hello');");

    }

    public Highlight createHighlight(String htmlData) {
        // Screen coordinates are all 0; the position in the page travels in htmlData. The unique
        // id is the clock in milliseconds, and the page number is the lesson id.
        Highlight highlight = new Highlight();
        highlight.setColor(highlightColor);
        highlight.setBeginX(0);
        highlight.setEndX(0);
        highlight.setBeginY(0);
        highlight.setEndY(0);
        highlight.setCreateDate("dummyDate");
        highlight.setBookId(currentOpenBookId);
        MeritnationLesson meritnationLesson = bookContent.getLessonList().get(currentPagerId);
        highlight.setPageNumber(meritnationLesson.getLessonId());
        highlight.setTopicId(currentTopicId);
        highlight.setServerDownloaded(0);
        highlight.setGlobalUniqueId(System.currentTimeMillis());
        highlight.setHtmlData(htmlData);
        return highlight;
    }

    private Note createNote() {
        // Built like createHighlight, for the lesson and topic shown; the caller adds the html.
        Note note = new Note();
        note.setNoteCreateDate("dummyDate");
        note.setNoteTopic("Android");
        MeritnationLesson meritnationLesson = bookContent.getLessonList().get(currentPagerId);
        note.setNotePageNumber(meritnationLesson.getLessonId());
        note.setTopicId(currentTopicId);
        note.setNoteBookId(currentOpenBookId);
        note.setNoteXCoordinate(0f);
        note.setNoteYCoordinate(0f);
        note.setGlobalUniqueId(System.currentTimeMillis());
        note.setServerDownloaded(0);
        return note;
    }

    /**
     * Arguments are a lesson index and a topic index; the index becomes a lesson id for the query.
     * With notes present they are written as JSON to jsonnotes.txt under the book's folder in
     * external storage and the writer's string is returned; otherwise the result is empty.
     */
    public String getAllNotesForTopic(int pageNumberChanged, int topicNumberChanged) {

        MeritnationLesson meritnationLesson = bookContent.getLessonList().get(pageNumberChanged);
        int lessonId = meritnationLesson.getLessonId();

        String noteWebSafe = "";
        List<Note> notes = commonHandler.getAllPageBookNotes(mBookId, lessonId, topicNumberChanged);
        if (notes != null && notes.size() >= 1) {
            String jsonFile = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/" + getPackageName() + "/" +
                    currentOpenBookId + "/jsonnotes.txt";
            noteWebSafe = HtmlJsonWriterUtil.writeNewHTMLNoteJson(jsonFile, notes, currentOpenBookId, this);
        }

        return noteWebSafe;
    }

    /**
     * Same pattern as getAllNotesForTopic, for highlights and jsonhighlights.txt.
     */
    public String getAllHighlightsForTopic(int pageNumberChanged, int topicNumberChanged) {

        MeritnationLesson meritnationLesson = bookContent.getLessonList().get(pageNumberChanged);
        int lessonId = meritnationLesson.getLessonId();

        String highlightWebSafe = "";
        List<Highlight> highlights = commonHandler.getAllPageBookHighlights(mBookId, lessonId, topicNumberChanged);
        if (highlights != null && highlights.size() >= 1) {
            String jsonFile = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/" + getPackageName() + "/" +
                    currentOpenBookId + "/jsonhighlights.txt";
            highlightWebSafe = HtmlJsonWriterUtil.writeNewHTMLHighlightJson(jsonFile, highlights, currentOpenBookId, this);
        }

        return highlightWebSafe;
    }


    @Override
    public void showMyData() {
    }

    // The topic's page gets its notes and highlights again, the layer its pen paths.
    @Override
    public void refreshPageView() {
        noteCreated(null);
        highlightCreated(null);
        showPenPaths();
    }

    /**
     * A word the user selected on the topic's page (place: where, as the page gives notes and
     * highlights): the quick action for it, where the finger went down.
     */
    public void wordSelected(String word, String place, View page) {
        clickedWord = word;
        selectedPlace = place;
        // The quick action opens at the last touch-down that dispatchTouchEvent copied.
        quickAction.show(page, longPressEvent, mainView, true);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Each touch-down is copied with MotionEvent.obtain, since the system reuses the original
        // event after dispatch.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            longPressEvent = MotionEvent.obtain(event);
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putInt("chapter" + selection.getCode() + mBookId, currentPagerId);
        edit.putInt("topic" + selection.getCode() + mBookId, currentTopicId);
        edit.commit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the read timer, then saves the position through onSaveInstanceState.
        liftLessonTimerCheck();
        onSaveInstanceState(new Bundle());
    }

    @Override
    public void onCloseFlipClick() {
        // Closes the flip card or any other popup in the overlay.
        getInteractiveWidgetsLayout().removeAllViews();
    }

    /**
     * True when launched with a loadTopic extra; the drawer is hidden and the page-change views
     * call setLocally directly.
     */
    private boolean isloadTopic;

    /**
     * Lesson index from the loadTopic extra, -1 when absent.
     */
    private int loadTopic;

    public void flipCardInteractiveObjectClicked(String frontText, String backText) {
        // Clears the overlay, then shows the two sides in a ViewFlipper sized 600 by 640 with
        // margins 100 and 320, all scaled by the inherited factors. Example: scaleX 0.5 gives a
        // width of 300 px.
        commonInteractiveObjectOnClick();
        WebView frontView = popupWebViewWithFlipData(frontText, null, null);
        WebView backView = popupWebViewWithFlipData(backText, null, null);
        ViewFlipper viewFlipper = new ViewFlipper(this);
        LinearLayout.LayoutParams viewFlipperParams = new LinearLayout.LayoutParams((int) (600 * scaleX), (int) (640 * scaleY));
        viewFlipperParams.setMargins((int) (100 * scaleX), (int) (320 * scaleY), 0, 0);
        viewFlipper.setLayoutParams(viewFlipperParams);
        View frontFlipView = createView(frontView, viewFlipper);
        View backFlipView = createView(backView, viewFlipper);
        viewFlipper.addView(frontFlipView);
        viewFlipper.addView(backFlipView);
        getInteractiveWidgetsLayout().addView(viewFlipper);
        getInteractiveWidgetsLayout().bringToFront();
    }

    public void htmlInteractiveObjectClicked(String url) {
        popupWebView(url);
    }

    private void commonInteractiveObjectOnClick() {
        // Guards calls made before onCreate has created the overlay.
        if (interactiveWidgetsLayout != null) {
            interactiveWidgetsLayout.removeAllViews();
        }
    }

    public LinearLayout getInteractiveWidgetsLayout() {
        return interactiveWidgetsLayout;
    }

    public void setInteractiveWidgetsLayout(
            LinearLayout interactiveWidgetsLayout) {
        this.interactiveWidgetsLayout = interactiveWidgetsLayout;
    }

    public void imageInteractiveObjectClicked(ImageData imageData) {
        // When the target activity class is still null the handler sets it before the Intent needs
        // it.
        if (InteractiveObjectConstants.SINGLE_INTERACTIVE_OBJECT_ACTIVITY == null) {
            commonHandler.setPreviousActivity();
        }
        final Intent intent = new Intent(this, InteractiveObjectConstants.SINGLE_INTERACTIVE_OBJECT_ACTIVITY);
        // Starts only for an image with a file name; the file is looked up under the book's images
        // folder, with the bare name and the lesson title passed too.
        if (imageData != null && imageData.getImage() != null) {
            String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/" + getPackageName() + "/" + mBookId + "/images/" + imageData.getImage();
            String name = bookContent.getLessonList().get(currentPagerId).getLessonTitle();
            intent.putExtra("path", path);
            intent.putExtra("newPath", imageData.getImage());
            intent.putExtra("name", name);
            startActivity(intent);
        }

    }

    public void playLocalVideo(String path) {
        // The argument is a file name under the book's videos folder. Example: "intro.mp4" becomes
        // .../<book id>/videos/intro.mp4.
        path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/" + getPackageName() + "/" + mBookId + "/videos/" + path;
        final Intent intent = new Intent(this, LocalVideoActivity.class);
        intent.putExtra("path", path);
        startActivity(intent);
    }

    public void imageGalleryInteractiveObjectClicked(
            ArrayList<ImageData> imageDatas) {
        if (InteractiveObjectConstants.IMAGE_GALLERY_INTERACTIVE_OBJECT_ACTIVITY == null) {
            commonHandler.setPreviousActivity();
        }
        final Intent intent = new Intent(this, InteractiveObjectConstants.IMAGE_GALLERY_INTERACTIVE_OBJECT_ACTIVITY);
        intent.putExtra("imageDatas", imageDatas);
        intent.putExtra("bookId", mBookId);
        String name = bookContent.getLessonList().get(currentPagerId).getLessonTitle();
        intent.putExtra("name", name);
        startActivity(intent);
    }

    public void videoGalleryInteractiveObjectClicked(
            ArrayList<VideoData> videoDatas) {

        final Intent intent = new Intent(this, LocalVideoGalleryActivity.class);
        intent.putExtra("videoDatas", videoDatas);
        intent.putExtra("bookId", mBookId);
        startActivity(intent);
    }

    public void playServerVideo(String path) {

        // The path goes to the player unchanged.
        final Intent intent = new Intent(this, ServerVideoActivity.class);
        intent.putExtra("path", path);
        startActivity(intent);
    }


    /**
     * Finds the lesson with the given id (the loop has no break, so the last match wins), saves
     * the current position on the jump stack and shows that lesson at the given topic. Example:
     * lesson ids 10, 20, 30 and lessonId 20 give pager 1. An unknown id does nothing.
     */
    public void jumpToInteractiveObjectClicked(int lessonId, int topicId) {
        int pagerId = -1;
        int i = 0;
        for (MeritnationLesson lesson : bookContent.getLessonList()) {
            if (lesson.getLessonId() == lessonId) {
                pagerId = i;
            }
            i++;
        }
        if (pagerId != -1) {
            final Status status = new Status();
            status.setPagerId(currentPagerId);
            status.setTopicId(currentTopicId);
            jumpStack.push(status);
            currentPagerId = pagerId;
            // Must be set before setNavigationItem, which moves the pager to it.
            currentTopicId = topicId;
            setNavigationItem(pagerId);
        }
    }

    public void getTopicFromDatabase(MeritnationTopic meritnationTopic) {
        commonHandler.getTopicFromDatabase(meritnationTopic);
    }

    /**
     * Lesson index and topic index saved on the jump stack.
     */
    private class Status {
        private int pagerId;

        public int getPagerId() {
            return pagerId;
        }

        public void setPagerId(int pagerId) {
            this.pagerId = pagerId;
        }

        public int getTopicId() {
            return topicId;
        }

        public void setTopicId(int topicId) {
            this.topicId = topicId;
        }

        private int topicId;
    }


    /**
     * Pager for one lesson that shows the shared page-change views when its edges are reached;
     * index is the lesson's place in the list, and the two flags record whether this pager is
     * showing the previous or next view.
     */
    private class MeritnationWeldaVio extends DirectionalViewPager {
        private boolean topViewVisible = false;
        private boolean bottomViewVisible = false;
        private int index;

        public MeritnationWeldaVio(final Context context, final int index) {
            // The base pager receives the lesson's topic count.
            super(context, bookContent.getLessonList().get(index).getTopicArray().size());
            this.index = index;
        }

        /**
         * Relabels and rewires the shared views. With changeBook, the first lesson's previous view
         * offers the previous book and the last lesson's next view offers the next book; the later
         * branches set the views for neighbouring lessons.
         */
        public void setPageChangeViewLocal(final boolean changeBook, final int bookIndex) {
            if (changeBook && index == 0) {
                StoreBook tempStoreBook = storeBooks.get(bookIndex);
                // getPageChangeView returns the same view it is given, so the field keeps its
                // object.
                previousPageChangeView = this.getPageChangeView(tempStoreBook.getName(), bookIndex, previousPageChangeView, R.drawable.page_change_arrow_up, true);
                previousPageChangeView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        goToPreviousChapter();
                    }
                });
            }

            if (changeBook && index + 1 >= bookContent.getLessonList().size()) {
                StoreBook tempStoreBook = storeBooks.get(bookIndex);
                nextPageChangeView = this.getPageChangeView(tempStoreBook.getName(), bookIndex, nextPageChangeView, R.drawable.pager_change_arrow_down, true);
                nextPageChangeView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        goToNextChapter();
                    }
                });
            }


            if (index - 1 >= 0) {
                // Labels are 1-based lesson numbers: for index 3 the previous lesson (index 2)
                // shows as 3, and below the next lesson (index 4) shows as 5.
                previousPageChangeView = getPageChangeView(bookContent.getLessonList().get(index - 1).getLessonTitle(), index, previousPageChangeView, R.drawable.page_change_arrow_up, false);
                previousPageChangeView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // In loadTopic mode there is no drawer, so the lesson is switched and
                        // titled directly.
                        getSupportActionBar().show();
                        if (isloadTopic) {
                            setLocally(index - 1);
                            getSupportActionBar().setTitle(bookContent.getLessonList().get(index - 1).getLessonTitle());
                        } else {
                            onNavigationItemSelected(index - 1, 0);
                        }
                    }
                });
            }

            if (index + 1 < bookContent.getLessonList().size()) {
                nextPageChangeView = getPageChangeView(bookContent.getLessonList().get(index + 1).getLessonTitle(), index + 2, nextPageChangeView, R.drawable.pager_change_arrow_down, false);
                nextPageChangeView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getSupportActionBar().show();
                        if (isloadTopic) {
                            setLocally(index + 1);
                            getSupportActionBar().setTitle(bookContent.getLessonList().get(index + 1).getLessonTitle());
                        } else {
                            onNavigationItemSelected(index + 1, 0);
                        }
                    }
                });
            }
        }

        /**
         * Fills in the view's texts and arrow and hides it. For a book change the number is
         * bookIndex + 1, so book index 4 shows as "Change Chapter : 5".
         */
        public View getPageChangeView(String chapterName, int nextChapter, View view, int drawableId, boolean changeBook) {
            TextView nextChapterTxt = (TextView) view.findViewById(R.id.nextChapter);
            TextView chapterNameTxt = (TextView) view.findViewById(R.id.chapterName);

            if (changeBook) {
                nextChapterTxt.setText("Change Chapter : " + (nextChapter + 1));
                chapterNameTxt.setText(chapterName);
            } else {
                nextChapterTxt.setText("Change Topic : " + (nextChapter));
                chapterNameTxt.setText(chapterName);
            }

            ImageView arrowView = (ImageView) view.findViewById(R.id.arrowImage);
            arrowView.setImageResource(drawableId);
            view.setVisibility(View.GONE);
            return view;
        }

        @Override
        public void pagerBottomReached() {
            if (previousPageChangeView != null && previousPageChangeView.getVisibility() == View.VISIBLE) {
                setTopFlag(false);
            } else if (!bottomViewVisible) {
                if (index >= bookContent.getLessonList().size() - 1) {
                    int bookIndex = searchForNextBook();
                    if (bookIndex == -1) {
                        return;
                    }
                    if (LoginLibConstants.chapter_change == LoginLibConstants.CHANGE_CHAPTER.YES) {
                        goToNextChapter();
                    } else if (LoginLibConstants.chapter_change == LoginLibConstants.CHANGE_CHAPTER.NO) {
                        Toast.makeText(HTMLBookActivity.this, "Last topic of the chapter.", Toast.LENGTH_SHORT).show();
                    } else if (LoginLibConstants.chapter_change == LoginLibConstants.CHANGE_CHAPTER.ASK_USER) {
                        setPageChangeViewLocal(true, bookIndex);
                        nextPageChangeView.setVisibility(View.VISIBLE);
                        // The pager shrinks so it and the view fill mainLayout. Example: a 1200 px
                        // layout and a 150 px view leave 1050 px for the pager.
                        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, mainLayout.getHeight() - LoginLibUtils.measureCellHeight(HTMLBookActivity.this, nextPageChangeView));
                        this.setLayoutParams(params);
                        // Moves from one own height below to its place, so the view slides up over
                        // 500 ms.
                        final TranslateAnimation animation = new TranslateAnimation(
                                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                                Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
                        animation.setDuration(500);
                        nextPageChangeView.startAnimation(animation);
                        bottomViewVisible = true;
                    }

                }

                if (nextPageChangeView != null && index < bookContent.getLessonList().size() - 1) {
                    setPageChangeViewLocal(false, -1);
                    nextPageChangeView.setVisibility(View.VISIBLE);
                    final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, mainLayout.getHeight() - LoginLibUtils.measureCellHeight(HTMLBookActivity.this, nextPageChangeView));
                    this.setLayoutParams(params);
                    final TranslateAnimation animation = new TranslateAnimation(
                            Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                            Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
                    animation.setDuration(500);
                    nextPageChangeView.startAnimation(animation);
                    bottomViewVisible = true;
                }
            }
        }

        @Override
        public void pagerTopReached() {
            if (nextPageChangeView != null && nextPageChangeView.getVisibility() == View.VISIBLE) {
                setBottomFlag(false);
            } else if (!topViewVisible) {
                if (previousPageChangeView != null && index != 0) {
                    final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                    this.setLayoutParams(params);
                    setPageChangeViewLocal(false, -1);
                    previousPageChangeView.setVisibility(View.VISIBLE);
                    // Starts one own height above and slides down into place.
                    final TranslateAnimation animation = new TranslateAnimation(
                            Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                            Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
                    animation.setDuration(500);
                    previousPageChangeView.startAnimation(animation);
                    topViewVisible = true;
                }

                if (index == 0) {
                    int bookIndex = searchForPreviousBook();
                    if (bookIndex == -1) {
                        return;
                    }
                    if (LoginLibConstants.chapter_change == LoginLibConstants.CHANGE_CHAPTER.YES) {
                        goToPreviousChapter();
                    } else if (LoginLibConstants.chapter_change == LoginLibConstants.CHANGE_CHAPTER.NO) {
                        Toast.makeText(HTMLBookActivity.this, "First topic of the chapter.", Toast.LENGTH_SHORT).show();
                    } else if (LoginLibConstants.chapter_change == LoginLibConstants.CHANGE_CHAPTER.ASK_USER) {
                        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                        this.setLayoutParams(params);
                        setPageChangeViewLocal(true, bookIndex);
                        previousPageChangeView.setVisibility(View.VISIBLE);
                        final TranslateAnimation animation = new TranslateAnimation(
                                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                                Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
                        animation.setDuration(500);
                        previousPageChangeView.startAnimation(animation);
                        topViewVisible = true;
                    }
                }
            }
        }

        @Override
        public void setTopFlag(boolean flag) {
            if (previousPageChangeView != null && topViewVisible) {
                final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                this.setLayoutParams(params);
            }

            topViewVisible = false;
            if (previousPageChangeView != null) {
                previousPageChangeView.clearAnimation();
                previousPageChangeView.setVisibility(View.GONE);
            }
        }

        @Override
        public void makeViewGone() {
            if (previousPageChangeView != null) {
                previousPageChangeView.setVisibility(View.GONE);
                topViewVisible = false;
            }

            if (nextPageChangeView != null) {
                nextPageChangeView.setVisibility(View.GONE);
                bottomViewVisible = false;
            }

            final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            this.setLayoutParams(params);
        }

        @Override
        public void setBottomFlag(boolean flag) {
            if (bottomViewVisible && nextPageChangeView != null) {
                final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                this.setLayoutParams(params);
            }

            bottomViewVisible = false;
            if (nextPageChangeView != null) {
                nextPageChangeView.clearAnimation();
                nextPageChangeView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Tracking starts here and stops in onStop, so it covers the time the screen is visible.
        LoginLibUtils.startEasyTracker(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        LoginLibUtils.stopEasyTracker(this);
    }

    public void beginClicked() {
        try {
            Map<String, String> trackMap = new HashMap<String, String>();
            trackMap.put("Project_ID", bookContent.getLessonList().get(0).getChapterId());
            trackMap.put("Start_Time", System.currentTimeMillis() + "");
            trackMap.put("Action", "Started");
            LoginLibUtils.trackEvent(this, "HTMLActivity", "Test Started", "", 1);
            LoginLibUtils.trackFlurryEvent("Test_Topic", trackMap);
            // Marks the test as begun, so a later back logs it as dropped after start.
            testCompleted = 0;
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    public void loadSolutionsClicked() {
        try {
            Map<String, String> trackMap = new HashMap<String, String>();
            trackMap.put("Project_ID", bookContent.getLessonList().get(0).getChapterId());
            trackMap.put("Action", "Solutions_Shown");
            LoginLibUtils.trackEvent(this, "HTMLActivity", "Solutions Shown", "", 1);
            LoginLibUtils.trackFlurryEvent("Test_Topic", trackMap);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    public void scoreBoardLoaded(String obtainedScore) {
        try {
            Map<String, String> trackMap = new HashMap<String, String>();
            trackMap.put("Project_ID", bookContent.getLessonList().get(0).getChapterId());
            // The score string is sent as-is; testCompleted 1 stops back from logging the test as
            // dropped.
            trackMap.put("Attempted_Questions", obtainedScore);
            trackMap.put("Action", "Completed");
            LoginLibUtils.trackEvent(this, "HTMLActivity", "Test Completed", "", 1);
            LoginLibUtils.trackFlurryEvent("Test_Topic", trackMap);
            testCompleted = 1;
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

}
