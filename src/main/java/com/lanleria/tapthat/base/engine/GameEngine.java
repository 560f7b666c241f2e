/*
 * Runs one game session: it owns the score panel, level, item chooser, help box and background,
 * gives them screen bounds and time, and turns touches and shakes into score, bonus and time
 * changes. initGame lays everything out from ScreenManager, loads sounds, picks distinct item
 * types and starts play. For each frame, update advances the timers and components, updateInput
 * applies one pending touch, updateUI draws, updateSound plays the sounds queued by playSound, and
 * finalizeLoop starts a game that a shake requested. The status moves InitGame, Active,
 * ShowGameOver, GameOver, driven by timeTracker running out.
 */
package com.lanleria.tapthat.base.engine;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.Log;
import android.view.View;

import com.bugsense.trace.BugSenseHandler;
import com.lanleria.common.common.SimpleTimeTracker;
import com.lanleria.common.ui.AccelerometerManager;
import com.lanleria.common.ui.BitmapCache;
import com.lanleria.common.ui.IAccelerometerListener;
import com.lanleria.common.ui.SoundManager;
import com.lanleria.common.ui.TouchManager;
import com.lanleria.tapthat.base.R;
import com.lanleria.tapthat.base.common.MusicManager;
import com.lanleria.tapthat.base.common.ScreenManager;
import com.lanleria.tapthat.base.common.TAConsts;
import com.lanleria.tapthat.base.common.TAContext;
import com.lanleria.tapthat.base.domain.Background;
import com.lanleria.tapthat.base.domain.GameHelpBox;
import com.lanleria.tapthat.base.domain.ItemChooser;
import com.lanleria.tapthat.base.domain.Level;
import com.lanleria.tapthat.base.domain.Score;

import java.util.ArrayList;
import java.util.Random;

public class GameEngine implements IAccelerometerListener {
	/**
	 * ShowGameOver lasts TAConsts.GAME_OVER_SHOW_TIME_MS before update moves to GameOver; nothing
	 * in this class moves the status back.
	 */
	public enum Statuses {
		InitGame,
		Active,
		ShowGameOver,
		GameOver
	}

	/**
	 * Compared against the TAConsts.GAME_MODE_* constants to choose the bonus cap, item type
	 * count, chooser wait, music, penalties and time rewards.
	 */
	private int gameMode;
	public Statuses status;

	//screen objects
	private Level level;
	private Score score;
	private ItemChooser chooser;
	private GameHelpBox helpBox;
	private Background background;
	
	//helpers
	private SimpleTimeTracker timeTracker;
	/**
	 * Created only in story mode; every use is behind a story-mode check or a null check.
	 */
	private SimpleTimeTracker difficultyTracker;

	private AccelerometerManager accManager;

	/**
	 * Handed to the chooser and the level so they draw item bitmaps from one cache; released in
	 * cleanup.
	 */
	private BitmapCache bitmapCache; 
	private SoundManager soundManager;
	/**
	 * Drained from index 0, so sounds play in the order they were queued; it stays null when sound
	 * is off, which playSound and updateSound check first.
	 */
	private ArrayList<Integer> soundsStack;
	
	private boolean isPaused;
	/**
	 * Time at which ShowGameOver began, used to measure how long the game-over overlay has been
	 * shown.
	 */
	private long gameOverShowTimeMs;
	/**
	 * Set by a shake during InitGame and consumed by finalizeLoop.
	 */
	private boolean requestStartGame;
	private TouchManager touchManager;
	private Activity activity;

	
	/**
	 * Only builds the components and trackers; layout, resources and input start in initGame.
	 */
	public GameEngine(Activity parent, int gameMode) {
		activity = parent;
		this.gameMode = gameMode;
		
		bitmapCache = new BitmapCache();
		
		score = new Score(this);
		level = new Level(this);
		chooser = new ItemChooser(this, gameMode);
		helpBox = new GameHelpBox();
		accManager = new AccelerometerManager(parent);
		background = new Background();
		
		timeTracker = new SimpleTimeTracker(null, TAConsts.GAME_STARTING_TIME_MS); //60 sec
		touchManager = new TouchManager();
		if (gameMode == TAConsts.GAME_MODE_STORY)
			difficultyTracker = new SimpleTimeTracker(null, TAConsts.STORY_MODE_DIFFICULTY_TIME_MS); //speeds up the chooser every 60 sec
	}
	
	public Score getScore() {
		return score;
	}

