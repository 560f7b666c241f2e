/*
 * Builds each sprite strip through BitmapHelper only once per resource id and frame size, then
 * hands that same Bitmap to every later caller; cleanup recycles all of them and empties the map.
 */
package com.lanleria.common.ui;

import android.content.res.Resources;
import android.graphics.Bitmap;

import java.util.HashMap;

/**
 * Keeps sprite strips decoded once per resource and size, shared by all their users.
 */
public class BitmapCache {
	private HashMap<String, Bitmap> bitmaps = new HashMap<String, Bitmap>();

	public synchronized Bitmap getSpriteBitmap(Resources res, int id, int frameWidth, int frameHeight) {
		// E.g. id 7 with 32x32 frames gives the key "7_32_32".
		String key = id + "_" + frameWidth + "_" + frameHeight;
		Bitmap bitmap = bitmaps.get(key);
		if (bitmap == null) {
			bitmap = BitmapHelper.getSpriteBitmap(res, id, frameWidth, frameHeight);
			bitmaps.put(key, bitmap);
		}
		return bitmap;
	}

	public synchronized void cleanup() {
		for (Bitmap bitmap : bitmaps.values())
			bitmap.recycle();
		bitmaps.clear();
	}
}
