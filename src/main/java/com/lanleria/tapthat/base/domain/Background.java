/*
 * Loads and draws the gameplay backdrop and two centred overlays, a level-start panel and a
 * game-over panel, each drawn over a translucent black fill. init must run first: it loads the
 * backdrop and the start panel and computes the panel position. setActive releases the start panel
 * once play begins, and draw paints the backdrop on every frame. drawGameOver loads its panel on
 * first use and reuses the start panel's position, and cleanup recycles whatever bitmaps remain.
 */
package com.lanleria.tapthat.base.domain;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.util.Log;

import com.bugsense.trace.BugSenseHandler;
import com.lanleria.common.ui.BitmapHelper;
import com.lanleria.tapthat.base.common.ScreenManager;
import com.lanleria.tapthat.base.common.TAConsts;
import com.lanleria.tapthat.base.common.TAContext;

public class Background {
	private Bitmap gameBackgroundBitmap;
	
	//init
	private Bitmap gameInitBitmap;
	private int gameInitLeftPx;
	private int gameInitTopPx;
	private Paint gameInitPaint;
	//game over
	private Bitmap gameOverBitmap;
	private Paint gameOverPaint;
	
	public void init(Context context, int gameMode) {
		try {
			//init
			int initWidthPx = (int)((double)ScreenManager.screenWidthPx / 100 * 80);
			
			// The panel is 80% of the screen width, computed in double so the division by 100 is
			// not truncated; a 720 px wide screen gives 576 px.
			gameInitBitmap = BitmapHelper.getUnscaledBitmapByWidth(context.getResources()
					, TAContext.initGameBackResId, initWidthPx);
			
			// Centres the start panel. drawGameOver draws its own bitmap at these same offsets
			// rather than centring it separately.
			gameInitLeftPx = (ScreenManager.screenWidthPx - gameInitBitmap.getWidth())/2;
			gameInitTopPx = (ScreenManager.screenHeightPx - gameInitBitmap.getHeight())/2;
			
			// modes 0 and 2 use the time trial background
			if (gameMode == TAConsts.GAME_MODE_TIME_TRIAL || gameMode == TAConsts.GAME_MODE_EXTREME)
				gameBackgroundBitmap = BitmapHelper.getUnscaledBitmap(context.getResources()
						, TAContext.gameTimeTrialBackResId, ScreenManager.screenWidthPx, ScreenManager.screenHeightPx);
			else 
				gameBackgroundBitmap = BitmapHelper.getUnscaledBitmap(context.getResources()
						, TAContext.gameStoryTrialBackResId, ScreenManager.screenWidthPx, ScreenManager.screenHeightPx);
			
			gameInitPaint = new Paint();
			gameInitPaint.setStyle(Style.FILL);
			gameInitPaint.setColor(Color.BLACK);
			// Alpha 125 of 255 dims the game behind the start panel by about half.
			gameInitPaint.setAlpha(125);
			
		} catch (Exception e) {
			// A load failure is logged and leaves the later fields unset. The draw methods
			// null-check their bitmaps, so after a failed init only the white fill or nothing is
			// drawn.
			Log.e("BACKGROUND", "Error ini background.", e);
			BugSenseHandler.log("GAMETHREAD", e);
		}
	}
	
	private void initGameOverBitmap(Context context) {
		int initWidthPx = (int)((double)ScreenManager.screenWidthPx / 100 * 80);
		
		gameOverBitmap = BitmapHelper.getUnscaledBitmapByWidth(context.getResources()
				, TAContext.gameOverBackResId, initWidthPx);
		
		gameOverPaint = new Paint();
		gameOverPaint.setStyle(Style.FILL);
		gameOverPaint.setColor(Color.BLACK);
		// Alpha 170 dims the screen more at game over than the 125 used at level start.
		gameOverPaint.setAlpha(170);
	}
	
	public void setActive() {
		try {
			// If init failed, this bitmap is null and recycle throws. The empty catch absorbs
			// that, and finally still drops both references, so drawInitLevel stops drawing the
			// panel.
			gameInitBitmap.recycle();
		} catch (Exception e) {
			
		} finally {
			gameInitBitmap = null;
			gameInitPaint = null;
		}
	}
	
	public void draw(Canvas c) {		
		// The white fill is what shows if the backdrop failed to load.
		c.drawColor(Color.WHITE);
		
		if (gameBackgroundBitmap != null)
			c.drawBitmap(gameBackgroundBitmap, 0, 0, null);
	}
	
	public void drawInitLevel(Canvas c) {
		if (gameInitBitmap != null) {
			c.drawRect(0, 0, ScreenManager.screenWidthPx, ScreenManager.screenHeightPx, gameInitPaint);
			c.drawBitmap(gameInitBitmap, gameInitLeftPx, gameInitTopPx, null);
		}
	}
	
	public void drawGameOver(Context context, Canvas c) {
		// The game-over bitmap is loaded on the first game-over frame. Nothing here catches a load
		// exception, so it propagates to the caller.
		if (gameOverBitmap == null)
			initGameOverBitmap(context);
		
		if (gameOverBitmap != null) {			
			c.drawRect(0, 0, ScreenManager.screenWidthPx, ScreenManager.screenHeightPx, gameOverPaint);
			c.drawBitmap(gameOverBitmap, gameInitLeftPx, gameInitTopPx, null);
		}
	}
	
	public void cleanup() {
		try {
			if (gameBackgroundBitmap != null) {
				gameBackgroundBitmap.recycle();
				gameBackgroundBitmap = null;
			}
			
			if (gameInitBitmap != null) {
				gameInitBitmap.recycle();
				gameInitBitmap = null;
			}
			
			gameInitPaint = null;
			gameOverPaint = null;
			
			if (gameOverBitmap != null) {
				gameOverBitmap.recycle();
				gameOverBitmap = null;
			}
			
		} catch (Exception e) {
			
		}
	}
}
