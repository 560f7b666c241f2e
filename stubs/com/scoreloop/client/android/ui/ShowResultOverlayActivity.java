package com.scoreloop.client.android.ui;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for the Scoreloop result overlay. It shows nothing and finishes at once with RESULT_OK.
 */
public class ShowResultOverlayActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK);
        finish();
    }
}
