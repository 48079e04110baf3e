package com.zalronix.android.mathstricks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenrono.htmllibrary.HTMLBookActivity;
import com.zenrono.loginlibrary.common.LoginLibConstants;
import com.zenrono.reader.category.MapCategoryActivity;
import com.zenrono.reader.meritnation.view.MulitpleTestViewDialog;
import com.zenrono.reader.pdf.ReaderAppLauncherActivity;
import com.zenrono.reader.receiver.DownloadCompleteActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** J5–J8: download, open, read and progress of the HTML book (arith-tricks) from the chapter list. */
@RunWith(HttpLibsRunner.class)
public class BooksTest {

	private ActivityController<MapCategoryActivity> map;

	@Before
	public void setUp() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Host.addDeviceAccount();
	}

	@After
	public void tearDown() {
		LoginLibConstants.MERITNATION_APP = true;
	}

	/** J5: a tap on the book downloads it; the prompt after the download opens it. */
	@Test
	public void downloadsTheBookAndOpensIt() throws Exception {
		chapterList();
		tap(rows("Arithmetic Tricks").get(0));
		assertTrue(Host.waitFor(new Host.Condition() {
			public boolean holds() throws Exception {
				return Host.completeDownloads() == 1;
			}
		}));
		Intent complete = Host.nextStarted();
		assertEquals(DownloadCompleteActivity.class.getName(), complete.getComponent().getClassName());
		assertTrue(new File(bookFolder(), "version.txt").exists());
		assertEquals(1, count("owned_books", "book_id = 'arith-tricks'"));
		assertEquals(1, count("ownedbookmeta", "1"));
		map.pause().stop();
		Activity prompt = Host.start(complete);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("Your book Arithmetic Tricks is downloaded!!", text(dialog, "popupTitle"));
		dialog.findViewById(id("yesBtn")).performClick();
		MulitpleTestViewDialog lessons = lessonPicker();
		tap(row(lessons.getWindow().getDecorView(), "Quick Addition"));
		HTMLBookActivity book = Host.start(Host.nextStarted());
		assertTrue(page(book).contains("To add 9, add 10 and take away 1"));
		prompt.finish();
		back(book);
		View row = rows("Arithmetic Tricks").get(0);
		assertEquals(View.GONE, row.findViewById(R.id.downloadIcon).getVisibility());
	}

	// ---- the way there ----

	/** From the launcher to the chapter list of the first subject, as a new user. */
	private void chapterList() throws Exception {
		Robolectric.buildActivity(ReaderAppLauncherActivity.class).setup();
		Host.start(Host.nextStarted());
		Host.start(Host.nextStarted());
		Activity subjects = Host.start(Host.nextStarted());
		Host.settle();
		tap(find(subjects.getWindow().getDecorView(), "Arithmetic"));
		Intent chapters = Host.nextStarted();
		subjects.finish();
		map = Robolectric.buildActivity(MapCategoryActivity.class, chapters).setup();
		Host.settle();
		// the dictionary the launcher asked for
		Host.completeDownloads();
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

	/** Back from the book: the app asks for the chapter list again, which comes to the front. */
	private void back(Activity book) throws Exception {
		book.onBackPressed();
		Intent previous = Host.nextStarted();
		assertEquals(MapCategoryActivity.class.getName(), previous.getComponent().getClassName());
		assertTrue((previous.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertTrue(book.isFinishing());
		map.restart().newIntent(previous).resume();
		Host.settle();
	}

	private static String page(HTMLBookActivity book) {
		List<View> pages = new ArrayList<View>();
		collectWebViews(book.getWindow().getDecorView(), pages);
		StringBuilder b = new StringBuilder();
		for (View page : pages) {
			b.append(shadowOf((android.webkit.WebView) page).getLastLoadDataWithBaseURL().data);
		}
		return b.toString();
	}

	private static void collectWebViews(View v, List<View> found) {
		if (v instanceof android.webkit.WebView) {
			found.add(v);
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collectWebViews(((ViewGroup) v).getChildAt(i), found);
			}
		}
	}

	private static File bookFolder() {
		return new File(Environment.getExternalStorageDirectory(), "Android/data/" + Host.app().getPackageName() + "/arith-tricks");
	}

	private static int count(String table, String where) {
		SQLiteDatabase db = SQLiteDatabase.openDatabase(Host.app().getDatabasePath("one-learn").getPath(), null, SQLiteDatabase.OPEN_READONLY);
		Cursor c = db.rawQuery("SELECT COUNT(*) FROM " + table + " WHERE " + where, null);
		c.moveToFirst();
		int n = c.getInt(0);
		c.close();
		db.close();
		return n;
	}

	private static int id(String name) {
		return Host.app().getResources().getIdentifier("id/" + name, null, Host.app().getPackageName());
	}

	private static String text(Dialog dialog, String name) {
		return ((TextView) dialog.findViewById(id(name))).getText().toString();
	}

	private static void tap(View view) throws Exception {
		assertNotNull(view);
		view.performClick();
		Host.settle();
	}

	private static View find(View v, String text) {
		List<View> found = new ArrayList<View>();
		collect(v, text, found);
		return found.isEmpty() ? null : found.get(0);
	}

	private static void collect(View v, String text, List<View> found) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			found.add(v);
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), text, found);
			}
		}
	}
}
