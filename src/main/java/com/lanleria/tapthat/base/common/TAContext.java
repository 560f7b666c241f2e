/*
 * Holds game-wide static values: drawable and music resource ids, text keys, item type counts, the
 * loaded settings and an online flag. Nothing here assigns them, so each field stays 0, null or
 * false until startup code sets it. Background, GameHelpBox and Item read these fields directly
 * when they load bitmaps.
 */
package com.lanleria.tapthat.base.common;

import com.lanleria.tapthat.base.domain.GameSettings;

public class TAContext {
	public static int musicStoryModeResId;
	public static int musicTimeTrialResId;
	
	//music & sfx
		
	public static int musicMenuResId;
	public static int musicExtremeResId;
	public static int musicEndingResId;

	//images
	public static int mainTitleResId;
	public static int mainBackResId;
	public static int initGameBackResId;
	public static int gameTimeTrialBackResId;
	public static int gameStoryTrialBackResId;
	public static int gameEndTitleResId;
	public static int gameOverBackResId;
	public static int bonusLabelResId;
	public static int bonusMultiplierLabelResId;
	public static int timeLabelResId;
	
	public static int scoreFontResId;
	
	//strings
	public static String packageName;
	public static String adMobUnitId;
	public static String bugSenseApiKey;
	public static String googleApiKey;
	
	public static String spriteStoryPrefix;
	public static String spriteTimeTrialPrefix;
	
	public static int itemTypesCountTimeTrial;
	public static int itemTypesCountStory;
	
	//helpers
	public static int itemBoxResId;
	public static int helpBoxResId;
	public static int helpImgTap;
	public static int helpImgSpecialItems;
	public static int helpImgHelpers;
	public static int helpImgShake;
	public static int levelShakeHintsResId;
	public static int itemChooserResId;
	
	/**
	 * Stays null until some GameSettings instance, such as one returned by GameSettings.load, is
	 * stored here.
	 */
	public static GameSettings settings;
	public static boolean isOnLine;
	
}
