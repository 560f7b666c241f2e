package com.lanleria.common.ui;

import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Keeps the last touch down inside an area of a view until the game loop consumes it. Touches
 * arrive on the UI thread and are read on the game thread.
 */
public class TouchManager {
	private RectF area;
	private final AtomicReference<PointF> touchPoint = new AtomicReference<PointF>();
	private PointF handedOut;

	public void init(RectF area, View view) {
		this.area = area;
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN
						&& TouchManager.this.area.contains(event.getX(), event.getY()))
					touchPoint.set(new PointF(event.getX(), event.getY()));
				return true;
			}
		});
	}

	/**
	 * @return the last touch inside the area, or null when there is none
	 */
	public PointF getTouchPoint() {
		handedOut = touchPoint.get();
		return handedOut;
	}

	/**
	 * Clears only the touch that was handed out, so one that came meanwhile waits for the next loop.
	 */
	public void notifyInputConsumed() {
		touchPoint.compareAndSet(handedOut, null);
	}
}
