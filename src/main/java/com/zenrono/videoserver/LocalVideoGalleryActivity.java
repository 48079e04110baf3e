/*
 * Shows a landscape gallery of videos, passed in the intent as a serializable VideoData list, and
 * plays them one at a time in a VideoView. onCreate rewrites each entry's image field into a full
 * local or online path, wires the previous, next and reload buttons, then plays index 0 through
 * myPlay. myPlay is the single entry point for switching videos: it updates
 * currentPlayingVideoIndex, the "n/total" status, button visibility and player listeners. It also
 * routes local files through one lazily started MyServer, which onDestroy stops. When a video
 * ends, the next button's outer circle blinks until a button press or the next myPlay.
 */
package com.zenrono.videoserver;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Bundle;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.zenrono.commonlibrary.R;
import com.zenrono.commonlibrary.objects.VideoData;
import com.zenrono.loginlibrary.common.LoginLibUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class LocalVideoGalleryActivity extends Activity {
	private List<VideoData> videoDatas;
	private VideoView videoView;
	private MediaController mc;
	private View nextOuterCircle, previousOuterCircle;
	private TextView statusTxt;
	private View loadingProgressBar;
	private View nextVideoBtn, previousVideoBtn, reloadVideoGalleryBtn;
	/**
	 * Zero-based index into videoDatas; the buttons and listeners read it, and only myPlay writes
	 * it.
	 */
	private int currentPlayingVideoIndex;
	private MyServer mServer;
	private boolean controllerCreated;
	private int screenWidth, screenHeight;
	private String bookId;
	/**
	 * Counts replays triggered by the error listener and is shared across all videos.
	 */
	private int errorCount=0;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LoginLibUtils.trackEvent(this, "VideoGallery Activity", "Launched", "", 1L);
		// screenHeight receives the width in pixels, and dividing by densityDpi gives the width in
		// inches. For example, 1280 / 320 = 4.0, so the fullscreen branch below runs only for
		// widths under 2 inches.
		screenHeight = getResources().getDisplayMetrics().widthPixels;
		float w = (float) screenHeight / getResources().getDisplayMetrics().densityDpi;
		if (w < 2) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		setContentView(R.layout.video_gallery);
		// bookId and videoDatas must both be read before getVideoData, which builds its directory
		// names from bookId and rewrites the list in place.
		bookId = getIntent().getExtras().getString("bookId");
		videoDatas = (ArrayList<VideoData>) getIntent().getExtras().getSerializable(
				"videoDatas");
		getVideoData();
		videoView = (VideoView) findViewById(R.id.videoView);
		statusTxt = (TextView) findViewById(R.id.statusTxt);
		loadingProgressBar = findViewById(R.id.videoViewProgressBar);
		videoView.requestFocus();
		setButtonListeners();
		setCirle();

		// With one video or fewer, the whole button row is hidden.
		if (videoDatas.size() <= 1)
			findViewById(R.id.buttonLayout).setVisibility(View.GONE);

		myPlay(0);

	}

	private void setStatusText() {
		// For example, index 2 of 5 videos shows "3/5".
		statusTxt.setText((currentPlayingVideoIndex + 1) + "/"
				+ (videoDatas.size()));
	}

	private void setCirle() {
		previousOuterCircle = findViewById(R.id.previousOuterCircle);
		nextOuterCircle = findViewById(R.id.nextOuterCircle);

	}

	private void setButtonListeners() {
		previousVideoBtn = findViewById(R.id.previousVideoBtn);
		nextVideoBtn = findViewById(R.id.nextVideoBtn);
		reloadVideoGalleryBtn = findViewById(R.id.reloadVideoGalleryBtn);
		previousVideoBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Previous clears the blink only when it actually moves; at index 0 it shows a
				// toast instead. Next, below, clears the blink before checking.
				if (checkIfVideoExists(currentPlayingVideoIndex - 1)) {
					myPlay(currentPlayingVideoIndex - 1);
					nextOuterCircle.clearAnimation();
				} else
					Toast.makeText(LocalVideoGalleryActivity.this,
							"First Page.", Toast.LENGTH_SHORT).show();

			}
		});
		nextVideoBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				nextOuterCircle.clearAnimation();
				if (checkIfVideoExists(currentPlayingVideoIndex + 1))
					myPlay(currentPlayingVideoIndex + 1);
				else
					Toast.makeText(LocalVideoGalleryActivity.this, "Last Page.",Toast.LENGTH_SHORT).show();
			}

		});

		reloadVideoGalleryBtn.setVisibility(View.GONE);
		reloadVideoGalleryBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				nextOuterCircle.clearAnimation();
				myPlay(0);
			}

		});

		Path path = new Path();
		path.addCircle(0, 0, 0, Path.Direction.CW);

		PathEffect effect = new DashPathEffect(new float[] { 10, 5, 5, 5 }, 0);

		Canvas canvas = new Canvas();

		Paint paint = new Paint();
		paint.setPathEffect(effect);
		paint.setColor(Color.GREEN);

		canvas.drawPath(path, paint);

	}

	/**
	 * A position is valid only from 0 to size - 1, so index -1 or size fails and the buttons show
	 * a toast.
	 */
	private boolean checkIfVideoExists(int position) {
		if (position >= 0 && position < videoDatas.size())
			return true;
		else
			return false;
	}

	// Uses the local copy of each video when present, otherwise the online one
	private void getVideoData() {
		String dir = Environment.getExternalStorageDirectory().getAbsolutePath()
				+ "/Android/data/" + getPackageName() + "/"
				+ bookId + "/" + "videos/";
		String dirOnline = "http://videos.example/" + bookId
				+ "/" + "videos/";
		// Each image holds a bare file name on entry and a full path afterwards. For example,
		// bookId "b1" and "v.mp4" become ".../Android/data/<package>/b1/videos/v.mp4" if that file
		// exists, and otherwise the online address ending in "b1/videos/v.mp4".
		for (VideoData videoData : videoDatas) {
			File file = new File(dir
					+ videoData.getImage());
			if (file.exists()) {
				videoData.setImage(dir + videoData.getImage());
			} else {
				videoData.setImage(dirOnline + videoData.getImage());
			}
		}
	}

	private Cipher myCipher() throws Exception {
		SecretKeySpec sks = new SecretKeySpec("AES_KEY_16_BYTES".getBytes(),
				"AES");
		Cipher cipher = Cipher.getInstance("AES");
		cipher.init(Cipher.DECRYPT_MODE, sks);
		return cipher;
	}

	private void myPlay(int videoIndex) {
		nextOuterCircle.setVisibility(View.GONE);
		currentPlayingVideoIndex = videoIndex;
		LoginLibUtils.trackEvent(this, "VideoGallery Activity", "Video Played", "", 1L);
		setStatusText();
		VideoDecoder.a = this;
		// On the last video the next button is hidden. Otherwise next is shown and reload hidden;
		// reload reappears only from the completion listener.
		if ((currentPlayingVideoIndex + 1) == videoDatas.size()) {
			nextVideoBtn.setVisibility(View.GONE);
		} else {
			nextVideoBtn.setVisibility(View.VISIBLE);
			reloadVideoGalleryBtn.setVisibility(View.GONE);
		}
		VideoData videoData = videoDatas.get(currentPlayingVideoIndex);
		try {
			// The previous controller is detached and hidden so each video starts with none. The
			// touch listener below builds a fresh one on the first press.
			controllerCreated = false;
			videoView.setMediaController(null);
			if (mc != null) {
				mc.hide();
				mc = null;
			}
			videoView.requestFocus();
			videoView.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					boolean isTouched = false;
					// Only the first ACTION_DOWN after a video switch builds and shows the
					// controller and consumes the event. Later touches return false, so the
					// VideoView's own onTouchEvent handles them.
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						if (mc == null) {
							mc = new MediaController(
									LocalVideoGalleryActivity.this);
							videoView.setMediaController(mc);
							mc.show();
							isTouched = true;
						}
					}
					return isTouched;
				}
			});
			videoView.setVisibility(View.GONE);
			// The progress bar stays visible until onPrepared below hides it.
			loadingProgressBar.setVisibility(View.VISIBLE);
			String path = videoData.getImage();
			// Online paths are URLs, for which File.exists is false, so they go straight to
			// setVideoPath. Only paths found on disk go through the server.
			if (new File(path).exists()) {
				// the book's own copy is encoded: MyServer streams it decoded, as in LocalVideoActivity
				if (mServer == null) {
					mServer = new MyServer();
					mServer.start();
				}
				path = mServer.getURL(path);
			}
			videoView.setVideoPath(path);
			videoView.setOnCompletionListener(new OnCompletionListener() {
				public void onCompletion(MediaPlayer mp) {
					// Completing the last video swaps the next button for reload, which restarts
					// at index 0.
					if ((currentPlayingVideoIndex + 1) == videoDatas.size()) {
						nextVideoBtn.setVisibility(View.GONE);
						reloadVideoGalleryBtn.setVisibility(View.VISIBLE);
					}
					animateCircle();
				}
			});
			videoView.setOnPreparedListener(new OnPreparedListener() {

				@Override
				public void onPrepared(MediaPlayer mediaPlayer) {
					loadingProgressBar.setVisibility(View.GONE);
				}
			});
			videoView.setOnErrorListener(new OnErrorListener() {

				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					// errorCount values 0 and 1 each replay the same index, giving up to two
					// retries. At 2 the count resets to 0 and no replay is made.
					if(errorCount<=1){
						errorCount++;
						myPlay(currentPlayingVideoIndex);
					}else{
						errorCount=0;
					}
					// Returning true marks the error handled, so VideoView shows no error dialog
					// and the completion listener is not called.
					return true;
				}
			});
			videoView.setVisibility(View.VISIBLE);
			videoView.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void animateCircle() {

		// Alpha fades from 1 to 0 over 500 ms and back, repeating without end, so the circle
		// blinks once per second until clearAnimation or the hide in myPlay.
		Animation anim = new AlphaAnimation(1.0f, 0.0f);
		anim.setDuration(500); // You can manage the time of the blink with this
								// parameter
		anim.setInterpolator(new LinearInterpolator());
		anim.setRepeatCount(Animation.INFINITE);
		anim.setRepeatMode(Animation.REVERSE);
		nextOuterCircle.setVisibility(View.VISIBLE);
		nextOuterCircle.startAnimation(anim);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// The server exists only if a local video was played, hence the null check.
		if (mServer != null) {
			mServer.stop();
		}
		super.onDestroy();
	}

	@Override
	public void onStart() {
		super.onStart();
		// The tracker is started and stopped in the matching onStart and onStop pair.
		LoginLibUtils.startEasyTracker(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		LoginLibUtils.stopEasyTracker(this);
	}
}
