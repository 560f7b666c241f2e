/*
 * Wraps an AnimatedSprite for one tappable game item, loading its frame strip by building a
 * drawable name from a prefix and the item type number. The constructor fixes the size, and init
 * must run before setLocation, update, draw, isDisposed or cleanup, since they all use the sprite
 * init creates. Hit tests read the int position that setLocation stores.
 */
package com.lanleria.tapthat.base.domain;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;

import com.lanleria.common.ui.AnimatedSprite;
import com.lanleria.common.ui.BitmapCache;
import com.lanleria.common.ui.BitmapHelper;
import com.lanleria.tapthat.base.common.TAContext;

import java.util.Random;

public class Item {
	private String resPrefix;
	
	private AnimatedSprite sprite;
	
	public int widthPx;
	public int heightPx;
	public int topPx;
	public int leftPx;
	public int itemType;
	
	private int frameCount;
	public int tempIndex;
	
	public Item(String resPrefix, int widthPx, int heightPx) {
		this.resPrefix = resPrefix;
		
		this.widthPx = widthPx;
		this.heightPx = heightPx;
	}
	
	public void init(Context context, BitmapCache cache, int itemType, boolean randomFrame, int fps) {
		this.itemType = itemType;
		
		// For a prefix of "item" and type 3 the name looked up is item3, within the package from
		// TAContext.packageName. When a cache is given, the bitmap comes through the cache instead
		// of being loaded directly.
		int spriteResId = context.getResources().getIdentifier(resPrefix + itemType, "drawable", TAContext.packageName);
		Bitmap srcSpriteBmp;
		
		if (cache != null)
			srcSpriteBmp = cache.getSpriteBitmap(context.getResources(), spriteResId, widthPx, heightPx);
		else
			srcSpriteBmp = BitmapHelper.getSpriteBitmap(context.getResources()
					, spriteResId, widthPx, heightPx);
				
		// The frame count is the strip width over its height, so a 600x100 strip yields 6 frames.
		int frameCountOriginal = srcSpriteBmp.getWidth()/srcSpriteBmp.getHeight();
		
		if (randomFrame) {
			// nextInt(3) returns 0 to 2, so frameCount ends up between 2 fewer than the original
			// and the original; 6 frames become 4, 5 or 6.
			int randomFrameIndex = new Random().nextInt(2 + 1);
			frameCount = frameCountOriginal - 2 + randomFrameIndex;
		}
		else
			frameCount = frameCountOriginal;
		
		sprite = new AnimatedSprite();
		sprite.initialize(srcSpriteBmp, widthPx, heightPx, fps, frameCount, false);
	}
	
	public void setLocation(float leftPx, float topPx) {
		this.leftPx = (int)leftPx;
		this.topPx = (int)topPx;
		
		sprite.setLocation(leftPx, topPx);
	}
	
	public Point getLocation() {
		return new Point(this.leftPx, this.topPx);
	}
	
	public void update(long gameTime) {
		if (!sprite.isDispose()) {
			sprite.update(gameTime, true);
		}
	}
	
	public void draw(Canvas c, int maxX, int maxY) {
		sprite.draw(c, maxX, maxY);
	}
	
	/**
	 * Both edges count as inside, so the hit area spans widthPx+1 by heightPx+1 pixels.
	 */
	public boolean containsPoint(int x, int y) {
		if (x < leftPx || x > (leftPx + widthPx)
			|| y < topPx || y > (topPx + heightPx))
			return false;
		else
			return true;
	}
	
	public boolean isDisposed() {
		return sprite.isDispose();
	}
	
	public void cleanup() {
		sprite.cleanup();
	}
}
