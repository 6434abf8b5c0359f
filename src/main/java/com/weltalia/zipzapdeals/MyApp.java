package com.weltalia.zipzapdeals;

import android.app.Application;

import com.google.android.gms.analytics.Tracker;
import com.parse.Parse;
import com.parse.ParseInstallation;
import com.weltalia.zipzapdeals.data.AppUtils;

/**
 * The application: registers with Parse, saves this device's installation and holds the
 * analytics tracker that every screen reports to.
 */
public class MyApp extends Application {

	public enum TrackerName {
		APP_TRACKER
	}

	static MyApp instance;
	Tracker tracker;

	public static MyApp getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		Parse.initialize(this, AppUtils.ApplicationId, AppUtils.ClientKey);
		// The lucky draw entry links to the installation's object id, which exists once it is saved.
		ParseInstallation.getCurrentInstallation().saveInBackground();
	}

	public synchronized Tracker getTracker(TrackerName trackerId) {
		if (tracker == null) {
			tracker = new Tracker();
		}
		return tracker;
	}
}
