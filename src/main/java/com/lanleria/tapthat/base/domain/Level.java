/*
 * Manages one game board: the items on it, one special item at a time, bomb explosions,
 * short-lived OK/NO markers and a periodic shake hint. The public pixel fields must be set before
 * init, because init sizes the item counts and bitmaps from them. Nothing is updated or drawn
 * until startGame places the first batch. After that, a caller drives update and draw each frame
 * and passes taps to handleTouch. The items and removePoints lists are each locked on themselves
 * wherever they are read or changed in update, draw, addItems and handleTouch.
 */
package com.lanleria.tapthat.base.domain;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.Log;

import com.lanleria.common.ui.AnimatedSprite;
import com.lanleria.common.ui.BitmapCache;
import com.lanleria.common.ui.BitmapHelper;
import com.lanleria.tapthat.base.R;
import com.lanleria.tapthat.base.common.ScreenManager;
import com.lanleria.tapthat.base.common.TAConsts;
import com.lanleria.tapthat.base.common.TAContext;
import com.lanleria.tapthat.base.engine.GameEngine;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class Level {

	/**
	 * How long an OK/NO marker stays, counted from the first update that sees it.
	 */
	private static final int OK_NO_SHOWTIME_MS = 1000;

	/**
	 * Special item types passed to Item.init. TIME can only appear in story mode, because time
	 * trial and extreme roll nextInt(3)+1, which gives 1..3.
	 */
	private static final int SPECIAL_ITEM_TIME = 0;
	private static final int SPECIAL_ITEM_BOMB = 1;
	private static final int SPECIAL_ITEM_PRIZE_1 = 2;
	private static final int SPECIAL_ITEM_PRIZE_2 = 3;

	/**
	 * Results of handleTouch; 0 means nothing was hit.
	 */
	public static final int TOUCH_CORRECT_ITEM = 1;
	public static final int TOUCH_WRONG_ITEM = 2;
	public static final int TOUCH_SPECIAL_PRIZE_1 = 3;
	public static final int TOUCH_SPECIAL_PRIZE_2 = 4;
	public static final int TOUCH_SPECIAL_TIME = 5;
	public static final int TOUCH_SPECIAL_BOMB = 6;
	
	/**
	 * Board rectangle in pixels; it must be set before init and is also used for placement and
	 * drawing.
	 */
	public int leftPx;
	public int topPx;
	public int widthPx;
	public int heightPx;

	public int itemWidthPx;
	public int itemHeightPx;
	
	/**
	 * Computed in initCounters from the board and item sizes.
	 */
	public int itemsStartCount;
	public int itemsIncreaseCount;
	public int itemsMaxCount;
	
	private List<Item> items;	
	private List<RemoveItem> removePoints;
	private Bitmap itemOkBitmap;
	private Bitmap itemNoBitmap;
	private int[] itemTypes;
	private GameEngine parent;
	private boolean gameStarted;	
	
	private long lastSpecialItemTimeMs;
	private Item specialItem;
	private AnimatedSprite exlosionSprite;
	private long explosionTimeMs;
	private int gameMode;
	
	private long lastShakeHintTimeMs;
	private Bitmap shakeHintBitmap;

	private long pausedLastSpecialItemTimeMs;
	private long pausedExplosionTimeMs;
	private long pausedLastShakeHintTimeMs;
	
	public Level(GameEngine parent) {
		this.parent = parent;		
		
		items = Collections.synchronizedList(new ArrayList<Item>());
		removePoints = Collections.synchronizedList(new ArrayList<RemoveItem>());
	}
	
	public void init(Context context, int[] itemTypes, int gameMode) {
		this.itemTypes = itemTypes;
		this.gameMode = gameMode;
		//init proportions
		initCounters();
		
		lastSpecialItemTimeMs = 0;
		itemOkBitmap = BitmapHelper.getUnscaledBitmap(context.getResources(), R.drawable.item_ok, itemWidthPx, itemHeightPx, true);
		itemNoBitmap = BitmapHelper.getUnscaledBitmap(context.getResources(), R.drawable.item_no, itemWidthPx, itemHeightPx, true);				
	}
	
	private void initCounters() {
		
		// Items are packed at 2.5 per item size, so they overlap. Example: item 100x100 on an
		// 800x600 board gives 20 by 15, so 300 at start, 150 per increase and at most 1500.
		float rollingItem = (itemWidthPx / 2.5f);
		float inRow = this.widthPx / rollingItem;
		
		float rollingItemHeight = (itemHeightPx / 2.5f);
		float inCol = this.heightPx / rollingItemHeight;

		itemsStartCount = (int)(inRow * inCol);
		
		
		itemsIncreaseCount = itemsStartCount / 2;
		itemsMaxCount = itemsStartCount * 5;		
	}

	/**
	 * Update the level items.
	 */
	public void update(Context context, long gameTimeMs) {
		if (gameStarted) {
			//update items
			synchronized (items) {
				for(Item i : items) {
					i.update(gameTimeMs);
				}
			}
			
			//update remove points
			synchronized (removePoints) {
				for (int i = removePoints.size() - 1; i >= 0; i--) {
					RemoveItem item = removePoints.get(i);
					// timeStart 0 marks a new marker, so the first update stamps it. The loop runs
					// backwards so that remove(i) does not skip the next element.
					if (item.timeStart == 0) {
						item.timeStart = gameTimeMs;
					} else if ((gameTimeMs - item.timeStart) >= OK_NO_SHOWTIME_MS) {
						removePoints.remove(i);
					}
				}
			}
			
			//if no special item available yet, then generate it

			if (specialItem != null) {
				if (!specialItem.isDisposed()) {
					specialItem.update(gameTimeMs);
				} else {
					// explodeBomb reads the special item's position, so it must run before cleanup
					// and nulling. Only a bomb that disposes itself untouched explodes; a tapped
					// bomb is cleared in handleTouch instead.
					if (specialItem.itemType == SPECIAL_ITEM_BOMB) {
						//explode
						explodeBomb(context);
						explosionTimeMs = gameTimeMs;													
					}
					
					specialItem.cleanup();
					specialItem = null;
				}
			} else {
				//if no special item, see if we need to add one
				if (lastSpecialItemTimeMs > 0) {
					long addSpecialItemTimeout = TAConsts.SPECIAL_ITEM_TIME_MS;
					if (gameMode == TAConsts.GAME_MODE_EXTREME) {
						addSpecialItemTimeout = TAConsts.SPECIAL_ITEM_TIME_MS_EXTREME;
					}
					if (gameTimeMs - lastSpecialItemTimeMs >= addSpecialItemTimeout) {
						//adding
						addSpecialItem(context);
						lastSpecialItemTimeMs = gameTimeMs;
					}
				} else {
					lastSpecialItemTimeMs = gameTimeMs;
				}
			}

			
			//if explosion is running
			if (exlosionSprite != null) {
				// The explosion lives for SPECIAL_BOMB_MS from the moment it was triggered,
				// however many frames its animation has.
				if (gameTimeMs - explosionTimeMs >= TAConsts.SPECIAL_BOMB_MS) {
					//timeout
					exlosionSprite.cleanup();
					exlosionSprite = null;
				} else {
					if (!exlosionSprite.isDispose()) {
						exlosionSprite.update(gameTimeMs, true);
					}
				}				
			}
			
			
			// A hint is shown when fewer items remain than there are item types and the hint
			// interval has passed. It is recycled after its show time. The interval is measured
			// from when the last hint appeared, so it includes the time that hint was shown.
			try {
			//shaking hint
			if (shakeHintBitmap != null) {
				if (gameTimeMs - lastShakeHintTimeMs >= TAConsts.LEVEL_SHAKE_HINTS_SHOW_TIME_MS) {
					//remove
					shakeHintBitmap.recycle();
					shakeHintBitmap = null;
				}				
			} else {
				synchronized (items) {				
					//see if we need to show new hint
					if (items.size() < itemTypes.length && (gameTimeMs - lastShakeHintTimeMs >= TAConsts.LEVEL_SHAKE_HINTS_TIME_MS)) {
						showShakeHint(context);
						lastShakeHintTimeMs = gameTimeMs;
					}					
				}
			}
			} catch (Exception ex) {
				Log.e("LEVEL", "Error on hints:"+ex, ex);
			}
		}		
	}
	
	private void showShakeHint(Context context) {
		shakeHintBitmap = BitmapHelper.getUnscaledBitmapByWidth(context.getResources(), TAContext.levelShakeHintsResId, widthPx);
	}
	
	private void explodeBomb(Context context) {
		//init explosion
		int explosionResId;
		
		// Picks one of three explosion images at random.
		int rnd = new Random().nextInt(3);
		explosionResId = (rnd == 0) ? R.drawable.explode0 : 
			(rnd == 1) ? R.drawable.explode1 : R.drawable.explode2;
		
		//explosion should be 3 times larger
		int explosionWidth = itemWidthPx * 3;
		int explosionHeight = itemHeightPx * 3;
		 
		Bitmap explBitmap = BitmapHelper.getSpriteBitmap(context.getResources(), explosionResId, 
				explosionWidth, explosionHeight);
		// The bitmap is a horizontal strip, so a 1800x300 strip gives 6 frames.
		int explosionFrames = explBitmap.getWidth() / explBitmap.getHeight();
		exlosionSprite = new AnimatedSprite();
		
		exlosionSprite.initialize(explBitmap, explosionWidth, explosionHeight,
				TAConsts.STD_ANIMATION_FPS, explosionFrames, false);
		
		//find out explosion location
		exlosionSprite.setLocation(specialItem.leftPx - (explosionWidth - itemWidthPx) / 2, 
				specialItem.topPx - (explosionHeight - itemHeightPx) / 2);
		
		parent.playSound(TAConsts.SOUND_EXPLOSION);
	}

	/**
	 * Draw a level and its component.
	 */
	public void draw(Canvas canvas) {
		if (gameStarted) {
			synchronized (items) {
				for(Item i : items) {
					//translate to display coordinates
					i.draw(canvas, leftPx + widthPx, topPx + heightPx);
				}				
			}
			
			synchronized (removePoints) {
				for(RemoveItem point : removePoints) {
					if (point.isOk) {
						// Markers are drawn at the removed item's stored top-left location.
						canvas.drawBitmap(itemOkBitmap, point.location.x, point.location.y, null);
					} else {
						canvas.drawBitmap(itemNoBitmap, point.location.x, point.location.y, null);
					}
				}
			}
			
			try {
			//draw special item
			if (specialItem != null) {
				specialItem.draw(canvas, leftPx + widthPx, topPx + heightPx);				
			}
			} catch (Exception ex) {
				Log.e("LEVEL", "Error drawing special item:"+ex, ex);
			}
						
			try {
			if (exlosionSprite != null) {
				//draw explosion sprite
				exlosionSprite.draw(canvas,leftPx + widthPx, topPx + heightPx);
			}
			} catch (Exception ex) {
				Log.e("LEVEL", "Error drawing explosion:"+ex, ex);
			}
			
			try {
			if (shakeHintBitmap != null) {
				// The hint is scaled to the board width in showShakeHint and drawn at the board's
				// top-left corner.
				canvas.drawBitmap(shakeHintBitmap, leftPx, topPx, null);
			}
			} catch (Exception ex) {
				Log.e("LEVEL", "Error drawing explosion:"+ex, ex);
			}
		}

	}
	
	public void startGame(Context context, BitmapCache bitmapCache) {
		// Items are added before the flag is set, so the first update or draw already sees a full
		// board.
		addItems(context, bitmapCache, itemsStartCount, true);		
		gameStarted = true;		
	}
	
	public void addItems(Context context, BitmapCache bitmapCache) {
		addItems(context, bitmapCache, itemsIncreaseCount, false);
	}	
	
	/**
	 * Positions are assigned before the new items enter the shared list, so draw never sees an
	 * unplaced item. For the initial batch, each entry of itemTypes is used once in order before
	 * random picks begin, so every type appears if count is at least its length.
	 */
	private void addItems(Context context, BitmapCache bitmapCache, int count, boolean initial) {
		ArrayList<Item> newItems = new ArrayList<Item>();
		Random rnd = new Random();
		
		String spriteName = TAConsts.SPRITE_OBJ_PREFIX;
		if (gameMode == TAConsts.GAME_MODE_TIME_TRIAL || gameMode == TAConsts.GAME_MODE_EXTREME) {
			spriteName += TAContext.spriteTimeTrialPrefix + "_";
		} else {
			spriteName += TAContext.spriteStoryPrefix + "_";
		}
		
		for (int i = 0; i < count; i++) {
			// The cap counts both existing items and this batch.
			if (items.size() + newItems.size() >= itemsMaxCount) {
				break;
			}
			
			// Takes its size from ScreenManager, not from this level's item fields.
			Item item = new Item(spriteName, ScreenManager.itemWidthPx, ScreenManager.itemHeightPx);
			int itemType = 0;
			if (initial) {
				if (i < itemTypes.length) {
					itemType = itemTypes[i];
				} else {
					itemType = itemTypes[rnd.nextInt(itemTypes.length)];
				}
			} else {
				itemType = itemTypes[rnd.nextInt(itemTypes.length)];
			}
			
			item.init(context, bitmapCache, itemType, true, TAConsts.STD_ANIMATION_FPS);
			
			newItems.add(item);
		}		

		assignEmptySpot(newItems);		
		
		synchronized (items) {
			items.addAll(newItems);			
		}
	}
	
	private void addSpecialItem(Context context) {
		Random rnd = new Random();
		int specialItemType = 0;
		
		// Time trial and extreme roll 1..3 (bomb or a prize); story mode rolls 0..3, which
		// includes the extra-time item.
		if (gameMode == TAConsts.GAME_MODE_TIME_TRIAL || gameMode == TAConsts.GAME_MODE_EXTREME) {
			specialItemType = rnd.nextInt(3) + 1;			
		} else {
			specialItemType = rnd.nextInt(4);
		}
		
		// random spot
		specialItem = new Item("special_", ScreenManager.itemWidthPx, ScreenManager.itemHeightPx);
		Point location = findRandomSpot(rnd);
		//init special item
		specialItem.init(context, null, specialItemType, false, 10);
		specialItem.setLocation(location.x, location.y);
	}

	/**
	 * Assigns coordinates to new items by random.
	 */
	private void assignEmptySpot(ArrayList<Item> newItems) {
		//create random start point on the left upper.		
		Rect availRect = getItemAvailableRect();
		// rnd.nextInt needs a positive bound, so itemWidthPx and itemHeightPx must be at least 2.
		Random rnd = new Random();
		
		//place first element				
		int currentX = availRect.left + rnd.nextInt(itemWidthPx / 2);
		int currentY = availRect.top + rnd.nextInt(itemHeightPx / 2);
		
		int i = 0;
		while (i < newItems.size()) {			
			// On a failed coin flip the same item is tried again. Each try succeeds with
			// probability one half, so the loop still ends.
			boolean shouldAdd = rnd.nextInt(2) == 1;
			if (!shouldAdd) {
				//retry the same item
				continue;
			}
			
			Item item = newItems.get(i);
			// The item takes the current point before it moves, so the first item sits at the
			// random start point.
			item.setLocation(currentX, currentY);
			//advance forward
			int add = (int)((double)itemWidthPx / 10 * (5 + rnd.nextInt(5)));
			currentX = currentX + add;
			
			//random deviation along Y axes
			int addY = -itemHeightPx / 4 + rnd.nextInt(itemHeightPx / 2);
			currentY += addY;
			
			// After passing the right edge, the walk drops by half to nine tenths of an item
			// height and restarts near the left edge. Leaving the rectangle vertically sends it
			// back near the top, so later items overlap earlier rows.
			if (!(currentX >= availRect.left && currentX <= availRect.right)) {
				//advance Y axies
				int addRow = (int)((double)itemHeightPx / 10 * (5 + rnd.nextInt(5)));
				currentY += addRow;
				//reset X
				currentX = availRect.left + rnd.nextInt(itemWidthPx / 2);
			}
			
			//keep Y
			if (!(currentY >= availRect.top && currentY <= availRect.bottom)) {
				//drop to the upper level
				currentY = availRect.top + rnd.nextInt(itemHeightPx / 2);
			}
			i++;
		}
		
	}
	
	/**
	 * Find a random spot on the level for the special item: bomb or something else.
	 */
	private Point findRandomSpot(Random rnd) {
		// Requires widthPx > itemWidthPx and heightPx > itemHeightPx. The whole special item then
		// lies inside the board.
		int x = leftPx + rnd.nextInt(widthPx - itemWidthPx);
		int y = topPx + rnd.nextInt(heightPx - itemHeightPx);
		
		return new Point(x, y);
	}
	
	
	private Rect getItemAvailableRect() {
		// Bounds for an item's top-left corner. For a board at 0,0 of 800x600 and 100x100 items
		// this gives (-33,-33)-(750,550), so items may overhang the left and top edges by up to a
		// third.
		Rect res = new Rect(leftPx - itemWidthPx / 3, topPx - itemHeightPx / 3, 
			leftPx - itemWidthPx / 2 + widthPx, topPx - itemHeightPx / 2 + heightPx);
		return res;
	}

	/**
	 * Handle touch on item and return the touch result (correct, wrong or special item), 0 if nothing was touched.
	 */
	public int handleTouch(PointF touchPoint, ItemChooser.RollingItem currentItem) {		
		int result = 0;
		
		//see if special item
		if (specialItem != null) {
			// A hit on the special item ends the touch, and normal items beneath it are not
			// tested.
			if (specialItem.containsPoint((int)touchPoint.x, (int)touchPoint.y)) {
				//contains this item
				if (specialItem.itemType == SPECIAL_ITEM_PRIZE_1) {
					result = TOUCH_SPECIAL_PRIZE_1;
				} else if (specialItem.itemType == SPECIAL_ITEM_PRIZE_2) {
					result = TOUCH_SPECIAL_PRIZE_2;
				} else if (specialItem.itemType == SPECIAL_ITEM_TIME) {
					result = TOUCH_SPECIAL_TIME;
				} else if (specialItem.itemType == SPECIAL_ITEM_BOMB) {
					result = TOUCH_SPECIAL_BOMB;
				}
				// Clearing the reference here means update never sees this item disposed, so a
				// tapped bomb does not explode.
				specialItem = null;
			}					
		}
		
		if (result == 0) {

			ArrayList<Item> foundItems = new ArrayList<Item>();
			
			synchronized (items) {
				//find touched items
				for (int i = items.size() - 1; i >= 0; i--) {
					Item item = items.get(i);
					if (item.containsPoint((int)touchPoint.x, (int)touchPoint.y)) {
						item.tempIndex = i;
						foundItems.add(item);
					}
				}

				if (foundItems.size() > 0) {					

					//see if item is correct
					synchronized (removePoints) {
						//first try current item
						if (currentItem != null) {
							// A matching item anywhere in the overlapping stack counts as correct,
							// even if it lies beneath others.
							for(Item item : foundItems) {
								if (currentItem.itemType == item.itemType) {
									//found
									result = TOUCH_CORRECT_ITEM;
									removePoints.add(new RemoveItem(item.getLocation(), true));
									items.remove(item.tempIndex);
									break;
								}								
							}
						}
						
						// With no match, or with no current item, the top-most item hit is removed
						// as a wrong tap.
						if (result != TOUCH_CORRECT_ITEM) {
							//correct item not found, remove first found item
							removePoints.add(new RemoveItem(foundItems.get(0).getLocation(), false));
							
							items.remove(foundItems.get(0).tempIndex);
							result = TOUCH_WRONG_ITEM;							
						}
					}
				}			
			}
		}
		
		return result;
	}
	
	/**
	 * Take out some items
	 */
	public void cleanItems() {
		synchronized (items) {
			// Removes the given percentage of items from the front of the list, which are the
			// earliest added and drawn lowest. With fewer items the truncated count can be 0, and
			// then nothing is removed.
			int discardCount = (int)((double)items.size() / 100 * TAConsts.HELP_CLEAN_QTY_PCT);
			for (int i = discardCount-1; i >= 0; i--) {
				items.remove(i);
			}			
		}
	}
	
	/**
	 * Reorders items
	 */
	public void orderItems() {
		synchronized (items) {
			Rect availArea = getItemAvailableRect();
			int currLeft = availArea.left;
			int currTop = availArea.top;
			// Grid spacing is 70% of the item size, so 70 px for 100 px items, and neighbours
			// overlap slightly.
			int incrX = (int)((double)itemWidthPx / 10.0 * 7.0);
			int incrY = (int)((double)itemHeightPx / 10.0 * 7.0);
			
			
			for(int i = 0; i < items.size(); i++) {
				Item item = items.get(i);
				item.setLocation(currLeft, currTop);
				
				currLeft += incrX;
				if (currLeft > availArea.right) {
					//next row
					currLeft = availArea.left;
					currTop += incrY;
				}
				
				// Once rows pass the bottom, the grid restarts a quarter item in from the
				// top-left, so the next layer is offset from the first.
				if (currTop > availArea.bottom) {
					currLeft = availArea.left + itemWidthPx / 4;
					currTop = availArea.top + itemHeightPx / 4;
				}
			}			
		}
	}

	/**
	 * Search and remove items. 
	 * @return number of items removed
	 */
	public int findAndRemoveItem(ItemChooser.RollingItem currentRollingItem) {
		int removed = 0;
		synchronized (items) {
			//items loop 
			for (int i = items.size() - 1; i >= 0; i--) {
				Item item = items.get(i);
				
				//remove
				if (item.itemType == currentRollingItem.itemType) {
					removePoints.add(new RemoveItem(item.getLocation(), true));
					items.remove(i);
					removed++;
				}				
			}			
		}
		
		return removed;
	}
	
	public void pause() {
		// Stores how far each timer lies behind the wall clock; resume rebuilds the timers from
		// the new time, so the paused span is not counted.
		long currSystemTime = System.currentTimeMillis();
		
		pausedLastSpecialItemTimeMs = currSystemTime - lastSpecialItemTimeMs;
		pausedExplosionTimeMs = currSystemTime - explosionTimeMs;
		pausedLastShakeHintTimeMs = currSystemTime - lastShakeHintTimeMs;
	}
	
	public void resume() {
		long currSystemTime = System.currentTimeMillis();
		
		lastSpecialItemTimeMs = currSystemTime - pausedLastSpecialItemTimeMs;
		explosionTimeMs = currSystemTime - pausedExplosionTimeMs;
		lastShakeHintTimeMs = currSystemTime - pausedLastShakeHintTimeMs;
	}
	
	public void cleanup() {
		// Afterwards items and removePoints are null, so update, draw and the touch methods must
		// not be called again. Any exception during release is swallowed.
		try {
			itemTypes = null;
			
			if (itemNoBitmap != null) {
				itemNoBitmap.recycle();
				itemNoBitmap = null;
			}
			if (itemOkBitmap != null) {
				itemOkBitmap.recycle();
				itemOkBitmap = null;
			}
			
			if (exlosionSprite != null) {
				exlosionSprite.cleanup();
				exlosionSprite = null;
			}
			
			if (specialItem != null) {
				specialItem.cleanup();
				specialItem = null;
			}
			
			removePoints.clear();
			removePoints = null;			
			
			items.clear();
			items = null;
		} catch (Exception e) {
				
		}
	}
	
	/**
	 * A marker left where an item was removed; isOk chooses the OK or NO bitmap.
	 */
	private class RemoveItem {
		
		public RemoveItem(Point location, boolean isOk) {
			this.location = location;
			this.isOk = isOk;
		}
		
		/**
		 * Stays 0 until the first update after creation stamps it with the game time.
		 */
		public long timeStart;
		public Point location;
		public boolean isOk;
	}
}
