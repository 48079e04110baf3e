/*
 * Plays one video full screen in landscape. The "path" extra from the launching intent goes to
 * MyServer, and the URL the server returns feeds a VideoView with a MediaController. The server is
 * started before that URL is requested, stopped when playback completes, and stopped again in
 * onDestroy.
 */
package com.zenrono.videoserver;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.VideoView;

import com.zenrono.loginlibrary.common.LoginLibUtils;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class LocalVideoActivity extends Activity {
	VideoView videoView;
	private MyServer mServer;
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
		
		// The intent must carry extras with a "path" string. Without extras, getExtras returns
		// null and this line fails before any playback starts.
		Bundle bundle = getIntent().getExtras();
		String path = bundle.getString("path");
		myPlay(path);
	}
	
	private Cipher myCipher() throws Exception {
		SecretKeySpec sks = new SecretKeySpec("AES_KEY_16_BYTES".getBytes(), "AES");
		Cipher cipher = Cipher.getInstance("AES");
		cipher.init(Cipher.DECRYPT_MODE, sks);
		return cipher;
	}
	private void myPlay(String filePath) {
		VideoDecoder.a=this;
		try {	
			mServer = new MyServer();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		try {
			mServer.start();
			LoginLibUtils.trackEvent(this, "Local Video", "Played", "", 1L);
			// The URL is requested only after start, so the VideoView is given a URL from a
			// running server rather than the file path itself.
			final String url = mServer.getURL(filePath);
			MediaController mediaController = new MediaController(this);
	        videoView.setMediaController(mediaController);
	        videoView.requestFocus();
			videoView.setVideoPath(url);
			// Stopping the server on completion ends streaming as soon as the single video
			// finishes, even though the activity may stay open.
			videoView.setOnCompletionListener(new OnCompletionListener() {
	            public void onCompletion(MediaPlayer mp) {
	            	mServer.stop();
	             
	            }
	            });
	        videoView.start();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Stopping here covers leaving the screen before the video completes.
		mServer.stop();
		super.onDestroy();
	}
	
}
