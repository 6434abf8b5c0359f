/*
 * Shows the screen reached when entry is switched off remotely: it logs a screen view to the
 * analytics tracker, then reads the "Message" string that the splash loader saved from the remote
 * config into the "Gateway" preferences and puts it in the text view.
 */
package com.weltalia.zipzapdeals;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Window;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.weltalia.views.MyTextView;

public class StopActivity extends Activity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_stop);	
		 
		 // Get tracker.
	    Tracker t = MyApp.getInstance().getTracker(MyApp.TrackerName.APP_TRACKER);
	    
	    // Set screen name.
	    t.setScreenName("StopActivity");
	    
	    // Send a screen view.
	    t.send(new HitBuilders.AppViewBuilder().build());
	    
	    String Message = null;
		SharedPreferences myPrefs = getSharedPreferences("Gateway", MODE_PRIVATE);
		Message= myPrefs.getString("Message", null);
		MyTextView tv = (MyTextView) findViewById(R.id.txt);
		// With no saved message, the layout's own text stays in place.
		if (Message!=null){
			tv.setText(Message);
		}

		
	}
	

	protected void OnStop() {
		super.onStop();
	}

}
