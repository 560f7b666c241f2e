package com.lanleria.tapthat.base.game;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.lanleria.tapthat.base.R;
import com.lanleria.tapthat.base.common.BaseActivity;
import com.lanleria.tapthat.base.common.MusicManager;
import com.lanleria.tapthat.base.common.ScreenManager;

/**
 * The game activity.
 */
public class GameActivity extends BaseActivity {
	
	/**
	 * Intent extra key for the mode. GameView reads it in its constructor and passes the mode to
	 * GameEngine.
	 */
	public static final String EXTRA_GAME_MODE = "gamemode";
	
	private GameView gameView;
	/**
	 * Set when a menu item is picked, so that closing the menu does not also resume the game.
	 * After "exit", the confirmation dialog decides whether to resume.
	 */
	private boolean menuItemSelected;
	
   
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        ScreenManager.init(this);
        this.setContentView(R.layout.game);
        
        // get the game view
        gameView = (GameView) findViewById(R.id.gameView);
        
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	
    	// cleanup/destroy engine
    	gameView.cleanup();   	
    }
	
    /**
     * Back never leaves directly. It opens the game menu, so leaving always goes through the pause
     * and confirm path.
     */
    @Override
    public void onBackPressed() {
    	// on back pressed open the menu
    	openOptionsMenu();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.gamemenu, menu);
        return true;
    }
    
    /**
     * Cleared on every opening, so a choice made during an earlier opening cannot stop a resume
     * now.
     */
    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
    	
    	// set the menu item selected field
    	menuItemSelected = false;
    	
    	// pause the game
    	gameView.pause();
    	return super.onMenuOpened(featureId, menu);
    }
    
    @Override
    public void onOptionsMenuClosed(Menu menu) {
    	
    	// if no menu item was selected then resume game
    	if (!menuItemSelected) {
    		resumeGame();
    	}
    	super.onOptionsMenuClosed(menu);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	boolean result = true;
    	
    	// handle the click event for the game menu
        if (item.getItemId() == R.id.gamemenuResume) {
            menuItemSelected = true;
            resumeGame();
        } 
        else if (item.getItemId() == R.id.gamemenuExitGame) {
        	menuItemSelected = true;
        	pauseGame();
        }
        else {
        	result = super.onOptionsItemSelected(item);
        }
        return result;
    }
    
    /**
     * Resume the game
     */
    private void resumeGame() {
    	// resume the game
    	gameView.resume();
    }
    
    /**
     * Exit the game
     */
    protected void exitGame() {
    	
    	// stop the game
    	gameView.stop();
    	
    	// finish this activity
    	finish();
    	
    }
    
    /**
     * Ask for confirmation before exiting the game.
     */
    private void pauseGame() {
		    	
    	// Cancelling the dialog with back or an outside tap resumes the game, the same as
    	// answering no.
    	AlertDialog.Builder ad = new AlertDialog.Builder(this);
        ad.setIcon(android.R.drawable.ic_dialog_alert)
    	 .setTitle(R.string.std_exit_confirm_title)
         .setMessage(R.string.std_exit_confirm)
         .setPositiveButton(R.string.std_yes, new DialogInterface.OnClickListener() {
             
         	public void onClick(DialogInterface dialog, int which) {
         		// exit game
		        exitGame();
         		
         	}
         })
         .setNegativeButton(R.string.std_no, new DialogInterface.OnClickListener() {
          
         	public void onClick(DialogInterface dialog, int which) {
         		// resume
		        resumeGame();
         	}
         })
         .setCancelable(true)
         .setOnCancelListener(new DialogInterface.OnCancelListener() {
        	 public void onCancel(DialogInterface dialog) {
        		 // resume
        		 resumeGame();
        	 }
			})
         .show();
        
    }
   
    
    /**
     * Opens the game menu when the activity is paused. Opening the menu pauses the game thread
     * through onMenuOpened.
     */
    @Override
	protected void onPause() {
		super.onPause();
		
		openOptionsMenu();
	}

	/**
	 * Coming back to the game takes up the track that leaving paused; at the first start the game
	 * starts its own music.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		MusicManager.start(this, MusicManager.MUSIC_PREVIOUS);
	}
	
	/**
	 * Finishing here means back from the end screen cannot return to the finished game. The mode
	 * is forwarded so the end screen can score and replay in the same mode.
	 */
	public void showGameOver(int scoreValue, int gameMode) {
		 Intent i = new Intent(this, GameEndActivity.class);
		 i.putExtra(GameEndActivity.EXTRA_SCORE_VALUE, scoreValue);
		 i.putExtra(GameEndActivity.EXTRA_GAME_MODE, gameMode);
		 startActivity(i);
		 finish();
	}
}
