/*
 * Plays one looping background track at a time out of a static cache that holds one MediaPlayer
 * per track id. start creates or resumes the player for an id and pauses whatever was current,
 * pause halts every cached player, and release and releaseGameMusic free players. All methods
 * share currentMusic, where -1 means none, and previousMusic, which start can return to through
 * MUSIC_PREVIOUS.
 */
package com.lanleria.tapthat.base.common;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;

import com.bugsense.trace.BugSenseHandler;

import java.util.Collection;
import java.util.HashMap;

public class MusicManager {
    
    private static final String TAG = "MusicManager";

    /**
     * Not a track: a request for the last track that was replaced, paused or released.
     */
    public final static int MUSIC_PREVIOUS = -1;
    public final static int MUSIC_MENU = 0;
    public final static int MUSIC_ENDING = 1;
    public final static int MUSIC_TIME_TRIAL = 2;
    public final static int MUSIC_STORY_MODE = 3;
    public final static int MUSIC_EXTREME_MODE = 4;

    /**
     * Players are created lazily on the first start of each id and reused afterwards; only release
     * and releaseGameMusic remove them.
     */
    private static HashMap<Integer, MediaPlayer> players = new HashMap<Integer, MediaPlayer>();
    
    private static int currentMusic = -1;
    private static int previousMusic = -1;

    private static AudioManager audioManager;
    
    public static void start (Context context, int music) {
        start(context, music, false);
    }

    /**
     * Does nothing when music is off in settings; without force it is also ignored while any track
     * is current.
     */
    public static void start (Context context, int music, boolean force) {
        try {

            if (!TAContext.settings.isMusicOn) return; 
            
            if (audioManager == null) {
                audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
            }

            if (!force && currentMusic > -1) return;

            if (music == MUSIC_PREVIOUS) {
                Log.d(TAG, "Using previous music ["  + previousMusic  + "]");
                music = previousMusic;
            }

            // Asking for the current track again changes nothing.
            if (currentMusic == music) {
                return; 
            }
            
            // pause sets currentMusic to -1 and pauses every player, so the old track stops before
            // the new one is marked current.
            if (currentMusic != -1) {
                previousMusic = currentMusic;
                Log.d(TAG, "Previous music was ["  + previousMusic  + "]");
                pause();
            }

            currentMusic = music;
            Log.d(TAG, "Current music is now ["  + currentMusic  + "]");

            // A cached player resumes from where pause left it, keeping the volume and looping set
            // when it was created.
            MediaPlayer mp = players.get(music);
            if (mp != null) {
                if (!mp.isPlaying()) {
                    mp.start();
                }
                return;
            }
            
            // Each id maps to a raw resource from TAContext; other ids are logged and skipped.
            if (music == MUSIC_MENU) {
                mp = MediaPlayer.create(context,  TAContext.musicMenuResId);
            } else if (music == MUSIC_TIME_TRIAL) {
                mp = MediaPlayer.create(context,  TAContext.musicTimeTrialResId);
            } else if (music == MUSIC_STORY_MODE) {
                mp = MediaPlayer.create(context,  TAContext.musicStoryModeResId);
            } else if (music == MUSIC_ENDING) {
                mp = MediaPlayer.create(context,  TAContext.musicEndingResId);
            } else if (music == MUSIC_EXTREME_MODE) {
                mp = MediaPlayer.create(context,  TAContext.musicExtremeResId);
            } else {
                Log.e(TAG, "unsupported music number - " + music);
                return;
            }
            if (mp == null) {
            	Log.e(TAG, "player was not created successfully");
            	return;
            }
            players.put(music, mp);

            // Volume is the music stream's current level over its maximum, e.g. 10 of 15 gives
            // about 0.67, applied to both channels.
            float streamVolume = audioManager.getStreamVolume(
                    AudioManager.STREAM_MUSIC);
            streamVolume = streamVolume / audioManager
                    .getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            Log.d(TAG, "Setting music volume to " + streamVolume);
            mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mp.setVolume(streamVolume, streamVolume);

            // A start failure is logged but the player stays cached, so a later start of the same
            // id tries it again.
            try {
                mp.setLooping(true);
                mp.start();
            } catch (Exception e) {
                Log.e(TAG, e.getMessage(), e);
            }
            
        } catch (Exception e) {
        	// Any other failure is sent to BugSense and swallowed.
        	BugSenseHandler.log("MUSIC", e);
        }

    }

    /**
     * Pauses all cached players rather than only the current one, then records the current id as
     * previous; currentMusic is set to -1 even if that bookkeeping throws.
     */
    public static void pause ()  {                 
        try {
            Collection<MediaPlayer> mps = players.values(); 
            for (MediaPlayer p : mps) {
                try {
                    if (p.isPlaying()) {
                        p.pause();
                    }
                } catch (Exception ex) {
                    //ignore
                }
            }

            if (currentMusic != -1) {
                previousMusic = currentMusic;
                Log.d(TAG, "Previous music was ["  + previousMusic  + "]");
            }
        } catch (Exception ex) {
            //ignore
        }

        currentMusic = -1;
        Log.d(TAG, "Current music is now ["  + currentMusic  + "]");
    }

    /**
     * Stops and frees every player and empties the cache through its values view, which clears the
     * map. audioManager is set to null so the next start fetches it again.
     */
    public static void release () {            
        try {
            Log.d(TAG, "Releasing media players");

            Collection<MediaPlayer> mps = players.values(); 
            for (MediaPlayer mp : mps) {
                if (mp != null) {
                    try {
                        if (mp.isPlaying()) {
                            mp.stop();
                        }
                        mp.release();
                    } catch (Exception e) {
                        Log.e(TAG, e.getMessage(), e);
                    }
                }
            }
            mps.clear();
        } catch (Exception e) {
            // ignore
        }

        try {
            audioManager.unloadSoundEffects();
        } catch (Exception e) {
            // ignore;
        } finally {
            audioManager = null;
        }
        
        if (currentMusic != -1) {
            previousMusic = currentMusic;
            Log.d(TAG, "Previous music was ["  + previousMusic  + "]");
        }

        currentMusic = -1;
        Log.d(TAG, "Current music is now ["  + currentMusic  + "]");
    }

    /**
     * Frees only ids 2 and 3 (time trial and story), so ENDING and EXTREME_MODE stay cached. Each
     * entry is removed even when its release throws. Any other current track plays on and stays
     * current, so the next start pauses it.
     */
    public static void releaseGameMusic () {            
        try {
            Log.d(TAG, "Releasing game music players");
            // The range depends on MUSIC_TIME_TRIAL and MUSIC_STORY_MODE being adjacent;
            // renumbering them would change which players are freed.
            for (int i = MUSIC_TIME_TRIAL; i <= MUSIC_STORY_MODE; i++) {
                try {
                    MediaPlayer mp = players.get(i);
                    if (mp != null) {
                        if (mp.isPlaying()) {
                            mp.stop();
                        }
                        mp.release();
                    }
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage(), e);
                }
                players.remove(i);
            }
        } catch (Exception e) {
            // ignore
        }
        
        // Only a freed track is cleared from currentMusic; it becomes previous, so MUSIC_PREVIOUS
        // would build a new player for it.
        if (currentMusic >= MUSIC_TIME_TRIAL && currentMusic <= MUSIC_STORY_MODE) {
            previousMusic = currentMusic;
            Log.d(TAG, "Previous music was ["  + previousMusic  + "]");
            currentMusic = -1;
            Log.d(TAG, "Current music is now ["  + currentMusic  + "]");
        }
    }

}