	/**
	 * Copies the bounds ScreenManager computes into each component's public fields, which their
	 * init methods then read.
	 */
	private void initDimensions() {
		ScreenManager.initGame();
		
		score.leftPx = ScreenManager.scoreLeftPx;
		score.topPx = ScreenManager.scoreTopPx;
		score.widthPx = ScreenManager.scoreWidthPx;
		score.heightPx = ScreenManager.scoreHeightPx;
		
		chooser.leftPx = ScreenManager.chooserLeftPx;
		chooser.topPx = ScreenManager.chooserTopPx;
		chooser.widthPx = ScreenManager.chooserWidthPx;
		chooser.heightPx = ScreenManager.chooserHeightPx;
		chooser.itemWidthPx = ScreenManager.itemWidthPx;
		chooser.itemHeightPx = ScreenManager.itemHeightPx;
		
		level.leftPx = ScreenManager.levelLeftPx; 
		level.topPx = ScreenManager.levelTopPx; 
		level.widthPx = ScreenManager.levelWidthPx; 
		level.heightPx = ScreenManager.levelHeightPx;
		level.itemWidthPx = ScreenManager.itemWidthPx;
		level.itemHeightPx = ScreenManager.itemHeightPx;
	
		helpBox.leftPx = ScreenManager.helpLeftPx;
		helpBox.topPx = ScreenManager.helpTopPx;
		helpBox.widthPx = ScreenManager.helpWidthPx;
		helpBox.heightPx = ScreenManager.helpHeightPx;
	}
	
	/**
	 * Registers this engine for shake callbacks, which arrive in onShake.
	 */
	private void initInput() {
		accManager.configure(TAConsts.ACCELEROMTER_THRESHOLD, TAConsts.ACCELEROMTER_SHAKE_CHECK_MS, TAConsts.ACCELEROMTER_REPEAT_SHAKE_MS, TAConsts.ACCELEROMTER_VALUES_INTERVAL_NS);
		accManager.startListening(this);
	}

	/**
	 * Maps each TAConsts sound id to a raw resource; those ids are what playSound queues.
	 */
	private void initSounds() {
		if (TAContext.settings.isSoundOn == false)
			return;
		
		soundManager = new SoundManager(4);
		soundsStack = new ArrayList<Integer>();
		soundManager.initSounds(activity);
		soundManager.addSound(TAConsts.SOUND_CORRECT_ITEM, R.raw.pickup1);
		soundManager.addSound(TAConsts.SOUND_COUNT_SCORE, R.raw.coin_lowvol);
		soundManager.addSound(TAConsts.SOUND_EXPLOSION, R.raw.explosion);
		soundManager.addSound(TAConsts.SOUND_ITEMS_APPEAR, R.raw.itemsappear);
		soundManager.addSound(TAConsts.SOUND_WRONG_ITEM, R.raw.wrongitem);
		soundManager.addSound(TAConsts.SOUND_WRONG_TOUCH, R.raw.wrong);
		soundManager.addSound(TAConsts.SOUND_WAITING_ITEM, R.raw.waitingitem);
		soundManager.addSound(TAConsts.SOUND_GAME_OVER, R.raw.death1);
	}

	public void initGame(View view) {
		requestStartGame = false;
		status = Statuses.InitGame;
		
		initDimensions(); //call this first! others need the values
		initSounds();
		
		score.setScore(0);
		// The score bar uses the tracker's full duration as its 100% width.
		score.totalTimeMs = timeTracker.maxTimeMs;
		score.bonusValueCap = (gameMode == TAConsts.GAME_MODE_TIME_TRIAL || gameMode == TAConsts.GAME_MODE_EXTREME) ? TAConsts.BONUS_CAP_TIME_TRIAL : TAConsts.BONUS_CAP_STORY; //10 for modes 0 and 2, 20 for all other modes

		int[] itemTypes = getItemTypes();
		
		// This runs after the bounds, totals and bonus cap are set, since Score.init lays out and
		// sizes its bitmaps from them.
		score.init(activity);
		long maxWaitingTimeMs = (gameMode == TAConsts.GAME_MODE_EXTREME) ? TAConsts.ITEM_CHOOSER_EXTREME_TIME_MS : TAConsts.ITEM_CHOOSER_STARTING_WAIT_TIME_MS;
		chooser.init(activity, bitmapCache, itemTypes, gameMode, maxWaitingTimeMs);
		helpBox.init(activity, gameMode);
		level.init(activity, itemTypes, gameMode);
		background.init(activity, gameMode);
		
		// The touch area spans the level's width, from the top of the level down to the bottom of
		// the help box, so both receive touches.
		touchManager.init(new RectF(level.leftPx, 
				level.topPx, 
				level.leftPx + level.widthPx, 
				helpBox.topPx + helpBox.heightPx), 
				view);
       	
		initInput();
		playMusic();
		// The game starts at once, so the status is already Active when initGame returns, unless
		// level is null.
		startGame();
	}

