package com.weltalia.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The app's text view for longer texts, as the layouts and screens name it.
 */
public class MyJustifiedTextView extends TextView {

	public MyJustifiedTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
