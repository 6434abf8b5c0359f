package com.weltalia.zipzapdeals;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

import com.weltalia.zipzapdeals.data.LoadOnSplash;

/**
 * The launcher: shows the splash while LoadOnSplash reads the entry gate and routes on.
 */
public class SplashActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_splash);
		new LoadOnSplash(this).execute();
	}
}
