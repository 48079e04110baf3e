package com.zalronix.android.mathstricks;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.app.SherlockFragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The start, as a device runs it: from the launcher through splash and post-login to the subjects;
 * a tap on the first subject opens its chapter list, a tap on its Revise tab shows that page. Prints
 * each screen's activity, title and texts and saves its PNG under target/screens/. Run by the
 * README's start command; not a test.
 */
@RunWith(HttpLibsRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartExample {

	@Test
	public void start() throws Exception {
		Host.addDeviceAccount();
		Intent launch = Host.app().getPackageManager().getLaunchIntentForPackage(Host.app().getPackageName());
		Activity launcher = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		show(launcher, null);

		Activity screen = Host.start(Host.nextStarted());
		show(screen, "1-splash");
		screen = Host.start(Host.nextStarted());
		show(screen, "2-post-login");
		screen = Host.start(Host.nextStarted());
		show(screen, "3-subjects");
		// the dictionary the launcher queued
		Host.waitFor(new Host.Condition() {
			public boolean holds() throws Exception {
				return Host.completeDownloads() > 0;
			}
		});

		tap(screen, null);
		screen = Host.start(Host.nextStarted());
		Host.settle();
		show(screen, "4-chapters");
		tap(screen, "Revise");
		Host.drawFrames(screen);
		show(screen, "5-chapters-revise");
	}

	/** Taps the first tappable text (with this text, when given). */
	private static void tap(Activity activity, String text) {
		List<View> views = new ArrayList<View>();
		Screens.collect(activity.getWindow().getDecorView(), text, views);
		for (View view : views) {
			if (view.isShown() && view.hasOnClickListeners()) {
				System.out.println("-- tap " + ((TextView) view).getText());
				view.performClick();
				return;
			}
		}
	}

	private static void show(Activity activity, String png) throws Exception {
		System.out.println("== " + activity.getClass().getName());
		ActionBar bar = null;
		if (activity instanceof SherlockActivity) {
			bar = ((SherlockActivity) activity).getSupportActionBar();
		} else if (activity instanceof SherlockFragmentActivity) {
			bar = ((SherlockFragmentActivity) activity).getSupportActionBar();
		}
		if (bar != null && (bar.getDisplayOptions() & ActionBar.DISPLAY_SHOW_TITLE) != 0) {
			System.out.println("   title: " + bar.getTitle());
		}
		for (String text : Screens.texts(activity.getWindow().getDecorView())) {
			System.out.println("   " + text);
		}
		if (png == null) {
			return;
		}
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File out = new File(System.getProperty("screens.dir", "target/screens"), png + ".png");
		out.getParentFile().mkdirs();
		FileOutputStream stream = new FileOutputStream(out);
		assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream));
		stream.close();
		System.out.println("   saved " + out);
	}
}
