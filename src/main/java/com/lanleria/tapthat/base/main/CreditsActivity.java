/*
 * Shows the credits screen. onCreate inflates the layout and wires it once through initView, while
 * onResume reapplies the background and the menu music each time the screen comes back to the
 * front. initView adds the ad, applies one asset font to the title and three labels, and hooks the
 * two buttons to the inherited launchWebSite and launchTwitter helpers. Leaving with back sets the
 * inherited continueMusic flag so the menu track keeps going.
 */
package com.lanleria.tapthat.base.main;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.lanleria.tapthat.base.R;
import com.lanleria.tapthat.base.common.BaseActivity;
import com.lanleria.tapthat.base.common.MusicManager;
import com.lanleria.tapthat.base.common.TAConsts;

public class CreditsActivity extends BaseActivity 
{

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.credits);
        initView();
    }
	
	@Override
	protected void onResume() 
	{
		super.onResume();
		
      	// set the background based on density
        setupBackground(R.id.creditsBgLayout, true);
        //start music
        MusicManager.start(this, MusicManager.MUSIC_MENU);       
	}
	
	private void initView()
	{	   
		// Look up the AdView as a resource and load a request.
		addAdView(R.id.creditsAdContainer);
		
		// Set custom font
		Typeface tf = Typeface.createFromAsset(getAssets(),TAConsts.DEFAULT_FONT);    
		// One Typeface is built from the asset and shared by all four labels, rather than loaded
		// once per label.
		initFont(tf, R.id.creditsTitleLabel);
		initFont(tf, R.id.creditsLabel1);
		initFont(tf, R.id.creditsLabel2);
		initFont(tf, R.id.creditsLabel3);
	
		Button creditsWwwButton = (Button) findViewById(R.id.creditsWww);
		creditsWwwButton.setOnClickListener(new android.view.View.OnClickListener(){
			@Override
			public void onClick(View v) {
				launchWebSite();
			}
         });
		
		Button creditsTwitterButton = (Button) findViewById(R.id.creditsTwitter);
		creditsTwitterButton.setOnClickListener(new android.view.View.OnClickListener(){
			@Override
			public void onClick(View v) {
				launchTwitter();
			}
         });
	}

	@Override
	public void onBackPressed() {
		// let the music continue playing
		super.onBackPressed();
		continueMusic = true;
	}
}
