package com.lanleria.common.ui;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Loads drawables at their real pixel size (no density scaling) and scales them to the size asked.
 */
public class BitmapHelper {

	private static Bitmap decode(Resources res, int id) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inScaled = false;
		return BitmapFactory.decodeResource(res, id, options);
	}

	/**
	 * Scales src and recycles it when a new bitmap was made.
	 */
	private static Bitmap scale(Bitmap src, int width, int height, boolean filter) {
		Bitmap result = Bitmap.createScaledBitmap(src, width, height, filter);
		if (result != src)
			src.recycle();
		return result;
	}

	public static Bitmap getUnscaledBitmap(Resources res, int id, int width, int height) {
		return getUnscaledBitmap(res, id, width, height, true);
	}

	public static Bitmap getUnscaledBitmap(Resources res, int id, int width, int height, boolean filter) {
		return scale(decode(res, id), width, height, filter);
	}

	/**
	 * The height follows the aspect ratio.
	 */
	public static Bitmap getUnscaledBitmapByWidth(Resources res, int id, int width) {
		Bitmap src = decode(res, id);
		int height = (int)((long)src.getHeight() * width / src.getWidth());
		return scale(src, width, height, true);
	}

	/**
	 * The width follows the aspect ratio.
	 */
	public static Bitmap getUnscaledBitmapByHeight(Resources res, int id, int height) {
		Bitmap src = decode(res, id);
		int width = (int)((long)src.getWidth() * height / src.getHeight());
		return scale(src, width, height, true);
	}

	/**
	 * As above, but a result wider than maxWidth is shrunk on both sides to maxWidth.
	 */
	public static Bitmap getUnscaledBitmapByHeight(Resources res, int id, int height, int maxWidth) {
		Bitmap src = decode(res, id);
		int width = (int)((long)src.getWidth() * height / src.getHeight());
		if (width > maxWidth) {
			width = maxWidth;
			height = (int)((long)src.getHeight() * maxWidth / src.getWidth());
		}
		return scale(src, width, height, true);
	}

	/**
	 * The resource is a horizontal strip of square frames (width / height of them). The result
	 * holds the same frames, each frameWidth x frameHeight.
	 */
	public static Bitmap getSpriteBitmap(Resources res, int id, int frameWidth, int frameHeight) {
		Bitmap src = decode(res, id);
		int frames = src.getWidth() / src.getHeight();
		return scale(src, frames * frameWidth, frameHeight, true);
	}
}
