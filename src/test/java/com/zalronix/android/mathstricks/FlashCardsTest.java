package com.zalronix.android.mathstricks;

import static com.zalronix.android.mathstricks.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.zenrono.flashlib.activity.FlipCardActivity;
import com.zenrono.flashlib.activity.ReviewActivity;
import com.zenrono.flashlib.activity.UserPreferenceActivity;
import com.zenrono.flashlib.common.FlashLibConstants;
import com.zenrono.flashlib.data.Question;
import com.zenrono.flashlib.data.Response;
import com.zenrono.flashlib.fragment.FlipCardViewFragment;
import com.zenrono.flashlib.parse.LoadFlashDataTask;
import com.zenrono.flashlib.parse.PersistFlashDataTask;
import com.zenrono.flashlib.utils.FlashLibUtils;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.reader.category.MapCategoryActivity;
import com.zenrono.reader.receiver.DownloadCompleteActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/** J17: the flash-card deck (times-tables, 4 cards) from the chapter list, its results, retries and new questions. */
@RunWith(HttpLibsRunner.class)
public class FlashCardsTest {

	private ActivityController<MapCategoryActivity> map;
	private final List<ActivityController<? extends Activity>> opened = new ArrayList<ActivityController<? extends Activity>>();

	@Before
	public void setUp() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Host.addDeviceAccount();
	}

	@After
	public void tearDown() {
		for (ActivityController<? extends Activity> c : opened) {
			c.pause().stop().destroy();
		}
	}

	/** Each card shows its question, flips to its answer; the answers are recorded; counter, seek bar and arrows; reopen. */
	@Test
	public void studiesTheDeckCardByCard() throws Exception {
		FlipCardActivity deck = openDeck();
		assertEquals("1/4", status(deck));
		FlipCardViewFragment card = card(deck, 0);
		String question = page(card, "flipCardWebView").data;
		assertTrue(question, question.contains("<p>Times Tables</p>") && question.contains("<p>7 x 8 = ?</p>"));
		ShadowWebView.LoadDataWithBaseURL answer = page(card, "flipCardAnswerWebView");
		assertTrue(answer.data, answer.data.contains("<p>56</p><img src=\"seven.png\"/>"));
		assertTrue(answer.baseUrl, new File(answer.baseUrl.substring("file://".length()), "seven.png").isFile());
		assertEquals(0, card.getViewFlipper().getDisplayedChild());
		flip(card);
		assertEquals(1, card.getViewFlipper().getDisplayedChild());
		answer(deck, "I Knew it!");
		assertEquals(1, count("response", "response_question_id = ? AND response_type = ?", "tt-1", Response.RESPONSE_TYPE.KNEW.getCode()));
		assertEquals(1, count("questions", "question_id = ? AND question_seen = ?", "tt-1", 1));
		tap(deck.getProgressBarLayout().getChildAt(2));
		assertEquals("2/4", status(deck));
		assertEquals(33, deck.getSeekBar().getProgress());
		flip(card(deck, 1));
		answer(deck, "I did not!");
		assertEquals(1, count("response", "response_question_id = ? AND response_type = ?", "tt-2", Response.RESPONSE_TYPE.DID_NOT_KNEW.getCode()));
		shadowOf(deck.getSeekBar()).getOnSeekBarChangeListener().onProgressChanged(deck.getSeekBar(), 100, true);
		Host.settle();
		assertEquals("4/4", status(deck));
		tap(deck.getProgressBarLayout().getChildAt(0));
		assertEquals("3/4", status(deck));
		// leaving the deck and opening it again from the chapter list
		close(deck);
		map.restart().resume();
		Host.settle();
		tap(row());
		deck = start(Host.nextStarted());
		assertEquals("3/4", status(deck));
		assertEquals(2, pager(deck).getCurrentItem());
	}

	/** "Check Results": the score the answers give, the counts and stars; the score as the chapter's progress. */
	@Test
	public void showsTheResultsAndTheLastScore() throws Exception {
		FlipCardActivity deck = openDeck();
		study(deck, true, false, true, true);
		ReviewActivity review = start(resultsIntent(deck));
		final TextView score = (TextView) review.findViewById(id("scoreTxt"));
		assertTrue(Host.waitFor(new Host.Condition() {
			public boolean holds() {
				return "75%".equals(score.getText().toString());
			}
		}));
		assertEquals("3", text(review, "knownCountTxt"));
		assertEquals("1", text(review, "unknownCountTxt"));
		assertEquals(id("drawable/yellow_star"), star(review, "firstStarImg"));
		assertEquals(id("drawable/yellow_star"), star(review, "secondStarImg"));
		assertEquals(id("drawable/grey_star"), star(review, "thirdStarImg"));
		assertEquals(75, FlashLibUtils.getLastScore(review, 3102));
		close(review);
		map.restart().resume();
		Host.settle();
		ProgressBar progress = (ProgressBar) row().findViewById(id("progressBarInside"));
		assertEquals(75, progress.getProgress());
	}

	/** The retry buttons reopen the deck with all cards, the unknown ones, or the unseen ones. */
	@Test
	public void retriesAllUnknownOrUnseenCards() throws Exception {
		FlipCardActivity deck = openDeck();
		// the last card is left unanswered
		study(deck, true, false, true);
		Intent results = resultsIntent(deck);
		assertEquals(50, results.getIntExtra("score", -1));
		assertEquals("[tt-1, tt-2, tt-3, tt-4]", retry(results, "retryTxt"));
		assertEquals("[tt-2]", retry(results, "retryUnknownTxt"));
		// no "I Knew it!" yet
		assertEquals("[tt-2, tt-4]", retry(results, "retryUnseenTxt"));
	}

	/** A retry of the unknown cards scores and counts those cards only. */
	@Test
	public void scoresARetryOfTheUnknownCards() throws Exception {
		FlipCardActivity deck = openDeck();
		study(deck, true, false, true, true);
		ReviewActivity review = start(resultsIntent(deck));
		tap(review.findViewById(id("retryUnknownTxt")));
		close(review);
		deck = start(Host.nextStarted());
		study(deck, true);
		Intent results = resultsIntent(deck);
		assertEquals(100, results.getIntExtra("score", -1));
		assertEquals(1, results.getIntExtra("knownCount", -1));
	}

	/**
	 * New questions: LoadFlashDataTask (which nothing in the app starts: run as its public call) fetches
	 * the decks, the user is asked, and they are imported.
	 */
	@Test
	public void loadsNewQuestions() throws Exception {
		// the device's folder for the apps' data
		new File(Environment.getExternalStorageDirectory(), "Android/data").mkdirs();
		new LoadFlashDataTask(Host.app(), true, true, "checksum-2").execute();
		Intent ask = Host.nextStarted();
		assertEquals(UserPreferenceActivity.class.getName(), ask.getComponent().getClassName());
		ActivityController<UserPreferenceActivity> prompt = Robolectric.buildActivity(UserPreferenceActivity.class, ask).setup();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("New Questions Available !", String.valueOf(shadowOf(dialog).getTitle()));
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(Host.waitFor(new Host.Condition() {
			public boolean holds() {
				return count("questions", "question_type = ?", 3102) == 4;
			}
		}));
		assertTrue(prompt.get().isFinishing());
		assertEquals("checksum-2", LoginLibUtils.getLastHierarchyChecksum(Host.app()));
		String images = FlashLibUtils.getWebPath(Host.app()).replace("PROJECT_ID", "3102");
		assertTrue(images, new File(images, "nine.png").isFile());
	}

	/** New questions from a server that sends them chunked, with no length. */
	@Test
	public void loadsNewQuestionsSentWithoutALength() throws Exception {
		new File(Environment.getExternalStorageDirectory(), "Android/data").mkdirs();
		String api = FlashLibConstants.FLASH_CARD_JSON_API;
		InputStream in = new URL(api).openStream();
		final ByteArrayOutputStream zip = new ByteArrayOutputStream();
		for (int b; (b = in.read()) != -1;) {
			zip.write(b);
		}
		in.close();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			ex.sendResponseHeaders(200, 0);
			zip.writeTo(ex.getResponseBody());
			ex.close();
		});
		server.start();
		FlashLibConstants.FLASH_CARD_JSON_API = "http://127.0.0.1:" + server.getAddress().getPort() + "/flash";
		try {
			new LoadFlashDataTask(Host.app(), true, true, "checksum-2").execute();
			assertTrue(Host.nextStarted().getBooleanExtra("resultFromLoadData", false));
		} finally {
			FlashLibConstants.FLASH_CARD_JSON_API = api;
			server.stop(0);
		}
	}

	/** With no network there are no new questions to ask about: the screen closes. */
	@Test
	public void closesTheNewQuestionsScreenWithNothingLoaded() throws Exception {
		new LoadFlashDataTask(Host.app(), false, true, "checksum-2").execute();
		assertTrue(start(Host.nextStarted()).isFinishing());
	}

	/** The flash file (each byte XOR 0x40 over UTF-8): decoded whole, each project's rows replaced. */
	@Test
	public void importsTheFlashFile() throws Exception {
		String card = "{\"questionId\":\"q1\",\"question\":\"<p>7 \u00d7 8 = ?</p>\",\"answer\":\"<p>56</p>\","
				+ "\"qTemplate\":\"1\",\"aTemplate\":\"1\"}";
		String json = "[{\"projectId\":7001,\"data\":[" + card + "]},{\"projectId\":7002,\"data\":[" + card + "]}]";
		// the first two-byte character across the first 100 bytes
		int at = json.substring(0, json.indexOf('\u00d7')).getBytes("UTF-8").length;
		json = "[" + new String(new char[99 - at]).replace('\0', ' ') + json.substring(1);
		File dir = new File(Environment.getExternalStorageDirectory(), "Android/data/" + Host.app().getPackageName() + "/deck");
		byte[] bytes = json.getBytes("UTF-8");
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] ^= 0x40;
		}
		dir.mkdirs();
		// imported twice, as a deck downloaded again
		for (int i = 0; i < 2; i++) {
			FileOutputStream out = new FileOutputStream(new File(dir, "json.txt"));
			out.write(bytes);
			out.close();
			new PersistFlashDataTask(Host.app(), "", "deck", false, true);
		}
		assertEquals(2, count("questions", "question_story = ?", "<p>7 \u00d7 8 = ?</p>"));
		assertEquals(1, count("questions", "question_type = ?", 7002));
	}

	// ---- the way there ----

	/** From the launcher, as a new user: the chapter list, a tap on the deck, its download, the prompt's "yes". */
	private FlipCardActivity openDeck() throws Exception {
		Intent chapters = chaptersOf("Arithmetic");
		map = Robolectric.buildActivity(MapCategoryActivity.class, chapters).setup();
		Host.settle();
		tap(row());
		assertTrue(Host.waitFor(new Host.Condition() {
			public boolean holds() throws Exception {
				return Host.completeDownloads() > 0;
			}
		}));
		Intent complete = Host.nextStarted();
		map.pause().stop();
		ActivityController<DownloadCompleteActivity> prompt = Robolectric.buildActivity(DownloadCompleteActivity.class, complete).setup();
		ShadowDialog.getLatestDialog().findViewById(id("yesBtn")).performClick();
		Host.settle();
		FlipCardActivity deck = start(Host.nextStarted());
		prompt.pause().stop().destroy();
		assertEquals(4, deck.getQuestionCount());
		return deck;
	}

	/** The deck's row on the chapter list (Study page). */
	private View row() {
		return (View) find(map.get().getWindow().getDecorView(), "Times Tables Cards").getParent().getParent();
	}

	@SuppressWarnings("unchecked")
	private <T extends Activity> T start(Intent intent) throws Exception {
		Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
		ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
		opened.add(c);
		Host.settle();
		return c.get();
	}

	private void close(Activity activity) {
		for (ActivityController<? extends Activity> c : opened) {
			if (c.get() == activity) {
				c.pause().stop().destroy();
				opened.remove(c);
				return;
			}
		}
	}

	/** Answers the cards in turn (true: "I Knew it!"), each after flipping it, and goes to the next. */
	private static void study(FlipCardActivity deck, boolean... knew) throws Exception {
		for (int i = 0; i < knew.length; i++) {
			flip(card(deck, i));
			answer(deck, knew[i] ? "I Knew it!" : "I did not!");
			tap(deck.getRightArrow());
		}
	}

	/** Goes on past the last card and taps "Check Results"; the intent for the results. */
	private Intent resultsIntent(FlipCardActivity deck) throws Exception {
		ViewPager pager = pager(deck);
		pager.setCurrentItem(pager.getAdapter().getCount() - 1);
		Host.settle();
		tap(find(deck.getWindow().getDecorView(), "Check Results"));
		Intent results = Host.nextStarted();
		assertEquals(ReviewActivity.class.getName(), results.getComponent().getClassName());
		assertTrue(deck.isFinishing());
		close(deck);
		return results;
	}

	/** A retry button of the results: the question ids of the deck it opens. */
	private String retry(Intent results, String button) throws Exception {
		ReviewActivity review = start(results);
		tap(review.findViewById(id(button)));
		assertTrue(review.isFinishing());
		close(review);
		FlipCardActivity deck = start(Host.nextStarted());
		List<String> ids = new ArrayList<String>();
		for (int i = 0; i < deck.getQuestionCount(); i++) {
			ids.add(((Question) card(deck, i).getArguments().getSerializable("question")).getqId());
		}
		close(deck);
		return ids.toString();
	}

	private static ViewPager pager(FlipCardActivity deck) {
		return (ViewPager) deck.findViewById(1);
	}

	private static FlipCardViewFragment card(FlipCardActivity deck, int position) {
		ViewPager pager = pager(deck);
		FlipCardViewFragment card = (FlipCardViewFragment) pager.getAdapter().instantiateItem(pager, position);
		pager.getAdapter().finishUpdate(pager);
		return card;
	}

	/** A short tap on the card, as its layout sees it while the web views hold the touch. */
	private static void flip(FlipCardViewFragment card) throws Exception {
		ViewGroup layout = (ViewGroup) card.getViewFlipper().getParent().getParent();
		long t = SystemClock.uptimeMillis();
		layout.onInterceptTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		layout.onInterceptTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 102, 0));
		Host.settle();
	}

	private static void answer(FlipCardActivity deck, String button) throws Exception {
		tap((View) find(deck.getWindow().getDecorView(), button).getParent());
	}

	private static ShadowWebView.LoadDataWithBaseURL page(FlipCardViewFragment card, String webView) {
		return shadowOf((WebView) card.getView().findViewById(id(webView))).getLastLoadDataWithBaseURL();
	}

	/** The page counter ("n/N"). */
	private static String status(FlipCardActivity deck) {
		List<View> texts = new ArrayList<View>();
		collect(deck.getWindow().getDecorView(), null, texts);
		for (View v : texts) {
			String text = ((TextView) v).getText().toString();
			if (text.matches("\\d+/\\d+")) {
				return text;
			}
		}
		return null;
	}

	private static int star(Activity activity, String name) {
		return shadowOf(((ImageView) activity.findViewById(id(name))).getDrawable()).getCreatedFromResId();
	}

	private static String text(Activity activity, String name) {
		return ((TextView) activity.findViewById(id(name))).getText().toString();
	}

	private static int count(String table, String where, Object... values) {
		return rows("flash-lib-database", table, where, values);
	}

}
