package com.zalronix.android.mathstricks;

import static com.zalronix.android.mathstricks.Screens.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.support.v4.view.DirectionalViewPager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;
import android.widget.ViewFlipper;

import com.weldavio.MeritnationTopicFragment;
import com.zenrono.htmllibrary.HTMLBookActivity;
import com.zenrono.reader.category.MapCategoryActivity;
import com.zenrono.reader.fragment.ImageFragment;
import com.zenrono.reader.meritnation.view.MulitpleTestViewDialog;
import com.zenrono.reader.pdf.ImageActivity;
import com.zenrono.reader.pdf.ImageGalleryActivity;
import com.zenrono.reader.pdf.VideoActivity;
import com.zenrono.reader.pdf.WebPageLoadActivity;
import com.zenrono.videoserver.LocalVideoActivity;
import com.zenrono.videoserver.LocalVideoGalleryActivity;
import com.zenrono.videoserver.ServerVideoActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** J15–J16: the interactive objects and videos of the HTML book's pages open their screens with the book's own files. */
@RunWith(HttpLibsRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InteractiveObjectsTest {

	/**
	 * Every controller built by start, in the order built. JUnit makes a new instance for each
	 * test method, so the list only ever holds the current test's screens.
	 */
	private final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();

	@Before
	public void setUp() throws Exception {
		// Set again before every test because the gallery check unmounts storage partway through a
		// test.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Also gives this test its own external storage folder and rebinds the launcher's static
		// managers to this test's application.
		Host.addDeviceAccount();
	}

	@After
	public void tearDown() {
		// the system ends what the test left open (the reader's read timer with it)
		for (ActivityController<?> screen : opened) {
			// Steps through the lifecycle in the order the system uses.
			screen.pause().stop().destroy();
		}
	}

	/** J15: the flip card turns, the jump goes and back returns; image, gallery and link open their screens. */
	@Test
	public void opensImagesLinkFlipCardAndJump() throws Exception {
		HTMLBookActivity book = openBook("Quick Multiplication");
		// Kept so that, after the jump and back, identity with this exact pager shows the original
		// lesson came back.
		DirectionalViewPager lesson2 = pager(book);
		// the reader scrolls to the lesson's second topic
		lesson2.setCurrentItem(1, false);
		Host.settle();
		MeritnationTopicFragment squares = topic(book, 1);
		String front = attr(squares, "flipCard", "data-front");
		String back = attr(squares, "flipCard", "data-back");
		// Made through Host.fromPage, on a separate looper thread like a web view's bridge thread,
		// which then settles. The other bridge calls here run directly on the test thread.
		Host.fromPage(() -> squares.webAppInterface.flipCardInteractiveObjectClicked(front, back));
		ViewFlipper card = (ViewFlipper) book.getInteractiveWidgetsLayout().getChildAt(0);
		assertEquals("Card #1: 65 x 65 = ?", shown(webViewIn(card.getChildAt(0))));
		assertEquals("(6 x 7) 25 = 4225", shown(webViewIn(card.getChildAt(1))));
		tap(find(card.getChildAt(0), "  Flip  "));
		assertEquals(1, card.getDisplayedChild());
		// its close icon
		tap(first(ImageView.class, card.getCurrentView()));
		assertEquals(0, book.getInteractiveWidgetsLayout().getChildCount());
		// After the jump, pager(book) must return a different pager, on item 0. Back press later
		// restores lesson2 on item 1.
		squares.webAppInterface.jumpToInteractiveObjectClicked(attr(squares, "jump", "data-lesson"), attr(squares, "jump", "data-topic"));
		Host.settle();
		assertTrue(pager(book) != lesson2);
		assertEquals(0, pager(book).getCurrentItem());

		// Fetched again because the jump replaced the pager the earlier topic belonged to.
		MeritnationTopicFragment media = topic(book, 1);
		media.webAppInterface.imageClicked(attr(media, "image", "data-json"));
		// Host.nextStarted polls for up to 60 s; start then asserts that the intent names
		// ImageActivity.
		ImageActivity image = start(Host.nextStarted(), ImageActivity.class);
		assertEquals(new File(bookFolder(), "images/tens.png").getPath(), image.getIntent().getStringExtra("path"));
		assertShows(image.getWindow().getDecorView(), "images/tens.png");

		media.webAppInterface.imageGalleryClicked(attr(media, "imageGallery", "data-json"));
		ImageGalleryActivity gallery = start(Host.nextStarted(), ImageGalleryActivity.class);
		ViewPager pages = (ViewPager) gallery.findViewById(id("imageDisplayViewPager"));
		assertEquals(2, pages.getAdapter().getCount());
		pages.setCurrentItem(1);
		Host.settle();
		// Looked up only after setCurrentItem and settle, so that page 1's fragment has a view to
		// search.
		ImageFragment second = (ImageFragment) pages.getAdapter().instantiateItem(pages, 1);
		assertShows(second.getView(), "images/times.png");
		// with the storage unmounted the gallery still opens, on blank pages
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		media.webAppInterface.imageGalleryClicked(attr(media, "imageGallery", "data-json"));
		pages = (ViewPager) start(Host.nextStarted(), ImageGalleryActivity.class).findViewById(id("imageDisplayViewPager"));
		assertEquals(2, pages.getAdapter().getCount());
		// Both pages still exist, but no ImageView is found anywhere under the pager.
		assertTrue(first(ImageView.class, pages) == null);
		// Restored so that the later screens read the book's files again.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

		media.webAppInterface.openLink(attr(media, "link", "data-url"));
		WebPageLoadActivity link = start(Host.nextStarted(), WebPageLoadActivity.class);
		assertEquals("http://www.studydeck.example/", shadowOf(webViewIn(link.getWindow().getDecorView())).getLastLoadedUrl());

		book.onBackPressed();
		assertTrue(pager(book) == lesson2);
		assertEquals(1, lesson2.getCurrentItem());
	}

	/** J16: the book's encoded video plays decoded through MyServer, alone and in the gallery; online videos play their address. */
	@Test
	public void playsTheBooksVideos() throws Exception {
		// Reference bytes the local server's stream must match, whole and in part.
		byte[] plain = Files.readAllBytes(Paths.get("stubs/backend/data/books/arith-tricks/videos/intro.mp4"));
		HTMLBookActivity book = openBook("Quick Addition");
		MeritnationTopicFragment media = topic(book, 1);
		media.webAppInterface.playLocalVideo(attr(media, "video", "data-video"));
		LocalVideoActivity local = start(Host.nextStarted(), LocalVideoActivity.class);
		assertEquals(new File(bookFolder(), "videos/intro.mp4").getPath(), local.getIntent().getStringExtra("path"));
		String url = videoPath(local);
		// The URL is passed as the assertion message so a failure shows what the activity got.
		assertTrue(url, url.startsWith("http://127.0.0.1:"));
		assertArrayEquals(plain, fetch(url, null, 200));
		// A Range of bytes=20-49 is inclusive, 30 bytes. That equals copyOfRange(plain, 20, 50),
		// whose end is exclusive, and the answer must be 206 Partial Content.
		assertArrayEquals(Arrays.copyOfRange(plain, 20, 50), fetch(url, "bytes=20-49", 206));

		media.webAppInterface.videoGalleryClicked(attr(media, "videoGallery", "data-json"));
		LocalVideoGalleryActivity videos = start(Host.nextStarted(), LocalVideoGalleryActivity.class);
		assertEquals("1/2", ((TextView) videos.findViewById(id("statusTxt"))).getText().toString());
		assertArrayEquals(plain, fetch(videoPath(videos), null, 200));
		tap(videos.findViewById(id("nextVideoBtn")));
		assertEquals("2/2", ((TextView) videos.findViewById(id("statusTxt"))).getText().toString());
		assertArrayEquals(plain, fetch(videoPath(videos), null, 200));

		media.webAppInterface.playServerVideo(attr(media, "serverVideo", "data-url"));
		ServerVideoActivity online = start(Host.nextStarted(), ServerVideoActivity.class);
		assertEquals("http://videos.example/arith-tricks/videos/intro.mp4", videoPath(online));
		// the bridge's playVideo: a video app shows the link, or, without one, the web page screen in landscape
		media.webAppInterface.playVideo("youtube", "http://www.youtube.com/embed/x1y2");
		assertEquals("http://www.youtube.com/embed/x1y2", Host.nextStarted().getDataString());
		// From here on, startActivity throws when no activity resolves the intent. The same
		// playVideo call therefore takes the fallback to the web page screen.
		shadowOf(Host.app()).checkActivities(true);
		media.webAppInterface.playVideo("youtube", "http://www.youtube.com/embed/x1y2");
		WebPageLoadActivity web = start(Host.nextStarted(), WebPageLoadActivity.class);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, web.getRequestedOrientation());
		assertEquals("http://www.youtube.com/embed/x1y2", shadowOf(webViewIn(web.getWindow().getDecorView())).getLastLoadedUrl());

		// without the book's copy the gallery plays the video online
		assertTrue(new File(bookFolder(), "videos/intro.mp4").delete());
		media.webAppInterface.videoGalleryClicked(attr(media, "videoGallery", "data-json"));
		videos = start(Host.nextStarted(), LocalVideoGalleryActivity.class);
		assertEquals("http://videos.example/arith-tricks/videos/intro.mp4", videoPath(videos));
		assertArrayEquals(plain, fetch(videoPath(videos), null, 200));
	}

	/** J16: VideoActivity (bound to the video slot, which nothing reads) plays a path, or opens the video's link. */
	@Test
	public void videoActivityPlaysAPathOrOpensTheLink() throws Exception {
		String path = "http://videos.example/arith-tricks/videos/intro.mp4";
		// Started directly with an explicit intent, not through the bridge.
		VideoActivity player = start(new Intent(Host.app(), VideoActivity.class).putExtra("videoPath", path), VideoActivity.class);
		assertEquals(path, videoPath(player));
		// Only an id is given; the activity builds the embed address from it, starts a view intent
		// and finishes.
		VideoActivity link = start(new Intent(Host.app(), VideoActivity.class).putExtra("videoURL", "x1y2"), VideoActivity.class);
		Intent view = Host.nextStarted();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://www.youtube.com/embed/x1y2", view.getDataString());
		assertTrue(link.isFinishing());
	}

	// ---- the way there ----

	/** From the launcher, as a new user: downloads the HTML book from the chapter list and opens one of its lessons. */
	private HTMLBookActivity openBook(String lesson) throws Exception {
		Intent chapters = chaptersOf("Arithmetic");
		// The first tap on the row starts the download, and waitFor completes it. pause and resume
		// let the list refresh before the second tap, which opens the lesson dialog.
		ActivityController<MapCategoryActivity> map = Robolectric.buildActivity(MapCategoryActivity.class, chapters).setup();
		Host.settle();
		tap(row(map.get().getWindow().getDecorView(), "Arithmetic Tricks"));
		assertTrue(Host.waitFor(() -> Host.completeDownloads() > 0));
		// Result dropped: it drains whatever the finished download starts, so the later
		// nextStarted reads the lesson's intent.
		Host.nextStarted();
		map.pause().resume();
		Host.settle();
		tap(row(map.get().getWindow().getDecorView(), "Arithmetic Tricks"));
		assertTrue(Host.waitFor(() -> ShadowDialog.getLatestDialog() instanceof MulitpleTestViewDialog));
		tap(row(ShadowDialog.getLatestDialog().getWindow().getDecorView(), lesson));
		Intent open = Host.nextStarted();
		// Paused and stopped but not destroyed, and not added to opened.
		map.pause().stop();
		return start(open, HTMLBookActivity.class);
	}

	/** Starts the screen an intent names, as the system would. */
	private <T extends Activity> T start(Intent intent, Class<T> type) throws Exception {
		// Fails early if the app started a different screen than the test expects.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
		opened.add(screen);
		// Lets the new screen's background loading finish before the test reads its views.
		Host.settle();
		return screen.get();
	}

	/** An attribute of the page's element with this data-action, as the page's script reads it. */
	private static String attr(MeritnationTopicFragment topic, String action, String name) {
		// Reads the HTML the fragment last passed to loadDataWithBaseURL. The first regex finds
		// the first tag with the given data-action. The second takes the attribute's value between
		// matching quotes, via the backreference. For example, <a data-action="jump"
		// data-lesson='2'> with name data-lesson gives 2.
		String page = shadowOf(topic.getWebView()).getLastLoadDataWithBaseURL().data;
		Matcher tag = Pattern.compile("<[^>]*data-action=\"" + action + "\"[^>]*>").matcher(page);
		assertTrue(action, tag.find());
		Matcher value = Pattern.compile(name + "=(['\"])(.*?)\\1").matcher(tag.group());
		assertTrue(name, value.find());
		return value.group(2);
	}

	/** The image view under root shows the book's file (same pixels). */
	private static void assertShows(final View root, String file) throws Exception {
		final ImageView[] view = new ImageView[1];
		// Polled because the image may be decoded in the background; it waits for the first
		// ImageView to have a drawable.
		assertTrue(Host.waitFor(() -> (view[0] = (ImageView) first(ImageView.class, root)) != null && view[0].getDrawable() != null));
		byte[] png = Files.readAllBytes(new File(bookFolder(), file).toPath());
		// sameAs compares size, config and every pixel against the book's file decoded afresh.
		assertTrue(((BitmapDrawable) view[0].getDrawable()).getBitmap().sameAs(BitmapFactory.decodeByteArray(png, 0, png.length)));
	}

	/** The address the screen's video view plays. */
	private static String videoPath(Activity screen) {
		return shadowOf((VideoView) first(VideoView.class, screen.getWindow().getDecorView())).getVideoPath();
	}

	/** The body of an address (with a Range header if given), expecting this status. */
	private static byte[] fetch(String url, String range, int status) throws Exception {
		// Status is asserted before reading. Only 200 and 206 are ever expected, so getInputStream
		// has a body to return.
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		if (range != null) {
			connection.setRequestProperty("Range", range);
		}
		assertEquals(status, connection.getResponseCode());
		InputStream in = connection.getInputStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;) {
			body.write(buffer, 0, n);
		}
		in.close();
		return body.toByteArray();
	}

	private static WebView webViewIn(View root) {
		return (WebView) first(WebView.class, root);
	}

	/** The list row that shows this name. */
	private static View row(View root, String name) {
		// Two parents up from the text view is taken as the row, so this depends on the row
		// layout's nesting.
		return (View) find(root, name).getParent().getParent();
	}

	/**
	 * Depth-first, in preorder. It returns the root itself if it matches and null when nothing
	 * matches; views that are not ViewGroups end the descent.
	 */
	private static View first(Class<?> type, View v) {
		if (type.isInstance(v)) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = first(type, ((ViewGroup) v).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
