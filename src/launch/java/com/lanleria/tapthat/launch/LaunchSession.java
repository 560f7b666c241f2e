package com.lanleria.tapthat.launch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;

/** One run of the app on the device, driven by the actions that Launcher hands over. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GameSurfaceShadow.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchSession {

	static final String ACTIONS = "tapthat.launch.actions";

	@Test
	public void run() throws Exception {
		Device device = Device.boot();
		System.out.println("> start");
		System.out.print(device.describe());
		String actions = System.getProperty(ACTIONS, "");
		Deque<String> words = new ArrayDeque<>(Arrays.asList(actions.trim().split("\\s+")));
		while (!words.isEmpty() && !words.peek().isEmpty()) {
			String action = words.poll();
			String line = action;
			switch (action) {
				case "wait": line += " " + words.peek(); device.waitMs(Long.parseLong(words.poll())); break;
				case "click": line += " " + words.peek(); device.click(words.poll()); break;
				case "back": device.back(); break;
				case "menu": line += " " + words.peek(); device.menu(words.poll()); break;
				case "dialog": line += " " + words.peek(); device.dialog(words.poll()); break;
				case "tap": line += " " + words.peek(); float x = Float.parseFloat(words.poll());
					line += " " + words.peek(); device.tap(x, Float.parseFloat(words.poll())); break;
				case "shake": device.shake(); break;
				case "shot": line += " " + words.peek(); device.shot(new File(words.poll())); break;
				default: throw new IllegalArgumentException("unknown action: " + action);
			}
			System.out.println("> " + line);
			System.out.print(device.describe());
		}
	}
}
