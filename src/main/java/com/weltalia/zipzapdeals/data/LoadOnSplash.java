/*
 * Runs during the splash screen and decides which screen opens next. The constructor initialises
 * Parse and starts a background fetch of the remote config, whose callback stores the entry switch
 * and message in the "Gateway" preferences and may clear the query cache. doInBackground waits a
 * second and then reads the stored switch, and onPostExecute opens the welcome, lucky-draw or stop
 * screen and finishes the calling activity.
 */
package com.weltalia.zipzapdeals.data;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.weltalia.zipzapdeals.JackpotActivity;
import com.weltalia.zipzapdeals.StopActivity;
import com.weltalia.zipzapdeals.WelcomeActivity;
import com.parse.ConfigCallback;
import com.parse.Parse;
import com.parse.ParseConfig;
import com.parse.ParseException;
import com.parse.ParseQuery;

import java.util.Calendar;
import java.util.Date;

public class LoadOnSplash extends AsyncTask<Void, Void, Void> {

	
	Context ct;
	/**
	 * Defaults to allowing entry, and stays true when no switch has ever been stored.
	 */
	boolean AllGo =true;
	
	public LoadOnSplash(Context ct) {
		super();
		this.ct=ct;
		AllGo = true;
		// Parse must be initialised before the config fetch below; ct must be an Activity, because
		// onPostExecute casts it in order to finish it.
		Parse.initialize(ct, AppUtils.ApplicationId, AppUtils.ClientKey);
		ParseConfig.getInBackground(new ConfigCallback() {
			  public void done(ParseConfig config, ParseException e) {
			    	// The config's AllowEntry and Message are the app's remote switch, read at the next start.
			    	ct.getSharedPreferences("Gateway", Context.MODE_PRIVATE).edit().putBoolean("AllowEntry", ParseConfig.getCurrentConfig().getBoolean("AllowEntry", true))
			    			.putString("Message", ParseConfig.getCurrentConfig().getString("Message")).commit();
			    	Date UpdatedFromDate = ParseConfig.getCurrentConfig().getDate("UpdateAfterDate");
			    	Date TodayDate = Calendar.getInstance().getTime();
			    	SharedPreferences myPrefs = ct.getSharedPreferences("UpdateAfter", Context.MODE_PRIVATE);
			    	long LastUpdatedDate = myPrefs.getLong("LastUpdatedDate", 0); 
			    			
			    	// Cache is cleared once per new UpdateAfterDate: only after that date has
			    	// passed and only if it differs from the stored one, which is then saved.
			    	// Without a date (no config fetched, or no such key) nothing is cleared.
			    	if (UpdatedFromDate != null && TodayDate.after(UpdatedFromDate)){
			    		
			    		if (UpdatedFromDate.getTime()!=LastUpdatedDate){
			    		ParseQuery.clearAllCachedResults();
			    		
			    		Log.e("SPLASH", "CLEARED ALL CACHE");
			    		
			    		SharedPreferences.Editor edit = myPrefs.edit();
						edit.putLong("LastUpdatedDate", UpdatedFromDate.getTime());
						edit.commit();
			    		}
			          
			    }
			  }
			});
		
		System.out.println("BEGIN SYNC OF COUPONS");
		
	}

	@Override
	protected Void doInBackground(Void... arg0) {
		
		try {
			// The pause keeps the splash up for at least a second; the switch read afterwards may
			// come from this run's fetch or from an earlier one.
			Thread.sleep(1000);
		} catch (InterruptedException e1) {
			
			e1.printStackTrace();
		}
		
		SharedPreferences myPrefs = ct.getSharedPreferences("Gateway", Context.MODE_PRIVATE);
		AllGo = myPrefs.getBoolean("AllowEntry", true);
		
		System.out.println("ALLGO="+AllGo);
		
		return null;
	}
	
	@Override
	protected void onPostExecute(Void result) {
		
		if (AllGo){
			boolean FilledForm = ct.getSharedPreferences("Jackpot1", Context.MODE_PRIVATE).getBoolean("FilledForm", false);
			// The lucky-draw screen opens only when the form hasn't been filled and the current
			// config enables it; ParseConfig.getBoolean treats a missing key as false, so in that
			// case the welcome screen opens.
			if (FilledForm || !ParseConfig.getCurrentConfig().getBoolean("LuckyDrawEnable")){
				Intent i = new Intent(ct, WelcomeActivity.class);
				ct.startActivity(i);
			}else {
				Intent i = new Intent(ct, JackpotActivity.class);
				((Activity)ct).startActivity(i);
			}
			((Activity)ct).finish();
		}else {
			Intent i = new Intent(ct, StopActivity.class);
			ct.startActivity(i);
			((Activity)ct).finish();
		}
		
	}

}
