/*
 * Shows the splash screen for three seconds and checks connectivity in the meantime. onCreate
 * starts the online check, which writes TAContext.isOnLine for later screens such as the
 * leaderboard launch in MainActivity. It then starts a background thread that sleeps and opens the
 * main menu. The check reports back through a Handler created on the main thread, so the offline
 * toast is shown there.
 */
package com.lanleria.tapthat.base.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.widget.Toast;

import com.lanleria.common.common.DeviceHelper;
import com.lanleria.tapthat.base.R;
import com.lanleria.tapthat.base.common.BaseActivity;
import com.lanleria.tapthat.base.common.TAContext;

public class SplashActivity extends BaseActivity implements Runnable
{
	// Splash screen timer - ms
	private static final int SHOW_TIME = 3000; 
	    
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);
        
        //check if online
        checkInternetConnection();
        
        Thread bgThread = new Thread(this);
        bgThread.start();
    }
		
	@Override
	public void run() 
	{
		try
		{			
			// An interrupt ends the wait early; the menu is then opened anyway.
			Thread.sleep(SHOW_TIME);
		}
		catch(InterruptedException ie){}
		
		Intent intent = new Intent(this, MainActivity.class);
	    startActivity(intent);	    
	    
	    finish();
	}
	
	@Override
	public void onBackPressed() 
	{
		// ignore back presses while the splash is shown
		return;
	}
			
	private void checkInternetConnection()
	{
		if(DeviceHelper.isNetworkAvailable(this))
		{
			//if connected, check if we have internet connection
			DeviceHelper.isInternetAvailableASync(new Handler()
			{
				@Override
				public void handleMessage(Message msg)
				{
					// A message code of 0 means offline; any other code counts as online.
					switch(msg.what)
					{
						case 0:
							TAContext.isOnLine = false;
						break;
						default:
							TAContext.isOnLine = true;
					}
					
					checkOnlineStatus();
				}
				}, 2000);			
		}
		else
		{
			//not connected
			TAContext.isOnLine = false;
			checkOnlineStatus();
		}
	}
	
	private void checkOnlineStatus()
	{
		//if offline, show an alert		
		if(!TAContext.isOnLine)
		{
			Toast toast = Toast.makeText(this, getString(R.string.main_offline_alert), Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.TOP, 0,0);
			toast.show();			
		}
	}
}
