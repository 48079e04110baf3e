/*
 * Plays a video named in the launching intent's extras. A "videoPath" extra is played in the
 * embedded VideoView with on-screen media controls. Without it, the "videoURL" extra is opened in
 * an external viewer as a YouTube embed link and the activity closes. Lifecycle callbacks pause or
 * stop playback, toggle the shared CommonUtils.applicationRunningFlag between onResume and
 * onPause, and start or stop tracking between onStart and onStop.
 */
package com.zenrono.reader.pdf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import com.zenrono.commonlibrary.utils.CommonUtils;
import com.zenrono.htmllibrary.R;
import com.zenrono.loginlibrary.common.LoginLibUtils;

public class VideoActivity extends Activity {

	/**
	 * Assigned only when the intent carries extras, which is why onPause null-checks it.
	 */
	private VideoView videoView;
	private String path = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video);

		Intent intent = getIntent();
		LoginLibUtils.trackEvent(this, "VideoActivity", "Launched", "", 1L);
		
		if (intent != null) {
			Bundle bundle = intent.getExtras();

			if (bundle != null) {
				videoView = (VideoView) findViewById(R.id.videoView);

				path = bundle.getString("videoPath");
				// A missing "videoPath" extra selects the external-viewer branch instead of local
				// playback.
				if (path != null) {
					videoView.setVideoPath(path);
					MediaController mediaController = new MediaController(this);
					videoView.setMediaController(mediaController);
					videoView.requestFocus();
					videoView.start();
				} else {
					// No local file: open the video on YouTube instead
					Intent i = new Intent(Intent.ACTION_VIEW);
					path = bundle.getString("videoURL");
					i.setData(Uri.parse("http://www.youtube.com/embed/" + path));
					startActivity(i);					
					Intent intent2  = new Intent(Intent.ACTION_VIEW);
					intent2 .setData(Uri.parse("vnd.youtube:"  + path));
					// Finishing leaves no empty video screen behind the external viewer.
					finish();

				}
			} else {
				// The activity stays open with its empty layout after the toast.
				Toast.makeText(this, "No video to play", Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(this, "No video to play", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onPause() {
		if (videoView != null) {
			// When leaving for good, stopPlayback releases the player; otherwise pause keeps the
			// position for a later resume.
			if (isFinishing()) {
				if (videoView.isPlaying())
					videoView.stopPlayback();
			} else {
				if (videoView.isPlaying()) {
					videoView.pause();
				}
			}
		}
		// DownloadCompleteReceiver reads this flag to decide whether the app is in the foreground.
		CommonUtils.applicationRunningFlag = false;
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		CommonUtils.applicationRunningFlag = true;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		LoginLibUtils.startEasyTracker(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		LoginLibUtils.stopEasyTracker(this);
	}
}
