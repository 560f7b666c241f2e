/*
 * Shared base for the app's screens: onCreate forces fullscreen portrait, the start and stop
 * callbacks forward to an AnalyticLog, and onPause pauses the shared MusicManager tracks unless
 * continueMusic is set. The protected helpers look views up by id, so they work only after a
 * layout is set. Analytics and ad calls catch their own exceptions.
 */
package com.lanleria.tapthat.base.common;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.google.android.apps.analytics.easytracking.EasyTracker;
import com.google.android.apps.analytics.easytracking.TrackedActivity;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class BaseActivity extends TrackedActivity {

    protected AdView adView;
    protected AnalyticLog analytics;
    /**
     * When true at onPause, music keeps playing through that pause; onResume resets it, so it
     * covers a single pause only.
     */
    protected boolean continueMusic;

    /**
     * A Throwable here is dropped and leaves analytics null; onStart and onStop then fail inside
     * their own catch blocks.
     */
    public BaseActivity() {
        try {
            analytics = new AnalyticLog();
        } catch (Throwable e) {
            //do nothing
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Hardware volume keys then change the music stream, the one MusicManager plays on.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onStart() {
        super.onStart();
        try {
            analytics.activityStart(this);
        } catch (Throwable e) {
            // do nothing
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            analytics.activityStop(this);
        } catch (Throwable e) {
            // do nothing
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // MusicManager.pause pauses all cached tracks and records the current one as previous for
        // MUSIC_PREVIOUS.
        if (!continueMusic) {
            MusicManager.pause();
        }
    }
    @Override
     protected void onResume() {
        super.onResume();

        continueMusic = false;
      }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // ensure memory consuming objects are released
        System.gc();
    }


    /**
     * The id must name a TextView in the current layout, or this throws.
     */
    protected void initFont (Typeface tf, int resId) {
        TextView txt = (TextView)findViewById(resId);
        txt.setTypeface(tf);
    }

    /**
     * Converts the number with String.valueOf, so 42 is shown as "42".
     */
    protected void setTextViewValue(int resId, int value) {
        setTextViewValue(resId, String.valueOf(value));
    }

    protected void setTextViewValue(int resId, String value) {
        TextView txt = (TextView)findViewById(resId);
        txt.setText(value);
    }

    public void reportEvent(String eventId) {
        reportEvent("EVENT", eventId, 0);
    }

    public void reportEvent(String categoryId, String eventId, int value) {
        try {
        	// The event id is sent as both action and label; any failure from the tracker is
        	// dropped.
        	EasyTracker.getTracker().trackEvent(categoryId, eventId, eventId, value);
        } catch (Throwable e) {
            // do nothing
        }
    }

    protected void reportError(String errorId, String message, Exception ex) {
    }

    protected void launchTwitter() {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://twitter.com/SampleDeveloper"));
        startActivity(browserIntent);
    }

    protected void launchWebSite() {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://www.sample-developer.example"));
        startActivity(browserIntent);
    }

    /**
     * Does nothing if the container is not found; otherwise adds a smart-size banner for
     * TAContext.adMobUnitId and loads an emulator-test request, logging any exception.
     */
    protected void addAdView(int containerResId) {
        try {
            ViewGroup adContainer = (ViewGroup)findViewById(containerResId);
            if (adContainer != null) {
                adView = new AdView(this);
                adView.setAdSize(AdSize.SMART_BANNER);
                adView.setAdUnitId(TAContext.adMobUnitId);
                adContainer.addView(adView);
                            
                AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();
                adView.loadAd(adRequest);
            }
          } catch (Exception ex) {
            Log.e("base", "Error adView", ex);
          } 
    }
    /**
     * Puts TAContext.mainBackResId behind the given view; any failure, such as a missing view, is
     * dropped and the background is left unchanged.
     */
    protected void setupBackground(int resId, boolean isWhiteBackground) {
        try {
            View mainBg = findViewById(resId);
            Drawable d = getResources().getDrawable(TAContext.mainBackResId);       
            if (isWhiteBackground) {
                // Alpha 155 of 255 is about 61 percent opacity, letting the backdrop show through;
                // 255 is fully opaque.
                d.setAlpha(155);
            } else {
                d.setAlpha(255);
            }
            mainBg.setBackgroundDrawable(d);
        } catch(Exception ex) {
            // do nothing;
        }
    } 
}
