package com.zalronix.android.mathstricks;

import static com.zalronix.android.mathstricks.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.view.DirectionalViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;


import com.zenrono.htmllibrary.HTMLBookActivity;
import com.zenrono.loginlibrary.common.LoginLibConstants;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.common.LoginLibUtils.UserSelection;
import com.zenrono.loginlibrary.data.StoreBook;
import com.zenrono.reader.category.MapCategoryActivity;
import com.zenrono.reader.category.view.MapView;
import com.zenrono.reader.meritnation.view.MulitpleTestViewDialog;
import com.zenrono.reader.pdfhandler.BookRenderingActivity;
import com.zenrono.reader.receiver.DownloadCompleteActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** J5–J8: download, open, read and progress of the HTML book (arith-tricks) from the chapter list. */
@RunWith(HttpLibsRunner.class)
public class BooksTest {

	private ActivityController<MapCategoryActivity> map;
	private final List<ActivityController<HTMLBookActivity>> books = new ArrayList<ActivityController<HTMLBookActivity>>();

	@Before
	public void setUp() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Host.addDeviceAccount();
	}

	@After
	public void tearDown() {
		// the system ends what the test left open (the reader's read timer with it)
		for (ActivityController<HTMLBookActivity> book : books) {
			book.pause().stop().destroy();
		}
		LoginLibConstants.MERITNATION_APP = true;
	}

	/** J5: a tap on the book downloads it; the prompt after the download opens it. */
	@Test
	public void downloadsTheBookAndOpensIt() throws Exception {
		chapterList();
		tap(rows("Arithmetic Tricks").get(0));
		assertTrue(Host.waitFor(new Host.Condition() {
			public boolean holds() throws Exception {
				return Host.completeDownloads() > 0;
			}
		}));
		Intent complete = Host.nextStarted();
		assertEquals(DownloadCompleteActivity.class.getName(), complete.getComponent().getClassName());
		assertTrue(new File(bookFolder(), "version.txt").exists());
		assertEquals(1, count("owned_books", "book_id = ?", "arith-tricks"));
		assertEquals(1, count("ownedbookmeta", "1"));
		map.pause().stop();
		ActivityController<DownloadCompleteActivity> prompt = Robolectric.buildActivity(DownloadCompleteActivity.class, complete).setup();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("Your book Arithmetic Tricks is downloaded!!", text(dialog, "popupTitle"));
		dialog.findViewById(id("yesBtn")).performClick();
		MulitpleTestViewDialog lessons = lessonPicker();
		tap(row(lessons.getWindow().getDecorView(), "Quick Addition"));
		HTMLBookActivity book = open(Host.nextStarted());
		assertTrue(page(book).contains("To add 9, add 10 and take away 1"));
		// covered by the book, the prompt's screen goes
		prompt.pause().stop().destroy();
		back(book);
		View row = rows("Arithmetic Tricks").get(0);
		assertEquals(View.GONE, row.findViewById(R.id.downloadIcon).getVisibility());
	}

	/** J5 on the plain book map: "download all" offline gives the settings prompt, online it fetches every book. */
	@Test
	public void downloadsAllBooksOfTheMap() throws Exception {
		chapterList(false);
		ConnectivityManager cm = (ConnectivityManager) Host.app().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo active = cm.getActiveNetworkInfo();
		Host.offline();
		View logo = (View) find(bookMap(), "Arithmetic").getParent();
		tap(logo);
		answer("Download all Books", AlertDialog.BUTTON_POSITIVE);
		answer("Book not downloaded!", AlertDialog.BUTTON_POSITIVE);
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, Host.nextStarted().getAction());
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
		shadowOf(cm).setActiveNetworkInfo(active);
		tap(logo);
		answer("Download all Books", AlertDialog.BUTTON_POSITIVE);
		// one book after the other
		for (final String bookId : new String[] { "arith-tricks", "times-tables" }) {
			assertTrue(Host.waitFor(new Host.Condition() {
				public boolean holds() throws Exception {
					Host.completeDownloads();
					return count("owned_books", "book_id = ?", bookId) == 1;
				}
			}));
		}
		assertEquals(2, count("ownedbookmeta", "1"));
		// the walk ends when the last book is unpacked (its work must not run into the next test)
		assertTrue(Host.waitFor(new Host.Condition() {
			public boolean holds() {
				File deck = new File(bookFolder().getParentFile(), "times-tables");
				return deck.isDirectory() && !new File(deck.getPath() + ".zip").exists();
			}
		}));
		Host.settle();
	}

	/** J5 update: a newer version asks before its download, and with auto-update on is fetched at once. */
	@Test
	public void autoUpdateFetchesANewerVersionWithoutThePrompt() throws Exception {
		chapterList();
		download();
		// the copy on the device is older than the course's
		LoginLibUtils.setVersionNumber(Host.app(), "0.9", "arith-tricks");
		LoginLibConstants.MERITNATION_APP = false;
		map = Robolectric.buildActivity(MapCategoryActivity.class, map.getIntent()).setup();
		Host.settle();
		ViewGroup slot = (ViewGroup) find(bookMap(), "Arithmetic Tricks").getParent();
		View book = null;
		for (int i = 0; i < slot.getChildCount(); i++) {
			book = slot.getChildAt(i).hasOnClickListeners() ? slot.getChildAt(i) : book;
		}
		tap(book);
		AlertDialog update = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("New version of the book is available", shadowOf(update).getTitle().toString());
		update.dismiss();
		shadowOf(map.get()).clickMenuItem(com.zenrono.htmllibrary.R.id.menu_settings);
		Dialog settings = ShadowDialog.getLatestDialog();
		settings.findViewById(R.id.autoUpdateSwitch).performClick();
		settings.dismiss();
		tap(book);
		assertTrue(Host.waitFor(() -> Host.completeDownloads() > 0));
		assertEquals(settings, ShadowDialog.getLatestDialog());
		// the update is unpacked before the test ends
		assertEquals(DownloadCompleteActivity.class.getName(), Host.nextStarted().getComponent().getClassName());
	}

	/** J6 offline: a book with a newer version on the server opens the copy on the device. */
	@Test
	public void offlineOpensTheCopyOfABookWithANewerVersion() throws Exception {
		chapterList();
		download();
		LoginLibUtils.setVersionNumber(Host.app(), "0.9", "arith-tricks");
		Host.offline();
		tap(rows("Arithmetic Tricks").get(0));
		tap(row(lessonPicker().getWindow().getDecorView(), "Quick Addition"));
		assertEquals(HTMLBookActivity.class.getName(), Host.nextStarted().getComponent().getClassName());
	}

	/** J6: the chapter's lessons go to topic_data; the lesson picker opens the lesson chosen. */
	@Test
	public void opensALessonFromTheLessonPicker() throws Exception {
		chapterList();
		download();
		assertEquals(4, count("topic_data", "chapter_id = ? AND topic_type = ?", 3101, 0));
		tap(rows("Arithmetic Tricks").get(0));
		tap(row(lessonPicker().getWindow().getDecorView(), "Quick Multiplication"));
		Intent open = Host.nextStarted();
		assertEquals(1, open.getIntExtra("loadTopic", -1));
		HTMLBookActivity book = open(open);
		assertTrue(page(book).contains("For a two-digit number, write its digits apart"));
	}

	/** J7: the lesson drawer, the lesson banners, the next book at the end, the jump stack, back. */
	@Test
	public void readsTheLessons() throws Exception {
		chapterList();
		ArrayList<StoreBook> chapter = download();
		// opened as the app opens a book without the lesson picker (as from a push message)
		new BookRenderingActivity(map.get()).loadBook(chapter, 0, map.get(), true, false, UserSelection.STUDY, true, 0);
		map.pause().stop();
		HTMLBookActivity book = open(Host.nextStarted());
		ListView drawer = (ListView) book.findViewById(id("topicDrawerList"));
		assertEquals(2, drawer.getAdapter().getCount());
		drawer.performItemClick(drawer.getChildAt(1), 1, 1);
		Host.settle();
		assertEquals("Quick Multiplication", book.getSupportActionBar().getTitle());
		assertTrue(page(book).contains("Squares ending in 5"));
		DirectionalViewPager lesson2 = pager(book);
		// the page's jump link to lesson one's second topic; back returns to where it was made
		Host.fromPage(() -> topic(book, 0).webAppInterface.jumpToInteractiveObjectClicked("31011", "1"));
		assertTrue(pager(book) != lesson2);
		assertEquals(1, pager(book).getCurrentItem());
		book.onBackPressed();
		assertTrue(pager(book) == lesson2);
		// a page that declares its own back keeps the reader open and gets the back
		topic(book, 0).webAppInterface.setOverrideBack("javascript:closeHint()");
		book.onBackPressed();
		assertTrue(!book.isFinishing());
		assertEquals("javascript:closeHint()", shadowOf(topic(book, 0).getWebView()).getLastLoadedUrl());
		topic(book, 0).webAppInterface.unsetOverrideBack();
		// pulling down at the top of lesson two offers lesson one
		drag(lesson2, 300);
		tap(row(book.getWindow().getDecorView(), "Change Topic : 1"));
		DirectionalViewPager lesson1 = pager(book);
		assertTrue(lesson1 != lesson2);
		// pulling up at the bottom of its last topic offers lesson two again
		lesson1.setCurrentItem(1, false);
		drag(lesson1, -300);
		tap(row(book.getWindow().getDecorView(), "Change Topic : 2"));
		assertTrue(pager(book) == lesson2);
		// the bottom of the last lesson offers the next book of the chapter list
		lesson2.setCurrentItem(1, false);
		drag(lesson2, -300);
		assertTrue(find(book.getWindow().getDecorView(), "Times Tables Cards") != null);
		tap(row(book.getWindow().getDecorView(), "Change Chapter : 2"));
		AlertDialog next = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Book not downloaded", shadowOf(next).getTitle().toString());
		assertEquals("Do you want to download the book?", shadowOf(next).getMessage().toString());
		// Yes without a mounted card: the download is skipped and says why
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		tap(next.getButton(AlertDialog.BUTTON_POSITIVE));
		assertTrue(Host.waitFor(() -> "SD card not mounted".equals(ShadowToast.getTextOfLatestToast())));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// the page asks for the full screen: the lesson fills the reader, its shadow goes
		Host.fromPage(() -> topic(book, 1).webAppInterface.makeFullScreen(1));
		assertEquals(View.GONE, book.findViewById(id("shadowLayout")).getVisibility());
		back(book);
	}

	/** J8: reading marks the lesson, the chapter's progress shows in the list, and so does the score. */
	@Test
	public void showsProgressAndScore() throws Exception {
		chapterList();
		download();
		tap(rows("Arithmetic Tricks").get(0));
		tap(row(lessonPicker().getWindow().getDecorView(), "Quick Addition"));
		map.pause().stop();
		HTMLBookActivity book = open(Host.nextStarted());
		assertEquals(1, count("lesson_progress", "lesson_id = ? AND read_status = ?", 31011, 0));
		topic(book, 0).webAppInterface.setRead();
		assertEquals(1, count("lesson_progress", "lesson_id = ? AND read_status = ?", 31011, 1));
		assertEquals(1, count("chapter_progress", "chapter_id = ? AND progress = ?", 3101, 50));
		back(book);
		View row = rows("Arithmetic Tricks").get(0);
		assertEquals(50, ((ProgressBar) row.findViewById(id("progressBarInside"))).getProgress());
		assertEquals(View.VISIBLE, row.findViewById(id("dummyoutsideLayout")).getVisibility());
		// the test of the chapter has one lesson: it opens at once; its page reports the score
		tap(find(map.get().getWindow().getDecorView(), "Test"));
		tap(rows("Arithmetic Tricks").get(1));
		map.pause().stop();
		book = open(Host.nextStarted());
		topic(book, 0).webAppInterface.setScore(50);
		back(book);
		assertTrue(find(map.get().getWindow().getDecorView(), "Last Score : 50%") != null);
	}

	// ---- the way there ----

	private void chapterList() throws Exception {
		chapterList(true);
	}

	/**
	 * From the launcher to the chapter list of the first subject, as a new user. Both variants'
	 * subject screens pass the chapter list the same extras; meritnation picks its variant.
	 */
	private void chapterList(boolean meritnation) throws Exception {
		Intent chapters = chaptersOf("Arithmetic");
		LoginLibConstants.MERITNATION_APP = meritnation;
		map = Robolectric.buildActivity(MapCategoryActivity.class, chapters).setup();
		Host.settle();
	}

	/** Downloads the HTML book from the chapter list; returns the chapter's books as the app passes them. */
	@SuppressWarnings("unchecked")
	private ArrayList<StoreBook> download() throws Exception {
		tap(rows("Arithmetic Tricks").get(0));
		assertTrue(Host.waitFor(new Host.Condition() {
			public boolean holds() throws Exception {
				return Host.completeDownloads() > 0;
			}
		}));
		Intent complete = Host.nextStarted();
		map.pause().resume();
		Host.settle();
		return (ArrayList<StoreBook>) complete.getSerializableExtra("storeBookList");
	}

	/** The plain variant's book map of the chapter list. */
	private View bookMap() {
		List<View> maps = new ArrayList<View>();
		collectOf(MapView.class, map.get().getWindow().getDecorView(), maps);
		return maps.get(0);
	}

	/** Presses a button of the alert dialog shown with this title. */
	private static void answer(final String title, int button) throws Exception {
		assertTrue(Host.waitFor(new Host.Condition() {
			public boolean holds() {
				Dialog d = ShadowDialog.getLatestDialog();
				return d instanceof AlertDialog && d.isShowing() && title.equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()));
			}
		}));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
		Host.settle();
	}

	/** The rows of the chapter list (Study, Test and Revise pages) that show this name. */
	private List<View> rows(String name) {
		List<View> found = new ArrayList<View>();
		collect(map.get().getWindow().getDecorView(), name, found);
		List<View> rows = new ArrayList<View>();
		for (View v : found) {
			rows.add((View) v.getParent().getParent());
		}
		return rows;
	}

	/** The list row (of the chapter list or the lesson picker) that shows this name. */
	private static View row(View root, String name) {
		return (View) find(root, name).getParent().getParent();
	}

	private MulitpleTestViewDialog lessonPicker() throws Exception {
		assertTrue(Host.waitFor(new Host.Condition() {
			public boolean holds() {
				return ShadowDialog.getLatestDialog() instanceof MulitpleTestViewDialog;
			}
		}));
		return (MulitpleTestViewDialog) ShadowDialog.getLatestDialog();
	}

	/** Opens the reader as the system would start it. */
	private HTMLBookActivity open(Intent intent) throws Exception {
		assertEquals(HTMLBookActivity.class.getName(), intent.getComponent().getClassName());
		ActivityController<HTMLBookActivity> book = Robolectric.buildActivity(HTMLBookActivity.class, intent).setup();
		books.add(book);
		Host.settle();
		return book.get();
	}

	/** Back from the book: the app asks for the chapter list again, which comes to the front. */
	private void back(HTMLBookActivity book) throws Exception {
		book.onBackPressed();
		Intent previous = Host.nextStarted();
		assertEquals(MapCategoryActivity.class.getName(), previous.getComponent().getClassName());
		assertTrue((previous.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertTrue(book.isFinishing());
		ActivityController<HTMLBookActivity> finished = books.remove(books.size() - 1);
		finished.pause().stop().destroy();
		map.restart().newIntent(previous).resume();
		Host.settle();
	}

	/**
	 * A vertical drag of the finger on the lesson's pager (dy &gt; 0: down), as the pager sees it
	 * while the topic's web view holds the touch.
	 */
	private static void drag(DirectionalViewPager pager, int dy) throws Exception {
		long t = android.os.SystemClock.uptimeMillis();
		float x = pager.getWidth() / 2f;
		float y = pager.getHeight() / 2f;
		pager.onInterceptTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 5; i++) {
			pager.onInterceptTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x, y + dy * i / 5f, 0));
		}
		Host.settle();
	}

	private static String page(HTMLBookActivity book) {
		List<View> pages = new ArrayList<View>();
		collectOf(android.webkit.WebView.class, book.getWindow().getDecorView(), pages);
		StringBuilder b = new StringBuilder();
		for (View page : pages) {
			b.append(shadowOf((android.webkit.WebView) page).getLastLoadDataWithBaseURL().data);
		}
		return b.toString();
	}

	private static void collectOf(Class<?> type, View v, List<View> found) {
		if (type.isInstance(v)) {
			found.add(v);
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collectOf(type, ((ViewGroup) v).getChildAt(i), found);
			}
		}
	}

	private static String text(Dialog dialog, String name) {
		return ((TextView) dialog.findViewById(id(name))).getText().toString();
	}

}
