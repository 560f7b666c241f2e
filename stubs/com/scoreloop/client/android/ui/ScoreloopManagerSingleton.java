package com.scoreloop.client.android.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.scoreloop.client.android.core.model.Score;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Scoreloop manager. There is no server: the scores are kept in a static
 * in-memory list for the process, and the observer is answered on the main thread.
 */
public class ScoreloopManagerSingleton {

    public static final int STATUS_SUBMITTED = 1;
    public static final int STATUS_LOCAL_ONLY = 2;

    private static final List<Score> scores = new ArrayList<Score>();

    private static ScoreloopManagerSingleton manager;

    private OnScoreSubmitObserver observer;

    private ScoreloopManagerSingleton() {
    }

    public static synchronized void init(Context context, String secret) {
        if (manager == null) {
            manager = new ScoreloopManagerSingleton();
        }
    }

    /**
     * Made on first use if init was not called.
     */
    public static synchronized ScoreloopManagerSingleton get() {
        if (manager == null) {
            manager = new ScoreloopManagerSingleton();
        }
        return manager;
    }

    /**
     * Drops the manager and its observer. The kept scores stay.
     */
    public static synchronized void destroy() {
        manager = null;
    }

    /**
     * A copy of the kept scores, in the order they were given.
     */
    public static List<Score> getScores() {
        synchronized (scores) {
            return new ArrayList<Score>(scores);
        }
    }

    public void setOnScoreSubmitObserver(OnScoreSubmitObserver observer) {
        this.observer = observer;
    }

    /**
     * Keeps the score and posts the answer to the main thread. The observer set at answer time is
     * called; if none is set then, nobody is told.
     */
    public void onGamePlayEnded(Score score, Boolean submitLocallyOnly) {
        synchronized (scores) {
            scores.add(score);
        }
        final int status = Boolean.TRUE.equals(submitLocallyOnly) ? STATUS_LOCAL_ONLY : STATUS_SUBMITTED;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                OnScoreSubmitObserver current = observer;
                if (current != null) {
                    current.onScoreSubmit(status, null);
                }
            }
        });
    }
}
