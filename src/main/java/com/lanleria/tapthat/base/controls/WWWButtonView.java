/*
 * Button fixed to the www_button_background drawable. All three constructors call init after
 * super, so this background overrides any background that a style or attribute supplies.
 */
package com.lanleria.tapthat.base.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.lanleria.tapthat.base.R;

public class WWWButtonView extends Button {

	public WWWButtonView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public WWWButtonView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public WWWButtonView(Context context) {
		super(context);
		init();
	}

	private void init() {
		setBackgroundResource(R.drawable.www_button_background);
	}
}
