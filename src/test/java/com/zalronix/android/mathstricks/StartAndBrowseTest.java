/*
 * Robolectric tests that drive the app from its launcher through two start screens to the subjects
 * screen, then into the chapter list and its settings dialog. Screens are chained by hand:
 * Host.nextStarted hands back the intent the last screen fired, and Host.start opens it. Tests
 * read the shown text with the find, texts and pages helpers. LoginLibConstants.MERITNATION_APP is
 * a static flag that some tests set to false for the plain variant, so setUp saves it and tearDown
 * puts it back.
 */
package com.zalronix.android.mathstricks;

import static com.zalronix.android.mathstricks.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.zenrono.commonlibrary.utils.CommonUtils;
import com.zenrono.loginlibrary.common.LoginLibConstants;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.data.CourseCategory;
import com.zenrono.reader.category.MapCategoryActivity;
import com.zenrono.reader.category.ScrollCategoryActivity;
import com.zenrono.reader.category.view.MapCategoryView;
import com.zenrono.reader.pdf.ReaderAppLauncherActivity;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.TreeMap;

/** J1–J4: the start from the launcher, the subjects, the chapter list and the settings. */
@RunWith(HttpLibsRunner.class)
public class StartAndBrowseTest {
	/**
	 * The flag's value before the test ran, so a test that switches to the plain variant does not
	 * leave it switched for the tests after it.
	 */
	private boolean meritnation;

	@Before
	public void setUp() throws Exception {
		meritnation = LoginLibConstants.MERITNATION_APP;
		// The first test later expects the stored username to equal Host.DEVICE_EMAIL.
		Host.addDeviceAccount();
	}

	@After
	public void tearDown() {
		// The flag is static, so it keeps whatever value a test gave it unless it is restored
		// here.
		LoginLibConstants.MERITNATION_APP = meritnation;
	}

	/** J1: launcher → splash → post-login; returns the intent that opens the subjects. */
	private static Intent startToSubjects() throws Exception {
		// Builds the same intent the home screen would send, so the launcher sees a normal start.
		Intent launch = Host.app().getPackageManager().getLaunchIntentForPackage(Host.app().getPackageName());
		Robolectric.buildActivity(ReaderAppLauncherActivity.class, launch).setup();
		// The order matters: each nextStarted takes the intent fired by the screen just started,
		// so these two calls open the next two screens in turn.
		Host.start(Host.nextStarted());
		Host.start(Host.nextStarted());
		// Returned without being started, so each caller decides when and how the subjects screen
		// opens.
		return Host.nextStarted();
	}

	@Test
	public void startFromLauncherOpensTheShippedSubjects() throws Exception {
		Intent subjects = startToSubjects();
		// waitFor polls the condition, and this check fails if the condition never held.
		assertTrue(Host.waitFor(new Host.Condition() {
			public boolean holds() throws Exception {
				return Host.completeDownloads() > 0;
			}
		}));
		assertEquals(ScrollCategoryActivity.class.getName(), subjects.getComponent().getClassName());
		// The "\\A" delimiter makes Scanner return the whole asset as one token. The first
		// object's "children" are the subjects, which must match the passed list name for name and
		// in the same order.
		JSONArray shipped = new JSONArray(new Scanner(Host.app().getAssets().open("3091/user3091.txt"), "UTF-8").useDelimiter("\\A").next())
				.getJSONObject(0).getJSONArray("children");
		List<?> passed = (List<?>) subjects.getSerializableExtra("courseCategoryData");
		assertEquals(shipped.length(), passed.size());
		for (int i = 0; i < shipped.length(); i++) {
			assertEquals(shipped.getJSONObject(i).getString("name"), ((CourseCategory) passed.get(i)).getName());
		}
		// The login data is also written under the app's folder on external storage, with the same
		// file name as the asset.
		assertTrue(new File(Environment.getExternalStorageDirectory(), "Android/data/" + Host.app().getPackageName() + "/user3091.txt").isFile());
		assertEquals(Host.DEVICE_EMAIL, LoginLibUtils.getUserData(Host.app()).getUsername());
		assertTrue(Host.app().getDatabasePath("dictionary.sqlite6").isFile());
	}

