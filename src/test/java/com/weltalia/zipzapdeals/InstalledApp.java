package com.weltalia.zipzapdeals;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

/**
 * The app as a device runs it: Android grants its normal permissions at install, which Robolectric
 * leaves to the test, before MyApp starts.
 */
public class InstalledApp extends MyApp {

	@Override
	public void onCreate() {
		shadowOf(this).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.INTERNET);
		super.onCreate();
	}
}
