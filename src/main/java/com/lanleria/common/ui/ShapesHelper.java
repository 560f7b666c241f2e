package com.lanleria.common.ui;

import android.graphics.Rect;

/**
 * Small helpers for rectangles.
 */
public class ShapesHelper {

	/**
	 * Moves each side inward by pctX percent of the width (left and right) and pctY percent of
	 * the height (top and bottom). E.g. 100 px wide with pctX 10 leaves 80 px.
	 */
	public static void addInnerMarginPct(Rect rect, float pctX, float pctY) {
		int dx = (int)(rect.width() * pctX / 100);
		int dy = (int)(rect.height() * pctY / 100);
		rect.inset(dx, dy);
	}
}
