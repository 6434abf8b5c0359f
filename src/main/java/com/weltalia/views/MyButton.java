package com.weltalia.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * The app's button, as the layouts and screens name it.
 */
public class MyButton extends Button {

	public MyButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
