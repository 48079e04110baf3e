/*
 * Plays a network video by giving the "path" URL to a VideoView built in code, with a
 * MediaController for pause and seeking. Orientation, title removal and full screen are set before
 * setContentView, because requestWindowFeature fails once content has been added.
 */
package com.zenrono.videoserver;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.VideoView;

import com.zenrono.loginlibrary.common.LoginLibUtils;

/**
 * Full-screen landscape player for the online video whose URL is the "path" extra (from the
 * page's playServerVideo).
 */
public class ServerVideoActivity extends Activity {
	VideoView videoView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		videoView = new VideoView(this);
		videoView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		setContentView(videoView);

		String path = getIntent().getExtras().getString("path");
		LoginLibUtils.trackEvent(this, "Server Video", "Played", "", 1L);
		MediaController mediaController = new MediaController(this);
		videoView.setMediaController(mediaController);
		videoView.requestFocus();
		// VideoView prepares the stream asynchronously. Calling start right away only marks that
		// playback should begin once it is ready.
		videoView.setVideoPath(path);
		videoView.start();
	}

	@Override
	protected void onDestroy() {
		// Stops playback and releases the player before the activity is torn down.
		videoView.stopPlayback();
		super.onDestroy();
	}
}
