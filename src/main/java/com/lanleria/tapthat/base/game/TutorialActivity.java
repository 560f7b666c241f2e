/*
 * Shows the how-to-play screen: fills four images from TAContext, applies the default font to the
 * labels and closes when the play button or back is pressed. ModeSelectionActivity opens it for a
 * result the first time a mode is chosen. When it returns, that activity starts the game with the
 * saved mode, whatever the result code.
 */
package com.lanleria.tapthat.base.game;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.lanleria.tapthat.base.R;
import com.lanleria.tapthat.base.common.BaseActivity;
import com.lanleria.tapthat.base.common.MusicManager;
import com.lanleria.tapthat.base.common.TAConsts;
import com.lanleria.tapthat.base.common.TAContext;
import com.lanleria.tapthat.base.controls.SmallButtonView;

public class TutorialActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.help);   
		
		initView();
		
		
	}
	
	
	private void initView() {

		// init ads banner
		addAdView(R.id.helpAdContainer);
		
		// init the tutorial images
		ImageView imgTap = (ImageView) findViewById(R.id.helpImgTap);
		// Image resource ids are read from TAContext at run time rather than fixed in the layout.
		imgTap.setImageResource(TAContext.helpImgTap);
		
		ImageView imgShake = (ImageView) findViewById(R.id.helpImgShake);
		imgShake.setImageResource(TAContext.helpImgShake);
		
		ImageView imgSpecialItems = (ImageView) findViewById(R.id.helpImgSpecialItems);
		imgSpecialItems.setImageResource(TAContext.helpImgSpecialItems);
		
		ImageView imgHelpers = (ImageView) findViewById(R.id.helpImgHelpers);
		imgHelpers.setImageResource(TAContext.helpImgHelpers);
		
		Typeface tf = Typeface.createFromAsset(getAssets(), TAConsts.DEFAULT_FONT);
		
	    //
        // set the fonts for various labels
        //
        initFont(tf, R.id.helpTitleLabel);
        initFont(tf, R.id.helpLabel1);
        initFont(tf, R.id.helpLabel2);
        initFont(tf, R.id.helpLabel3);
        initFont(tf, R.id.helpLabel4);
        initFont(tf, R.id.helpPlayButton);
				
		// click event for play button
		SmallButtonView playButton = (SmallButtonView) findViewById(R.id.helpPlayButton);
		playButton.setVisibility(View.VISIBLE);
		playButton.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				// continueMusic is set before finishing; it is the same flag GameEndActivity's
				// onPause checks before pausing music, and ModeSelectionActivity also sets it
				// before opening this screen.
				continueMusic = true;
				finish();				
			}
		});
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
				
    	// set the background
        setupBackground(R.id.helpBgLayout, true);
       
        // Starts the menu track, the same one ModeSelectionActivity plays.
        MusicManager.start(this, MusicManager.MUSIC_MENU);
        
	}
	
	@Override
	public void onBackPressed() {
		
		super.onBackPressed();
		
		// signal music manager to continue
		this.continueMusic = true;
		
	}
	
}
