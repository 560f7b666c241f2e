/*
 * Checks SimpleTimeTracker against real sleeps: it expires on its own with nobody polling, paused
 * spans are left out of used time, and addTimeMs moves used time both ways.
 */
package com.lanleria.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lanleria.common.common.SimpleTimeTracker;
import com.lanleria.common.common.SimpleTimeTracker.TrackerStatuses;

import org.junit.Test;

public class SimpleTimeTrackerTest {

	@Test
	public void expiresByItselfWithNobodyPolling() throws Exception {
		SimpleTimeTracker tracker = new SimpleTimeTracker(null, 100);
		tracker.startTracking();
		Thread.sleep(300);
		assertEquals(TrackerStatuses.Expired, tracker.status);
	}

	@Test
	public void pausedSpansAreLeftOut() throws Exception {
		SimpleTimeTracker tracker = new SimpleTimeTracker(null, 60000);
		tracker.startTracking();
		Thread.sleep(50);
		tracker.pauseTracking();
		long used = tracker.getCurrentTimeMs();
		Thread.sleep(300);
		assertEquals(used, tracker.getCurrentTimeMs());
		tracker.resumeTracking();
		Thread.sleep(50);
		// 50 ms of running counts at least 40 ms, and staying under 250 shows the 300 ms pause was
		// left out.
		assertTrue(tracker.getCurrentTimeMs() >= used + 40 && tracker.getCurrentTimeMs() < used + 250);
	}

	@Test
	public void addedTimeUsesUpOrGivesBackTime() {
		SimpleTimeTracker tracker = new SimpleTimeTracker(null, 10000);
		tracker.startTracking();
		// A negative amount gives time back, so used time drops to about -5000.
		tracker.addTimeMs(-5000);
		assertTrue(tracker.getCurrentTimeMs() <= -4900);
		// Then 15000 more puts used time past the 10000 ms limit.
		tracker.addTimeMs(15000);
		assertEquals(TrackerStatuses.Expired, tracker.status);
	}
}
