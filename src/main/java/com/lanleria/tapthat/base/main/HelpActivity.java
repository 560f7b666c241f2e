/*
 * Shows the help screen, built the same way as the credits screen: views are wired once from
 * onCreate through initView, and onResume reapplies the background and restarts the menu music.
 * The four help images are not fixed in the layout. They come from TAContext resource IDs that the
 * application class fills at startup, so each game variant can supply its own pictures. The title
 * and four labels share a single asset font.
 */
package com.lanleria.tapthat.base.main;

import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.ImageView;

import com.lanleria.tapthat.base.R;
import com.lanleria.tapthat.base.common.BaseActivity;
import com.lanleria.tapthat.base.common.MusicManager;
import com.lanleria.tapthat.base.common.TAConsts;
import com.lanleria.tapthat.base.common.TAContext;

public class HelpActivity extends BaseActivity 
{
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help);
        initView();
    }
	
	@Override
	protected void onResume() 
	{
		super.onResume();
		
      	// set the background based on density
        setupBackground(R.id.helpBgLayout, true);
        //start music
        MusicManager.start(this, MusicManager.MUSIC_MENU);       
	}
	
	private void initView()
	{	   
		// Look up the AdView as a resource and load a request.
		addAdView(R.id.helpAdContainer);
		
		// init images		
		ImageView imgTap = (ImageView)findViewById(R.id.helpImgTap);
		imgTap.setImageResource(TAContext.helpImgTap);
		
		ImageView imgShake = (ImageView)findViewById(R.id.helpImgShake);
		imgShake.setImageResource(TAContext.helpImgShake);
		
		ImageView imgSpecialItems = (ImageView)findViewById(R.id.helpImgSpecialItems);
		imgSpecialItems.setImageResource(TAContext.helpImgSpecialItems);
		
		ImageView imgHelpers = (ImageView)findViewById(R.id.helpImgHelpers);
		imgHelpers.setImageResource(TAContext.helpImgHelpers);
		
		// Set custom font
		Typeface tf = Typeface.createFromAsset(getAssets(),TAConsts.DEFAULT_FONT);    
		initFont(tf, R.id.helpTitleLabel);
		initFont(tf, R.id.helpLabel1);
		initFont(tf, R.id.helpLabel2);		
		initFont(tf, R.id.helpLabel3);
		initFont(tf, R.id.helpLabel4);				
	}
	
	
	@Override
	public void onBackPressed() {
		// let the music continue playing
		super.onBackPressed();
		// Set on every back press, so going back to the menu screen does not interrupt the menu
		// track.
		continueMusic = true;
	}
}
