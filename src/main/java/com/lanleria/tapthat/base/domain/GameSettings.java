/*
 * Persists the music, sound and tutorial flags in a private SharedPreferences file. load builds an
 * instance with defaults of music on, sound on and tutorial not shown. save writes only the two
 * audio flags, setTutorialShown writes the tutorial flag separately, and each writes synchronously
 * through commit.
 */
package com.lanleria.tapthat.base.domain;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class GameSettings {
	private static final String PREF_NAME = "tpthatprefs";
	private static final String PREF_MUSIC_ON = "musicon";
	private static final String PREF_SOUND_ON = "soundon";
	private static final String PREF_TUTORIAL_SHOWN = "tutshow";
	
	public boolean isMusicOn;
	public boolean isSoundOn;
	public boolean isTutorialShown;
	
	public static GameSettings load(Activity activity) {
		GameSettings gs = new GameSettings();
		
		SharedPreferences prefs = activity.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		
		gs.isMusicOn = prefs.getBoolean(PREF_MUSIC_ON, true);
		gs.isSoundOn = prefs.getBoolean(PREF_SOUND_ON, true);
		gs.isTutorialShown = prefs.getBoolean(PREF_TUTORIAL_SHOWN, false);
		
		return gs;
	}
	
	/**
	 * Sets the flag in memory and on disk at once; this class never clears it.
	 */
	public void setTutorialShown(Activity activity) {
		this.isTutorialShown = true;
		SharedPreferences prefs = activity.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(PREF_TUTORIAL_SHOWN, isTutorialShown);
		editor.commit();
	}
	
	/**
	 * The tutorial key is left untouched, so saving audio settings cannot reset it.
	 */
	public void save(Activity activity) {
		SharedPreferences prefs = activity.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(PREF_MUSIC_ON, isMusicOn);
		editor.putBoolean(PREF_SOUND_ON, isSoundOn);
		editor.commit();
	}
	
}
