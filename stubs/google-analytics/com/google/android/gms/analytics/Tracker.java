/*
 * Stand-in for Google Analytics' Tracker (play-services-analytics is not served): it keeps the
 * screen name and logs each hit it is sent; nothing leaves the device.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {

	String screenName;

	public void setScreenName(String screenName) {
		this.screenName = screenName;
	}

	public void send(Map<String, String> hit) {
		Log.i("Analytics", "screen=" + screenName + " hit=" + hit);
	}
}
