/*
 * Lays out and tracks a row of help buttons (timer, order, find, clean) inside a box whose leftPx,
 * topPx, widthPx and heightPx the caller must set before init. Only story mode gets the timer
 * button; other modes shift the remaining three buttons so they stay centred. handleTouch maps a
 * tap to a help type, and the caller then invokes the matching consume method, which disables that
 * button and stamps the wall-clock time. update re-enables each button once its reload interval
 * has passed, and draw chooses enabled or disabled art for each button.
 */
package com.lanleria.tapthat.base.domain;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.Log;

import com.lanleria.common.ui.BitmapHelper;
import com.lanleria.tapthat.base.R;
import com.lanleria.tapthat.base.common.TAConsts;
import com.lanleria.tapthat.base.common.TAContext;

public class GameHelpBox {
	/**
	 * These codes are returned by handleTouch, which also returns 0 for a tap outside the box and
	 * -1 for a tap inside the box that hits no enabled button.
	 */
	public final static int HELP_TYPE_TIME = 1;
	public final static int HELP_TYPE_ORDER = 2;
	public final static int HELP_TYPE_FIND = 3;
	public final static int HELP_TYPE_CLEAN = 4;
	
	public int leftPx;
	public int topPx;
	public int widthPx;
	public int heightPx;
	
	private Bitmap backgroundBitmap;
	private HelpItem helpTime;
	/**
	 * Each UsedTimeMs field holds the wall-clock time of the last use. A value of 0 means the
	 * button is not reloading, and update skips it.
	 */
	private long helpTimeUsedTimeMs;
	private HelpItem helpOrder;
	private long helpOrderUsedTimeMs;
	private HelpItem helpFind;
	private long helpFindUsedTimeMs;
	private HelpItem helpClean;
	private long helpCleanUsedTimeMs;
	
	public void init(Context context, int gameMode) {
		backgroundBitmap = BitmapHelper.getUnscaledBitmap(context.getResources()
				, TAContext.helpBoxResId, widthPx, heightPx);
		
		// The vertical margin is 15% of the box height, which leaves square items 70% of the
		// height; a height of 100 gives a 15 px margin and 70 px items.
		int marginH = (int)(((double)heightPx / 100) * 15);
		int itemHeightPx = heightPx - marginH*2;
		int itemWidthPx = itemHeightPx;
		
		// space for four items with five equal gaps
		int marginW = (widthPx - itemWidthPx * 4) / 5;
		
		// With width 400 and 70 px items, marginW is (400-280)/5 = 24, so the first item starts at
		// leftPx+24 and each later one is 94 px further right.
		int currLeftPx = leftPx + marginW;
		int currTopPx = topPx + marginH;
		
		// Outside story mode helpTime stays null, and every method that touches it checks for
		// null. The else branch shifts the start by half a step (47 px with the numbers above),
		// which centres the three remaining items.
		if (gameMode == TAConsts.GAME_MODE_STORY) {
			helpTime = new HelpItem();
			helpTime.location = new Rect(currLeftPx, currTopPx, currLeftPx + itemWidthPx, currTopPx + itemWidthPx);
			helpTime.isEnabled = true;
			helpTime.enabledBitmap = BitmapHelper.getUnscaledBitmap(context.getResources()
					, R.drawable.help_timer, itemWidthPx, itemHeightPx);
			helpTime.disabledBitmap = BitmapHelper.getUnscaledBitmap(context.getResources()
					, R.drawable.help_timer_disabled, itemWidthPx, itemHeightPx);
			
			currLeftPx += itemWidthPx + marginW;
		} else {
			// no timer item: center the remaining three
			currLeftPx += (itemWidthPx + marginW) / 2;
		}
		
		helpOrder = new HelpItem();
		helpOrder.location = new Rect(currLeftPx, currTopPx, currLeftPx + itemWidthPx, currTopPx + itemWidthPx);
		helpOrder.isEnabled = true;
		helpOrder.enabledBitmap = BitmapHelper.getUnscaledBitmap(context.getResources()
				, R.drawable.help_order, itemWidthPx, itemHeightPx);
		helpOrder.disabledBitmap = BitmapHelper.getUnscaledBitmap(context.getResources()
				, R.drawable.help_order_disabled, itemWidthPx, itemHeightPx);
		
		currLeftPx += itemWidthPx + marginW;
		
		helpFind = new HelpItem();
		helpFind.location = new Rect(currLeftPx, currTopPx, currLeftPx + itemWidthPx, currTopPx + itemWidthPx);
		helpFind.isEnabled = true;
		helpFind.enabledBitmap = BitmapHelper.getUnscaledBitmap(context.getResources()
				, R.drawable.help_find, itemWidthPx, itemHeightPx);
		helpFind.disabledBitmap = BitmapHelper.getUnscaledBitmap(context.getResources()
				, R.drawable.help_find_disabled, itemWidthPx, itemHeightPx);
		
		currLeftPx += itemWidthPx + marginW;
		
		helpClean = new HelpItem();
		helpClean.location = new Rect(currLeftPx, currTopPx, currLeftPx + itemWidthPx, currTopPx + itemWidthPx);
		helpClean.isEnabled = true;
		helpClean.enabledBitmap = BitmapHelper.getUnscaledBitmap(context.getResources()
				, R.drawable.help_clean, itemWidthPx, itemHeightPx);
		helpClean.disabledBitmap = BitmapHelper.getUnscaledBitmap(context.getResources()
				, R.drawable.help_clean_disabled, itemWidthPx, itemHeightPx);
	}
	
