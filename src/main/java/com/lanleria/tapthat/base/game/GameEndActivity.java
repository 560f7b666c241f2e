/*
 * Ends a round: shows the score passed in by GameActivity, then offers play again, rating, score
 * submission and leaderboards. Submission runs as a chain: submitScore posts through Scoreloop;
 * onScoreSubmit closes the progress dialog and opens the result overlay; onActivityResult follows
 * with the post-score overlay, after which the submit button is swapped for the view-score button.
 * This activity is the score observer only between onResume and onPause. The submit status saved
 * between those steps also decides whether viewScore opens the offline leaderboard tab.
 */
package com.lanleria.tapthat.base.game;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.lanleria.tapthat.base.R;
import com.lanleria.tapthat.base.common.BaseActivity;
import com.lanleria.tapthat.base.common.MusicManager;
import com.lanleria.tapthat.base.common.TAConsts;
import com.lanleria.tapthat.base.common.TAContext;
import com.lanleria.tapthat.base.controls.MenuButtonView;
import com.scoreloop.client.android.core.model.Score;
import com.scoreloop.client.android.ui.LeaderboardsScreenActivity;
import com.scoreloop.client.android.ui.OnScoreSubmitObserver;
import com.scoreloop.client.android.ui.PostScoreOverlayActivity;
import com.scoreloop.client.android.ui.ScoreloopManagerSingleton;
import com.scoreloop.client.android.ui.ShowResultOverlayActivity;

/**
 * Activity for game end.
 */
public class GameEndActivity extends BaseActivity implements OnScoreSubmitObserver {
	
	/**
	 * Extra keys that GameActivity.showGameOver fills in when it starts this activity.
	 */
	public static final String EXTRA_SCORE_VALUE = "score";
	public static final String EXTRA_GAME_MODE = "gameendmode";
	
