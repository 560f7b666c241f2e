/*
 * Runs a horizontal, slot-machine style strip of item sprites through a square box in the middle
 * of the chooser area. The strip slows down until one item is snapped into the box and held there
 * while a timer runs, then it spins up again. The caller sets the public position and item-size
 * fields before init, which lays out the box and the chain of items. start begins rolling,
 * update(gameTimeMs) then drives the RUNNING and WAITING cycle, and draw renders only the items
 * that overlap the area.
 */
package com.lanleria.tapthat.base.domain;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;

import com.lanleria.common.common.SimpleTimeTracker;
import com.lanleria.common.ui.AnimatedSprite;
import com.lanleria.common.ui.BitmapCache;
import com.lanleria.common.ui.BitmapHelper;
import com.lanleria.tapthat.base.common.TAConsts;
import com.lanleria.tapthat.base.common.TAContext;
import com.lanleria.tapthat.base.engine.GameEngine;

import java.util.Random;

public class ItemChooser {
	public static enum ItemChooserStatuses {
		STOPPED, WAITING, RUNNING
	};

	/**
	 * Speeds count items per second. start picks a random top speed, and each update lowers it by
	 * 15 per second, or 50 in extreme mode, until it reaches the minimum of 3, which arms the
	 * stop.
	 */
	private static final int MAX_SPEED_ITEMS_PER_SEC_FROM = 30;
	private static final int MAX_SPEED_ITEMS_PER_SEC_TO = 40;
	private static final int SPEED_DECREASE_PER_SEC = 15;
	private static final int SPEED_DECREASE_PER_SEC_EXTREME = 50;
	private static final int MIN_SPEED_ITEMS_PER_SEC = 3;

	private int[] itemTypes;
	private float currentSpeed;
	private int gameMode;

	private long lastUpdateTimeMs;
	/**
	 * Pixels per second, equal to itemWidthPx times currentSpeed; for example, 40px wide items at
	 * speed 3 move 120px per second.
	 */
	private int movePerSecond;
	/**
	 * Set once the speed bottoms out; the next item whose left edge has just passed the box's left
	 * edge is then captured.
	 */
	private boolean requestWaiting;
	private SimpleTimeTracker waitingTracker;
	private RollingItem waitingItem;

	private AnimatedSprite itemBoxSprite;
	private Rect itemBoxRect;
	private Rect itemInsideBoxRect;
	private Rect itemsBoundsRect;

	private Bitmap backgroundBitmap;
	private RollingItem[] items;

	public int leftPx;
	public int topPx;
	public int widthPx;
	public int heightPx;

	public int itemWidthPx;
	public int itemHeightPx;
	public int itemBoxMarginPx;

	public ItemChooserStatuses status;
	private GameEngine parent;

	public class RollingItem {
		public int itemType;
		public Point location;
		public AnimatedSprite sprite;

		RollingItem() {
		}
	}

	public ItemChooser(GameEngine parent, int gameMode) {
		this.parent = parent;
		this.gameMode = gameMode;
	}

	public RollingItem getWaitingItem() {
		return this.waitingItem;
	}

	public void init(Context context, BitmapCache cache, int[] itemTypes,
			int gameMode, long waitingTimeMs) {
		this.itemTypes = itemTypes;
		waitingTracker = new SimpleTimeTracker(null, waitingTimeMs);
		initDimensions();
		backgroundBitmap = BitmapHelper.getUnscaledBitmap(
				context.getResources(),
				TAContext.itemChooserResId,
				widthPx,
				itemInsideBoxRect.height());
		Bitmap boxBitmap = BitmapHelper.getSpriteBitmap(context.getResources(),
				TAContext.itemBoxResId, itemBoxRect.width(),
				itemBoxRect.height());
		// Treats the bitmap as a horizontal strip of square frames, so width divided by height
		// gives the frame count; the same rule is used for each item sprite.
		int frameCount = boxBitmap.getWidth() / boxBitmap.getHeight();
		itemBoxSprite = new AnimatedSprite();
		this.itemBoxSprite.initialize(boxBitmap, itemBoxRect.width(),
				itemBoxRect.height(), TAConsts.STD_ANIMATION_FPS, frameCount, true);
		this.itemBoxSprite.setLocation(itemBoxRect.left, itemBoxRect.top);
		initItemsChain(context, cache, gameMode);
	}

	public void decreaseWaitingTime(long decreaseWaitingTimeMs) {
		// Each call shortens later holds, but never below ITEM_CHOOSER_MIN_WAIT_TIME_MS.
		waitingTracker.maxTimeMs -= decreaseWaitingTimeMs;
		if (waitingTracker.maxTimeMs < TAConsts.ITEM_CHOOSER_MIN_WAIT_TIME_MS) {
			waitingTracker.maxTimeMs = TAConsts.ITEM_CHOOSER_MIN_WAIT_TIME_MS;
		}
	}

