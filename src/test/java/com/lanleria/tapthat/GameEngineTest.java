/*
 * Drives GameEngine directly on a Robolectric activity: a touch is an ACTION_DOWN sent to the
 * engine's view followed by updateInput, and results are read from the engine's private trackers,
 * chooser and level through field(). It checks each mode's cost for a wrong touch and gain for a
 * right one, the pay-out of each special item type in mode 1, and how mode 1's difficulty tracker
 * shortens the chooser's wait.
 */
package com.lanleria.tapthat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;

import com.lanleria.common.common.SimpleTimeTracker;
import com.lanleria.tapthat.base.common.ScreenManager;
import com.lanleria.tapthat.base.common.TAContext;
import com.lanleria.tapthat.base.domain.GameSettings;
import com.lanleria.tapthat.base.domain.Item;
import com.lanleria.tapthat.base.domain.ItemChooser;
import com.lanleria.tapthat.base.domain.Level;
import com.lanleria.tapthat.base.engine.GameEngine;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

/** The engine's rules for touches, as the game loop runs them: input first, then the update. */
public class GameEngineTest extends OnDevice {

	private Activity activity;
	private View view;

	@Before
	public void screen() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		ScreenManager.init(activity);
		TAContext.settings = new GameSettings();
		view = new View(activity);
	}

	private GameEngine engine(int mode) {
		GameEngine engine = new GameEngine(activity, mode);
		engine.initGame(view);
		return engine;
	}

	private void touch(GameEngine engine, float x, float y) {
		// Down time, event time and meta state are all 0.
		MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0);
		view.dispatchTouchEvent(down);
		down.recycle();
		// updateInput runs right after the dispatch, as the loop runs input before the update.
		engine.updateInput();
	}

	@Test
	public void touchesScoreAndCostTimeByMode() throws Exception {
		// Indexed by mode: a wrong touch costs 1000, 3000 or 5000 ms and a right one gives back 0,
		// 2000 or 500 ms.
		long[] wrongCost = {1000, 3000, 5000};
		long[] correctGain = {0, 2000, 500};
		for (int mode = 0; mode < 3; mode++) {
			GameEngine engine = engine(mode);
			SimpleTimeTracker time = (SimpleTimeTracker) field(engine, "timeTracker");
			ItemChooser chooser = (ItemChooser) field(engine, "chooser");
			Point p = point(engine, null, false);
			long used = time.getCurrentTimeMs();
			touch(engine, p.x, p.y);
			long cost = time.getCurrentTimeMs() - used;
			// 200 ms of slack covers the real time that passes during the touch.
			assertTrue("mode " + mode + " wrong item", cost >= wrongCost[mode] && cost < wrongCost[mode] + 200);

			roll(chooser);
			p = point(engine, chooser.getWaitingItem().itemType, true);
			used = time.getCurrentTimeMs();
			touch(engine, p.x, p.y);
			long gain = used - time.getCurrentTimeMs();
			assertTrue("mode " + mode + " correct item", gain <= correctGain[mode] && gain > correctGain[mode] - 200);
			// One right item scores 10, and the wrong touch before it took nothing off.
			assertEquals(10, engine.getScore().getCurrentScore());
			engine.cleanup();
		}
	}

	@Test
	public void specialItemsPayOutInStory() throws Exception {
		GameEngine engine = engine(1);
		Level level = (Level) field(engine, "level");
		SimpleTimeTracker time = (SimpleTimeTracker) field(engine, "timeTracker");
		boolean[] seen = new boolean[4];
		long t = System.currentTimeMillis();
		level.update(activity, t);
		for (int i = 0; i < 200 && !(seen[0] && seen[1] && seen[2] && seen[3]); i++) {
			// Each round moves the level clock 15 s on, so a special item is present to touch.
			level.update(activity, t += 15000);
			Item special = (Item) field(level, "specialItem");
			int score = engine.getScore().getCurrentScore();
			long used = time.getCurrentTimeMs();
			touch(engine, special.leftPx + 1, special.topPx + 1);
			// Score prize by itemType: types 2 and 3 give 100 and 50, types 0 and 1 give none.
			int[] prize = {0, 0, 100, 50};
			assertEquals(score + prize[special.itemType], engine.getScore().getCurrentScore());
			long saved = used - time.getCurrentTimeMs();
			// Type 0 gives back more than 4800 ms; the others give back under 200 ms.
			assertTrue(special.itemType == 0 ? saved > 4800 : saved < 200);
			seen[special.itemType] = true;
		}
		assertTrue(seen[0] && seen[1] && seen[2] && seen[3]);
	}

	@Test
	public void storyChooserWaitsLessEachMinute() throws Exception {
		GameEngine engine = engine(1);
		SimpleTimeTracker difficulty = (SimpleTimeTracker) field(engine, "difficultyTracker");
		SimpleTimeTracker waiting = (SimpleTimeTracker) field(field(engine, "chooser"), "waitingTracker");
		// A 50 ms period lets the 150 ms sleep finish it, so the next update shortens the
		// chooser's wait to 3500 ms and the difficulty tracker is Running again.
		difficulty.maxTimeMs = 50;
		Thread.sleep(150);
		engine.update();
		assertEquals(3500, waiting.maxTimeMs);
		assertEquals(SimpleTimeTracker.TrackerStatuses.Running, difficulty.status);
	}
}
