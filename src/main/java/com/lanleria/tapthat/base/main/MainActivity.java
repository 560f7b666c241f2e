/*
 * Runs the main menu. On creation it loads the saved settings into TAContext, then builds the
 * menu, whose buttons open the mode selection, leaderboards, help and credits screens or flip the
 * sound and music settings. TAContext.settings is shared state: initSettings must fill it before
 * initView, because updateButtonIcons reads it to pick the toggle icons. The credits, help and new
 * game paths set continueMusic before leaving so the menu track keeps playing. onDestroy releases
 * the music when the menu itself is destroyed. Back asks for confirmation instead of closing at
 * once.
 */
package com.lanleria.tapthat.base.main;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bugsense.trace.BugSenseHandler;
import com.lanleria.tapthat.base.R;
import com.lanleria.tapthat.base.common.BaseActivity;
import com.lanleria.tapthat.base.common.MusicManager;
import com.lanleria.tapthat.base.common.TAConsts;
import com.lanleria.tapthat.base.common.TAContext;
import com.lanleria.tapthat.base.controls.MenuButtonView;
import com.lanleria.tapthat.base.domain.GameSettings;
import com.lanleria.tapthat.base.game.ModeSelectionActivity;
import com.scoreloop.client.android.ui.LeaderboardsScreenActivity;

public class MainActivity extends BaseActivity
{   
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        
        //init bugsense
        BugSenseHandler.setup(this, TAContext.bugSenseApiKey);
        