	private void initItemsChain(Context context, BitmapCache cache, int gameMode) {
		String spriteNamePrefix = TAConsts.SPRITE_OBJ_PREFIX;
		if (gameMode == TAConsts.GAME_MODE_TIME_TRIAL || gameMode == TAConsts.GAME_MODE_EXTREME) {
			spriteNamePrefix += TAContext.spriteTimeTrialPrefix + "_";
		} else {
			spriteNamePrefix += TAContext.spriteStoryPrefix + "_";
		}

		// Builds one item per type, in the order of itemTypes, and shows each at its middle frame,
		// which is the pose it returns to after a hold.
		items = new RollingItem[itemTypes.length];
		for (int i = 0; i < this.items.length; i++) {
			RollingItem item = new RollingItem();
			item.itemType = itemTypes[i];

			int imageResId = context.getResources().getIdentifier(
					spriteNamePrefix + item.itemType, "drawable",
					TAContext.packageName);
			Bitmap bitmap = cache.getSpriteBitmap(context.getResources(),
					imageResId, this.itemWidthPx, this.itemHeightPx);
			int frameCount = bitmap.getWidth() / bitmap.getHeight();
			AnimatedSprite sprite = new AnimatedSprite();
			sprite.initialize(bitmap, this.itemWidthPx, this.itemHeightPx, TAConsts.STD_ANIMATION_FPS,
					frameCount, false);
			sprite.updateCurrentFrame(frameCount / 2);

			item.sprite = sprite;
			items[i] = item;
		}

		// Puts the middle item at the inner box corner and spaces the rest one item width apart on
		// both sides; with 5 items and inner left L, the x values are L-2w, L-w, L, L+w and L+2w.
		int half = items.length / 2;
		items[half].location = new Point(itemInsideBoxRect.left,
				itemInsideBoxRect.top);

		int x = items[half].location.x;
		int y = items[half].location.y;

		for (int i = half - 1; i >= 0; i--) {
			x -= itemWidthPx;
			items[i].location = new Point(x, y);
		}

		x = items[half].location.x;
		for (int i = half + 1; i < items.length; i++) {
			x += itemWidthPx;
			items[i].location = new Point(x, y);
		}

		// Only the horizontal span is used; its right edge is where update wraps items back to the
		// left.
		this.itemsBoundsRect = new Rect(items[0].location.x, 0,
				items[items.length - 1].location.x + this.itemWidthPx, 0);
	}

	private void updateMoveSize() {
		this.movePerSecond = (int) (itemWidthPx * this.currentSpeed);
	}

	private void initDimensions() {
		int itemBoxSize = this.heightPx;
		// The box is a square as tall as the chooser, centred horizontally; with heightPx 100 and
		// itemHeightPx 80 the margin is 10, so the inner rect is exactly one item high.
		itemBoxMarginPx = (itemBoxSize - this.itemHeightPx) / 2;

		int itemBoxLeftPx = this.leftPx + this.widthPx / 2 - itemBoxSize / 2;
		int itemBoxTopPx = this.topPx + this.heightPx / 2 - itemBoxSize / 2;

		this.itemBoxRect = new Rect(
				itemBoxLeftPx,
				itemBoxTopPx,
				itemBoxLeftPx + itemBoxSize,
				itemBoxTopPx + itemBoxSize);

		this.itemInsideBoxRect = new Rect(
				this.itemBoxRect.left + this.itemBoxMarginPx,
				this.itemBoxRect.top + this.itemBoxMarginPx,
				this.itemBoxRect.right - this.itemBoxMarginPx,
				this.itemBoxRect.bottom - this.itemBoxMarginPx
				);
	}

