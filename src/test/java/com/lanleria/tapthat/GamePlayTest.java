/*
 * Plays whole games through the device object, tapping screen points, shaking, pressing back and
 * choosing menu items, and reads engine state through field() to check outcomes. In extreme a
 * wrong tap costs at least 5000 ms, so playToEnd runs out the clock with one right tap and then
 * wrong taps; after game over an overlay stays for about 2 s before GameEndActivity shows the
 * score. Other tests cover special items, shaking, the three helpers, the pause menu, leaving and
 * coming back, and the end screen's rate, submit, leaderboard and play-again buttons.
 */
package com.lanleria.tapthat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.media.SoundPool;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;
import android.widget.TextView;

import com.lanleria.common.common.SimpleTimeTracker;
import com.lanleria.tapthat.base.R;
import com.lanleria.tapthat.base.domain.Item;
import com.lanleria.tapthat.base.domain.ItemChooser;
import com.lanleria.tapthat.base.domain.Level;
import com.lanleria.tapthat.base.engine.GameEngine;
import com.lanleria.tapthat.base.game.GameActivity;
import com.lanleria.tapthat.base.game.GameEndActivity;
import com.lanleria.tapthat.base.game.ModeSelectionActivity;
import com.lanleria.tapthat.base.main.MainActivity;
import com.scoreloop.client.android.core.model.Score;
import com.scoreloop.client.android.ui.LeaderboardsScreenActivity;
import com.scoreloop.client.android.ui.ScoreloopManagerSingleton;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

/** A game: play, special items, shake, helpers, pause, game end. */
public class GamePlayTest extends OnDevice {

	private void tapWrong(GameEngine engine) throws Exception {
		// point() is asked for a spot off the waiting type (false), so the tap is wrong; the 70 ms
		// lets the game loop handle it.
		Point p = point(engine, waitingType(engine), false);
		device.tap(p.x, p.y);
		device.waitMs(70);
	}

	/** Extreme game: one item of the waiting type, then wrong taps until the time runs out. */
	private int playToEnd(GameEngine engine) throws Exception {
		ItemChooser chooser = (ItemChooser) field(engine, "chooser");
		// The chooser may not have picked a waiting item right after the start.
		waitUntil(() -> chooser.getWaitingItem() != null, 3000);
		Point p = point(engine, waitingType(engine), true);
		device.tap(p.x, p.y);
		device.waitMs(70);
		assertEquals(10, engine.getScore().getCurrentScore());
		// Stops as soon as the engine leaves Active; 30 is only a cap.
		for (int i = 0; i < 30 && engine.status == GameEngine.Statuses.Active; i++) {
			tapWrong(engine);
		}
		assertEquals(GameEngine.Statuses.ShowGameOver, engine.status);
		return engine.getScore().getCurrentScore();
	}

	@Test
	public void playScoresMatchingItemsUntilTimeRunsOutThenShowsGameEnd() throws Exception {
		GameEngine engine = game("modeselExtremeButton");
		SimpleTimeTracker time = (SimpleTimeTracker) field(engine, "timeTracker");
		// The pool inside the engine's SoundManager, checked below through its shadow for the
		// effects played.
		SoundPool sounds = (SoundPool) field(field(engine, "soundManager"), "soundPool");
		long used = time.getCurrentTimeMs();
		tapWrong(engine);
		// In extreme a wrong tap costs at least 5000 ms of time.
		assertTrue(time.getCurrentTimeMs() - used >= 5000);
		assertTrue(shadowOf(sounds).wasResourcePlayed(R.raw.itemsappear) && shadowOf(sounds).wasResourcePlayed(R.raw.wrongitem));
		int score = playToEnd(engine);
		// 1.5 s after game over the game activity is still on top, and the end screen follows
		// within 2 s more.
		device.waitMs(1500);
		assertTrue("the game-over overlay shows for 2 s", device.top() instanceof GameActivity);
		waitUntil(() -> device.top() instanceof GameEndActivity, 2000);
		assertEquals(String.valueOf(score), ((TextView) device.top().findViewById(R.id.gameendScoreValue)).getText().toString());
		// On the end screen only the ending music plays.
		assertEquals(Collections.singletonList(R.raw.ending), device.playing());
	}

	@Test
	public void specialItemAppearsAndScoresWhenTapped() throws Exception {
		GameEngine engine = game("modeselExtremeButton");
		Level level = (Level) field(engine, "level");
		// Extreme brings a special item every 10 s, so 11 s is enough to see one.
		waitUntil(() -> field(level, "specialItem") != null, 11000);
		device.waitMs(100);
		Item special = (Item) field(level, "specialItem");
		assertNotNull("a special item every 10 s in extreme", special);
		int score = engine.getScore().getCurrentScore();
		// Taps 2 px inside the item's top-left corner so the point falls within its bounds.
		device.tap(special.leftPx + 2, special.topPx + 2);
		device.waitMs(70);
		// A tapped special item is removed from the level.
		assertNull(field(level, "specialItem"));
		int[] prizes = {0, 0, 100, 50}; // time (story only), bomb, prize 1, prize 2
		assertEquals(score + prizes[special.itemType], engine.getScore().getCurrentScore());
	}

	@Test
	public void shakeAddsItems() throws Exception {
		GameEngine engine = game("modeselTimeButton");
		Level level = (Level) field(engine, "level");
		int before = items(engine).size();
		device.shake();
		// One shake adds exactly the level's itemsIncreaseCount items.
		assertEquals(before + level.itemsIncreaseCount, items(engine).size());
	}