	/**
	 * Returns min(typesCount, MAX_ITEM_TYPE_PER_GAME) distinct type indices; for example, 30 types
	 * and a max of 20 gives 20 different values from 0..29.
	 */
	private int[] getItemTypes() {
		int typesCount = TAContext.itemTypesCountStory;
		if (gameMode == TAConsts.GAME_MODE_TIME_TRIAL || gameMode == TAConsts.GAME_MODE_EXTREME) 
			typesCount = TAContext.itemTypesCountTimeTrial;
		int size = Math.min(typesCount, TAConsts.MAX_ITEM_TYPE_PER_GAME); //cache up to 20 items only
		
		int[] result = new int[size];
		ArrayList<Integer> usedItemTypes = new ArrayList<Integer>();
		for (int i = 0; i < result.length; i++) {
			result[i] = getUnusedRandomType(usedItemTypes, typesCount);
			usedItemTypes.add(result[i]);
		}
		return result;
	}

	/**
	 * Tries 20 random picks, then falls back to the lowest unused index. getItemTypes never asks
	 * for more values than typesCount, so a free index always exists.
	 */
	private int getUnusedRandomType(ArrayList<Integer> usedItemTypes, int typesCount) {
		int counter = 0;
		int randomType = -1;
		for (; counter < 20; counter++) {
			randomType = new Random().nextInt(typesCount); //0..typesCount-1
			if (!usedItemTypes.contains(randomType))
				break;
		}
		
		if (counter >= 20) { //do a hard check
			for (int i = 0; i < typesCount; i++)
				if (!usedItemTypes.contains(i)) {
					randomType = i;
					break;
				}
		}
		
		return randomType;
	}

	/**
	 * Any current music is released first; a mode without a track is left silent.
	 */
	private void playMusic() {
		int resId = -1;
		if (gameMode == TAConsts.GAME_MODE_TIME_TRIAL)
			resId = MusicManager.MUSIC_TIME_TRIAL;
		else if (gameMode == TAConsts.GAME_MODE_STORY)
			resId = MusicManager.MUSIC_STORY_MODE;
		else if (gameMode == TAConsts.GAME_MODE_EXTREME)
			resId = MusicManager.MUSIC_EXTREME_MODE;
		
		MusicManager.release();
		if (resId != -1)
			MusicManager.start(activity, resId);
	}
	
	/**
	 * Only queues the id; playback happens later in updateSound.
	 */
	public void playSound(int resId) {
		if (TAContext.settings.isSoundOn == false)
			return;
		
		soundsStack.add(resId);
	}

	/**
	 * Returns without effect once cleanup has cleared level.
	 */
	public void startGame() {
		if (level == null)
			return;

		status = Statuses.Active;
		background.setActive();
		chooser.start();
		level.startGame(activity, bitmapCache);
		playSound(TAConsts.SOUND_ITEMS_APPEAR);

		timeTracker.startTracking();
		if (gameMode == TAConsts.GAME_MODE_STORY)
			difficultyTracker.startTracking();
	}

	public void addGameItems() {
		if (level == null)
			return;

		level.addItems(activity, bitmapCache);
		playSound(TAConsts.SOUND_ITEMS_APPEAR);
	}

	/**
	 * The time is read once, so every component sees the same time during this tick.
	 */
	public void update() {
		long currentTimeMs = System.currentTimeMillis(); //for the update loop only
		
		if (status == Statuses.Active) {
			// On expiry, the chooser and timer are paused and the components stop updating until
			// the status changes.
			if (timeTracker.status == SimpleTimeTracker.TrackerStatuses.Expired) {
				status = Statuses.ShowGameOver;
				gameOverShowTimeMs = currentTimeMs;

				playSound(TAConsts.SOUND_GAME_OVER);
				if (chooser != null)
					chooser.pause();
				if (timeTracker != null)
					timeTracker.pauseTracking();
			} else {
				// The tracker counts elapsed time, so max minus elapsed is the time left for the
				// bar.
				score.update(timeTracker.maxTimeMs - timeTracker.getCurrentTimeMs());
				chooser.update(currentTimeMs);
				level.update(activity, currentTimeMs);
				helpBox.update(currentTimeMs);
			}

			// In story mode, each expiry of difficultyTracker shortens the chooser wait and
			// restarts the count, which speeds the game up in steps.
			if (gameMode == TAConsts.GAME_MODE_STORY && difficultyTracker.status == SimpleTimeTracker.TrackerStatuses.Expired) {
				chooser.decreaseWaitingTime(TAConsts.STORY_MODE_DIFFICULTY_DECREASE_TIME_MS);
				difficultyTracker.startTracking();
			}
		} else if (status == Statuses.ShowGameOver) {
			if (currentTimeMs - gameOverShowTimeMs >= TAConsts.GAME_OVER_SHOW_TIME_MS) {
				status = Statuses.GameOver;
			}
		}
	}

