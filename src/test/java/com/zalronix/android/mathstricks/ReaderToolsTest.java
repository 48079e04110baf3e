package com.zalronix.android.mathstricks;

import static com.zalronix.android.mathstricks.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.RectF;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.actionbarsherlock.view.ActionMode;
import com.weldavio.MeritnationTopicFragment;
import com.zenrono.commonlibrary.page.data.Pen;
import com.zenrono.htmllibrary.HTMLBookActivity;
import com.zenrono.htmllibrary.PenView;
import com.zenrono.htmllibrary.meritnation.view.MeritnationNuggetDialog;
import com.zenrono.reader.category.MapCategoryActivity;
import com.zenrono.reader.meritnation.view.MulitpleTestViewDialog;
import com.zenrono.reader.pdfhandler.BookRenderingActivity;
import com.zenrono.reader.pdf.WebPageLoadActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** J9–J14: the reader's tools on the downloaded HTML book (arith-tricks), lesson "Quick Addition". */
@RunWith(HttpLibsRunner.class)
@Config(shadows = { ReaderToolsTest.Microphone.class, ReaderToolsTest.Page.class })
public class ReaderToolsTest {

	private ActivityController<MapCategoryActivity> map;
	private ActivityController<HTMLBookActivity> book;

	@Before
	public void setUp() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Host.addDeviceAccount();
	}

	@After
	public void tearDown() {
		if (book != null) {
			book.pause().stop().destroy();
		}
	}

	/** J9: a note made on the page comes back after a reopen; opened, edited, recorded, deleted. */
	@Test
	public void notesOfATopic() throws Exception {
		MeritnationTopicFragment page = topic(openBook(), 0);
		page.webAppInterface.createNote("/p[1]|add 10");
		Dialog note = ShadowDialog.getLatestDialog();
		noteText(note).setText("Ten minus one");
		tap(note.findViewById(com.zenrono.htmllibrary.R.id.notelayout_close));
		assertEquals(1, count("notes_table", "note_book_id = ? AND note_page_no = ? AND note_topic_id = ? AND html_position = ?"
				+ " AND note_story = ? AND note_type = ?", "arith-tricks", 31011, 0, "/p[1]|add 10", "Ten minus one", "text"));
		assertEquals("Ten minus one", notes(page).getJSONObject(0).getString("text"));
		// the book closed and opened again: the topic's page asks for its notes
		page = topic(reopen(), 0);
		Host.fromPage(page.webAppInterface::getNoteData);
		JSONObject made = notes(page).getJSONObject(0);
		assertEquals("/p[1]|add 10", made.getString("htmlData"));
		// its mark tapped: the text edited and a recording added
		page.webAppInterface.noteClicked(made.getString("id"));
		note = ShadowDialog.getLatestDialog();
		assertEquals("Ten minus one", noteText(note).getText().toString());
		noteText(note).setText("Ten minus one, always");
		tap(note.findViewById(com.zenrono.htmllibrary.R.id.notelayout_mic));
		// first with the microphone held by another app: nothing is recorded, the note stays open
		Microphone.busy = true;
		tap(note.findViewById(com.zenrono.htmllibrary.R.id.d_notelayout_mic_relativelayout_record_btn));
		tap(note.findViewById(com.zenrono.htmllibrary.R.id.d_notelayout_mic_relativelayout_stop_btn));
		Microphone.busy = false;
		tap(note.findViewById(com.zenrono.htmllibrary.R.id.d_notelayout_mic_relativelayout_record_btn));
		tap(note.findViewById(com.zenrono.htmllibrary.R.id.d_notelayout_mic_relativelayout_stop_btn));
		tap(note.findViewById(com.zenrono.htmllibrary.R.id.notelayout_close));
		File audio = new File(Environment.getExternalStorageDirectory(), "Android/data/" + Host.app().getPackageName() + "/.audio");
		assertEquals(1, audio.list().length);
		assertEquals(1, count("notes_table", "note_story = ? AND note_type = ? AND note_audio = ?", "Ten minus one, always", "audio",
				audio.listFiles()[0].getPath()));
		assertEquals("audio", notes(page).getJSONObject(0).getString("noteType"));
		// deleted: the recording goes with it, and the page is told
		page.webAppInterface.noteClicked(made.getString("id"));
		tap(ShadowDialog.getLatestDialog().findViewById(com.zenrono.htmllibrary.R.id.notelayout_delete));
		tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
		assertEquals(0, count("notes_table", "1"));
		assertEquals(0, audio.list().length);
		assertEquals("", lastCall(page, "createNotes"));
	}

	/** J10: a highlight in the colour chosen on the highlight bar comes back after a reopen; deleted. */
	@Test
	public void highlightsOfATopic() throws Exception {
		HTMLBookActivity reader = openBook();
		MeritnationTopicFragment page = topic(reader, 0);
		select(reader, page, "add 10", "/p[1]|add 10");
		tap(item("Highlight"));
		View bar = reader.getWindow().getDecorView();
		tap(find(bar, "Green"));
		tap(find(bar, "Save"));
		assertEquals(1, count("highlight_TABLE", "HIGHLIGHT_book_id = ? AND highlight_page_no = ? AND highlight_topic_id = ?"
				+ " AND html_position = ? AND highlight_color = ?", "arith-tricks", 31011, 0, "/p[1]|add 10", 0xFF00FF00));
		assertEquals("#00ff00", new JSONArray(lastCall(page, "android.selection.createHighlights")).getJSONObject(0).getString("color"));
		// the book closed and opened again: the topic's page asks for its highlights
		reader = reopen();
		page = topic(reader, 0);
		Host.fromPage(page.webAppInterface::getHighlightData);
		JSONObject made = new JSONArray(lastCall(page, "createHighlights")).getJSONObject(0);
		assertEquals("/p[1]|add 10", made.getString("htmlData"));
		reader.highlightTrashClicked(made.getInt("id"));
		assertEquals(0, count("highlight_TABLE", "1"));
		assertEquals("", lastCall(page, "android.selection.createHighlights"));
	}

	/** J11: the bookmark bar, from the action bar, bookmarks the lesson; after a reopen the bar offers to delete it. */
	@Test
	public void bookmarkOfALesson() throws Exception {
		HTMLBookActivity reader = openBook();
		menu(reader, "bookmark");
		// the bar prepared again (the mode invalidated) still shows its item once
		((ActionMode) ReflectionHelpers.getField(reader, "mBookmarkActionMode")).invalidate();
		List<View> saves = new ArrayList<View>();
		collect(reader.getWindow().getDecorView(), "Save", saves);
		assertEquals(1, saves.size());
		tap(find(reader.getWindow().getDecorView(), "Save"));
		assertEquals(1, count("bookmarks", "bookmark_book_id = ? AND bookmark_page_no = ? AND bookmark_story = ?", "arith-tricks", 31011, "Quick Addition"));
		reader = reopen();
		menu(reader, "bookmark");
		assertNull(find(reader.getWindow().getDecorView(), "Save"));
		tap(find(reader.getWindow().getDecorView(), "Delete"));
		assertEquals(0, count("bookmarks", "1"));
		menu(reader, "bookmark");
		assertNotNull(find(reader.getWindow().getDecorView(), "Save"));
	}

	/** J11: a stroke drawn in the colour picked on the pen bar (the action bar's page tools) is kept for the lesson; shown after a reopen; deleted. */
	@Test
	public void penPathOfALesson() throws Exception {
		HTMLBookActivity reader = openBook();
		menu(reader, "page_tools");
		tap(find(reader.getWindow().getDecorView(), "Pen"));
		tap(find(reader.getWindow().getDecorView(), "Purple"));
		stroke(reader);
		tap(reader.getWindow().getDecorView().findViewById(Resources.getSystem().getIdentifier("action_mode_close_button", "id", "android")));
		assertEquals(1, count("pen", "pen_book_id = ? AND pen_page_no = ? AND pen_color = ?", "arith-tricks", 31011, Pen.PEN_COLOR_PURPLE));
		// the bar closed, a touch no longer draws
		stroke(reader);
		assertEquals(1, penLayer(reader).pens.size());
		reader = reopen();
		List<Pen> shown = penLayer(reader).pens;
		assertEquals(1, shown.size());
		RectF bounds = new RectF();
		shown.get(0).getPenPath().computeBounds(bounds, true);
		assertEquals(new RectF(0, 0, 50, 60), new RectF(0, 0, bounds.width(), bounds.height()));
		// a stroke on the same page number of another book stays when this lesson's go
		Pen other = new Pen();
		other.setPenPath(shown.get(0).getPenPath());
		new BookRenderingActivity(Host.app()).savePenPath("times-tables", Collections.singletonList(other), 31011);
		menu(reader, "page_tools");
		tap(find(reader.getWindow().getDecorView(), "Pen"));
		tap(find(reader.getWindow().getDecorView(), "Delete"));
		assertEquals(0, count("pen", "pen_book_id = ?", "arith-tricks"));
		assertEquals(1, count("pen", "1"));
		assertTrue(penLayer(reader).pens.isEmpty());
	}

	/** J12: the dictionary the launcher downloaded gives a selected word's meaning; "Search Web". */
	@Test
	public void meaningOfAWord() throws Exception {
		HTMLBookActivity reader = openBook();
		assertTrue(Host.app().getDatabasePath("dictionary.sqlite6").exists());
		// capital, plural, full stop
		select(reader, topic(reader, 0), "Sums.", "/p[1]|Sums.");
		tap(item("Define"));
		Dialog meaning = ShadowDialog.getLatestDialog();
		assertTrue(meaning instanceof MeritnationNuggetDialog);
		assertEquals("Sum", ((TextView) meaning.findViewById(id("popupTitle"))).getText().toString());
		String text = shown((WebView) meaning.findViewById(id("popupText")));
		assertTrue(text, text.contains("sum, total") && text.contains("the result of adding numbers together")
				&& text.contains("the sum of 4 and 5 is 9"));
		tap(meaning.findViewById(id("yesBtn")));
		Intent search = Host.nextStarted();
		assertEquals(WebPageLoadActivity.class.getName(), search.getComponent().getClassName());
		assertEquals("https://www.google.com/search?q=Sum", search.getStringExtra("link"));
		// a lone full stop: nothing to look up
		select(reader, topic(reader, 0), ".", "/p[1]|.");
		tap(item("Define"));
		meaning = ShadowDialog.getLatestDialog();
		assertTrue(shown((WebView) meaning.findViewById(id("popupText"))).contains("No results found."));
	}

	/** J13: the topic's nuggets: the icon, the list, the nugget with its description. */
	@Test
	public void nuggetsOfATopic() throws Exception {
		HTMLBookActivity reader = openBook();
		View icon = reader.findViewById(id("nuggetIcon"));
		assertEquals(View.VISIBLE, icon.getVisibility());
		tap(icon);
		ListView list = (ListView) reader.findViewById(id("nuggetListView"));
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(1, list.getAdapter().getCount());
		assertNotNull(find(list, "Tip"));
		list.performItemClick(list.getChildAt(0), 0, 0);
		Dialog nugget = ShadowDialog.getLatestDialog();
		assertEquals("Round first", ((TextView) nugget.findViewById(id("popupTitle"))).getText().toString());
		assertTrue(shown((WebView) nugget.findViewById(id("popupText"))).contains("correct the difference"));
	}

	/** J14: the quick action on a selected word: Note, Highlight, Define; its Note makes a note at the word. */
	@Test
	public void quickActionOnASelectedWord() throws Exception {
		HTMLBookActivity reader = openBook();
		select(reader, topic(reader, 0), "take", "/p[1]|take");
		PopupWindow popup = shadowOf(Host.app()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		assertNotNull(item("Highlight"));
		assertNotNull(item("Define"));
		tap(item("Note"));
		assertTrue(!popup.isShowing());
		Dialog note = ShadowDialog.getLatestDialog();
		noteText(note).setText("Take away the extra one");
		tap(note.findViewById(com.zenrono.htmllibrary.R.id.notelayout_close));
		// another word of the topic: another note, at that word
		select(reader, topic(reader, 0), "add", "/p[2]|add");
		tap(item("Note"));
		note = ShadowDialog.getLatestDialog();
		noteText(note).setText("Add twenty");
		tap(note.findViewById(com.zenrono.htmllibrary.R.id.notelayout_close));
		assertEquals(1, count("notes_table", "note_page_no = ? AND note_topic_id = ? AND html_position = ? AND note_story = ?", 31011, 0,
				"/p[1]|take", "Take away the extra one"));
		assertEquals(1, count("notes_table", "note_page_no = ? AND note_topic_id = ? AND html_position = ? AND note_story = ?", 31011, 0,
				"/p[2]|add", "Add twenty"));
	}

	// ---- the device's part ----

	/** The microphone: a recording stopped leaves its file. */
	@Implements(MediaRecorder.class)
	public static class Microphone extends ShadowMediaRecorder {
		/** Another app holds the microphone: start fails, as on a device. */
		static boolean busy;

		@Implementation
		protected void start() {
			if (busy) {
				throw new RuntimeException("start failed.");
			}
			super.start();
		}

		@Implementation
		protected void stop() {
			super.stop();
			try {
				FileOutputStream out = new FileOutputStream(getOutputPath());
				out.write(new byte[] { 0x23, 0x21, 0x41, 0x4D, 0x52 });
				out.close();
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** The topic page's script: keeps what the app hands it; as on a device, only from the UI thread. */
	@Implements(WebView.class)
	public static class Page extends ShadowWebView {
		final List<String> calls = new ArrayList<String>();

		@Implementation
		protected void loadUrl(String url, Map<String, String> headers) {
			if (Looper.myLooper() != Looper.getMainLooper()) {
				throw new IllegalStateException("A WebView method was called on thread '" + Thread.currentThread().getName() + "'");
			}
			calls.add(url);
			super.loadUrl(url, headers);
		}
	}

	// ---- the way there ----

	/** From the launcher to the opened book, lesson "Quick Addition", as a new user. */
	private HTMLBookActivity openBook() throws Exception {
		Intent chapters = chaptersOf("Arithmetic");
		map = Robolectric.buildActivity(MapCategoryActivity.class, chapters).setup();
		Host.settle();
		tap(row("Arithmetic Tricks"));
		assertTrue(Host.waitFor(new Host.Condition() {
			public boolean holds() throws Exception {
				return Host.completeDownloads() > 0;
			}
		}));
		Host.nextStarted();
		map.pause().resume();
		Host.settle();
		return open();
	}

	/** Taps the book in the chapter list and picks its first lesson. */
	private HTMLBookActivity open() throws Exception {
		tap(row("Arithmetic Tricks"));
		assertTrue(Host.waitFor(new Host.Condition() {
			public boolean holds() {
				return ShadowDialog.getLatestDialog() instanceof MulitpleTestViewDialog;
			}
		}));
		tap((View) find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Quick Addition").getParent().getParent());
		Intent open = Host.nextStarted();
		map.pause().stop();
		book = Robolectric.buildActivity(HTMLBookActivity.class, open).setup();
		Host.settle();
		return book.get();
	}

	/** Closes the book (back to the chapter list) and opens it again. */
	private HTMLBookActivity reopen() throws Exception {
		book.get().onBackPressed();
		Intent back = Host.nextStarted();
		book.pause().stop().destroy();
		book = null;
		map.restart().newIntent(back).resume();
		Host.settle();
		return open();
	}

	/** The user's long press on the page, and the page telling the app of the selection. */
	private static void select(HTMLBookActivity reader, MeritnationTopicFragment page, String word, String place) throws Exception {
		long t = SystemClock.uptimeMillis();
		reader.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 400, 0));
		page.webAppInterface.wordSelected(word, place);
		Host.settle();
	}

	/** The user's tap on an item of the reader's action bar. */
	private static void menu(HTMLBookActivity reader, String item) throws Exception {
		assertTrue(shadowOf(reader).clickMenuItem(id(item)));
		Host.settle();
	}

	/** A finger's stroke over the page. */
	private static void stroke(HTMLBookActivity reader) {
		long t = SystemClock.uptimeMillis();
		reader.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 200, 0));
		reader.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 150, 260, 0));
		reader.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 150, 260, 0));
	}

	private static PenView penLayer(HTMLBookActivity reader) {
		ViewGroup main = (ViewGroup) reader.findViewById(id("mainViewLayout"));
		for (int i = 0; i < main.getChildCount(); i++) {
			if (main.getChildAt(i) instanceof PenView) {
				return (PenView) main.getChildAt(i);
			}
		}
		return null;
	}

	/** An item of the quick action shown. */
	private static View item(String title) {
		View label = find(shadowOf(Host.app()).getLatestPopupWindow().getContentView(), title);
		return label == null ? null : (View) label.getParent();
	}

	private static EditText noteText(Dialog note) {
		return (EditText) note.findViewById(com.zenrono.htmllibrary.R.id.notelayout_noteedittext);
	}

	/** The argument of the page's last call of a function, as the app made it. */
	private static String lastCall(MeritnationTopicFragment page, String function) {
		List<String> calls = ((Page) Shadow.extract(page.getWebView())).calls;
		for (int i = calls.size() - 1; i >= 0; i--) {
			String call = calls.get(i);
			if (call.startsWith("javascript:" + function + "('")) {
				return call.substring(("javascript:" + function + "('").length(), call.length() - "');".length());
			}
		}
		return null;
	}

	/** The notes the page was last given (web-safe Base64 of their JSON). */
	private static JSONArray notes(MeritnationTopicFragment page) throws Exception {
		return new JSONArray(new String(Base64.decode(lastCall(page, "createNotes"), Base64.URL_SAFE), "UTF-8"));
	}

	private View row(String name) {
		return (View) find(map.get().getWindow().getDecorView(), name).getParent().getParent();
	}

}