	@Test
	public void helpersWorkAndGreyOutAfterUse() throws Exception {
		GameEngine engine = game("modeselStoryButton");
		Object helpBox = field(engine, "helpBox");
		SimpleTimeTracker time = (SimpleTimeTracker) field(engine, "timeTracker");
		device.waitMs(300);
		long used = time.getCurrentTimeMs();
		// Each helper's location rect gives its spot on screen; tapping its centre uses the
		// helper.
		Rect timer = (Rect) field(field(helpBox, "helpTime"), "location");
		device.tap(timer.centerX(), timer.centerY());
		device.waitMs(70);
		// The time helper gives back at least 9000 ms and then greys out.
		assertTrue(time.getCurrentTimeMs() <= used - 9000);
		assertFalse((Boolean) field(field(helpBox, "helpTime"), "isEnabled"));
		int count = items(engine).size();
		Rect clean = (Rect) field(field(helpBox, "helpClean"), "location");
		device.tap(clean.centerX(), clean.centerY());
		device.waitMs(70);
		// The clean helper removes half the items rounded down, e.g. 7 items leave 4.
		assertEquals(count - count / 2, items(engine).size());
		device.tap(clean.centerX(), clean.centerY());
		device.waitMs(70);
		assertEquals("a greyed-out helper does nothing", count - count / 2, items(engine).size());
		Rect order = (Rect) field(field(helpBox, "helpOrder"), "location");
		device.tap(order.centerX(), order.centerY());
		device.waitMs(70);
		// The order helper greys out after one use as well.
		assertFalse((Boolean) field(field(helpBox, "helpOrder"), "isEnabled"));
	}

	@Test
	public void backPausesGameMenuResumesOrExitsAfterConfirm() throws Exception {
		GameEngine engine = game("modeselTimeButton");
		SimpleTimeTracker time = (SimpleTimeTracker) field(engine, "timeTracker");
		// Back opens the game menu with Resume and Exit and pauses the time tracker.
		device.back();
		device.waitMs(100);
		assertTrue(device.describe().contains("menu: [Resume] [Exit]"));
		assertEquals(SimpleTimeTracker.TrackerStatuses.Paused, time.status);
		device.menu("gamemenuResume");
		device.waitMs(100);
		assertEquals(SimpleTimeTracker.TrackerStatuses.Running, time.status);
		device.back();
		device.menu("gamemenuExitGame");
		assertTrue(device.describe().contains("[Yes] [No]"));
		// Answering no to the exit question goes back to play with time running.
		device.dialog("no");
		device.waitMs(100);
		assertEquals(SimpleTimeTracker.TrackerStatuses.Running, time.status);
		device.back();
		device.menu("gamemenuExitGame");
		device.dialog("yes");
		// Yes leaves the game for the main menu.
		assertTrue(device.top() instanceof MainActivity);
	}

	@Test
	public void leavingGameAndComingBackGoesOnWithSameGameAndMusic() throws Exception {
		GameEngine engine = game("modeselTimeButton");
		SimpleTimeTracker time = (SimpleTimeTracker) field(engine, "timeTracker");
		device.waitMs(300);
		// Leaving the app pauses time and stops all music.
		device.leave();
		assertEquals(SimpleTimeTracker.TrackerStatuses.Paused, time.status);
		assertTrue(device.playing().isEmpty());
		long played = time.getCurrentTimeMs();
		device.waitMs(2000);
		device.comeBack();
		device.menu("gamemenuResume");
		device.waitMs(300);
		assertEquals(SimpleTimeTracker.TrackerStatuses.Running, time.status);
		// Only the 300 ms after resuming counts, so used time stays under 2000 ms above what it
		// was before leaving.
		assertTrue(time.getCurrentTimeMs() > played && time.getCurrentTimeMs() < played + 2000);
		// The mode's own music starts again on resume.
		assertEquals(Collections.singletonList(R.raw.timetrial), device.playing());
	}

	@Test
	public void gameEndSubmitsScoreShowsItAndPlaysAgain() throws Exception {
		int score = playToEnd(game("modeselExtremeButton"));
		waitUntil(() -> device.top() instanceof GameEndActivity, 3000);
		device.click("gameendRate");
		// Rate opens the app's store page with a VIEW intent.
		assertTrue(device.describe().contains("left the app: android.intent.action.VIEW market://details?id=com.lanleria.tapthat.fruits"));
		device.click("gameendSubmitScore");
		// Submitting shows a progress dialog.
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		assertNull(device.dialog());
		// The last score kept by the leaderboard library holds this game's result and mode 2,
		// extreme.
		Score kept = ScoreloopManagerSingleton.getScores().get(ScoreloopManagerSingleton.getScores().size() - 1);
		assertEquals(score, kept.getResult().intValue());
		assertEquals(2, kept.getMode().intValue());
		// The submit button hides once used.
		assertEquals(View.GONE, device.top().findViewById(R.id.gameendSubmitScore).getVisibility());
		device.click("gameendViewScore");
		assertTrue(device.top() instanceof LeaderboardsScreenActivity);
		// The leaderboard opens on the same mode and lists the score on a line of its own.
		assertEquals(2, device.top().getIntent().getIntExtra("mode", -1));
		assertTrue(device.describe().contains("\n" + score));
		device.back();
		device.click("gameendPlayAgain");
		// Play again goes back to mode selection.
		assertTrue(device.top() instanceof ModeSelectionActivity);
	}
}
