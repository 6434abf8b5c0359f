/*
 * Shows a screen of university buttons. Each button opens ListCollegeDealsActivity and passes the
 * university's name in the "WhoCalled" extra, which that activity uses for its title and its deal
 * queries. On creation the activity styles the action bar, records a screen view with both Parse
 * and the app tracker, and plays a slide-in transition. Leaving by the back key or the up arrow
 * plays the reverse slide.
 */
package com.weltalia.zipzapdeals;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.weltalia.views.MyButton;
import com.parse.ParseAnalytics;

public class CollegeSelectActivity extends ActionBarActivity{
	
	/**
	 * Holds the activity so the anonymous click listeners can build intents against it.
	 */
	Context ct;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Called right after super.onCreate so this activity's launch uses the right-pull
		// animations instead of the default transition.
		overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
		
		ct=this;
		
		setContentView(R.layout.activity_selectcollege);
		
		ActionBar actionBar = getSupportActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#000000")));
		actionBar.setTitle("University Deals");
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setIcon(R.drawable.ic_action_logo2);
		
		ParseAnalytics.trackAppOpened(getIntent());
		
		Tracker t = MyApp.getInstance().getTracker(MyApp.TrackerName.APP_TRACKER);
		t.setScreenName("CollectSelectActivity");
		t.send(new HitBuilders.AppViewBuilder().build());
		
		// Every button follows the same pattern. The extra string is used verbatim by
		// ListCollegeDealsActivity as its title and as the college filter for fetching, so
		// changing the spelling here changes which deals are fetched.
		MyButton college = (MyButton) findViewById(R.id.go);
		college.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i= new Intent(ct,ListCollegeDealsActivity.class);
				i.putExtra("WhoCalled", "Amity University");
				startActivity(i);
			}
		});
		
		MyButton college_sharda = (MyButton) findViewById(R.id.go3);
		college_sharda.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i= new Intent(ct,ListCollegeDealsActivity.class);
				i.putExtra("WhoCalled", "Sharda University");
				startActivity(i);
			}
		});
		
		MyButton college_iitD = (MyButton) findViewById(R.id.go4);
		college_iitD.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i= new Intent(ct,ListCollegeDealsActivity.class);
				i.putExtra("WhoCalled", "IIT Delhi");
				startActivity(i);
			}
		});
		
		MyButton college_dusouth = (MyButton) findViewById(R.id.go5);
		college_dusouth.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i= new Intent(ct,ListCollegeDealsActivity.class);
				i.putExtra("WhoCalled", "DU - South Campus");
				startActivity(i);
			}
		});
		
		MyButton college_dunorth = (MyButton) findViewById(R.id.go6);
		college_dunorth.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i= new Intent(ct,ListCollegeDealsActivity.class);
				i.putExtra("WhoCalled", "DU - North Campus");
				startActivity(i);
			}
		});
		
		MyButton college_galg = (MyButton) findViewById(R.id.go2);
		college_galg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i= new Intent(ct,ListCollegeDealsActivity.class);
				i.putExtra("WhoCalled", "Galgotia University");
				startActivity(i);
			}
		});
	}
	
	protected void OnStop() {
		super.onStop();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returns true only when the up arrow is handled; any other item yields false so default
		// handling can take it.
		boolean retValue = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			// Routing the up arrow through onBackPressed makes it play the same reverse slide as
			// the hardware back key.
			onBackPressed();
			break;
		default:
			retValue = false;
		}
		return retValue;
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Runs after super so the exit uses the left-pull animations, the mirror of the pair set
		// in onCreate.
		overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
	}
}
