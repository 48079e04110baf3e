/*
 * Drives the app from its own screens and tasks and then checks the outcome twice: in the app's
 * stored state (LoginLibUtils, LoginTask, the progress managers) and in the server's own answers,
 * fetched directly through ask and connect. Every test starts with register, which runs the app's
 * login task in REGISTER mode and waits on its callback flags. Most tests then walk from the
 * launcher to one subject's chapter list through chapters and act on that screen by text. Static
 * app state that outlives one application is cleared by resetStatics both before and after each
 * test. The nested subclasses capture outcomes of the app's login, e-mail check and billing code,
 * and MediaStoreRow answers the profile-picture query.
 */
package com.zalronix.android.mathstricks;

import static com.zalronix.android.mathstricks.Screens.chaptersOf;
import static com.zalronix.android.mathstricks.Screens.find;
import static com.zalronix.android.mathstricks.Screens.popupList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenrono.bookstore.login.LoginTask;
import com.zenrono.bookstore.util.RecommendedCourseDrawerMenu;
import com.zenrono.bookstore.util.RecommendedCourseParserUtilForSideMenu;
import com.zenrono.commonlibrary.page.data.Highlight;
import com.zenrono.commonlibrary.page.data.MeritnationChapterProgress;
import com.zenrono.commonlibrary.page.data.MeritnationLessonProgress;
import com.zenrono.commonlibrary.page.data.Note;
import com.zenrono.htmllibrary.HTMLBookActivity;
import com.zenrono.htmllibrary.meritnation.view.EarnPromptDialog;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.common.LoginLibUtils.UserSelection;
import com.zenrono.loginlibrary.login.CheckEmailLoginTask;
import com.zenrono.points.EarnPointsActivity;
import com.zenrono.reader.category.MapCategoryActivity;
import com.zenrono.reader.category.MeritnationActionBarView;
import com.zenrono.reader.category.ScrollCategoryActivity;
import com.zenrono.reader.category.view.DownloadPromptDialog;
import com.zenrono.reader.inappbilling.activity.InAppBilling;
import com.zenrono.reader.inappbilling.util.IabHelper;
import com.zenrono.reader.inappbilling.util.Purchase;
import com.zenrono.reader.manager.NoteManager;
import com.zenrono.reader.meritnation.manager.MeritnationChapterProgressManager;
import com.zenrono.reader.meritnation.manager.MeritnationLessonProgressManager;
import com.zenrono.reader.meritnation.view.BankPowerNotification;
import com.zenrono.reader.pdf.NotificationLoadActivity;
import com.zenrono.reader.pdf.ReaderAppLauncherActivity;
import com.zenrono.reader.pdf.ReaderSplashActivity;
import com.zenrono.reader.pdfhandler.BookRenderingActivity;
import com.zenrono.reader.utils.NotificationUtil;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

/**
 * J18–J22 (points, purchase, announcements, progress sync, account) from the screens that start
 * them, each as a new user of the backend stand-in, whose own answers show the server's state.
 */
@RunWith(HttpLibsRunner.class)
public class ServerJobsTest {
	/**
	 * One password for every account made here; register, the login checks, loginAnswer and the
	 * direct server calls all rely on it, so it must stay the same across them.
	 */
	private static final String PASSWORD = "pass-1";
	/**
	 * Product id the app keeps with the paid course; j19 reads its purchased flag, and j21 expects
	 * the project price string to end with "_" followed by this id.
	 */
	private static final String PAID_PRODUCT = "com.zalronix.mathstricks.algebra_master";

