package com.zenrono.reader.sound;

import android.media.SoundPool;

/**
 * A short sound loaded into a SoundPool, played by its sound id.
 */
public class AndroidSound {

	private final SoundPool soundPool;
	private final int soundId;

	public AndroidSound(SoundPool soundPool, int soundId) {
		this.soundPool = soundPool;
		this.soundId = soundId;
	}

	/**
	 * Plays the sound once at the given volume (0 to 1) on both channels.
	 */
	public void play(float volume) {
		soundPool.play(soundId, volume, volume, 0, 0, 1);
	}
}
