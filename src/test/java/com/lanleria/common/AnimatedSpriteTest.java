/*
 * Checks AnimatedSprite's frame timing by drawing it into a 2x2 bitmap and reading the colour
 * there: the strip holds three solid 2x2 frames, red, green and blue, and the sprite is expected
 * to step one frame per 100 ms of update time.
 */
package com.lanleria.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.lanleria.common.ui.AnimatedSprite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AnimatedSpriteTest {

	private static final int[] FRAMES = {Color.RED, Color.GREEN, Color.BLUE};

	private static AnimatedSprite sprite(boolean loop) {
		Bitmap strip = Bitmap.createBitmap(6, 2, Bitmap.Config.ARGB_8888);
		for (int x = 0; x < 6; x++) {
			// x / 2 puts columns 0-1 in red, 2-3 in green and 4-5 in blue.
			for (int y = 0; y < 2; y++) strip.setPixel(x, y, FRAMES[x / 2]);
		}
		AnimatedSprite sprite = new AnimatedSprite();
		sprite.initialize(strip, 2, 2, 10, 3, loop);
		return sprite;
	}

	private static int shown(AnimatedSprite sprite) {
		Bitmap screen = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
		sprite.draw(new Canvas(screen), 2, 2);
		return screen.getPixel(1, 1);
	}

	@Test
	public void spriteThatDoesNotLoopEndsOnItsLastFrameAndIsDisposed() {
		AnimatedSprite sprite = sprite(false);
		long t = 1000;
		sprite.update(t);
		// The first update at 1000 sets the start; 50 ms later is still short of a step.
		sprite.update(t + 50);
		assertEquals("not yet a frame period", Color.RED, shown(sprite));
		sprite.update(t + 100);
		assertEquals(Color.GREEN, shown(sprite));
		assertFalse(sprite.isDispose());
		sprite.update(t + 200);
		sprite.update(t + 300);
		assertTrue(sprite.isDispose());
		assertEquals("still drawn on its last frame", Color.BLUE, shown(sprite));
	}

	@Test
	public void loopingSpriteWraps() {
		AnimatedSprite sprite = sprite(true);
		// Updates at 1000, 1100, 1200 and 1300 step red, green, blue and then wrap back to red.
		for (long t = 1000; t <= 1300; t += 100) sprite.update(t);
		assertEquals(Color.RED, shown(sprite));
		assertFalse(sprite.isDispose());
	}
}
