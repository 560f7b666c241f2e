package com.lanleria.tapthat.launch;

import android.content.Context;
import android.media.SoundPool;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSoundPool;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.IntConsumer;

/** The device's speaker for a SoundPool: it hears each sound played, as its raw resource. */
@Implements(SoundPool.class)
public class SpeakerShadow extends ShadowSoundPool {

	/** Told the raw resource of each sound that plays; the device sets it. */
	static volatile IntConsumer listener;

	private final Map<Integer, Integer> resources = new ConcurrentHashMap<>();

	@Override
	@Implementation
	protected int load(Context context, int resId, int priority) {
		int soundId = super.load(context, resId, priority);
		resources.put(soundId, resId);
		return soundId;
	}

	@Override
	@Implementation(minSdk = 34)
	protected int _play(int soundId, float leftVolume, float rightVolume, int priority, int loop, float rate, int playerIId) {
		Integer resId = resources.get(soundId);
		IntConsumer speaker = listener;
		if (resId != null && speaker != null) speaker.accept(resId);
		return super._play(soundId, leftVolume, rightVolume, priority, loop, rate, playerIId);
	}
}
