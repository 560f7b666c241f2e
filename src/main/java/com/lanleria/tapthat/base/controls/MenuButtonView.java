package com.lanleria.tapthat.base.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.lanleria.tapthat.base.R;

/**
 * Menu button: like its three siblings, every constructor ends in init, which sets its own
 * background.
 */
public class MenuButtonView extends Button {

	public MenuButtonView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public MenuButtonView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MenuButtonView(Context context) {
		super(context);
		init();
	}

	/**
	 * Runs after super, replacing any background given by attributes or style.
	 */
	private void init() {
		setBackgroundResource(R.drawable.menu_button_background);
	}
}
