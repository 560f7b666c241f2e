package com.scoreloop.client.android.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.scoreloop.client.android.core.model.Score;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Stand-in for the Scoreloop leaderboards screen. It lists, as plain text, the scores kept in
 * memory by ScoreloopManagerSingleton, best first: those of the int extra "mode", or of every mode
 * when there is no such extra. The int extra "leaderboard" is accepted and ignored, since there is
 * only the local list.
 */
public class LeaderboardsScreenActivity extends Activity {

    public static final String EXTRA_MODE = "mode";
    public static final String EXTRA_LEADERBOARD = "leaderboard";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        boolean hasMode = getIntent() != null && getIntent().hasExtra(EXTRA_MODE);
        int mode = hasMode ? getIntent().getIntExtra(EXTRA_MODE, 0) : 0;

        List<Score> shown = new ArrayList<Score>();
        for (Score score : ScoreloopManagerSingleton.getScores()) {
            if (!hasMode || (score.getMode() != null && score.getMode().intValue() == mode)) {
                shown.add(score);
            }
        }
        Collections.sort(shown, new Comparator<Score>() {
            public int compare(Score a, Score b) {
                return Double.compare(valueOf(b), valueOf(a));
            }
        });

        StringBuilder text = new StringBuilder("High scores");
        if (hasMode) {
            text.append(" (mode ").append(mode).append(")");
        }
        if (shown.isEmpty()) {
            text.append("\nNo scores yet");
        }
        for (Score score : shown) {
            text.append("\n").append(Math.round(valueOf(score)));
        }

        TextView textView = new TextView(this);
        textView.setText(text.toString());
        setContentView(textView);
    }

    private static double valueOf(Score score) {
        return score.getResult() == null ? 0 : score.getResult().doubleValue();
    }
}