	@Test
	public void offlineStartWithoutStoredSubjectsSaysSoAndCloses() throws Exception {
		// the stored subjects gone and no network: the loading screen says so and closes
		startToSubjects();
		// The start above runs first so the stored file exists; the delete is asserted, so a
		// missing file fails here.
		assertTrue(new File(Environment.getExternalStorageDirectory(), "Android/data/" + Host.app().getPackageName() + "/user3091.txt").delete());
		Host.offline();
		// This launch has no launcher intent, unlike startToSubjects.
		Robolectric.buildActivity(ReaderAppLauncherActivity.class).setup();
		Host.start(Host.nextStarted());
		// The second screen started after the launcher is the loading screen, which has to close
		// on its own.
		final Activity loading = Host.start(Host.nextStarted());
		assertTrue(Host.waitFor(() -> loading.isFinishing()));
		assertEquals("Network not available", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void subjectsOpenTheirChildrenOrTheChapterList() throws Exception {
		Intent intent = startToSubjects();
		ScrollCategoryActivity subjects = Host.start(intent);
		// Opening the subjects screen fills this static field.
		assertNotNull(ScrollCategoryActivity.inAppBillingActivity);
		assertNotNull(find(subjects.getWindow().getDecorView(), "Arithmetic"));
		find(subjects.getWindow().getDecorView(), "Algebra").performClick();
		Intent map = Host.nextStarted();
		assertEquals(MapCategoryActivity.class.getName(), map.getComponent().getClassName());
		// "Algebra" is sent as index 1, along with the whole subject list.
		assertEquals(1, map.getIntExtra("clickedView", -1));
		assertEquals(intent.getSerializableExtra("courseCategoryData"), map.getSerializableExtra("courseCategoryData"));

		// a group opens this screen again with its children
		CourseCategory course = ((CourseCategory) intent.getSerializableExtra("courseCategory")).getChildCategory().get(0);
		ArrayList<CourseCategory> top = new ArrayList<CourseCategory>();
		top.add(course);
		find(Host.start(new Intent(Host.app(), ScrollCategoryActivity.class).putExtra("courseCategoryData", top)).getWindow().getDecorView(),
				course.getName()).performClick();
		assertEquals(course.getChildCategory(), Host.nextStarted().getSerializableExtra("courseCategoryData"));

		// plain variant: the centred tile opens a leaf's chapter list, or the tapped group's children
		LoginLibConstants.MERITNATION_APP = false;
		ArrayList<CourseCategory> mixed = new ArrayList<CourseCategory>();
		// The list mixes a child of the group with the group itself.
		mixed.add(course.getChildCategory().get(1));
		mixed.add(course);
		ScrollCategoryActivity plain = Host.start(new Intent(Host.app(), ScrollCategoryActivity.class).putExtra("courseCategoryData", mixed));
		tile(plain, "Algebra").performClick();
		assertEquals(MapCategoryActivity.class.getName(), Host.nextStarted().getComponent().getClassName());
		tile(plain, course.getName()).performClick();
		// Between the two taps the main looper runs for one second of simulated time. The children
		// intent is only checked after the second tap.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		tile(plain, course.getName()).performClick();
		assertEquals(course.getChildCategory(), Host.nextStarted().getSerializableExtra("courseCategoryData"));
	}

	@Test
	public void chapterListShowsBooksByStudyTestReviseWithDropdownAndDrawer() throws Exception {
		Intent subjects = startToSubjects();
		find(Host.start(subjects).getWindow().getDecorView(), "Arithmetic").performClick();
		Intent intent = Host.nextStarted();
		MapCategoryActivity map = Host.start(intent);
		// Lets the pager and its pages lay out before they are read.
		Host.settle();
		// The TreeMap in pages sorts the titles, so Revise, Study, Test come in this order
		// whatever the pager's order.
		assertEquals("{Revise=[Arithmetic Tricks], Study=[Arithmetic Tricks, Times Tables Cards], Test=[Arithmetic Tricks, Times Tables Cards]}", pages(map));

		// the drawer with the recommended courses opens from the action bar
		DrawerLayout drawer = (DrawerLayout) map.findViewById(R.id.drawer_layout);
		View courses = map.findViewById(R.id.recommendCourseLayout);
		assertNotNull(courses.findViewById(R.id.recommendedCoursesList));
		// The action bar view with id menu_logout is the one that opens the drawer here.
		map.getSupportActionBar().getCustomView().findViewById(id("menu_logout")).performClick();
		// Runs frames so the drawer's animation finishes before its state is checked.
		Host.drawFrames(map);
		assertTrue(drawer.isDrawerOpen(courses));
		// with the side menu: the user's points and the subjects; a subject there swaps the list
		assertEquals(LoginLibUtils.getEarnedPoints(map) + "", ((TextView) courses.findViewById(id("pointsTxt"))).getText().toString());
		((View) find(courses, "Algebra").getParent()).performClick();
		Host.drawFrames(map);
		assertTrue(texts(map.getMeritnationSelectionMapView()).contains("Algebra Masterclass"));
		assertFalse(drawer.isDrawerOpen(courses));

		// a subject with chapter groups: the dropdown swaps the list
		MapCategoryActivity algebra = Host.start(new Intent(intent).putExtra("clickedView", 1));
		Host.settle();
		Spinner dropdown = (Spinner) algebra.getSupportActionBar().getCustomView().findViewById(id("chapterDropDown"));
		assertEquals(View.VISIBLE, dropdown.getVisibility());
		assertEquals("Puzzles", dropdown.getAdapter().getItem(1));
		assertTrue(texts(algebra.getMeritnationSelectionMapView()).contains("Algebra Masterclass"));
		// Item 1 is "Puzzles", the second chapter group.
		dropdown.setSelection(1);
		Host.settle();
		// its flags at 0 (test, and revise of its book) give no Test page and no Revise row
		assertEquals("{Revise=[], Study=[Algebra Puzzles, Unlock for 30 points]}", pages(algebra));

		// plain variant: book maps in a pager, with the settings menu
		LoginLibConstants.MERITNATION_APP = false;
		// The same intent, now opened with the flag off.
		MapCategoryActivity plain = Host.start(intent);
		Host.settle();
		List<String> maps = texts(plain.getView());
		assertTrue(maps.toString(), maps.containsAll(Arrays.asList("Arithmetic Tricks", "Times Tables Cards")));
		assertTrue(plain.getView().getChildAt(0) instanceof MapCategoryView);
		// clickMenuItem returns true only if the menu item was handled; the dialog it opens holds
		// the log-out entry.
		assertTrue(shadowOf(plain).clickMenuItem(com.zenrono.htmllibrary.R.id.menu_settings));
		assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.logoutTxt));
	}

