/*
 * Presents a lucky-draw entry form for name, phone and email. The phone field is prefilled from
 * the telephony service and the email field from the device's accounts. Submitting validates all
 * three fields, queues a "LuckyDraw1" record tied to the current Parse installation, and sets the
 * "FilledForm" flag in the "Jackpot1" preferences before moving on to WelcomeActivity. Declining
 * sets the same flag and opens the same screen, so either choice records that the form was dealt
 * with.
 */
package com.weltalia.zipzapdeals;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.telephony.TelephonyManager;
import android.util.Patterns;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.weltalia.views.MyButton;
import com.weltalia.views.MyEditText;
import com.parse.ParseAnalytics;
import com.parse.ParseInstallation;
import com.parse.ParseObject;

import java.util.regex.Pattern;

public class JackpotActivity extends ActionBarActivity{

	Context ct;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		ct=this;
		
		ParseAnalytics.trackAppOpened(getIntent());
		
		Tracker t = MyApp.getInstance().getTracker(MyApp.TrackerName.APP_TRACKER);
		t.setScreenName("JackpotActivity");
		t.send(new HitBuilders.AppViewBuilder().build());
		
		setContentView(R.layout.activity_jackpot1);
		
		// The value becomes "none" only when the telephony lookup throws.
		String mobile="";
		try{
		TelephonyManager tMgr = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		mobile=tMgr.getLine1Number();
		}catch(Exception e){e.printStackTrace();mobile="none";}
		
		// Prefill with the first gmail/yahoo account address on the device
		String emails="";
		// The emails.length()<1 check keeps only the first qualifying account, so if two gmail
		// accounts exist, the one earlier in the accounts array wins. Any exception replaces the
		// result with "none".
		try{
			Pattern emailPattern = Patterns.EMAIL_ADDRESS;
			Account[] accounts = AccountManager.get(JackpotActivity.this).getAccounts();
			for (Account account : accounts) {
        	if (emailPattern.matcher(account.name).matches()) {
        	if(account.name.contains("gmail") || account.name.contains("yahoo"))
        	{
            	if(emails.length()<1){
            	emails = account.name;}
        	}
        	}
        	}}catch(Exception e){e.printStackTrace();emails="none";}
		
		final MyEditText ed_email = (MyEditText) findViewById(R.id.email);
		final MyEditText ed_phone = (MyEditText) findViewById(R.id.phone);
		final MyEditText ed_name = (MyEditText) findViewById(R.id.name);
		ed_email.setText(emails);
		ed_phone.setText(mobile);
		
		MyButton contact = (MyButton) findViewById(R.id.button_go);
		contact.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Pattern emailPattern = Patterns.EMAIL_ADDRESS;
				Pattern phonePattern = Patterns.PHONE;
				// Each field needs at least two characters, and the name has no pattern check. The
				// email must match Patterns.EMAIL_ADDRESS and the phone Patterns.PHONE, so a
				// "none" prefill fails the email check and the user must type a real address.
				if(ed_name.getText().toString().length()>1 && ed_email.getText().toString().length()>1 && emailPattern.matcher(ed_email.getText().toString()).matches() && ed_phone.getText().toString().length()>1 && phonePattern.matcher(ed_phone.getText().toString()).matches()){
					
					Toast.makeText(ct, "Superb! We'll contact you if you win!", Toast.LENGTH_SHORT).show();
					
					// saveEventually queues the record if the device is offline and sends it
					// later, so the toast and navigation never wait for the network.
					ParseObject pOb = new ParseObject("LuckyDraw1");
					// Links the entry to this device's Parse installation object id.
					pOb.put("installID", ParseInstallation.getCurrentInstallation().getObjectId());
					pOb.put("Name", ed_name.getText().toString());
					pOb.put("Mobile", ed_phone.getText().toString());
					pOb.put("Email", ed_email.getText().toString());
					pOb.saveEventually();
					
					SharedPreferences myPrefs = ct.getSharedPreferences("Jackpot1", MODE_PRIVATE);
					SharedPreferences.Editor ed=myPrefs.edit();
					ed.putBoolean("FilledForm", true);
					// commit() writes synchronously, so the flag is stored before the activity
					// finishes.
					ed.commit();
					
					Intent i= new Intent(ct,WelcomeActivity.class);
					// Finishing removes the form from the back stack, so pressing back from
					// WelcomeActivity does not return here.
					ct.startActivity(i);
					((Activity)ct).finish();
					
				}else
					Toast.makeText(ct, "Please enter valid details!", Toast.LENGTH_SHORT).show();
			}
		});
		
		MyButton nogo = (MyButton) findViewById(R.id.button_nogo);
		nogo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i= new Intent(ct,WelcomeActivity.class);
				ct.startActivity(i);
				((Activity)ct).finish();
				
				// The decline path starts WelcomeActivity first and writes the flag afterwards.
				// finish() only schedules teardown, so the commit still runs within this click.
				SharedPreferences myPrefs = ct.getSharedPreferences("Jackpot1", MODE_PRIVATE);
				SharedPreferences.Editor ed=myPrefs.edit();
				ed.putBoolean("FilledForm", true);
				ed.commit();
			}
		});
	}
	
	protected void OnStop() {
		super.onStop();
	}
	
}
