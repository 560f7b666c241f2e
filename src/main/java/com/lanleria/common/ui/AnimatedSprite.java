package com.lanleria.common.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * Frame animation drawn from a horizontal strip of equal frames. A looping sprite wraps to the
 * first frame; one that does not loop stops on its last frame, stays drawn there and is disposed.
 */
public class AnimatedSprite {
	private Bitmap bitmap;
	private int frameWidth;
	private int frameHeight;
	private int frameCount;
	private int currentFrame;
	private long framePeriodMs;
	private long lastFrameTimeMs;
	private boolean loop;
	private boolean dispose;

	private float x;
	private float y;

	private Rect srcRect = new Rect();
	private RectF destRect = new RectF();

	/**
	 * frameCount may be smaller than the strip holds; the frames after it are never shown.
	 */
	public void initialize(Bitmap bitmap, int frameWidth, int frameHeight, int fps, int frameCount, boolean loop) {
		this.bitmap = bitmap;
		this.frameWidth = frameWidth;
		this.frameHeight = frameHeight;
		this.frameCount = frameCount;
		this.framePeriodMs = 1000 / fps;
		this.loop = loop;
		currentFrame = 0;
		lastFrameTimeMs = 0;
		dispose = false;
	}

	public void setLocation(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public void update(long gameTimeMs) {
		update(gameTimeMs, true);
	}

	/**
	 * Moves on at most one frame when a frame period has passed since the last frame. The first
	 * call only starts the clock, and after a longer gap (e.g. a pause) the clock restarts instead
	 * of catching up.
	 * @param advance false keeps the current frame and only keeps the clock running
	 */
	public void update(long gameTimeMs, boolean advance) {
		if (lastFrameTimeMs == 0) {
			lastFrameTimeMs = gameTimeMs;
			return;
		}
		long elapsedMs = gameTimeMs - lastFrameTimeMs;
		if (elapsedMs < framePeriodMs)
			return;

		if (elapsedMs >= framePeriodMs * 2)
			lastFrameTimeMs = gameTimeMs;
		else
			lastFrameTimeMs += framePeriodMs;

		if (advance)
			increaseCurrentFrame();
	}

	/**
	 * Draws the current frame at the location, cut off right of maxX and below maxY.
	 */
	public void draw(Canvas canvas, int maxX, int maxY) {
		int width = (int)Math.min(frameWidth, maxX - x);
		int height = (int)Math.min(frameHeight, maxY - y);
		if (bitmap == null || width <= 0 || height <= 0)
			return;

		int left = currentFrame * frameWidth;
		srcRect.set(left, 0, left + width, height);
		destRect.set(x, y, x + width, y + height);
		canvas.drawBitmap(bitmap, srcRect, destRect, null);
	}

	public boolean isDispose() {
		return dispose;
	}

	/**
	 * Shows the given frame and lets the animation run again from it.
	 */
	public void updateCurrentFrame(int frame) {
		currentFrame = frame;
		dispose = false;
	}

	/**
	 * Next frame: a looping sprite wraps, one that does not loop is disposed on its last frame.
	 */
	public void increaseCurrentFrame() {
		if (currentFrame < frameCount - 1)
			currentFrame++;
		else if (loop)
			currentFrame = 0;

		if (!loop && currentFrame >= frameCount - 1)
			dispose = true;
	}

	public int getFrameCount() {
		return frameCount;
	}

	public int getSpriteWidth() {
		return frameWidth;
	}

	public float getLeft() {
		return x;
	}

	/**
	 * Drops the strip without recycling it: it may be shared through BitmapCache, which recycles
	 * its own bitmaps; the others are left to the garbage collector.
	 */
	public void cleanup() {
		bitmap = null;
	}
}
