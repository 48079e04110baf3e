package com.zalronix.android.mathstricks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;
import com.zenrono.android.pushnotification.handler.OpenHtmlBookActivity;
import com.zenrono.htmllibrary.HTMLBookActivity;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.data.CourseCategory;
import com.zenrono.loginlibrary.data.StoreBook;
import com.zenrono.loginlibrary.pushnotification.PushNotificationInfo;
import com.zenrono.loginlibrary.pushnotification.PushNotificationUtil;
import com.zenrono.reader.category.HandleOpenHTMLPushNotification;
import com.zenrono.reader.category.view.MapViewItemOnClickListener;
import com.zenrono.reader.pdf.ReaderAppLauncherActivity;
import com.zenrono.reader.utils.DownloadUtils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.Scanner;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowEnvironment;

/** J23: GCM registration and push messages, delivered as the GCM client delivers them. */
@RunWith(HttpLibsRunner.class)
public class PushMessagesTest {
	private static final String RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
	private static final String LAUNCHER = ReaderAppLauncherActivity.class.getName();

	@Before
	public void setUp() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Host.addDeviceAccount();
	}

	@Test
	public void registrationIsSentToTheServer() throws Exception {
		// the start from the launcher asks GCM for an id, naming the app and the sender
		openApp(new Intent(Host.app(), ReaderAppLauncherActivity.class));
		Intent request = Host.answerGcmRegistration("reg-new-device");
		assertEquals(GCMIntentService.SENDER_ID, request.getStringExtra("sender"));
		assertEquals(Host.app().getPackageName(), ((PendingIntent) request.getParcelableExtra("app")).getCreatorPackage());
		assertTrue(Host.waitFor(() -> GCMRegistrar.isRegisteredOnServer(Host.app())));
		// the server holds the app's id: one more id for this user makes two, the app's id again adds none
		assertTrue(Host.waitFor(new Host.Condition() {
			public boolean holds() throws Exception {
				return registrations("reg-probe") == 2;
			}
		}));
		assertEquals(2, registrations("reg-new-device"));
	}

	@Test
	public void messageBuildsTheNotificationAndItsTapActs() throws Exception {
		// the sender's initial on its colour ('b' % 4 = 2); the tap opens the app
		Notification notification = push(new Intent(RECEIVE).putExtra("title", "Tip of the day")
				.putExtra("message", "Multiply by 11 in your head").putExtra("firstLetter", "b").putExtra("actionType", "openApp"));
		View view = notification.contentView.apply(Host.app(), new FrameLayout(Host.app()));
		assertEquals("Tip of the day", text(view, R.id.notificationTitleTxt));
		assertEquals("Multiply by 11 in your head", text(view, R.id.notificationMessageTxt));
		// the time the notification was built: between its "when" and now
		String time = text(view, R.id.notificationTimeTxt);
		java.text.DateFormat format = DateFormat.getTimeFormat(Host.app());
		assertTrue(time, time.equals(format.format(new Date(notification.when))) || time.equals(format.format(new Date())));
		TextView initial = (TextView) view.findViewById(R.id.notificationNameTextView);
		assertEquals("B", initial.getText().toString());
		assertEquals(Host.app().getResources().getColor(R.color.color_3), ((ColorDrawable) initial.getBackground()).getColor());
		assertEquals(LAUNCHER, tap(notification).getComponent().getClassName());

		// the image from the server; another action stores the message for the app and opens it
		notification = push(new Intent(RECEIVE).putExtra("message", "Your question has an answer")
				.putExtra("imagePath", "/images/push/announcement.png").putExtra("firstLetter", "q").putExtra("groupId", "3091")
				.putExtra("json", "{\"questionId\":7}").putExtra("actionType", "answerPost"));
		view = notification.contentView.apply(Host.app(), new FrameLayout(Host.app()));
		ImageView image = (ImageView) view.findViewById(R.id.notificationImageView);
		assertEquals(64, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
		assertEquals(LAUNCHER, tap(notification).getComponent().getClassName());
		PushNotificationInfo stored = PushNotificationUtil.getPushNotificationInfo(Host.app());
		assertEquals("answerPost", stored.getActionType());
		assertEquals("{\"questionId\":7}", stored.getJson());
		assertEquals("3091", stored.getGroupId());
		assertEquals("q", stored.getFirstLetter());
	}

	@Test
	public void messageForAScreenThisBuildLacksOffersTheUpdate() throws Exception {
		Notification notification = push(new Intent(RECEIVE).putExtra("message", "Try the new quiz")
				.putExtra("actionClass", "com.zalronix.android.mathstricks.QuizActivity").putExtra("actionType", "openApp"));
		View view = notification.contentView.apply(Host.app(), new FrameLayout(Host.app()));
		assertEquals(Host.app().getString(R.string.app_name), text(view, R.id.notificationTitleTxt));
		assertEquals("New update available. Touch to update.", text(view, R.id.notificationMessageTxt));
		Intent store = tap(notification);
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=com.zalronix.android.mathstricks", store.getDataString());
		// once acted on, the same notification only opens the app
		assertEquals(LAUNCHER, tap(notification).getComponent().getClassName());
	}

	@Test
	public void showNotificationPushOpensTheNotificationsOnceWithTheChapterList() throws Exception {
		// a signed-in user: the announcements are the session's
		ServerJobsTest.register();
		Notification notification = push(new Intent(RECEIVE).putExtra("message", "Three new announcements")
				.putExtra("actionType", "showNotification"));
		Activity subjects = Host.start(openApp(tap(notification)));
		Screens.tap(Screens.find(subjects.getWindow().getDecorView(), "Arithmetic"));
		Activity chapters = Host.start(Host.nextStarted());
		final ListView popup = Screens.popupList();
		assertTrue(popup.isShown());
		assertTrue(Host.waitFor(() -> popup.getAdapter().getCount() == 3));

		// closed with the bell, it stays closed when a chapter list opens again
		Screens.tap(chapters.getWindow().getDecorView().findViewById(R.id.menu_notification));
		assertNull(Screens.popupList());
		Screens.tap(Screens.find(subjects.getWindow().getDecorView(), "Arithmetic"));
		Host.start(Host.nextStarted());
		assertNull(Screens.popupList());
	}

	@SuppressWarnings("unchecked")
	@Test
	public void bookPushOpensTheBookAtItsLesson() throws Exception {
		Intent categories = openApp(new Intent(Host.app(), ReaderAppLauncherActivity.class));
		ArrayList<CourseCategory> subjects = (ArrayList<CourseCategory>) categories.getSerializableExtra("courseCategoryData");
		Activity screen = Host.start(categories);
		// the book is downloaded first, through the listener a tap on it in the map uses
		final StoreBook book = subjects.get(0).getProjectsArr().get(0);
		new MapViewItemOnClickListener(new ArrayList<StoreBook>()) {
			public void updateDownloadStartUI(int position, ArrayList<StoreBook> storeBooks) {
			}

			public void updateDownloadCompleteUI(int position, ArrayList<StoreBook> storeBooks) {
			}

			public void updateLoadingStartUI(int position, ArrayList<StoreBook> storeBooks) {
			}

			public void setDownloadTxtVisibilty(boolean isVisible, int position) {
			}
		}.onItemClick(screen, 0, true, subjects.get(0).getProjectsArr(), true, LoginLibUtils.UserSelection.STUDY, false, 0);
		assertTrue(Host.waitFor(new Host.Condition() {
			public boolean holds() throws Exception {
				Host.completeDownloads();
				return DownloadUtils.checkIfBookNeedToBeDownloaded(book, Host.app(), LoginLibUtils.UserSelection.STUDY)
						== DownloadUtils.DOWNLOAD_STATUS.SUCCESSFUL;
			}
		}));
		Host.settle();
		while (shadowOf(Host.app()).getNextStartedActivity() != null) {
		}

		Notification notification = push(new Intent(RECEIVE).putExtra("message", "Lesson 2 is waiting for you")
				.putExtra("actionClass", HandleOpenHTMLPushNotification.class.getName()).putExtra("actionType", "openBook")
				.putExtra("json", "{\"bookId\":\"arith-tricks\",\"type\":\"study\",\"topicIndex\":1}"));
		// the tap stores the message and opens the app, whose categories screen opens the book
		Host.start(openApp(tap(notification)));
		Intent reader = Host.nextStarted();
		assertEquals(HTMLBookActivity.class.getName(), reader.getComponent().getClassName());
		assertEquals("arith-tricks", reader.getStringExtra("current_open_book_book_id"));
		assertTrue(reader.getBooleanExtra("pushNotification", false));
		assertEquals(1, reader.getIntExtra("pushNotificationIndex", -1));

		// OpenHtmlBookActivity does the same from its extras
		Host.start(new Intent(Host.app(), OpenHtmlBookActivity.class).putExtra("courseCategoryData", subjects)
				.putExtra("pushNotificationJson", "{\"bookId\":\"arith-tricks\",\"type\":\"test\"}"));
		reader = Host.nextStarted();
		assertEquals(HTMLBookActivity.class.getName(), reader.getComponent().getClassName());
		assertEquals("arith-tricks", reader.getStringExtra("current_open_book_book_id"));
		assertEquals(LoginLibUtils.UserSelection.TEST.getCode(), reader.getIntExtra("selection", -1));
		assertTrue(reader.getBooleanExtra("pushNotification", false));
	}

	/** Delivers a GCM message; returns the notification it posts (the only one shown). */
	private static Notification push(Intent message) throws Exception {
		NotificationManager manager = (NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE);
		manager.cancelAll();
		Host.deliverGcm(message);
		assertEquals(1, shadowOf(manager).getAllNotifications().size());
		return shadowOf(manager).getAllNotifications().get(0);
	}

	/** Taps the notification: builds the activity it opens; returns what that activity starts. */
	private static Intent tap(Notification notification) throws Exception {
		notification.contentIntent.send();
		Host.start(Host.nextStarted());
		return Host.nextStarted();
	}

	/** Runs the app's start from the launcher; returns the categories screen it opens. */
	private static Intent openApp(Intent launcher) throws Exception {
		Host.start(launcher);
		Host.start(Host.nextStarted());
		Host.start(Host.nextStarted());
		return Host.nextStarted();
	}

	/** Registers an id for the device's user at the backend stand-in; returns how many ids it holds for the user. */
	private static int registrations(String regId) throws Exception {
		URL url = new URL("http://author.learnsite.example/user/user/updateGCMDataOfUser/student%40zalronix.example/" + regId + "/3091");
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		connection.setRequestMethod("POST");
		InputStream in = connection.getInputStream();
		String answer = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		in.close();
		return new JSONObject(answer).getInt("registrations");
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}
}