	/**
	 * gameTimeMs is compared with times taken from System.currentTimeMillis in the consume
	 * methods, so it must be wall-clock milliseconds. A button used at time T comes back on the
	 * first update where gameTimeMs >= T plus its reload constant.
	 */
	public void update(long gameTimeMs) {
		if (helpTime != null)
			if (helpTimeUsedTimeMs > 0 && gameTimeMs - helpTimeUsedTimeMs >= TAConsts.HELP_TIME_RELOAD_MS) {
				helpTime.isEnabled = true;
				helpTimeUsedTimeMs = 0;
			}
		
		if (helpOrderUsedTimeMs > 0 && gameTimeMs - helpOrderUsedTimeMs >= TAConsts.HELP_ORDER_RELOAD_MS) {
			helpOrder.isEnabled = true;
			helpOrderUsedTimeMs = 0;
		}
		
		if (helpFindUsedTimeMs > 0 && gameTimeMs - helpFindUsedTimeMs >= TAConsts.HELP_FIND_RELOAD_MS) {
			helpFind.isEnabled = true;
			helpFindUsedTimeMs = 0;
		}
		
		if (helpCleanUsedTimeMs > 0 && gameTimeMs - helpCleanUsedTimeMs >= TAConsts.HELP_CLEAN_RELOAD_MS) {
			helpClean.isEnabled = true;
			helpCleanUsedTimeMs = 0;
		}
	}
	
	public void draw(Canvas c) {
		// The catch logs failures instead of breaking the frame; drawing after cleanup has nulled
		// the items is one such failure.
		try {
			if (backgroundBitmap != null)
				c.drawBitmap(backgroundBitmap, leftPx, topPx, null);
			
			if (helpTime != null) {
				c.drawBitmap(helpTime.isEnabled ? helpTime.enabledBitmap : helpTime.disabledBitmap
						, helpTime.location.left, helpTime.location.top, null);
			}
			
			c.drawBitmap(helpOrder.isEnabled ? helpOrder.enabledBitmap : helpOrder.disabledBitmap
					, helpOrder.location.left, helpOrder.location.top, null);
			
			c.drawBitmap(helpFind.isEnabled ? helpFind.enabledBitmap : helpFind.disabledBitmap
					, helpFind.location.left, helpFind.location.top, null);
			
			c.drawBitmap(helpClean.isEnabled ? helpClean.enabledBitmap : helpClean.disabledBitmap
					, helpClean.location.left, helpClean.location.top, null);
			
		} catch (Exception e) {
			Log.e("==GAME==", "Error drawing...", e);
		}
	}
	
	/**
	 * Rect.contains excludes the right and bottom edges. Inside the box the checks run timer,
	 * order, find, clean, and a disabled button falls through to the next check, giving -1 if none
	 * matches.
	 */
	public int handleTouch(PointF touchPoint) {
		int x = (int)touchPoint.x;
		int y = (int)touchPoint.y;
		
		Rect layoutRect = new Rect(leftPx, topPx, leftPx + widthPx, topPx + heightPx);
		
		if (layoutRect.contains(x, y))
			return helpTime != null && helpTime.isEnabled && helpTime.location.contains(x, y) ? HELP_TYPE_TIME
					: helpOrder.isEnabled && helpOrder.location.contains(x, y) ? HELP_TYPE_ORDER
							: helpFind.isEnabled && helpFind.location.contains(x, y) ? HELP_TYPE_FIND
									: helpClean.isEnabled && helpClean.location.contains(x, y) ? HELP_TYPE_CLEAN : -1;
		else
			return 0;
	}
	
	/**
	 * Disabling the button makes handleTouch ignore it until update restores it.
	 */
	public void consumeHelpTime() {
		if (helpTime != null) {
			helpTime.isEnabled = false;
			helpTimeUsedTimeMs = System.currentTimeMillis();
		}
	}
	public void consumeHelpFind () {
		helpFind.isEnabled = false;
		helpFindUsedTimeMs = System.currentTimeMillis();
	}
	public void consumeHelpOrder () {
		helpOrder.isEnabled = false;
		helpOrderUsedTimeMs = System.currentTimeMillis();
	}
	public void consumeHelpClean () {
		helpClean.isEnabled = false;
		helpCleanUsedTimeMs = System.currentTimeMillis();
	}
	
	public void cleanup() {
		try {
			if (backgroundBitmap != null) {
				backgroundBitmap.recycle();
				backgroundBitmap = null;
			}
			
			helpTime = null;
			helpOrder = null;
			helpFind = null;
			helpClean = null;
		} catch (Exception e) {
			
		}
	}
	
	/**
	 * location is used both for hit tests and as the draw offset, and enabled or disabled art is
	 * chosen by isEnabled.
	 */
	private class HelpItem {
		public Rect location;
		public Bitmap enabledBitmap;
		public Bitmap disabledBitmap;
		public boolean isEnabled;
	}
	
}
