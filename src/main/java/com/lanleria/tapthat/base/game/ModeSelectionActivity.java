package com.lanleria.tapthat.base.game;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;

import com.lanleria.tapthat.base.R;
import com.lanleria.tapthat.base.common.BaseActivity;
import com.lanleria.tapthat.base.common.MusicManager;
import com.lanleria.tapthat.base.common.TAConsts;
import com.lanleria.tapthat.base.common.TAContext;
import com.lanleria.tapthat.base.controls.MenuButtonView;

/**
 * Activity for screen that allows choosing game mode.
 */
public class ModeSelectionActivity extends BaseActivity {

	/**
	 * Holds the chosen mode across the tutorial round trip, because onActivityResult reads it from
	 * here. The instance state keeps it when the screen is recreated meanwhile.
	 */
	private int gameMode;
	
	private static final int TUTORIAL_ACTIVITY=0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			gameMode = savedInstanceState.getInt(GameActivity.EXTRA_GAME_MODE);
		}
		
		setContentView(R.layout.modesel);   
		
		initView();
		
		
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(GameActivity.EXTRA_GAME_MODE, gameMode);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
				
    	// set the background
        setupBackground(R.id.modeselBgLayout, true);
        
        
        MusicManager.start(this, MusicManager.MUSIC_MENU);
	}




	private void initView() {

		// init ads banner
		addAdView(R.id.modeselAdContainer);
		
		Typeface tf = Typeface.createFromAsset(getAssets(), TAConsts.DEFAULT_FONT);
		
	    //
        // set the fonts for various labels
        //
        initFont(tf, R.id.modeselTitleLabel);
        initFont(tf, R.id.modeselTimeButton);
        initFont(tf, R.id.modeselTimeDesc);
        initFont(tf, R.id.modeselStoryButton);
        initFont(tf, R.id.modeselStoryDesc);
        initFont(tf, R.id.modeselExtremeButton);
        initFont(tf, R.id.modeselExtremeDesc);
				
		// click event for time mode
		MenuButtonView timeButton = (MenuButtonView) findViewById(R.id.modeselTimeButton);
		timeButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// Modes are passed as numbers: time 0, story 1, extreme 2.
				startGame(TAConsts.GAME_MODE_TIME_TRIAL);
			}
		});
		
		// click event for story mode
		MenuButtonView storyButton = (MenuButtonView) findViewById(R.id.modeselStoryButton);
		storyButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				startGame(TAConsts.GAME_MODE_STORY);
				
			}
		});
		
		// click event for extreme mode
		MenuButtonView extremeButton = (MenuButtonView) findViewById(R.id.modeselExtremeButton);
		extremeButton.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				startGame(TAConsts.GAME_MODE_EXTREME);
				
			}
		});
		
	}
	
	@Override
	public void onBackPressed() {
		
		// The flag is set after super, but onPause runs only after this method returns, so it is
		// seen in time.
		super.onBackPressed();
		
		// signal music manager to continue
		this.continueMusic = true;
		
	}
	
	/**
	 * Start the game.
	 * @param selectedGameMode
	 */
	protected void startGame(int selectedGameMode) {
		// The first game goes through the tutorial. The flag is stored before the tutorial opens,
		// so the tutorial shows only once.
		if (TAContext.settings.isTutorialShown) {
		   	Intent i = new Intent(this, GameActivity.class);
		   	i.putExtra(GameActivity.EXTRA_GAME_MODE, selectedGameMode);
			startActivity(i);
			finish();
		} else {
			
			// set tutorial shown to true
			TAContext.settings.setTutorialShown(this);
			
			// set the selected game mode
			gameMode = selectedGameMode;
			
			// show the tutorial screen
			// so a user can first learn how to play
			// signal to continue with music
			this.continueMusic = true;		
			Intent i = new Intent(this, TutorialActivity.class);			
			startActivityForResult(i, TUTORIAL_ACTIVITY);
			
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result code launches the game. The tutorial finishes with the default result whether
		// it ends by back or by play.
		if (requestCode == TUTORIAL_ACTIVITY) {
			// launch the game
			// now that we seen the tutorial
			Intent i = new Intent(this, GameActivity.class);
		   	i.putExtra(GameActivity.EXTRA_GAME_MODE, gameMode);
			startActivity(i);
			finish();
		}
	}
	
}
