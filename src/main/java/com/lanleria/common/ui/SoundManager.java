package com.lanleria.common.ui;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;

/**
 * Short sound effects on a SoundPool, registered under the caller's own ids and played at the
 * music stream's volume.
 */
public class SoundManager {
	private int maxStreams;
	private SoundPool soundPool;
	private HashMap<Integer, Integer> sounds;
	private AudioManager audioManager;
	private Context context;

	public SoundManager(int maxStreams) {
		this.maxStreams = maxStreams;
	}

	public void initSounds(Context context) {
		this.context = context;
		soundPool = new SoundPool(maxStreams, AudioManager.STREAM_MUSIC, 0);
		sounds = new HashMap<Integer, Integer>();
		audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
	}

	public void addSound(int id, int rawResId) {
		sounds.put(id, soundPool.load(context, rawResId, 1));
	}

	/**
	 * The volume is the music stream's volume as a fraction of its maximum, e.g. 6 of 15 gives 0.4.
	 */
	public void playSound(int id) {
		float volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		volume = volume / audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		soundPool.play(sounds.get(id), volume, volume, 1, 0, 1f);
	}

	public void cleanup() {
		soundPool.release();
		soundPool = null;
		sounds.clear();
		audioManager = null;
		context = null;
	}
}