        // Order matters here: initView ends with updateButtonIcons, which dereferences
        // TAContext.settings.
        initSettings();
        initView();
    }
    
    @Override
	protected void onResume() {
		super.onResume();
		
      	// set the background based on density
        setupBackground(R.id.mainBgLayout, false);
         
		//start the music
		MusicManager.start(this, MusicManager.MUSIC_MENU);  		  
	}
    
    @Override
	protected void onDestroy() 
    {
    	super.onDestroy();
    	//clear the music
    	MusicManager.release();
	}

    //loads game settings from disk
	private void initSettings()
	{		
		// load settings
    	TAContext.settings = GameSettings.load(this);
    	    	    	
    	// check if the device is already playing music
         AudioManager manager = (AudioManager) getSystemService(AUDIO_SERVICE);
         // When another app is already playing music, both music and sound are switched off only
         // in memory. save is not called here, so the stored settings keep the user's choice.
         if(manager.isMusicActive())
         {
        	 TAContext.settings.isMusicOn = false;
        	 TAContext.settings.isSoundOn = false;
         }
	}
	
	private void initView()
	{		
		// Look up the AdView as a resource and load a request.
		addAdView(R.id.mainAdContainer);
		
		// Set image
		ImageView titleImage = (ImageView)findViewById(R.id.mainTitleImage);
		titleImage.setImageResource(TAContext.mainTitleResId);
		
		// Set custom font
		Typeface tf = Typeface.createFromAsset(getAssets(),TAConsts.DEFAULT_FONT);    
		initFont(tf, R.id.mainNewGame);
		initFont(tf, R.id.mainHighScores);
		initFont(tf, R.id.mainHelp);
		initFont(tf, R.id.mainCredits);
		
		MenuButtonView highScoresButton = (MenuButtonView)findViewById(R.id.mainHighScores);
		highScoresButton.setOnClickListener(new android.view.View.OnClickListener(){
			@Override
			public void onClick(View v) {
				showHighScores();
			}
         });
		
		MenuButtonView newGameButton = (MenuButtonView)findViewById(R.id.mainNewGame);
		newGameButton.setOnClickListener(new android.view.View.OnClickListener(){
			@Override
			public void onClick(View v) {
				newGame();
			}
         });
			
		MenuButtonView creditsButton = (MenuButtonView)findViewById(R.id.mainCredits);
		creditsButton.setOnClickListener(new android.view.View.OnClickListener(){
			@Override
			public void onClick(View v) {
				showCredits();
			}
         });
		
		MenuButtonView helpButton = (MenuButtonView)findViewById(R.id.mainHelp);
		helpButton.setOnClickListener(new android.view.View.OnClickListener(){
			@Override
			public void onClick(View v) {				
				showHelp();
			}
         });
	
		ImageView toggleSoundButton = (ImageView)findViewById(R.id.mainBtnToggleSound);
		toggleSoundButton.setOnClickListener(new android.view.View.OnClickListener(){
			@Override
			public void onClick(View v) {
				toggleSound();
			}
         });
		
		ImageView toggleMusicButton = (ImageView)findViewById(R.id.mainBtnToggleMusic);
		toggleMusicButton.setOnClickListener(new android.view.View.OnClickListener(){
			@Override
			public void onClick(View v) {
				toggleMusic();
			}
         });
		
		// Shows the installed version; for example, versionName 1.4 gives the label V1.4. If the
		// package lookup throws, the exception is swallowed and the label keeps its layout text.
		try
		{			
			PackageInfo pInfo = this.getPackageManager().getPackageInfo(getPackageName(), 0);    		
			String version = "V" + pInfo.versionName;  
			setTextViewValue(R.id.mainLabelVersion, version);
		}catch(Exception ex){}
		
		// Both icons are set once here to match the loaded settings; the toggles later refresh
		// only the one they change.
		updateButtonIcons(true, true);
	}
			
	protected void showCredits(){
		continueMusic = true;
		Intent intent = new Intent(this, CreditsActivity.class);
	    startActivity(intent);	
		reportEvent(TAConsts.EVENT_CREDITS);
	}	
	
	protected void showHelp(){
		continueMusic = true;
		Intent intent = new Intent(this, HelpActivity.class);
	    startActivity(intent);	
	    reportEvent(TAConsts.EVENT_HELP);
	}	
	
	/**
	 * Unlike the other navigation methods, this one does not set continueMusic. When
	 * SplashActivity found the device offline, the intent also carries the leaderboard extra set
	 * to 3.
	 */
	protected void showHighScores(){	
		Intent intent = new Intent(this, LeaderboardsScreenActivity.class);
		
		if(!TAContext.isOnLine)
		    intent.putExtra("leaderboard", 3);
		
	    startActivity(intent);	
	    reportEvent(TAConsts.EVENT_HIGH_SCORES);
	}	
	
	protected void exitGame()
	{		
		// Yes and cancelling the dialog (for example with back) both finish the activity. Only No
		// keeps the menu open, since its listener is null and the dialog just closes.
		new AlertDialog.Builder(this)
		.setIcon(android.R.drawable.ic_dialog_alert)
		.setTitle(R.string.std_exit_confirm_title)
		.setCancelable(true)
		.setMessage(R.string.std_exit_confirm)		
		.setPositiveButton(R.string.std_yes, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which) 
			{
				finish();
			}
		})
		.setNegativeButton(R.string.std_no, null)
		.setOnCancelListener(new DialogInterface.OnCancelListener(){
			public void onCancel(DialogInterface dialog)
			{
				finish();
			}
		})
		.show();
	}
	
	@Override
	public void onBackPressed() {
		// ask for confirmation before exiting
		exitGame();		
	}
	
	protected void newGame(){
		continueMusic = true;
		Intent intent = new Intent(this, ModeSelectionActivity.class);
		startActivity(intent);	
		reportEvent(TAConsts.EVENT_NEW_GAME);
	}
	
	protected void toggleMusic()
	{
		//toggle music status and save to disk
		TAContext.settings.isMusicOn = !TAContext.settings.isMusicOn;
		// The new value is saved at once, then the icon is refreshed and the music started or
		// released to match, so screen, disk and playback stay in step.
		TAContext.settings.save(this);
		//update the button icon
		updateButtonIcons(false, true);
		
		//start or stop the music
		if (TAContext.settings.isMusicOn)
			MusicManager.start(this, MusicManager.MUSIC_MENU);
		else
			MusicManager.release();
	}
	
	protected void toggleSound()
	{
		//toggle sound status and save to disk
		TAContext.settings.isSoundOn = !TAContext.settings.isSoundOn;
		// Only the stored flag and its icon change; unlike toggleMusic, no playback is started or
		// stopped.
		TAContext.settings.save(this);
		//update the button icon
		updateButtonIcons(true, false);
	}	
	
	/**
	 * Picks the on or off drawable from the current settings. The two flags choose which buttons
	 * to refresh; for example, (true, false) after a sound toggle.
	 */
	private void updateButtonIcons(boolean updateSound, boolean updateMusic)
	{
		if(updateSound)
		{
			ImageView btn = (ImageView)findViewById(R.id.mainBtnToggleSound);		    
			//update image
			btn.setImageResource(TAContext.settings.isSoundOn ? R.drawable.sound_on : R.drawable.sound_off);    
		}
		
		if(updateMusic)
		{
			ImageView btn = (ImageView)findViewById(R.id.mainBtnToggleMusic);		    
			//update image
			btn.setImageResource(TAContext.settings.isMusicOn ? R.drawable.music_on : R.drawable.music_off);    
		}
	}
}
