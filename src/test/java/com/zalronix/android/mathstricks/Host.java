package com.zalronix.android.mathstricks;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.zenrono.reader.pdf.ReaderAppLauncherActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

/**
 * Plays the device's part for the tests and the start example: a device account, the main looper
 * and the app's background tasks, and the DownloadManager's downloads (fetched from the backend
 * stand-in). It supplies nothing the app itself should hold.
 */
public final class Host {
	public static final String DEVICE_EMAIL = "student@zalronix.example";
	private static final Set<Long> done = new HashSet<Long>();

	private Host() {
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** The device's Google account, through which the app identifies its user. */
	public static void addDeviceAccount() throws Exception {
		newProcess();
		shadowOf(AccountManager.get(app())).addAccount(new Account(DEVICE_EMAIL, "com.google"));
		// a real DownloadManager never hands out id 0, which the app reads as "no download"
		DownloadManager dm = (DownloadManager) app().getSystemService(Context.DOWNLOAD_SERVICE);
		if (shadowOf(dm).getRequestCount() == 0) {
			done.clear();
			done.add(dm.enqueue(new DownloadManager.Request(Uri.parse("http://downloads.example/"))));
		}
	}

	public interface Condition {
		boolean holds() throws Exception;
	}

	/** Runs the main looper, letting background tasks go on, until the condition holds (60 s at most). */
	public static boolean waitFor(Condition condition) throws Exception {
		for (int i = 0; i < 1200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.holds()) {
				return true;
			}
			Thread.sleep(50);
		}
		return false;
	}

	/**
	 * A call of the page's script to the app, made as a device makes it: on the web view's bridge
	 * thread, a looper thread of its own (not the UI thread).
	 */
	public static void fromPage(final Runnable call) throws Exception {
		final Throwable[] failed = new Throwable[1];
		Thread bridge = new Thread(() -> {
			try {
				Looper.prepare();
				call.run();
			} catch (Throwable e) {
				failed[0] = e;
			}
		}, "JavaBridge");
		bridge.start();
		bridge.join();
		if (failed[0] != null) {
			throw new AssertionError(failed[0]);
		}
		settle();
	}

	/** The device loses its network: no Wi-Fi, no mobile data. */
	public static void offline() {
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo none = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, false,
				NetworkInfo.State.DISCONNECTED);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, none);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, none);
		shadowOf(cm).setActiveNetworkInfo(none);
	}

	/** Lets the app's pending work settle for a while. */
	public static void settle() throws Exception {
		final long end = System.currentTimeMillis() + 1500;
		waitFor(new Condition() {
			public boolean holds() {
				return System.currentTimeMillis() > end;
			}
		});
	}

	/** The next activity the app starts, or null. */
	public static Intent nextStarted() throws Exception {
		final Intent[] next = new Intent[1];
		waitFor(new Condition() {
			public boolean holds() {
				next[0] = shadowOf(app()).getNextStartedActivity();
				return next[0] != null;
			}
		});
		return next[0];
	}

	/** Builds the activity an intent names, as the system would start it. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T start(Intent intent) throws Exception {
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		return (T) Robolectric.buildActivity(type, intent).setup().get();
	}

	/**
	 * The DownloadManager's part: fetches each queued download from its URL into its destination,
	 * marks it successful and broadcasts ACTION_DOWNLOAD_COMPLETE. Returns how many it completed.
	 */
	public static int completeDownloads() throws Exception {
		DownloadManager dm = (DownloadManager) app().getSystemService(Context.DOWNLOAD_SERVICE);
		ShadowDownloadManager shadow = shadowOf(dm);
		int completed = 0;
		for (long id = 0; id < shadow.getRequestCount(); id++) {
			if (done.contains(id)) {
				continue;
			}
			done.add(id);
			DownloadManager.Request request = shadow.getRequest(id);
			ShadowDownloadManager.ShadowRequest shadowRequest = shadowOf(request);
			File destination = new File(shadowRequest.getDestination().getPath());
			destination.getParentFile().mkdirs();
			HttpURLConnection connection = (HttpURLConnection) new URL(shadowRequest.getUri().toString()).openConnection();
			long size = 0;
			boolean ok = connection.getResponseCode() == 200;
			if (ok) {
				InputStream in = connection.getInputStream();
				OutputStream out = new FileOutputStream(destination);
				byte[] buffer = new byte[8192];
				for (int n; (n = in.read(buffer)) > 0;) {
					out.write(buffer, 0, n);
					size += n;
				}
				out.close();
				in.close();
			}
			shadowRequest.setTotalSize(size);
			shadowRequest.setBytesSoFar(size);
			shadowRequest.setStatus(ok ? DownloadManager.STATUS_SUCCESSFUL : DownloadManager.STATUS_FAILED);
			app().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
			completed++;
		}
		shadowOf(Looper.getMainLooper()).idle();
		return completed;
	}

	/**
	 * GCM's part: answers the app's registration request (a started service of action
	 * com.google.android.c2dm.intent.REGISTER) with the given id; returns the request, or null if none.
	 */
	public static Intent answerGcmRegistration(String registrationId) throws Exception {
		for (Intent request; (request = shadowOf(app()).getNextStartedService()) != null;) {
			if ("com.google.android.c2dm.intent.REGISTER".equals(request.getAction())) {
				deliverGcm(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", registrationId));
				return request;
			}
		}
		return null;
	}

	/**
	 * The GCM client's part: hands the app's GCM service (<package>.GCMIntentService, the name the
	 * client looks for) a REGISTRATION or RECEIVE intent and waits until the service has handled it.
	 */
	@SuppressWarnings("unchecked")
	public static void deliverGcm(Intent intent) throws Exception {
		Class<? extends Service> type = (Class<? extends Service>) Class.forName(app().getPackageName() + ".GCMIntentService");
		final Service service = Robolectric.buildService(type, intent).create().startCommand(0, 1).get();
		waitFor(new Condition() {
			public boolean holds() {
				return shadowOf(service).isStoppedBySelf();
			}
		});
	}

	/**
	 * The display's part: draws the activity's window frame after frame while the main looper runs
	 * (1 s), so that scrolls and slides, which advance as they are drawn, come to rest.
	 */
	public static void drawFrames(Activity activity) {
		View window = activity.getWindow().getDecorView();
		Canvas canvas = new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888));
		for (int i = 0; i < 20; i++) {
			window.draw(canvas);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
	}

	/**
	 * A new device and process for each test: the external storage is this test's own (an earlier
	 * test's late work may have made its folder the current one), and the launcher's process-wide
	 * managers, made once per class loading, are bound again to this test's application, as a
	 * fresh process would bind them.
	 */
	private static void newProcess() throws Exception {
		ShadowEnvironment.setExternalStorageDirectory(RuntimeEnvironment.getTempDirectory().createIfNotExists("external-cache"));
		for (Field slot : ReaderAppLauncherActivity.class.getDeclaredFields()) {
			if (Modifier.isStatic(slot.getModifiers()) && slot.getType().getSimpleName().endsWith("Manager")) {
				slot.setAccessible(true);
				Object manager = slot.get(null);
				Object fresh = slot.getType().newInstance();
				for (Field field : slot.getType().getDeclaredFields()) {
					if (!Modifier.isStatic(field.getModifiers())) {
						field.setAccessible(true);
						field.set(manager, field.get(fresh));
					}
				}
			}
		}
	}
}