	/** J3 for a user signed in through Facebook (the stored login data says so): the chapter list opens. */
	@Test
	public void chapterListOpensForAFacebookUser() throws Exception {
		Intent intent = chaptersOf("Arithmetic");
		// Written before the activity starts, so it is already stored when the screen opens.
		Host.app().getSharedPreferences("meritnation_user", Context.MODE_PRIVATE).edit().putBoolean("isFbConnected", true).commit();
		MapCategoryActivity map = Host.start(intent);
		assertNotNull(map.getMeritnationSelectionMapView());
	}

	@Test
	public void settingsLogOutResyncRateAndKeepSwitches() throws Exception {
		Intent subjects = startToSubjects();
		find(Host.start(subjects).getWindow().getDecorView(), "Arithmetic").performClick();
		// Switched off after the subjects screen fires its intent but before the chapter list
		// starts, so only the chapter list runs as the plain variant.
		LoginLibConstants.MERITNATION_APP = false;
		Intent mapIntent = Host.nextStarted();
		MapCategoryActivity map = Host.start(mapIntent);

		// Each settings call taps the menu again and reads the newest dialog.
		settings(map, R.id.rating).performClick();
		Intent rate = Host.nextStarted();
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		assertEquals("market://details?id=" + Host.app().getPackageName(), rate.getDataString());

		// Compared with the starting value, so the check holds whichever way sound was set.
		boolean sound = CommonUtils.getSound(map);
		settings(map, R.id.soundSwitch).performClick();
		settings(map, R.id.autoUpdateSwitch).performClick();
		assertEquals(!sound, CommonUtils.getSound(map));
		assertTrue(CommonUtils.getAutoUpdateSetting());
		// A new dialog is opened here, so the switches must show the stored values, not just the
		// last taps.
		assertEquals(!sound, ((android.widget.Switch) settings(map, R.id.soundSwitch)).isChecked());
		assertTrue(((android.widget.Switch) settings(map, R.id.autoUpdateSwitch)).isChecked());

		// Resync sets the sync flag, starts the launcher again and closes this screen.
		settings(map, R.id.resyncTxt).performClick();
		assertTrue(LoginLibUtils.getSync(map));
		Intent restart = Host.nextStarted();
		assertEquals(ReaderAppLauncherActivity.class.getName(), restart.getComponent().getClassName());
		assertTrue(map.isFinishing());
		// with no book-store login the server gives nothing: the stored subjects open
		Host.start(restart);
		Host.start(Host.nextStarted());
		Host.start(Host.nextStarted());
		assertEquals(ScrollCategoryActivity.class.getName(), Host.nextStarted().getComponent().getClassName());

		// Log out asks first; only the positive button clears the username and goes back to the
		// launcher.
		settings(Host.start(mapIntent), R.id.logoutTxt).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(ReaderAppLauncherActivity.class.getName(), Host.nextStarted().getComponent().getClassName());
		assertEquals("", LoginLibUtils.getUserData(Host.app()).getUsername());
	}

