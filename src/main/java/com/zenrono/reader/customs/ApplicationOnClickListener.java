package com.zenrono.reader.customs;

import android.content.Context;
import android.media.AudioManager;
import android.view.View;

import com.zenrono.commonlibrary.utils.CommonUtils;

/**
 * Click listener of the app's tappable tiles; onClick(View, Context) does the common part of a
 * click: the click sound, when sound is on.
 */
public abstract class ApplicationOnClickListener implements View.OnClickListener {

	public void onClick(View v, Context context) {
		if (CommonUtils.getSound(context)) {
			AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			am.playSoundEffect(AudioManager.FX_KEY_CLICK, 1.0f);
		}
	}
}
