/*
 * Gathers the game's tuning numbers, sound and mode ids, font file name and analytics event ids as
 * compile-time constants. Being static final primitives and strings, they are inlined into the
 * classes that read them, so after a change every user must be recompiled.
 */
package com.lanleria.tapthat.base.common;

public class TAConsts {

    // controls
    public static final int LIMIT_FPS = 30;
    /**
     * At 24 frames per second a frame lasts 1000/24, about 41.7 ms, against about 33 ms for the 30
     * frames of LIMIT_FPS.
     */
    public static final int STD_ANIMATION_FPS = 24;

    public static final float ACCELEROMTER_THRESHOLD = 30f;
    public static final int ACCELEROMTER_VALUES_INTERVAL_NS = 1000;
    public static final int ACCELEROMTER_REPEAT_SHAKE_MS = 1000;
    public static final int ACCELEROMTER_SHAKE_CHECK_MS = 180;

    // SOUNDS
    public final static int SOUND_COUNT_SCORE = 1;
    /**
     * Sound ids run 1 to 8 with no gaps or repeats, so each key stays distinct.
     */
    public final static int SOUND_WRONG_TOUCH = 2;
    public final static int SOUND_WRONG_ITEM = 3;
    public final static int SOUND_EXPLOSION = 4;
    public final static int SOUND_CORRECT_ITEM = 5;
    public final static int SOUND_ITEMS_APPEAR = 6;
    public final static int SOUND_WAITING_ITEM = 7;
    public final static int SOUND_GAME_OVER = 8;

    // GAME
    public static final int MAX_ITEM_TYPE_PER_GAME = 20;

    /**
     * Game mode ids differ from MusicManager track ids (time trial is 0 here, 2 there), so one
     * cannot stand in for the other.
     */
    public static final int GAME_MODE_TIME_TRIAL = 0;
    public static final int GAME_MODE_STORY = 1;
    public static final int GAME_MODE_EXTREME = 2;

    public static final int GAME_STARTING_TIME_MS = 60000;
    public static final int CORRECT_ITEM_SCORE_INCREASE = 10;

    public static final int CORRECT_ITEM_BONUS_INCREASE = 2;
    public static final int WRONG_ITEM_BONUS_DECREASE = 2;
    public static final long CORRECT_ITEM_TIME_INCREASE = 2000;
    public static final long CORRECT_ITEM_TIME_INCREASE_EXTREME = 500;

    /**
     * Three penalty levels: 1000 in time trial, 3000 by default, 5000 in extreme; against the
     * 60000 start, a default penalty costs 5 percent.
     */
    public static final long WRONG_ITEM_TIME_DECREASE = 3000;
    public static final long WRONG_ITEM_TIME_DECREASE_EXTREME = 5000;
    public static final long WRONG_ITEM_TIME_DECREASE_TIMETRIAL = 1000;

    public static final int SPECIAL_PRIZE_1_QTY = 100;
    public static final int SPECIAL_PRIZE_2_QTY = 50;
    public static final long SPECIAL_BOMB_MS = 4000;
    public static final long SPECIAL_TIME_QTY_MS = 5000;
    public static final long SPECIAL_ITEM_TIME_MS = 15000;
    public static final long SPECIAL_ITEM_TIME_MS_EXTREME = 10000;

    public static final long LEVEL_SHAKE_HINTS_TIME_MS = 30000;
    public static final long LEVEL_SHAKE_HINTS_SHOW_TIME_MS = 3000;

    public static final int STORY_MODE_DIFFICULTY_TIME_MS = 60000;
    public static final int STORY_MODE_DIFFICULTY_DECREASE_TIME_MS = 500;

    public static final int BONUS_CAP_STORY = 20;
    public static final int BONUS_CAP_TIME_TRIAL = 10;

    // HELP parameters
    public static final long HELP_TIME_QTY_MS = 10000;
    public static final long HELP_TIME_RELOAD_MS = 40000;

    public static final long HELP_FIND_RELOAD_MS = 80000;
    /**
     * A float percentage, so 50 means half, not 0.5.
     */
    public static final float HELP_CLEAN_QTY_PCT = 50;
    public static final long HELP_CLEAN_RELOAD_MS = 5000;
    public static final long HELP_ORDER_RELOAD_MS = 20000;

    public static final long ITEM_CHOOSER_STARTING_WAIT_TIME_MS = 4000;
    public static final long ITEM_CHOOSER_MIN_WAIT_TIME_MS = 1000;
    public static final long ITEM_CHOOSER_EXTREME_TIME_MS = 2500;

    // SPRITES
    public static final String SPRITE_OBJ_PREFIX = "sprt_";
    public static final long GAME_OVER_SHOW_TIME_MS = 2000;

    // general
    public static final int MIN_BONUS_MULTIPLIER = 1;
    /**
     * Keep MIN at or below MAX; the range 1 to 5 allows five multiplier steps.
     */
    public static final int MAX_BONUS_MULTIPLIER = 5;

    // fonts
    public static final String DEFAULT_FONT="tapthat.ttf";

    // events
    public static final String EVENT_HELP = "ev_help";
    /**
     * Each event id is a distinct string; BaseActivity.reportEvent(String) would file one under
     * category EVENT with value 0.
     */
    public static final String EVENT_CREDITS = "ev_credits";
    public static final String EVENT_NEW_GAME = "ev_new_game";
    public static final String EVENT_NEW_MODE_TIME = "ev_new_time";
    public static final String EVENT_NEW_MODE_STORY = "ev_new_story";
    public static final String EVENT_NEW_MODE_EXTREME = "ev_new_extreme";
    public static final String EVENT_RESTART_LEVEL = "ev_restart_level";
    public static final String EVENT_GAME_OVER = "ev_game_over";
    public static final String EVENT_PLAY_AGAIN = "ev_play_again";
    public static final String EVENT_SUBMIT_SCORE = "ev_submit_score";
    public static final String EVENT_HIGH_SCORES = "ev_high_scores";
    public static final String EVENT_HIGH_SCORES_GAME_END = "ev_highscores_end";
    
	/**
	 * Unlike the ev_ ids this is a category; the three-argument reportEvent in BaseActivity takes
	 * such a value first.
	 */
	public static final String EVENT_CATEGORY_GAME_END = "GAMEEND";
    
}