	public void updateUI(Canvas canvas) {
		background.draw(canvas);
		score.draw(canvas);
		level.draw(canvas);
		chooser.draw(canvas);
		helpBox.draw(canvas);
		
		//top shows after the rest
		if (status == Statuses.InitGame)
			background.drawInitLevel(canvas);
		else if (status == Statuses.ShowGameOver)
			background.drawGameOver(activity, canvas);
	}

	/**
	 * Handles at most one touch per call; the finally block marks input consumed even when the
	 * game is not Active or a handler throws, so a touch is never replayed.
	 */
	public void updateInput() {
		try {
			PointF touchPoint;
			if (status == Statuses.Active && (touchPoint = touchManager.getTouchPoint()) != null) {
				//help box 
				int helpResult = helpBox.handleTouch(touchPoint); //top-bottom: help box is on top of level items
				// Zero means the touch missed the help buttons, so it is tested against the level
				// items instead.
				if (helpResult == 0) {
					//level
					int result = level.handleTouch(touchPoint, chooser.getWaitingItem());
					if (result == Level.TOUCH_WRONG_ITEM) {
						updateScoreItemWrong();
						playSound(TAConsts.SOUND_WRONG_ITEM);
					} else if (result == Level.TOUCH_CORRECT_ITEM) {
						updateScoreItemCorrect();
						playSound(TAConsts.SOUND_CORRECT_ITEM);
					} else if (result == Level.TOUCH_SPECIAL_PRIZE_1) {
						// Prize points are fixed and not scaled by the multiplier, unlike a
						// correct item.
						score.addScore(TAConsts.SPECIAL_PRIZE_1_QTY);
						score.addBonus(2); //as if it was two other items
						playSound(TAConsts.SOUND_CORRECT_ITEM);
					} else if (result == Level.TOUCH_SPECIAL_PRIZE_2) {
						score.addScore(TAConsts.SPECIAL_PRIZE_2_QTY);
						score.addBonus(2); //as if it was two other items
						playSound(TAConsts.SOUND_CORRECT_ITEM);
					} else if (result == Level.TOUCH_SPECIAL_TIME) {
						// A negative amount lowers elapsed time, which gives the player more time
						// left.
						timeTracker.addTimeMs(-TAConsts.SPECIAL_TIME_QTY_MS);
						playSound(TAConsts.SOUND_CORRECT_ITEM);
					}
				} else if (helpResult == GameHelpBox.HELP_TYPE_TIME) {
					doHelpTime();
				} else if (helpResult == GameHelpBox.HELP_TYPE_ORDER) { 
					doHelpOrder();
				} else if (helpResult == GameHelpBox.HELP_TYPE_FIND) {
					doHelpFind();
				} else if (helpResult == GameHelpBox.HELP_TYPE_CLEAN) {
					doHelpClean();
				}
			}
		} finally {
			touchManager.notifyInputConsumed();
		}
	}

	/**
	 * Update the bonus and time tracker after a wrong item was touched
	 */
	private void updateScoreItemWrong() {
		//always going DOWN
		score.addBonus(-TAConsts.WRONG_ITEM_BONUS_DECREASE);

		//extra time as a penalty, depending on the game mode
		if (gameMode == TAConsts.GAME_MODE_TIME_TRIAL)
			timeTracker.addTimeMs(TAConsts.WRONG_ITEM_TIME_DECREASE_TIMETRIAL);
		else if (gameMode == TAConsts.GAME_MODE_EXTREME)
			timeTracker.addTimeMs(TAConsts.WRONG_ITEM_TIME_DECREASE_EXTREME); //a serious penalty
		else 
			timeTracker.addTimeMs(TAConsts.WRONG_ITEM_TIME_DECREASE); //three additional seconds 
	}

