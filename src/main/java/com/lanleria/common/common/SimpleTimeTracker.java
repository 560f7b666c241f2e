package com.lanleria.common.common;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Counts the time used against maxTimeMs, leaving paused spans out. While tracking, a shared
 * background timer turns status to Expired by itself once the time used reaches maxTimeMs, so
 * callers only read the status field.
 */
public class SimpleTimeTracker {
	public enum TrackerStatuses {
		Stopped, Running, Paused, Expired
	}

	private static final long CHECK_INTERVAL_MS = 20;
	private static Timer timer;

	public volatile long maxTimeMs;
	public volatile TrackerStatuses status = TrackerStatuses.Stopped;

	private long usedMs; //time used before the current running span, plus added time
	private long runningSinceMs;
	private TimerTask checkTask;

	/**
	 * @param listener not used; every caller passes null
	 */
	public SimpleTimeTracker(Object listener, long maxTimeMs) {
		this.maxTimeMs = maxTimeMs;
	}

	/**
	 * Starts again from zero, also after Expired.
	 */
	public synchronized void startTracking() {
		usedMs = 0;
		runningSinceMs = System.currentTimeMillis();
		status = TrackerStatuses.Running;

		if (checkTask == null) {
			checkTask = new TimerTask() {
				@Override
				public void run() {
					checkExpired();
				}
			};
			getTimer().schedule(checkTask, CHECK_INTERVAL_MS, CHECK_INTERVAL_MS);
		}
	}

	public synchronized void pauseTracking() {
		if (status == TrackerStatuses.Running) {
			usedMs += System.currentTimeMillis() - runningSinceMs;
			status = TrackerStatuses.Paused;
		}
	}

	public synchronized void resumeTracking() {
		if (status == TrackerStatuses.Paused) {
			runningSinceMs = System.currentTimeMillis();
			status = TrackerStatuses.Running;
		}
	}

	public synchronized void stopTracking() {
		if (status == TrackerStatuses.Running)
			usedMs += System.currentTimeMillis() - runningSinceMs;
		status = TrackerStatuses.Stopped;

		if (checkTask != null) {
			checkTask.cancel();
			checkTask = null;
		}
	}

	/**
	 * The time used, without paused spans. Added time counts in, so it can go below zero.
	 */
	public synchronized long getCurrentTimeMs() {
		if (status == TrackerStatuses.Running)
			return usedMs + System.currentTimeMillis() - runningSinceMs;
		return usedMs;
	}

	/**
	 * A positive amount uses time up (a penalty), a negative one gives time back (a bonus).
	 */
	public synchronized void addTimeMs(long timeMs) {
		usedMs += timeMs;
		checkExpired();
	}

	/**
	 * Freezes the time used when it reaches maxTimeMs.
	 */
	private synchronized void checkExpired() {
		if (status == TrackerStatuses.Running && getCurrentTimeMs() >= maxTimeMs) {
			usedMs = getCurrentTimeMs();
			status = TrackerStatuses.Expired;
		}
	}

	private static synchronized Timer getTimer() {
		if (timer == null)
			timer = new Timer("SimpleTimeTracker", true);
		return timer;
	}
}
