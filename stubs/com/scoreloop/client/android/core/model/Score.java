package com.scoreloop.client.android.core.model;

import java.util.Map;

/**
 * Stand-in for the Scoreloop score model: a result and a game mode, kept in memory only.
 */
public class Score {

    private final Double result;
    private final Map<String, Object> context;
    private Integer mode;

    public Score(Double result, Map<String, Object> context) {
        this.result = result;
        this.context = context;
    }

    public Double getResult() {
        return result;
    }

    public Map<String, Object> getContext() {
        return context;
    }

    public Integer getMode() {
        return mode;
    }

    public void setMode(Integer mode) {
        this.mode = mode;
    }
}