	/**
	 * Points are the current multiplier times CORRECT_ITEM_SCORE_INCREASE, computed before
	 * addBonus; a level-up caused by this item pays off only on later items.
	 */
	private void updateScoreItemCorrect() {
		//always going UP
		score.addScore(score.getCurrentBonusMultiplier() * TAConsts.CORRECT_ITEM_SCORE_INCREASE);
		score.addBonus(TAConsts.CORRECT_ITEM_BONUS_INCREASE);

		//countdown bonus time
		if (gameMode == TAConsts.GAME_MODE_STORY)
			timeTracker.addTimeMs(-TAConsts.CORRECT_ITEM_TIME_INCREASE);
		else if (gameMode == TAConsts.GAME_MODE_EXTREME)
			timeTracker.addTimeMs(-TAConsts.CORRECT_ITEM_TIME_INCREASE_EXTREME);
	}

	private void doHelpFind() {
		// Each removed item counts as a correct touch. With no waiting item, help is not consumed
		// and the wrong-touch sound plays.
		if (chooser.getWaitingItem() != null) {
			// Each removed item is scored like a separate correct touch, so the multiplier can
			// rise partway through the loop.
			int removedItemsCount =level.findAndRemoveItem(chooser.getWaitingItem()); 
			helpBox.consumeHelpFind(); //consumed even if nothing was found
			for (int i = 0; i < removedItemsCount; i++)
				updateScoreItemCorrect();
		} else
			playSound(TAConsts.SOUND_WRONG_TOUCH);
	}

	private void doHelpOrder() {
		level.orderItems();
		helpBox.consumeHelpOrder();
	}

	private void doHelpClean() {
		level.cleanItems();
		helpBox.consumeHelpClean();
	}

	private void doHelpTime() {
		timeTracker.addTimeMs(-TAConsts.HELP_TIME_QTY_MS);
		helpBox.consumeHelpTime();
	}
	
	/**
	 * Plays and removes queued sounds from the front until the queue is empty.
	 */
	public void updateSound() {
		if (TAContext.settings.isSoundOn == false)
			return;
		
		while (soundsStack.size() > 0) {
			soundManager.playSound(soundsStack.get(0));
			soundsStack.remove(0);
		}
	}


	/**
	 * A start requested by a shake is carried out here, at the end of a loop pass, rather than
	 * inside the shake callback.
	 */
	public void finalizeLoop() {
		if (requestStartGame && status == Statuses.InitGame) {
			startGame();
			requestStartGame = false;
		}
	}

	/**
	 * Besides pausing the trackers and components, isPaused makes onShake ignore shakes.
	 */
	public void pause() {
		isPaused = true;
		
		if (chooser != null)
			chooser.pause();
		if (timeTracker != null)
			timeTracker.pauseTracking();
		if (difficultyTracker != null)
			difficultyTracker.pauseTracking();
		if (level != null)
			level.pause();
	}

	public boolean isPaused() {
		return isPaused;
	}

	public void resume() {
		isPaused = false;
		
		if (chooser != null)
			chooser.resume();
		if (timeTracker != null)
			timeTracker.resumeTracking();
		if (difficultyTracker != null)
			difficultyTracker.resumeTracking();
		if (level != null)
			level.resume();
	}
	
	/**
	 * The component block stops at its first exception, but trackers, accelerometer and sound each
	 * have their own try, so one failure does not skip them. Afterwards, startGame and
	 * addGameItems see a null level and return.
	 */
	public void cleanup() {
		try {
			background.cleanup();
			background = null;
			level.cleanup();
			level = null;
			score.cleanup();
			score = null;
			chooser.cleanup();
			chooser = null;
			helpBox.cleanup();
			helpBox = null;
			bitmapCache.cleanup();
			bitmapCache = null;
		} catch (Exception e) {
		}
		try {
			if (timeTracker != null) {
				timeTracker.stopTracking();
				timeTracker = null;
			}
		} catch (Exception e) {
		}
		try {
			if (difficultyTracker != null) {
				difficultyTracker.stopTracking();
				difficultyTracker = null;
			}
		} catch (Exception e) {
		}
		try {
			accManager.stopListening();
			accManager = null;
		} catch (Exception e) {
		}
		try {
			if (soundManager != null) {
				soundManager.cleanup();
				soundManager = null;
			}
			soundsStack = null;
		} catch (Exception e) {
		}
	}
	

	//Input handling
    @Override
    public void onAccelerationChanged(float x, float y, float z) {}

    /**
     * Ignored while paused; during InitGame it requests a start and while Active it adds items.
     * Errors are logged rather than passed on.
     */
    @Override
    public void onShake(float force) {
    	try {
	    	if (isPaused)
	    		return;
	    	
	    	if (status == Statuses.InitGame)
	    		requestStartGame = true;
	    	else if (status == Statuses.Active)
	    		addGameItems();
    	} catch (Exception ex) {
    		BugSenseHandler.log("GAMESHAKE", ex);
    		Log.e("GAME", "Shake error:" + ex, ex);
    	}
    }
}
