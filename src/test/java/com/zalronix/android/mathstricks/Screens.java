package com.zalronix.android.mathstricks;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.support.v4.view.DirectionalViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.weldavio.MeritnationTopicFragment;
import com.zenrono.htmllibrary.HTMLBookActivity;
import com.zenrono.reader.pdf.ReaderAppLauncherActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * What the tests read off the app's screens and its database, as a user or a look at the device
 * would: views by their text or id, taps, the reader's topic pages, table rows.
 */
final class Screens {
	private Screens() {
	}

	/**
	 * From the launcher through splash, post-login and the subjects, as a new user: the intent a tap
	 * on the subject starts (its chapter list). The launcher's dictionary download is done on the way.
	 */
	static Intent chaptersOf(String subject) throws Exception {
		Robolectric.buildActivity(ReaderAppLauncherActivity.class).setup();
		Host.start(Host.nextStarted());
		Host.start(Host.nextStarted());
		Activity subjects = Host.start(Host.nextStarted());
		// the dictionary the launcher asked for on this new device
		assertTrue(Host.waitFor(new Host.Condition() {
			public boolean holds() throws Exception {
				return Host.completeDownloads() > 0;
			}
		}));
		tap(find(subjects.getWindow().getDecorView(), subject));
		Intent chapters = Host.nextStarted();
		subjects.finish();
		return chapters;
	}

	/** The first TextView under v showing the text. */
	static TextView find(View v, String text) {
		List<View> found = new ArrayList<View>();
		collect(v, text, found);
		return found.isEmpty() ? null : (TextView) found.get(0);
	}

	/** Every TextView under v showing the text (any text when it is null). */
	static void collect(View v, String text, List<View> found) {
		if (v instanceof TextView && (text == null || text.equals(((TextView) v).getText().toString()))) {
			found.add(v);
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), text, found);
			}
		}
	}

	/** The texts shown under v, in order. */
	static List<String> texts(View v) {
		List<View> found = new ArrayList<View>();
		collect(v, null, found);
		List<String> shown = new ArrayList<String>();
		for (View text : found) {
			if (text.isShown() && ((TextView) text).getText().length() > 0) {
				shown.add(((TextView) text).getText().toString());
			}
		}
		return shown;
	}

	/** The notification popup's list, from the windows on screen. */
	static ListView popupList() {
		WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
		for (String name : windows.getViewRootNames()) {
			View list = windows.getRootView(name).findViewById(R.id.notificationList);
			if (list != null) {
				return (ListView) list;
			}
		}
		return null;
	}

	static void tap(View view) throws Exception {
		assertNotNull(view);
		view.performClick();
		Host.settle();
	}

	/** A resource id of the app by name: "name" for an id, or "type/name". */
	static int id(String name) {
		return Host.app().getResources().getIdentifier(name.contains("/") ? name : "id/" + name, null, Host.app().getPackageName());
	}

	/** How many rows of a table of the app's database (one-learn) match; the where clause's ? take the values. */
	static int count(String table, String where, Object... values) {
		return rows("one-learn", table, where, values);
	}

	/** How many rows of a table of one of the app's databases match. */
	static int rows(String database, String table, String where, Object... values) {
		String[] args = new String[values.length];
		for (int i = 0; i < values.length; i++) {
			args[i] = String.valueOf(values[i]);
		}
		SQLiteDatabase db = SQLiteDatabase.openDatabase(Host.app().getDatabasePath(database).getPath(), null, SQLiteDatabase.OPEN_READONLY);
		Cursor c = db.rawQuery("SELECT COUNT(*) FROM " + table + " WHERE " + where, args);
		c.moveToFirst();
		int n = c.getInt(0);
		c.close();
		db.close();
		return n;
	}

	/** The downloaded HTML book's folder. */
	static File bookFolder() {
		return new File(Environment.getExternalStorageDirectory(), "Android/data/" + Host.app().getPackageName() + "/arith-tricks");
	}

	/** The pager of the lesson the reader shows. */
	static DirectionalViewPager pager(HTMLBookActivity book) {
		ViewGroup lesson = (ViewGroup) book.findViewById(id("meritnationChapter"));
		for (int i = 0; i < lesson.getChildCount(); i++) {
			if (lesson.getChildAt(i) instanceof DirectionalViewPager) {
				return (DirectionalViewPager) lesson.getChildAt(i);
			}
		}
		return null;
	}

	/**
	 * The HTML a web view shows of what it was last given: loadData's is read as a data: URL, which
	 * ends at the first '#'; loadDataWithBaseURL's is shown as it is.
	 */
	static String shown(WebView view) {
		ShadowWebView.LoadDataWithBaseURL html = shadowOf(view).getLastLoadDataWithBaseURL();
		return html != null ? html.data : shadowOf(view).getLastLoadData().data.split("#")[0];
	}

	/** The page of a topic of the lesson the reader shows. */
	static MeritnationTopicFragment topic(HTMLBookActivity book, int index) {
		DirectionalViewPager pager = pager(book);
		return (MeritnationTopicFragment) pager.getAdapter().instantiateItem(pager, index);
	}
}