	/**
	 * Request codes that let onActivityResult tell the two overlays apart; DIALOG_PROGRESS is the
	 * id that onCreateDialog answers to.
	 */
	private static final int SHOW_RESULT = 0;
    private static final int POST_SCORE = 1;
    private static final int DIALOG_PROGRESS = 12;
    
    
    private boolean isOnlineScoresAvailable;
    /**
     * Status from the last onScoreSubmit call, kept for onActivityResult, which runs only after
     * the result overlay closes.
     */
    private int submitStatus;
	private int scoreValue;
	private int gameMode;
	
    
    
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.gameend);
        
        readExtras();
    
        // Reported on every creation, with the score as the event value, so a recreated activity
        // reports again.
        reportEvent(TAConsts.EVENT_CATEGORY_GAME_END, TAConsts.EVENT_GAME_OVER, scoreValue);
        initView();
        
    }
    
    /**
	 * Read data from extras and set in local fields.
	 */
	private void readExtras() {
		// get extras values
		this.scoreValue = getIntent().getIntExtra(EXTRA_SCORE_VALUE, 0);
		// Without extras the score falls back to 0 and the mode to story mode.
		this.gameMode = getIntent().getIntExtra(EXTRA_GAME_MODE, TAConsts.GAME_MODE_STORY);
	}
    
    
    
    private void initView() {
    	
    	// load the ad container
		addAdView(R.id.gameendAdContainer);
		
    	// load the game end title
    	ImageView titleImage = (ImageView)findViewById(R.id.gameEndTitleImage);
    	titleImage.setImageResource(TAContext.gameEndTitleResId);
    	
    	
    	// load the typeface
        Typeface tf = Typeface.createFromAsset(getAssets(), TAConsts.DEFAULT_FONT);
    	
	    setTextViewValue(R.id.gameendScoreValue, scoreValue);
	   
		
	    initFont(tf, R.id.gameendRate);
        initFont(tf, R.id.gameendPlayAgain);
        initFont(tf, R.id.gameendSubmitScore);
        initFont(tf, R.id.gameendViewScore);
        initFont(tf, R.id.gameendScoreLabel);
        
    	MenuButtonView submitScoreButton = (MenuButtonView)findViewById(R.id.gameendSubmitScore);
    	submitScoreButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				submitScore();
			}
		});
    	
    	MenuButtonView viewScoreButton = (MenuButtonView)findViewById(R.id.gameendViewScore);
    	viewScoreButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				viewScore();
			}
		});
    	
    	MenuButtonView rateButton = (MenuButtonView)findViewById(R.id.gameendRate);
    	rateButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				rateGame();
			}
		});
    	
    	MenuButtonView playAgainButton = (MenuButtonView)findViewById(R.id.gameendPlayAgain);
    	playAgainButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				playAgainMenu();
			}
		});
    	
    }
    
    protected void playAgainMenu() {
    	Intent i = new Intent(this, ModeSelectionActivity.class);
		startActivity(i);
		finish();
		
		// report event
		reportEvent(TAConsts.EVENT_PLAY_AGAIN);
		
	}

    protected void submitScore() {
    	
    	// disable button while performing operation
    	MenuButtonView submitScoreButton = (MenuButtonView)findViewById(R.id.gameendSubmitScore);
    	// Disabled so a second tap cannot post the same score while the request runs; nothing in
    	// this class enables it again.
    	submitScoreButton.setEnabled(false);

    	// show progress dialog
    	showDialog(DIALOG_PROGRESS);
        
    	// post score via scoreloop
        Score score = new Score(Double.valueOf(scoreValue), null);
        // The score carries the mode, so a score of 1500 is sent as 1500.0 tagged with the current
        // game mode.
        score.setMode(this.gameMode);

        // Post score
        ScoreloopManagerSingleton.get().onGamePlayEnded(score, Boolean.valueOf(!TAContext.isOnLine));
        
        // report event
        reportEvent(TAConsts.EVENT_SUBMIT_SCORE);
                
    }
    
    protected void viewScore() {
    	
    	Intent intent = new Intent(this, LeaderboardsScreenActivity.class);
    	// isOnlineScoresAvailable is set only when a submission returned status 1, so before any
    	// submission, or after any other status, the offline tab index is passed.
    	if (!isOnlineScoresAvailable) {
    		// leaderboard used when online scores are not available
    		final int offlineTabIndex = 3;
    		intent.putExtra("leaderboard", offlineTabIndex);
    	}
    	// set the game mode
        intent.putExtra("mode", this.gameMode);

        // and start the series of scoreloop screen
        startActivity(intent);

        // report event
        reportEvent(TAConsts.EVENT_HIGH_SCORES_GAME_END);
    }

    protected void rateGame() {
    	 	
    	try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// Opens the store page for this package; the empty catch drops the failure when no app
			// handles the market scheme, so the tap then does nothing.
			intent.setData(Uri.parse("market://details?id=" + TAContext.packageName));
			startActivity(intent);
		} catch (Exception e) {
		}
    	
    }
    
    /**
     * Implement OnScoreSubmitObserver
     */
    public void onScoreSubmit(int status, Exception error) {       

    	// dismiss submit dialog    	
    	dismissDialog(DIALOG_PROGRESS);
    	
    	// save the submit status
    	this.submitStatus = status;
    	
        // The request code routes the overlay's return to the SHOW_RESULT branch of
        // onActivityResult.
        startActivityForResult(new Intent(this, ShowResultOverlayActivity.class), SHOW_RESULT);
    }
    
    @Override
    protected Dialog onCreateDialog(int id) {
    	// create extra dialog
    	Dialog dialog=null;
    	
    	// Any id other than DIALOG_PROGRESS yields null.
    	switch (id) {    	
    		case DIALOG_PROGRESS: 
    		{
    			// create progress dialog
	            dialog = createProgressDialog();	            
    		}
    		break;
    	}
    	return dialog;
    	
    }
    
    private Dialog createProgressDialog() {
        ProgressDialog dialog = new ProgressDialog(this);
        // Not cancelable, so only dismissDialog in onScoreSubmit closes it.
        dialog.setCancelable(false);
        dialog.setMessage(getString(R.string.gameend_progress));
        return dialog;
    }
    
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
        
            case SHOW_RESULT:
                // Any status but 4 goes on to the post-score overlay; with status 4 the chain ends
                // here and the submit button stays disabled.
                if (submitStatus != 4) {
                    if (submitStatus == 1) {
                        isOnlineScoresAvailable = true;
                    }
                    startActivityForResult(new Intent(this, PostScoreOverlayActivity.class), POST_SCORE);
                }
                break;
        
            case POST_SCORE: 
            {
            	// hide the submit button and show the view score button
            	MenuButtonView submitScoreButton = (MenuButtonView)findViewById(R.id.gameendSubmitScore);
            	MenuButtonView viewScoreButton = (MenuButtonView)findViewById(R.id.gameendViewScore);
            	// Reached after the post-score overlay returns, whatever its result code.
            	submitScoreButton.setVisibility(View.GONE);
                viewScoreButton.setVisibility(View.VISIBLE);
            	
    		}
    		break;
        
        }
    }
    
    /**
     * The observer is cleared here and set again in onResume, so score callbacks reach this
     * activity only while it is in front.
     */
    protected void onPause() {
    	super.onPause();
    	
    	// set this to null
    	ScoreloopManagerSingleton.get().setOnScoreSubmitObserver(null);
    	
        // media player 
        if (!this.continueMusic) {
        	
        	// Music keeps playing only if continueMusic was set; onResume resets it to false, so
        	// each pause stops the track unless the flag is set in between.
        	MusicManager.pause();
        	
        }
        
        
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        
    	// set the background
        setupBackground(R.id.gameendBgLayout, true);
        
        // set this activity as the observer for score submit events
        ScoreloopManagerSingleton.get().setOnScoreSubmitObserver(this);

        // reset this value to false 
        this.continueMusic = false;
        
        //start the music player
        MusicManager.start(this, MusicManager.MUSIC_ENDING);
     
    }
    
    
    
}
