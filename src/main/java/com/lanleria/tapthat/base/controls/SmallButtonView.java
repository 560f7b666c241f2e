/*
 * Button whose background is always the small_button_background drawable. Each of the three
 * constructors calls init after super, so this background replaces any that a style or XML
 * attribute set.
 */
package com.lanleria.tapthat.base.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.lanleria.tapthat.base.R;

public class SmallButtonView extends Button {

	public SmallButtonView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public SmallButtonView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SmallButtonView(Context context) {
		super(context);
		init();
	}

	private void init() {
		setBackgroundResource(R.drawable.small_button_background);
	}
}
