/*
 * Configures the fruits variant of the game before any activity starts. onCreate initializes the
 * Scoreloop singleton, then fills TAContext's static fields with this package's drawables, music,
 * counts, prefixes and service keys. The shared activities in the base package read these fields
 * instead of their own resources; for example, MainActivity uses mainTitleResId and
 * bugSenseApiKey, and HelpActivity uses the four help images. onTerminate tears the Scoreloop
 * singleton down again.
 */
package com.lanleria.tapthat.fruits;

import android.app.Application;

import com.lanleria.tapthat.base.common.TAContext;
import com.scoreloop.client.android.ui.ScoreloopManagerSingleton;

public class TapFruitApplication extends Application {

	//ScoreLoop
	private static String gameSecret = "YOUR_SCORELOOP_GAME_SECRET";
		
	@Override
	public void onCreate() {
		super.onCreate();
        
		//init ScoreLoop
		ScoreloopManagerSingleton.init(this, getGameSecret());
		
		// Set the package name
		TAContext.packageName = "com.lanleria.tapthat.fruits";
		
		// main
		TAContext.mainBackResId = R.drawable.bgmain_light;
		
		// fonts
		TAContext.scoreFontResId = R.drawable.font1;
		
		// in game
		TAContext.timeLabelResId = R.drawable.text_time;
		TAContext.bonusLabelResId = R.drawable.text_bonus;
		TAContext.bonusMultiplierLabelResId = R.drawable.text_x;
		
		TAContext.initGameBackResId = R.drawable.initgame;
		TAContext.gameOverBackResId = R.drawable.gameover;
		TAContext.gameTimeTrialBackResId = R.drawable.level_timetrial;
		TAContext.gameStoryTrialBackResId = R.drawable.level_story;

		TAContext.levelShakeHintsResId = R.drawable.shatetoadd;
		TAContext.mainTitleResId = R.drawable.title_text;
		TAContext.gameEndTitleResId = R.drawable.title_gameover_text;
		
		// help
		TAContext.helpImgTap = R.drawable.help_tap;
		TAContext.helpImgShake = R.drawable.help_shake;
		TAContext.helpImgSpecialItems = R.drawable.help_specialitems;
		TAContext.helpImgHelpers = R.drawable.help_helpers;
		TAContext.helpBoxResId = R.drawable.helpbox;
		
		// items
		TAContext.itemChooserResId = R.drawable.itemchooser_bg;
		TAContext.itemBoxResId = R.drawable.itembox;
		
		// Time trial and story mode are given the same item type count, 17.
		TAContext.itemTypesCountTimeTrial = 17;//full list
		TAContext.itemTypesCountStory = 17;//full list
		
		// music
		TAContext.musicMenuResId = R.raw.main;
		TAContext.musicEndingResId = R.raw.ending;
		TAContext.musicTimeTrialResId = R.raw.timetrial;
		TAContext.musicStoryModeResId = R.raw.storymode;
		TAContext.musicExtremeResId = R.raw.extreme;
		
		// asset names
		TAContext.spriteTimeTrialPrefix = "1";
		TAContext.spriteStoryPrefix = "1";
		
		// Ads
		TAContext.adMobUnitId = "YOUR_ADMOB_UNIT_ID";
		
		// Analytics
		TAContext.googleApiKey = "YOUR_GOOGLE_ANALYTICS_ID";
		
		//BugSense
		TAContext.bugSenseApiKey = "YOUR_BUGSENSE_API_KEY";
	}
		
	@Override
	public void onTerminate() 
	{
		super.onTerminate();				
		// Called after the base teardown, releasing the Scoreloop singleton set up in onCreate.
		ScoreloopManagerSingleton.destroy();
	}
	
	/**
	 * Here we return our game secret.
	 */
	private String getGameSecret() 
	{
		return gameSecret;
	}
}
