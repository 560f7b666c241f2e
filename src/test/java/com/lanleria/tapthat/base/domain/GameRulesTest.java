/*
 * Tests single game parts outside any layout: the score multiplier, touches and special items in
 * the level, the help box hits and cooldowns, the item chooser's waiting time, and saved settings.
 * Each test gets a plain Robolectric Activity, fresh static settings and a mode-0 GameEngine.
 * Sizes are set by hand before init, time is mostly passed as made-up clock values, and private
 * state is read through OnDevice.field.
 */
package com.lanleria.tapthat.base.domain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.lanleria.tapthat.OnDevice.field;
import static com.lanleria.tapthat.OnDevice.roll;

import android.app.Activity;
import android.graphics.PointF;

import com.lanleria.common.common.SimpleTimeTracker;
import com.lanleria.common.ui.BitmapCache;
import com.lanleria.tapthat.base.common.ScreenManager;
import com.lanleria.tapthat.base.common.TAContext;
import com.lanleria.tapthat.base.engine.GameEngine;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The rules of the score panel, the level, the help box, the chooser and the settings. */
@RunWith(RobolectricTestRunner.class)
public class GameRulesTest {

	/**
	 * The seventeen item types handed to the level and the chooser.
	 */
	private static final int[] TYPES = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16};

	private Activity activity;
	private GameEngine engine;

	@Before
	public void game() {
		activity = Robolectric.buildActivity(Activity.class).create().get();
		TAContext.settings = new GameSettings();
		engine = new GameEngine(activity, 0);
	}

	@Test
	public void bonusMovesTheMultiplierBetweenItsCaps() {
		Score score = new Score(engine);
		score.widthPx = 320;
		score.heightPx = 60;
		score.totalTimeMs = 60000;
		score.bonusValueCap = 10;
		score.init(activity);
		// Five bonuses of 2 reach 10, equal to bonusValueCap, and the multiplier stays 1. Only the
		// sixth, taking the value past the cap, moves it to 2.
		for (int i = 0; i < 5; i++) score.addBonus(2);
		assertEquals("10 is not past the cap", 1, score.getCurrentBonusMultiplier());
		score.addBonus(2);
		assertEquals(2, score.getCurrentBonusMultiplier());
		score.addBonus(-2);
		assertEquals(1, score.getCurrentBonusMultiplier());
		score.addBonus(-2);
		assertEquals("the value came back at the cap", 1, score.getCurrentBonusMultiplier());
		// Ten bonuses of -2 push the value far down, and the +2/-2 after them must still leave the
		// floor multiplier of 1.
		for (int i = 0; i < 10; i++) score.addBonus(-2);
		score.addBonus(2);
		score.addBonus(-2);
		assertEquals("the floor keeps 1", 1, score.getCurrentBonusMultiplier());
		// A hundred bonuses of 2 reach the top multiplier of 5, and a -2 there does not lower it.
		for (int i = 0; i < 100; i++) score.addBonus(2);
		assertEquals(5, score.getCurrentBonusMultiplier());
		score.addBonus(-2);
		assertEquals("at 5 the value stays at the cap", 5, score.getCurrentBonusMultiplier());
	}

	/**
	 * ScreenManager's item size and the level's own are both set to 40 px before init, with a 64
	 * px level and every type.
	 */
	private Level level(int mode) {
		ScreenManager.itemWidthPx = ScreenManager.itemHeightPx = 40;
		Level level = new Level(engine);
		level.widthPx = level.heightPx = 64;
		level.itemWidthPx = level.itemHeightPx = 40;
		level.init(activity, TYPES, mode);
		level.startGame(activity, new BitmapCache());
		// a grid: items 0 and 1 (types 0 and 1) alone cover the point (20, -10), item 1 on top
		level.orderItems();
		return level;
	}

	private ItemChooser.RollingItem waiting(int type) {
		// RollingItem is an inner class, so a throwaway chooser encloses it; only its type is set,
		// which is what the level compares against.
		ItemChooser.RollingItem item = new ItemChooser(engine, 0).new RollingItem();
		item.itemType = type;
		return item;
	}

	@Test
	public void touchTakesAMatchingItemBeforeTheTopmostElseRemovesTheTopmost() {
		Level level = level(0);
		PointF point = new PointF(20, -10);
		// A waiting type of 0 takes item 0 even though item 1 is on top. The same type again then
		// finds only item 1, which is wrong and is removed, so nothing is left under the point.
		assertEquals(Level.TOUCH_CORRECT_ITEM, level.handleTouch(point, waiting(0)));
		assertEquals(Level.TOUCH_WRONG_ITEM, level.handleTouch(point, waiting(0)));
		assertEquals("both items are gone", 0, level.handleTouch(point, null));
	}

	@Test
	public void specialItemsComeByModeAndABombExplodesWhenItsAnimationEnds() throws Exception {
		Level level = level(0);
		long t = System.currentTimeMillis();
		level.update(activity, t);
		Item special = null;
		for (int i = 0; i < 100; i++) {
			// Each 15 s step may bring a special item. Any non-bomb special is tapped just inside
			// its top-left corner: type 2 gives prize 1 and any other type gives prize 2, until a
			// bomb (type 1) comes.
			level.update(activity, t += 15000);
			special = (Item) field(level, "specialItem");
			assertNotEquals("no time item outside story", 0, special.itemType);
			if (special.itemType == 1) break;
			int result = level.handleTouch(new PointF(special.leftPx + 1, special.topPx + 1), null);
			assertEquals(special.itemType == 2 ? Level.TOUCH_SPECIAL_PRIZE_1 : Level.TOUCH_SPECIAL_PRIZE_2, result);
		}
		assertEquals(1, special.itemType);
		// For 40 frames of 100 ms the bomb has no explosion. The 41st update ends its animation,
		// drops the special item and creates the explosion sprite.
		for (int frame = 0; frame < 40; frame++) {
			assertNull(field(level, "exlosionSprite"));
			level.update(activity, t += 100);
		}
		level.update(activity, t += 100);
		assertNull(field(level, "specialItem"));
		assertNotNull(field(level, "exlosionSprite"));
	}

	private static int touch(GameHelpBox box, int x) {
		// y 430 lies inside a box from 400 to 460.
		return box.handleTouch(new PointF(x, 430));
	}

	@Test
	public void helpBoxHitsAndCooldowns() {
		GameHelpBox box = new GameHelpBox();
		box.topPx = 400;
		box.widthPx = 320;
		box.heightPx = 60;
		box.init(activity, 1);
		// items 42 px wide from x 30, 30 px apart
		int[] centres = {51, 123, 195, 267};
		for (int i = 0; i < 4; i++) assertEquals(i + 1, touch(box, centres[i]));
		assertEquals("in the box, off the items", -1, touch(box, 5));
		assertEquals("outside the box", 0, box.handleTouch(new PointF(50, 300)));
		// With all four helps used, each one must still refuse a touch 500 ms before its cooldown
		// ends and answer 100 ms after it. Clean takes 5 s, order 20 s, time 40 s and find 80 s.
		box.consumeHelpTime();
		box.consumeHelpOrder();
		box.consumeHelpFind();
		box.consumeHelpClean();
		long t = System.currentTimeMillis();
		long[] cooldowns = {5000, 20000, 40000, 80000};
		int[] backInOrder = {3, 1, 0, 2}; // clean, order, time, find
		for (int step = 0; step < 4; step++) {
			box.update(t + cooldowns[step] - 500);
			assertEquals(-1, touch(box, centres[backInOrder[step]]));
			box.update(t + cooldowns[step] + 100);
			assertEquals(backInOrder[step] + 1, touch(box, centres[backInOrder[step]]));
		}
		GameHelpBox noTimer = new GameHelpBox();
		noTimer.topPx = 400;
		noTimer.widthPx = 320;
		noTimer.heightPx = 60;
		noTimer.init(activity, 0);
		noTimer.consumeHelpTime();
		// Initialised with 0, the box offers no time help anywhere across its width.
		for (int x = 0; x < 320; x++) assertNotEquals(GameHelpBox.HELP_TYPE_TIME, touch(noTimer, x));
	}

	@Test
	public void chooserStopsOnAnItemInTheBoxAndWaitsNoLessThanASecond() throws Exception {
		ItemChooser chooser = new ItemChooser(engine, 0);
		chooser.topPx = 60;
		chooser.widthPx = 320;
		chooser.heightPx = 92;
		chooser.itemWidthPx = chooser.itemHeightPx = 80;
		// The waiting time is 4000 ms; roll stops the chooser on an item.
		chooser.init(activity, new BitmapCache(), TYPES, 0, 4000);
		chooser.start();
		roll(chooser);
		assertEquals(ItemChooser.ItemChooserStatuses.WAITING, chooser.status);
		assertEquals("inside the box", 120, chooser.getWaitingItem().location.x);
		// Taking 10000 ms from 4000 leaves a waiting time of 1000 ms, not a negative one.
		chooser.decreaseWaitingTime(10000);
		assertEquals(1000, ((SimpleTimeTracker) field(chooser, "waitingTracker")).maxTimeMs);
		chooser.update(System.currentTimeMillis());
		assertEquals(ItemChooser.ItemChooserStatuses.WAITING, chooser.status);
		// The waiting tracker uses the real clock, so the test sleeps past one second before the
		// chooser rolls again and drops its waiting item.
		Thread.sleep(1100);
		chooser.update(System.currentTimeMillis());
		assertEquals(ItemChooser.ItemChooserStatuses.RUNNING, chooser.status);
		assertNull(chooser.getWaitingItem());
	}

	@Test
	public void settingsDefaultOnAndSaveOnlyMusicAndSound() {
		// Fresh preferences give music and sound on and the tutorial not shown.
		GameSettings settings = GameSettings.load(activity);
		assertTrue(settings.isMusicOn && settings.isSoundOn);
		assertFalse(settings.isTutorialShown);
		settings.isMusicOn = false;
		settings.isSoundOn = false;
		settings.isTutorialShown = true;
		settings.save(activity);
		GameSettings saved = GameSettings.load(activity);
		// save stores the music and sound switches but not the tutorial flag; only
		// setTutorialShown persists that.
		assertFalse(saved.isMusicOn || saved.isSoundOn || saved.isTutorialShown);
		settings.setTutorialShown(activity);
		assertTrue(GameSettings.load(activity).isTutorialShown);
	}
}
