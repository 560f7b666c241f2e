package com.scoreloop.client.android.ui;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for the Scoreloop post score overlay. It shows nothing and finishes at once with
 * RESULT_OK.
 */
public class PostScoreOverlayActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK);
        finish();
    }
}
