/*
 * Each method here, covering activity start and stop, events, errors and page tracking, has an
 * empty body and does nothing.
 */
package com.lanleria.tapthat.base.common;

import android.content.Context;

public class AnalyticLog {

    public void activityStart(Context ctx) {

    }

    public void activityStop(Context ctx) {

    }

    public void reportEvent(String eventId) {
    }

    public void reportError(String errorId, String message, Exception ex) {

    }

    public void trackPage(Context ctx) {
    }
}
