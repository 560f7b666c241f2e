package com.scoreloop.client.android.ui;

/**
 * Stand-in for the Scoreloop score submit callback. The stand-in manager passes status 1 for a
 * score taken as submitted and 2 for a score kept locally only.
 */
public interface OnScoreSubmitObserver {

    void onScoreSubmit(int status, Exception error);
}