	/** The chapter list's pages: each page's title and the books it lists. */
	private static String pages(MapCategoryActivity map) throws Exception {
		// The same view is used as a ViewGroup to read its children and as a ViewPager to move it.
		ViewGroup pager = (ViewGroup) map.findViewById(id("jazzy_pager"));
		((ViewPager) pager).setCurrentItem(1);
		Host.settle();
		Map<String, List<String>> pages = new TreeMap<String, List<String>>();
		// Each page's first text is its title and the rest are its books. For example [Study,
		// Arithmetic Tricks, Times Tables Cards] becomes Study=[Arithmetic Tricks, Times Tables
		// Cards]. A page with no text would throw on get(0), and two pages with one title keep
		// only the last.
		for (int i = 0; i < pager.getChildCount(); i++) {
			List<String> page = texts(pager.getChildAt(i));
			pages.put(page.get(0), page.subList(1, page.size()));
		}
		return pages.toString();
	}

	/** Opens the settings from the action bar's menu and returns one of its views. */
	private static View settings(Activity map, int id) {
		// The menu is tapped on every call, so the dialog searched is always a freshly opened one.
		// findViewById gives null if the dialog has no such view.
		shadowOf(map).clickMenuItem(com.zenrono.htmllibrary.R.id.menu_settings);
		return ShadowDialog.getLatestDialog().findViewById(id);
	}

	/** A ScrollCategoryView tile: the view beside the subject's name. */
	private static View tile(Activity activity, String name) {
		// The subject's text and its tile share a parent, and the tile is that parent's child at
		// index 1.
		return ((ViewGroup) find(activity.getWindow().getDecorView(), name).getParent()).getChildAt(1);
	}
}