	public void update(long gameTimeMs) {
		if (this.status == ItemChooserStatuses.RUNNING) {
			// A zero time base means there is no previous frame yet, so no movement is applied.
			if (this.lastUpdateTimeMs > 0) {
				long timeElapsedMs = gameTimeMs - this.lastUpdateTimeMs;
				// Integer truncation: at 120px/s and 16ms the step is 1px, and any shorter frame
				// moves 0px.
				int moveSize = (int) (this.movePerSecond * timeElapsedMs / 1000);
				for (RollingItem item : this.items) {
					item.location.x += moveSize;
					// Capture happens only while the left edge is within two steps past the box
					// edge, so a fast step cannot skip over the box.
					if (this.requestWaiting
							&& item.location.x > itemBoxRect.left
							&& item.location.x - itemBoxRect.left < moveSize * 2) {
						this.waitingItem = item;

						// snap the whole chain so the chosen item sits inside the box
						int offsetX = this.itemInsideBoxRect.left
								- item.location.x;
						for (RollingItem it : items) {
							it.location.x += offsetX;
						}

						this.startWaiting();
					}
				}

				// Each item that leaves past the right bound is placed one width left of its
				// successor in the array, wrapping from the last index to 0. This keeps the array
				// as a cyclic left-to-right order.
				for (int i = this.items.length - 1; i >= 0; i--) {
					RollingItem item = this.items[i];

					if (item.location.x > itemsBoundsRect.right) {
						int nextIndex = i + 1;
						if (nextIndex >= this.items.length) {
							nextIndex = 0;
						}

						RollingItem nextItem = items[nextIndex];
						item.location.x = nextItem.location.x
								- this.itemWidthPx;
					}
				}

				// The decrease is scaled by elapsed time; for example, 100ms in normal mode
				// removes 1.5 from the speed.
				float decreaseSpeed = (float) ((gameMode == TAConsts.GAME_MODE_EXTREME ? SPEED_DECREASE_PER_SEC_EXTREME
						: SPEED_DECREASE_PER_SEC)
						* timeElapsedMs / 1000.0);
				this.currentSpeed -= decreaseSpeed;

				if (this.currentSpeed <= MIN_SPEED_ITEMS_PER_SEC) {
					this.requestWaiting = true;
					this.currentSpeed = MIN_SPEED_ITEMS_PER_SEC;
				}

				this.updateMoveSize();
			}
		} else if (this.status == ItemChooserStatuses.WAITING) {
			// When the hold expires, the item and the box return to their resting frames, a new
			// random speed is picked, and rolling resumes.
			if (this.waitingTracker.status == SimpleTimeTracker.TrackerStatuses.Expired) {
				this.waitingItem.sprite
						.updateCurrentFrame(this.waitingItem.sprite
								.getFrameCount() / 2);
				this.itemBoxSprite.updateCurrentFrame(0);
				this.requestWaiting = false;
				this.waitingItem = null;
				this.resetMaxSpeed();
				this.updateMoveSize();
				this.status = ItemChooserStatuses.RUNNING;
			} else {
				if (!this.waitingItem.sprite.isDispose()) {
					this.waitingItem.sprite.increaseCurrentFrame();
				}
				this.itemBoxSprite.update(gameTimeMs);
			}
		}

		// Updated in every state, so rolling after a hold measures from the last frame instead of
		// the whole wait.
		this.lastUpdateTimeMs = gameTimeMs;
	}

	private void resetMaxSpeed() {
		Random random = new Random();
		// nextInt(10) yields 0 to 9; adding 31 gives a speed from 31 to 40.
		int randomInt = random.nextInt(MAX_SPEED_ITEMS_PER_SEC_TO
				- MAX_SPEED_ITEMS_PER_SEC_FROM)
				+ MAX_SPEED_ITEMS_PER_SEC_FROM + 1;
		this.currentSpeed = randomInt;
	}

	private void startWaiting() {
		this.status = ItemChooserStatuses.WAITING;
		this.waitingTracker.startTracking();
		this.parent.playSound(TAConsts.SOUND_WAITING_ITEM);
	}

	public void draw(Canvas canvas) {
		canvas.drawBitmap(this.backgroundBitmap, this.leftPx,
				this.itemInsideBoxRect.top, null);
		this.itemBoxSprite.draw(canvas, this.leftPx + this.widthPx,
				this.topPx + this.heightPx);
		for (RollingItem item : this.items) {
			// Skips items with no location yet and any item lying fully outside the chooser's
			// horizontal span.
			if (item.location != null
					&& item.location.x + this.itemWidthPx > this.leftPx
					&& item.location.x < this.leftPx + this.widthPx) {
				item.sprite.setLocation(item.location.x, item.location.y);
				item.sprite.draw(canvas, this.leftPx + this.widthPx, this.topPx
						+ this.heightPx);
			}
		}
	}

	public void start() {
		this.resetMaxSpeed();
		this.updateMoveSize();
		this.requestWaiting = false;
		this.waitingItem = null;
		this.status = ItemChooserStatuses.RUNNING;
		// Wall-clock base, so the first update only moves correctly if gameTimeMs uses the same
		// clock.
		this.lastUpdateTimeMs = System.currentTimeMillis();
	}

	public void pause() {
		// The null check lets pause and resume run after cleanup has dropped the tracker.
		if (this.waitingTracker != null) {
			this.waitingTracker.pauseTracking();
		}
	}

	public void resume() {
		if (this.waitingTracker != null) {
			this.waitingTracker.resumeTracking();
			// Resets the time base so the paused interval is not applied as one large step.
			this.lastUpdateTimeMs = System.currentTimeMillis();
		}
	}

	public void cleanup() {
		// Releases the tracker, the background bitmap and the box sprite; any exception during
		// release is swallowed.
		try {
			this.items = null;
			if (this.waitingTracker != null) {
				this.waitingTracker.stopTracking();
				this.waitingTracker = null;
			}
			if (this.backgroundBitmap != null) {
				this.backgroundBitmap.recycle();
				this.backgroundBitmap = null;
			}
			if (this.itemBoxSprite != null) {
				this.itemBoxSprite.cleanup();
				this.itemBoxSprite = null;
			}
		} catch (Exception ex) {
		}
	}
}
