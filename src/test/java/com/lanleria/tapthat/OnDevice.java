package com.lanleria.tapthat;

import android.content.Intent;
import android.graphics.Point;

import com.lanleria.common.common.SimpleTimeTracker;
import com.lanleria.tapthat.base.R;
import com.lanleria.tapthat.base.common.ScreenManager;
import com.lanleria.tapthat.base.domain.Item;
import com.lanleria.tapthat.base.domain.ItemChooser;
import com.lanleria.tapthat.base.engine.GameEngine;
import com.lanleria.tapthat.base.game.TutorialActivity;
import com.lanleria.tapthat.base.main.MainActivity;
import com.lanleria.tapthat.launch.Device;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Callable;

/** The app on the launcher's device, opened at the main menu as the splash opens it. */
@RunWith(RobolectricTestRunner.class)
public abstract class OnDevice {

	protected Device device;

	@After
	public void closeApp() {
		if (device != null) device.close();
	}

	protected Device menu() {
		device = new Device().open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
		return device;
	}

	/**
	 * New game in the mode of that button, past the tutorial, until startGame has run through:
	 * the level holds its start items and the time runs (the status turns Active before that).
	 */
	protected GameEngine game(String modeButton) throws Exception {
		if (device == null) menu();
		device.click("mainNewGame");
		device.click(modeButton);
		if (device.top() instanceof TutorialActivity) device.click("helpPlayButton");
		GameEngine engine = (GameEngine) field(device.top().findViewById(R.id.gameView), "gameEngine");
		Object level = field(engine, "level");
		SimpleTimeTracker time = (SimpleTimeTracker) field(engine, "timeTracker");
		waitUntil(() -> time.status == SimpleTimeTracker.TrackerStatuses.Running && (Boolean) field(level, "gameStarted"), 5000);
		if (!(Boolean) field(level, "gameStarted")) throw new AssertionError("the game did not start");
		return engine;
	}

	@SuppressWarnings("unchecked")
	protected static List<Item> items(GameEngine engine) throws Exception {
		return (List<Item>) field(field(engine, "level"), "items");
	}

	/** A point of the level under some item, where either all or none of the items are of that type. */
	protected static Point point(GameEngine engine, Integer type, boolean ofType) throws Exception {
		List<Item> items = items(engine);
		synchronized (items) {
			for (int y = ScreenManager.levelTopPx + 2; y < ScreenManager.helpTopPx; y += 6) {
				for (int x = 2; x < ScreenManager.screenWidthPx; x += 6) {
					int under = 0, matching = 0;
					for (Item item : items) {
						if (item.containsPoint(x, y)) {
							under++;
							if (type != null && item.itemType == type) matching++;
						}
					}
					if (under > 0 && (ofType ? matching > 0 : matching == 0)) return new Point(x, y);
				}
			}
		}
		throw new AssertionError("no such point");
	}

	protected static Integer waitingType(GameEngine engine) throws Exception {
		ItemChooser.RollingItem waiting = ((ItemChooser) field(engine, "chooser")).getWaitingItem();
		return waiting == null ? null : waiting.itemType;
	}

	/** Runs the chooser on a 30 fps clock until it stops on an item. */
	public static void roll(ItemChooser chooser) {
		long t = System.currentTimeMillis();
		for (int i = 0; i < 500 && chooser.status == ItemChooser.ItemChooserStatuses.RUNNING; i++) {
			chooser.update(t += 33);
		}
	}

	protected void waitUntil(Callable<Boolean> condition, long maxMs) throws Exception {
		long end = System.currentTimeMillis() + maxMs;
		while (!condition.call() && System.currentTimeMillis() < end) {
			device.waitMs(20);
		}
	}

	public static Object field(Object target, String name) throws Exception {
		for (Class<?> type = target.getClass(); type != null; type = type.getSuperclass()) {
			try {
				Field field = type.getDeclaredField(name);
				field.setAccessible(true);
				return field.get(target);
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
		throw new NoSuchFieldException(name);
	}
}
