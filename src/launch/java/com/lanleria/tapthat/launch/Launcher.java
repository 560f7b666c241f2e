package com.lanleria.tapthat.launch;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * The start: boots the app under Robolectric and plays the user's actions given as arguments:
 * wait MS, click ID, back, menu ID, dialog yes|no|cancel, tap X Y, shake, home, return, shot FILE.
 */
public class Launcher {

	public static void main(String[] args) {
		// Robolectric loads its own copy of each class: the actions go over in a system property.
		System.setProperty(LaunchSession.ACTIONS, String.join("\n", args));
		Result result = new JUnitCore().run(LaunchSession.class);
		for (Failure failure : result.getFailures()) {
			System.err.println(failure.getTrace());
		}
		// Robolectric leaves a thread behind that would keep the JVM alive.
		System.exit(result.wasSuccessful() ? 0 : 1);
	}
}