	@Before
	public void setUp() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Host.addDeviceAccount();
		// Runs before as well as after, so the first test in a JVM also starts with empty lists
		// and no billing helper left from an earlier run.
		resetStatics();
	}

	/** The app's static state that outlives one test's application. */
	@After
	public void resetStatics() {
		// A new list is assigned rather than the old one cleared, so any earlier holder of the old
		// list keeps its contents and j20 counts only fresh announcements.
		NotificationUtil.notificationList = new ArrayList<BankPowerNotification>();
		NotificationUtil.newNotificationAvailable = false;
		RecommendedCourseParserUtilForSideMenu.tempLibraryBooks.clear();
		// j19PaidPurchase installs an InAppBilling with PayingHelper here; both billing statics
		// are cleared so that paying helper never reaches the unpaid test.
		ScrollCategoryActivity.inAppBillingActivity = null;
		InAppBilling.mHelper = null;
	}

	@Test
	public void j18PointsUnlockTheBookOnceAndGoDownOnTheServer() throws Exception {
		String user = register();
		// The locked chapter must show its 30-point price before anything is downloaded or
		// unlocked.
		View list = chapters("Algebra").get().getWindow().getDecorView();
		assertNotNull(find(list, "Unlock for 30 points"));
		// The chapter is downloaded first, so the following taps go down the points path and not
		// the download path.
		download(list, "Algebra Puzzles", "algebra-puzzles");

		// no points known yet: the earn prompt; "Invite Now" shows the server's points
		tap(list, "Algebra Puzzles");
		((EarnPromptDialog) ShadowDialog.getLatestDialog()).getYesButton().performClick();
		// The earn screen's intent is started by hand; the wait then passes once the server's
		// balance for a new account, 100, appears on it.
		final Activity earn = Host.start(Host.nextStarted());
		assertTrue(earn instanceof EarnPointsActivity);
		assertTrue(Host.waitFor(() -> find(earn.getWindow().getDecorView(), "100") != null));
		earn.finish();

		// First unlock with points known: the reader opens and the server balance drops by 30,
		// from 100 to 70.
		tap(list, "Algebra Puzzles");
		assertEquals(HTMLBookActivity.class.getName(), Host.nextStarted().getComponent().getClassName());
		assertTrue(Host.waitFor(() -> points(user) == 70));
		// A second tap opens the reader again without a charge, so server and stored balances both
		// stay at 70.
		tap(list, "Algebra Puzzles");
		assertEquals(HTMLBookActivity.class.getName(), Host.nextStarted().getComponent().getClassName());
		Host.settle();
		assertEquals(70, points(user));
		assertEquals(70, LoginLibUtils.getEarnedPoints(Host.app()));
	}

	@Test
	public void j19UnpaidBillingKeepsThePaidBookClosed() throws Exception {
		String user = register();
		View list = chapters("Algebra").get().getWindow().getDecorView();
		// No paying helper is installed, so the flow started by buy never reports a purchase.
		buy(list);
		Host.settle();
		assertFalse(LoginLibUtils.getProductPurchasedInfo(Host.app(), PAID_PRODUCT));
		// The server still flags the book as paid (1) for this user, the chapter tap shows the
		// download prompt again, and no download reference (0) exists.
		assertEquals(1, paid(user, "algebra-master"));
		tap(list, "Algebra Masterclass");
		assertTrue(ShadowDialog.getLatestDialog() instanceof DownloadPromptDialog);
		assertEquals(0, LoginLibUtils.getDownloadReference(Host.app(), "algebra-master"));
	}

	@Test
	public void j19PaidPurchaseIsReportedAndTheBookOpens() throws Exception {
		String user = register();
		Activity activity = chapters("Algebra").get();
		// Installed before buy so purchaseOutcome returns an order; the wait below passes once the
		// server's paid flag for the book falls from 1 to 0.
		ScrollCategoryActivity.inAppBillingActivity = new InAppBilling(activity, new PayingHelper(activity), null);
		View list = activity.getWindow().getDecorView();
		buy(list);
		assertTrue(Host.waitFor(() -> paid(user, "algebra-master") == 0));
		Host.settle();
		// Only after the reported purchase can the book be downloaded and opened in the reader.
		download(list, "Algebra Masterclass", "algebra-master");
		tap(list, "Algebra Masterclass");
		assertEquals(HTMLBookActivity.class.getName(), Host.nextStarted().getComponent().getClassName());
	}

	@Test
	public void j20BellListsAnnouncementsOpensOneAndMarksTheNewestRead() throws Exception {
		register();
		ActivityController<MapCategoryActivity> controller = chapters("Arithmetic");
		View root = controller.get().getWindow().getDecorView();
		View bell = root.findViewById(R.id.menu_notification);
		View badge = root.findViewById(R.id.menu_new_notification);

		bell.performClick();
		// The first click makes the app fetch announcements; the wait passes once all three from
		// the server are held in the static list.
		assertTrue(Host.waitFor(() -> NotificationUtil.notificationList.size() == 3));
		// A second click and a pause and resume of the screen must leave the new-announcement
		// badge visible, since nothing has been read yet.
		bell.performClick();
		controller.pause().resume();
		assertEquals(View.VISIBLE, badge.getVisibility());

		bell.performClick();
		// The third click marks the newest announcement, id 3, read on the server; the badge then
		// goes.
		assertTrue(Host.waitFor(() -> announcement(3).getInt("isRead") == 1));
		assertEquals(View.GONE, badge.getVisibility());
		ListView popup = popupList();
		// The popup's adapter fills after the click, so its count is polled instead of read once.
		assertTrue(Host.waitFor(() -> popup.getAdapter().getCount() == 3));
		View row = popup.getAdapter().getView(1, null, popup);
		assertEquals("Algebra Masterclass is out", ((TextView) row.findViewById(R.id.notificationWebView)).getText().toString());
		popup.performItemClick(row, 1, 1);
		// The item click at position 1 queues the page's intent; the page's first content child is
		// the web view that gets the announcement's HTML.
		ActivityController<NotificationLoadActivity> page = Robolectric.buildActivity(NotificationLoadActivity.class,
				Host.nextStarted()).setup();
		WebView web = (WebView) ((ViewGroup) page.get().findViewById(android.R.id.content)).getChildAt(0);
		assertTrue(Host.waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null));
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("Equations as balances"));
		// the announcement is plain HTML: no script of it runs
		assertFalse(web.getSettings().getJavaScriptEnabled());
		// back: the page's read timer stops with it
		page.pause().stop().destroy();
		// back on the chapter list closes the open popup only
		controller.get().onBackPressed();
		assertNull(popupList());
		assertFalse(controller.get().isFinishing());
		// gone, the chapter list leaves no receiver behind, its action bar's and drawer's neither
		controller.pause().stop().destroy();
		// Each registered receiver is judged by the class enclosing its receiver's class; any one
		// owned by the three screens listed fails, with the owner named in the message.
		for (ShadowApplication.Wrapper registered : shadowOf(Host.app()).getRegisteredReceivers()) {
			Class<?> owner = registered.getBroadcastReceiver().getClass().getEnclosingClass();
			assertFalse(String.valueOf(owner), owner == MapCategoryActivity.class || owner == MeritnationActionBarView.class
					|| owner == RecommendedCourseDrawerMenu.class);
		}
	}

	@Test
	public void j21ProgressGoesUpAndComesDownWithPrices() throws Exception {
		String user = register();
		// another device of this user has read the test lesson
		ask("https://progress.example/user/user/updateCompletionStatus", null, "userName", user, "password", PASSWORD,
				"jsonData", "[{\"type\":\"topic\",\"typeId\":\"31013\",\"completionPercentage\":\"1\"}]");
		// the reader here has read one study lesson and opened another
		BookRenderingActivity reader = new BookRenderingActivity(Host.app());
		// Read status 1 is the lesson read and 0 the lesson only opened; the server's completion
		// list below must hold 31011 and 31013 but not 31012.
		reader.updateLessonProgress(progress(user, "31011", 1));
		reader.updateLessonProgress(progress(user, "31012", 0));

		chapters("Arithmetic");
		// Opening the chapter list sends the stored lesson progress; the wait ends when the
		// manager has nothing left to send for this user.
		assertTrue(Host.waitFor(() -> unsent(user) == 0));
		JSONObject completion = new JSONObject(ask("https://learning-portal.example/mobile/groupData/getUserCompletionDetails",
				sid(), "groupId", "3091"));
		String read = completion.getJSONArray("completionDetails").toString();
		assertTrue(read, read.contains("\"31011\"") && read.contains("\"31013\"") && !read.contains("\"31012\""));
		// The test-type progress of chapter 3101 comes only from the other device's lesson 31013;
		// chapterProgress returns -1 until that chapter is stored, so the wait keeps polling.
		assertTrue(Host.waitFor(() -> chapterProgress(user, "3101", UserSelection.TEST) == 100));
		assertEquals("INR 499", LoginLibUtils.getPriceForGroup(Host.app(), "3091"));
		// The project price is stored as the price, "_" and the product id, e.g. "INR
		// 149_com.zalronix.mathstricks.algebra_master".
		assertEquals("INR 149_" + PAID_PRODUCT, LoginLibUtils.getPriceForProject(Host.app(), "3103"));
	}

	@Test
	public void j22LoginRegisterAndFacebookStoreTheUserAndCookies() throws Exception {
		String user = register();
		assertEquals(user, LoginLibUtils.getUserData(Host.app()).getUsername());
		// The stored login is cleared so each following login starts from nothing.
		LoginTask.clearUserLoginDetails(Host.app());

		// A wrong password must end in authenticationFailed: done set, completed left false,
		// message and description taken from the server's answer.
		Login wrong = login(new Login(user, "wrong", LoginTask.LOGIN));
		assertFalse(wrong.completed);
		assertEquals("Wrong password", wrong.result().getMessage());
		assertTrue(wrong.result().getDescription().contains(user));

		assertTrue(login(new Login(user, PASSWORD, LoginTask.LOGIN)).completed);
		assertEquals(user, LoginTask.getBookStoreUserLoginData(Host.app()).getUserName());
		assertEquals(PASSWORD, LoginLibUtils.getUserData(Host.app()).getPassword());
		assertFalse(sid().isEmpty());

		assertTrue(login(new Login("fb-token-sam", LoginTask.FB_LOGIN)).completed);
		assertEquals("student@zalronix.example", LoginTask.getBookStoreUserLoginData(Host.app()).getUserName());
		// a Facebook account without an app account: its details, then registration with its token
		assertTrue(login(new Login("fb-token-new", LoginTask.FB_LOGIN)).completed);
		assertTrue(login(new Login(LoginTask.fbemail, PASSWORD, LoginTask.FB_REGISTER, "fb-token-new")).completed);
		assertEquals("nina@zalronix.example", LoginLibUtils.getUserData(Host.app()).getUsername());
		assertEquals(200, status("http://learn.example/mobile/user/doLoginv2", "username", "nina@zalronix.example",
				"password", PASSWORD));
	}

	@Test
	public void j22LoginAgainWithFewerGroupsListsOnlyThose() throws Exception {
		JSONObject answer = loginAnswer(register());
		// The group list has a leading comma; the second answer with one group must replace the
		// stored list, not merge with it.
		answer.getJSONObject("userData").put("groupId", ",3091,3092");
		LoginTask.parseCompleteLoginData(answer.toString(), Host.app());
		answer.getJSONObject("userData").put("groupId", ",3091");
		LoginTask.parseCompleteLoginData(answer.toString(), Host.app());
		assertEquals(Collections.singletonList("3091"), LoginTask.getBookStoreUserLoginData(Host.app()).getGroupSubscribed());
	}

	@Test
	public void j22LoginAnswerWithoutUserIdLogsIn() throws Exception {
		JSONObject answer = loginAnswer(register());
		// user_id is dropped from the answer; parsing must still report a login.
		answer.getJSONObject("userData").remove("user_id");
		assertTrue(LoginTask.parseCompleteLoginData(answer.toString(), Host.app()).isLogin_result());
	}

	@Test
	public void j22ProfileUploadsRecommendedCoursesAndLogout() throws Exception {
		String user = register();
		Robolectric.buildContentProvider(MediaStoreRow.class).create("media");
		MediaStoreRow.path = picture();
		ActivityController<MapCategoryActivity> chapters = chapters("Arithmetic");
		MapCategoryActivity activity = chapters.get();
		View root = activity.getWindow().getDecorView();
		ListView courses = (ListView) root.findViewById(R.id.recommendedCoursesList);
		// The recommended-course list fills after the screen appears, so the wait polls until both
		// courses are in the adapter.
		assertTrue(Host.waitFor(() -> courses.getAdapter().getCount() == 2));
		assertNotNull(find(courses.getAdapter().getView(0, null, courses), "Geometry Basics"));
		// back on the screen twice: one receiver refreshes the list
		chapters.pause().resume().pause().resume();
		assertEquals(1, shadowOf(Host.app()).getReceiversForIntent(new Intent("DATA_UPDATED")).size());

		LoginTask.setUserProfilePicPath(activity, "content://media/external/images/media/7");
		LoginTask.setUserAboutMe(activity, "Likes fractions");
		LoginTask.uploadUserDataToServer(activity);
		// The picture's web address is only read after the upload flag is set; the server's meta
		// must then hold the same address and the text, and the address must answer 200.
		assertTrue(Host.waitFor(() -> LoginTask.isUserProfilePicUpload(activity)));
		String url = LoginTask.getUserProfilePicPathWeb(activity);
		assertTrue(Host.waitFor(() -> "Likes fractions".equals(meta(user).get("aboutMe"))));
		assertEquals(url, meta(user).get("profileImg"));
		assertEquals(200, status(url));
		// The upload must leave no usermeta.txt behind on external storage.
		assertFalse(new File(Environment.getExternalStorageDirectory(), "Android/data/" + activity.getPackageName()
				+ "/usermeta.txt").exists());
	}

	/** J22 before the app has made its folder on external storage: the profile data still reach the server. */
	@Test
	public void j22ProfileDataUploadOnAFreshDevice() throws Exception {
		// No chapter list is opened here, so the app has not yet made its external-storage folder
		// when the upload runs.
		String user = register();
		LoginTask.setUserAboutMe(Host.app(), "Likes fractions");
		LoginTask.uploadUserDataToServer(Host.app());
		assertTrue(Host.waitFor(() -> "Likes fractions".equals(meta(user).get("aboutMe"))));
	}

	/** J22 e-mail login check: the caller hears the outcome online and also without a network. */
	@Test
	public void j22EmailLoginCheckAnswersOnlineAndOffline() throws Exception {
		String user = register();
		EmailCheck online = new EmailCheck(user);
		online.execute();
		assertTrue(Host.waitFor(() -> online.passed));
		// Only the second check runs without a network; it must still call setUpFailedLogin rather
		// than never answer.
		Host.offline();
		EmailCheck offline = new EmailCheck(user);
		offline.execute();
		assertTrue(Host.waitFor(() -> offline.failed));
	}

	@Test
	public void j22RejectedSessionForcesLogout() throws Exception {
		register();
		// the server no longer knows the stored session
		LoginTask.putCookies(Host.app(), Collections.<Cookie>singletonList(new BasicClientCookie("sid", "expired")));
		Robolectric.buildActivity(ReaderAppLauncherActivity.class).setup();
		Host.start(Host.nextStarted());
		Host.start(Host.nextStarted());
		// the refused answer logs out at once; the restart opens the subjects of the course stored before
		Intent restart = assertLoggedOutAndRestarted();
		shadowOf(Host.app()).clearNextStartedActivities();
		Host.start(restart);
		Host.start(Host.nextStarted());
		Host.start(Host.nextStarted());
		assertEquals(ScrollCategoryActivity.class.getName(), Host.nextStarted().getComponent().getClassName());
	}

	@Test
	public void j22SyncDataUploadsNotesAndHighlights() throws Exception {
		register();
		View list = chapters("Arithmetic").get().getWindow().getDecorView();
		download(list, "Arithmetic Tricks", "arith-tricks");
		tap(list, "Arithmetic Tricks");
		// The lesson title is tapped in the lesson dialog shown after the book's tap.
		tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Quick Addition");
		// the reader screen (shown: the page is told of each change to its notes and highlights)
		HTMLBookActivity reader = Robolectric.buildActivity(HTMLBookActivity.class, Host.nextStarted()).setup().get();
		// a note from an earlier reading, opened again; a highlight made now
		NoteManager notes = new NoteManager();
		notes.openNoteDB();
		Note note = new Note();
		note.setNoteBookId("arith-tricks");
		note.setNoteCreateDate("earlier");
		note.setNoteTopic("Android");
		note.setNoteType(BookRenderingActivity.WRITE_NOTE);
		note.setNoteStory("Add tens first");
		note.setGlobalUniqueId(41L);
		// The note's row id from insert opens its dialog; closing it runs the same save path as a
		// note made in the reader.
		reader.commonHandler.noteClicked((int) notes.insert(note), reader);
		ShadowDialog.getLatestDialog().findViewById(com.zenrono.htmllibrary.R.id.notelayout_close).performClick();
		Highlight highlight = reader.createHighlight("<span>27 + 45</span>");
		reader.commonHandler.saveHighlight(highlight);

		// syncData starts the splash screen and leaves the JSON it sent in json3.txt: the
		// highlight first, then the note, each carrying the user id and unique id.
		reader.commonHandler.syncData("arith-tricks", "arith-tricks", reader);
		assertEquals(ReaderSplashActivity.class.getName(), Host.nextStarted().getComponent().getClassName());
		JSONArray sent = new JSONArray(new String(Files.readAllBytes(new File(Environment.getExternalStorageDirectory(),
				"Android/data/" + Host.app().getPackageName() + "/json3.txt").toPath()), StandardCharsets.UTF_8));
		assertEquals(2, sent.length());
		assertEquals(highlight.getGlobalUniqueId(), sent.getJSONObject(0).getLong("globalUniqId"));
		assertEquals(LoginTask.getBookStoreUserLoginData(Host.app()).getUserId(), sent.getJSONObject(0).getString("user_id"));
		assertEquals("Add tens first", sent.getJSONObject(1).getJSONObject("metaData").getString("text"));
	}

	// ---- the login screen's part (LoginTask has no subclass in the tree) ----

	static class Login extends LoginTask {
		/**
		 * done is set by both callbacks and completed only by success, so login can wait on done
		 * and a failure ends the wait without a timeout.
		 */
		boolean done, completed;

		Login(String username, String password, int type) {
			this(username, password, type, null);
		}

		Login(String username, String password, int type, String accessToken) {
			super(username, password, "5550199", Host.app(), type, accessToken);
		}

		Login(String accessToken, int type) {
			super(accessToken, Host.app(), type);
		}

		/**
		 * Exposes the login data the task itself fills, e.g. the server's message for a wrong
		 * password.
		 */
		com.zenrono.bookstore.login.UserLoginData result() {
			return userLoginData;
		}

		@Override
		public void authenticationCompleted() {
			completed = done = true;
		}

		@Override
		public void authenticationFailed() {
			done = true;
		}
	}

	static class EmailCheck extends CheckEmailLoginTask {
		/**
		 * Set only from the two overridden callbacks; each test waits on one of them.
		 */
		boolean passed, failed;

		EmailCheck(String user) {
			super(user, PASSWORD, "3091", Host.app());
		}

		@Override
		protected void setUpPostLogin() {
			passed = true;
		}

		@Override
		protected void setUpFailedLogin() {
			failed = true;
		}
	}

	private static Login login(final Login login) throws Exception {
		login.execute();
		assertTrue(Host.waitFor(() -> login.done));
		return login;
	}

	/** A new account through the app's registration: its user and session are stored. */
	static String register() throws Exception {
		// System.nanoTime makes each address new, so every test has its own account on a server
		// that keeps state between tests.
		String user = "u" + System.nanoTime() + "@zalronix.example";
		assertTrue(login(new Login(user, PASSWORD, LoginTask.REGISTER)).completed);
		return user;
	}

	// ---- the Play billing part for a paid purchase ----

	static class PayingHelper extends IabHelper {
		PayingHelper(Activity activity) {
			super(activity, "test-key");
		}

		@Override
		protected Purchase purchaseOutcome(String sku, String payload) {
			// Every purchase succeeds, with an order id built from the product: "order-" followed
			// by the sku.
			return new Purchase("order-" + sku);
		}
	}

	// ---- the device's MediaStore: one picture row ----

	public static class MediaStoreRow extends ContentProvider {
		/**
		 * Static because the provider instance is made by Robolectric; the test sets the path
		 * after creating it.
		 */
		static String path;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Whatever the URI, projection or selection, the answer is one row with a single _data
			// column holding the picture's path.
			MatrixCursor cursor = new MatrixCursor(new String[] { "_data" });
			cursor.addRow(new Object[] { path });
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return "image/jpeg";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	private static String picture() throws Exception {
		File file = new File(Host.app().getCacheDir(), "camera.jpg");
		FileOutputStream out = new FileOutputStream(file);
		// A blank 40 by 40 bitmap saved as JPEG at quality 90, enough for a real upload.
		Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return file.getPath();
	}

	// ---- screens ----

	/** From the launcher through splash, post-login and the subjects to one subject's chapter list. */
	private static ActivityController<MapCategoryActivity> chapters(String subject) throws Exception {
		// chaptersOf walks the launcher to the subject's intent; setup then runs the chapter list
		// through create, start and resume.
		ActivityController<MapCategoryActivity> controller = Robolectric.buildActivity(MapCategoryActivity.class,
				chaptersOf(subject)).setup();
		Host.settle();
		return controller;
	}

	/** A tap on a chapter that is not on the device yet: the app downloads it; the host completes the download. */
	private static void download(View list, String chapter, String bookId) throws Exception {
		tap(list, chapter);
		final File book = new File(Environment.getExternalStorageDirectory(), "Android/data/" + Host.app().getPackageName() + "/" + bookId);
		// completeDownloads is called on each poll to finish queued downloads; the wait ends once
		// the book's folder exists.
		assertTrue(Host.waitFor(() -> Host.completeDownloads() >= 0 && book.isDirectory()));
		Host.settle();
		// Intents queued by the download are dropped, so later nextStarted calls return only what
		// the next taps start.
		shadowOf(Host.app()).clearNextStartedActivities();
	}

	/** The buy prompt of the paid book shows the group's price; Yes starts the billing flow. */
	private static void buy(View list) throws Exception {
		// The group's price has to be stored before the prompt, as the prompt's text includes it.
		assertTrue(Host.waitFor(() -> LoginLibUtils.getPriceForGroup(Host.app(), "3091").length() > 0));
		tap(list, "Algebra Masterclass");
		DownloadPromptDialog prompt = (DownloadPromptDialog) ShadowDialog.getLatestDialog();
		assertNotNull(find(prompt.getWindow().getDecorView(), "Buy the Complete Course for INR 499 only."));
		prompt.getYesButton().performClick();
	}

	private Intent assertLoggedOutAndRestarted() throws Exception {
		Intent restart;
		// Intents from the splash and others are skipped until the launcher's restart; running out
		// of intents first fails the test.
		do {
			restart = Host.nextStarted();
			assertNotNull(restart);
		} while (!ReaderAppLauncherActivity.class.getName().equals(restart.getComponent().getClassName()));
		assertEquals("", LoginTask.getBookStoreUserLoginData(Host.app()).getUserName());
		assertTrue(LoginTask.getCookies(Host.app()).isEmpty());
		assertEquals("", LoginLibUtils.getUserData(Host.app()).getUsername());
		return restart;
	}

	/** A tap on the text as a user would: the nearest view that listens for clicks gets it. */
	static void tap(View root, String text) throws Exception {
		View view = find(root, text);
		assertNotNull(text, view);
		// The matched text view itself often has no listener, so the walk goes up to the nearest
		// ancestor that has one; the text must have such an ancestor.
		while (!view.hasOnClickListeners()) {
			view = (View) view.getParent();
		}
		view.performClick();
		Host.settle();
	}

	// ---- app state ----

	private static MeritnationLessonProgress progress(String user, String lessonId, int readStatus) {
		MeritnationLessonProgress progress = new MeritnationLessonProgress();
		progress.setUserId(user);
		progress.setChapterId("3101");
		progress.setSubjectId("3092");
		progress.setLessonId(lessonId);
		progress.setContentType(UserSelection.STUDY);
		// Content type is study; readStatus is passed as given (1 or 0 in j21).
		progress.setReadStatus(readStatus);
		return progress;
	}

	private static int unsent(String user) {
		// Progress rows the manager still has to send for the user; 0 means all were sent.
		return new MeritnationLessonProgressManager().getProgressForSendingData(user).size();
	}

	private static int chapterProgress(String user, String chapterId, UserSelection type) {
		for (MeritnationChapterProgress progress : new MeritnationChapterProgressManager().getAllChapterProgress("3092", user,
				type.getCode())) {
			if (progress.getChapterId().equals(chapterId)) {
				return progress.getProgress();
			}
		}
		// -1 when the chapter has no stored progress yet, which keeps callers' waits polling.
		return -1;
	}

	// ---- the server's own answers ----

	private static String sid() {
		String sid = LoginTask.getCookies(Host.app()).get("sid");
		// An empty string when no sid cookie is stored; j22 checks it is not empty after a login.
		return sid == null ? "" : sid;
	}

	private static int points(String user) throws Exception {
		return new JSONObject(ask("http://coursesite.example/user/user/getUserPoints", null, "userId", user, "consume", "0"))
				.getInt("points");
	}

	/** The paid flag of a book in the hierarchy the server gives this user. */
	private static int paid(String user, String bookId) throws Exception {
		String hierarchy = ask("http://learning.example/mobile/groupData/getGroupHierarchyForType", sid(), "groupId", "3091");
		// The hierarchy answer is a JSON array, so it is wrapped as the value of "h" to parse it;
		// the books are under its first entry's second child, first projectsArrMeta entry.
		JSONArray books = new JSONObject("{\"h\":" + hierarchy + "}").getJSONArray("h").getJSONObject(0)
				.getJSONArray("children").getJSONObject(1).getJSONArray("projectsArrMeta").getJSONObject(0).getJSONArray("projectsArr");
		for (int i = 0; i < books.length(); i++) {
			if (books.getJSONObject(i).getString("bookId").equals(bookId)) {
				return books.getJSONObject(i).getInt("paid");
			}
		}
		// -1 when the book is not in the list, which never matches the flags waited for.
		return -1;
	}

	private static JSONObject announcement(int id) throws Exception {
		JSONArray list = new JSONObject(ask("https://studyportal.example/mobile/user/getAnnouncementGroupData", sid(), "groupId",
				"3091")).getJSONArray("announcements");
		for (int i = 0; i < list.length(); i++) {
			// Announcements are matched by their numeric id; null when none has it.
			if (list.getJSONObject(i).getInt("id") == id) {
				return list.getJSONObject(i);
			}
		}
		return null;
	}

	private static JSONObject loginAnswer(String user) throws Exception {
		return new JSONObject(ask("http://learn.example/mobile/user/doLoginv2", null, "username", user, "password", PASSWORD));
	}

	/** The user's meta data as the login answer brings it. */
	private static Map<String, String> meta(String user) throws Exception {
		JSONArray list = loginAnswer(user).getJSONArray("userMetaData");
		Map<String, String> meta = new HashMap<String, String>();
		for (int i = 0; i < list.length(); i++) {
			// Each meta_key and meta_value pair becomes one map entry; a repeated key keeps its
			// last value.
			meta.put(list.getJSONObject(i).getString("meta_key"), list.getJSONObject(i).getString("meta_value"));
		}
		return meta;
	}

	private static int status(String url, String... form) throws Exception {
		return connect(url, null, form).getResponseCode();
	}

	private static String ask(String url, String sid, String... form) throws Exception {
		HttpURLConnection connection = connect(url, sid, form);
		// Answers of 400 and above are read from the error stream, so a refusal's body is returned
		// as text and not thrown.
		InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
		// The \A delimiter makes one token of the whole body; an empty body gives "".
		Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
		String text = scanner.hasNext() ? scanner.next() : "";
		in.close();
		return text;
	}

	private static HttpURLConnection connect(String url, String sid, String... form) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		if (sid != null) {
			// The session is sent as a plain sid cookie, the same name the app stores.
			connection.setRequestProperty("Cookie", "sid=" + sid);
		}
		if (form.length > 0) {
			StringBuilder body = new StringBuilder();
			// form holds key and value pairs in turn and must have even length; e.g.
			// "userId","u1@x","consume","0" becomes userId=u1%40x&consume=0.
			for (int i = 0; i < form.length; i += 2) {
				body.append(i == 0 ? "" : "&").append(URLEncoder.encode(form[i], "UTF-8")).append('=')
						.append(URLEncoder.encode(form[i + 1], "UTF-8"));
			}
			// With form fields the request is a POST of the encoded body; without them no body is
			// written and the default GET is used.
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			connection.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		return connection;
	}
}
