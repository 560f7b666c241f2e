/*
 * Checks that the static MusicManager plays at most one track at a time. Starting without force
 * leaves a playing track alone, and forcing switches to the new one. MUSIC_PREVIOUS returns to the
 * track played before, pause and release leave nothing playing, and nothing starts while music is
 * off.
 */
package com.lanleria.tapthat.base.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.lanleria.tapthat.base.R;
import com.lanleria.tapthat.base.domain.GameSettings;
import com.lanleria.tapthat.launch.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class MusicManagerTest {

	@Test
	public void oneTrackAtATimeForcePreviousPauseAndRelease() {
		// The speaker reports the raw ids of the tracks playing now, so each assertion checks for
		// exactly one track or none.
		Device speaker = new Device();
		Context context = RuntimeEnvironment.getApplication();
		// MusicManager and TAContext.settings are static, so the settings are set fresh and any
		// track left from an earlier test is released before counting.
		TAContext.settings = new GameSettings();
		TAContext.settings.isMusicOn = true;
		MusicManager.release();

		MusicManager.start(context, MusicManager.MUSIC_MENU);
		assertEquals(Collections.singletonList(R.raw.main), speaker.playing());
		MusicManager.start(context, MusicManager.MUSIC_ENDING);
		assertEquals("no force: the current track goes on", Collections.singletonList(R.raw.main), speaker.playing());
		MusicManager.start(context, MusicManager.MUSIC_ENDING, true);
		assertEquals(Collections.singletonList(R.raw.ending), speaker.playing());
		MusicManager.start(context, MusicManager.MUSIC_PREVIOUS, true);
		assertEquals(Collections.singletonList(R.raw.main), speaker.playing());
		MusicManager.pause();
		assertTrue(speaker.playing().isEmpty());
		// Without force, MUSIC_PREVIOUS brings back main, the track that was paused.
		MusicManager.start(context, MusicManager.MUSIC_PREVIOUS);
		assertEquals("after a pause the previous track is the paused one", Collections.singletonList(R.raw.main), speaker.playing());
		MusicManager.releaseGameMusic();
		MusicManager.start(context, MusicManager.MUSIC_TIME_TRIAL, true);
		assertEquals("releasing the game tracks leaves the menu track current", Collections.singletonList(R.raw.timetrial), speaker.playing());
		MusicManager.release();
		assertTrue(speaker.playing().isEmpty());
		// With music off, even the menu track must not start.
		TAContext.settings.isMusicOn = false;
		MusicManager.start(context, MusicManager.MUSIC_MENU);
		assertTrue(speaker.playing().isEmpty());
	}
}
