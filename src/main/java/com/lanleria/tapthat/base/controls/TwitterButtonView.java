/*
 * Button that always shows the twitter_button_background drawable. Every constructor runs the
 * matching super constructor first and then init, so views built in code and views inflated from
 * layout XML look the same.
 */
package com.lanleria.tapthat.base.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.lanleria.tapthat.base.R;

public class TwitterButtonView extends Button {

	public TwitterButtonView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public TwitterButtonView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public TwitterButtonView(Context context) {
		super(context);
		init();
	}

	private void init() {
		setBackgroundResource(R.drawable.twitter_button_background);
	}
}
