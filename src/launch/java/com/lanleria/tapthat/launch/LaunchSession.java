/*
 * Runs the app once under Robolectric as a JUnit test. It restores the app's data directory from
 * the storage folder and boots the device, then plays the actions read from a system property,
 * printing each one followed by the device's description. Afterwards, even when a run fails, the
 * storage folder is emptied and refilled from the data directory, so the next run starts with
 * those files.
 */
package com.lanleria.tapthat.launch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Deque;
import java.util.stream.Stream;

/** One run of the app on the device, driven by the actions that Launcher hands over. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {GameSurfaceShadow.class, SpeakerShadow.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchSession {

	// The actions arrive joined by newlines, and the whitespace split in play also splits on them.
	static final String ACTIONS = "tapthat.launch.actions";

	/** The phone's storage of the app's files between runs; without it, the app is freshly installed. */
	static final Path STORAGE = Paths.get("target", "device-storage");

	@Test
	public void run() throws Exception {
		Path appFiles = RuntimeEnvironment.getApplication().getDataDir().toPath();
		// When storage does not exist, copy returns at once and the app starts with no saved
		// files.
		copy(STORAGE, appFiles);
		try {
			play();
		} finally {
			if (Files.exists(STORAGE)) {
				try (Stream<Path> kept = Files.walk(STORAGE)) {
					// Reverse order visits the deepest paths first, so each directory is already
					// empty when it is deleted.
					kept.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
				}
			}
			copy(appFiles, STORAGE);
		}
	}

	private static void copy(Path from, Path to) throws IOException {
		if (!Files.isDirectory(from)) return;
		try (Stream<Path> paths = Files.walk(from)) {
			for (Path path : (Iterable<Path>) paths::iterator) {
				// Each path keeps its place below the root: STORAGE/a/b is copied to appFiles/a/b.
				Path target = to.resolve(from.relativize(path).toString());
				if (Files.isDirectory(path)) Files.createDirectories(target);
				else Files.copy(path, target, StandardCopyOption.REPLACE_EXISTING);
			}
		}
	}

	private void play() throws Exception {
		Device device = Device.boot();
		System.out.println("> start");
		System.out.print(device.describe());
		String actions = System.getProperty(ACTIONS, "");
		// An empty property trims to "" and splits into a single empty word, which the loop
		// condition treats as the end.
		Deque<String> words = new ArrayDeque<>(Arrays.asList(actions.trim().split("\\s+")));
		while (!words.isEmpty() && !words.peek().isEmpty()) {
			String action = words.poll();
			String line = action;
			switch (action) {
				// peek runs before poll so the echoed line shows the argument that the action
				// consumes.
				case "wait": line += " " + words.peek(); device.waitMs(Long.parseLong(words.poll())); break;
				case "click": line += " " + words.peek(); device.click(words.poll()); break;
				case "back": device.back(); break;
				case "menu": line += " " + words.peek(); device.menu(words.poll()); break;
				case "dialog": line += " " + words.peek(); device.dialog(words.poll()); break;
				case "tap": line += " " + words.peek(); float x = Float.parseFloat(words.poll());
					line += " " + words.peek(); device.tap(x, Float.parseFloat(words.poll())); break;
				case "shake": device.shake(); break;
				case "home": device.leave(); break;
				case "return": device.comeBack(); break;
				case "shot": line += " " + words.peek(); device.shot(new File(words.poll())); break;
				default: throw new IllegalArgumentException("unknown action: " + action);
			}
			System.out.println("> " + line);
			// describe clears its events and sounds, so each block shows only what changed since
			// the last action.
			System.out.print(device.describe());
		}
	}
}
