package com.lanleria.tapthat.launch;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.ArrayList;

/**
 * The device's part of a SurfaceView under Robolectric: its surface is a Canvas over a
 * screen-size Bitmap, created when the screen shows and destroyed when it goes.
 */
@Implements(SurfaceView.class)
public class GameSurfaceShadow extends ShadowSurfaceView {

	private final GameSurface surface = new GameSurface();

	@Override
	@Implementation
	protected SurfaceHolder getHolder() {
		return surface;
	}

	public static GameSurface of(SurfaceView view) {
		return ((GameSurfaceShadow) Shadow.extract(view)).surface;
	}

	public static class GameSurface extends FakeSurfaceHolder {
		private Bitmap bitmap;
		private boolean created;
		private volatile int locked, posted;

		@Override
		public Canvas lockCanvas() {
			return lockCanvas(null);
		}

		@Override
		public Canvas lockCanvas(Rect dirty) {
			if (!created) return null;
			locked++;
			return new Canvas(bitmap);
		}

		@Override
		public void unlockCanvasAndPost(Canvas canvas) {
			posted++;
		}

		/** Waits until a frame locked from now on is posted, for up to maxMs. */
		public void awaitFrame(long maxMs) throws InterruptedException {
			int frame = locked;
			long end = System.currentTimeMillis() + maxMs;
			while (created && posted <= frame && System.currentTimeMillis() < end) {
				Thread.sleep(5);
			}
		}

		public boolean isCreated() {
			return created;
		}

		public void create(int widthPx, int heightPx) {
			bitmap = Bitmap.createBitmap(widthPx, heightPx, Bitmap.Config.ARGB_8888);
			created = true;
			for (SurfaceHolder.Callback callback : new ArrayList<>(getCallbacks())) {
				callback.surfaceCreated(this);
			}
		}

		public void destroy() {
			created = false;
			for (SurfaceHolder.Callback callback : new ArrayList<>(getCallbacks())) {
				callback.surfaceDestroyed(this);
			}
		}

		/** The last frame posted, copied under the lock the game thread draws in. */
		public Bitmap copyFrame() {
			synchronized (this) {
				return bitmap.copy(Bitmap.Config.ARGB_8888, false);
			}
		}
	}
}
