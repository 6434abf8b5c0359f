/*
 * Shows one coupon, loaded by its object id, and sends the user to a web view to use it. onCreate
 * sets the enter animation, analytics and a black action bar, then reads OBJECT_ID from the intent
 * extras; if there are no extras it finishes at once. Otherwise it initializes Parse and starts a
 * background task that loads the coupon and then fills the text and image views on the UI thread.
 * The buy button opens an instructions dialog. If the device is online when the user confirms,
 * ZipUpDeal_Click logs the click and starts WebViewActivity with the coupon's fields and the
 * shared OBJECT_ID.
 */
package com.weltalia.zipzapdeals;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.weltalia.views.MyButton;
import com.weltalia.views.MyJustifiedTextView;
import com.weltalia.zipzapdeals.data.AppUtils;
import com.weltalia.zipzapdeals.data.getCouponData;
import com.weltalia.zipzapdeals.data.model.Icubeswirecoupons;
import com.weltalia.zipzapdeals.legalimpurity.utility.Utility;
import com.parse.Parse;
import com.parse.ParseAnalytics;

import java.util.HashMap;
import java.util.Map;

public class OneCouponActivity extends ActionBarActivity {

	/**
	 * Set in onCreate from the extras. Both the background fetch and ZipUpDeal_Click read it. It
	 * stays null if the extra is absent and is passed on as it is.
	 */
	String OBJECT_ID;
	/**
	 * The activity itself, kept so the anonymous task and listeners can use it as a Context and
	 * cast it back to Activity to finish it.
	 */
	Context ct;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_ACTION_BAR);
		// Enter animation; onBackPressed plays the mirrored pair when leaving.
		overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
		setContentView(R.layout.activity_onecoupon);
		ct = this;
		ParseAnalytics.trackAppOpened(getIntent());
		Tracker t = MyApp.getInstance()
				.getTracker(MyApp.TrackerName.APP_TRACKER);
		t.setScreenName("OneCouponDeal");
		t.send(new HitBuilders.AppViewBuilder().build());

		// Initialize ActionBar
		ActionBar actionBar = getSupportActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		actionBar.setBackgroundDrawable(new ColorDrawable(Color
				.parseColor("#000000")));
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle("Let's Deal");

		actionBar.setIcon(R.drawable.ic_action_logo2);

		// Without extras there is no id to load, so the else branch at the end finishes the
		// screen.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			OBJECT_ID = extras.getString("OBJECT_ID");
			// Parse is initialized here, before the background fetch is started.
			Parse.initialize(OneCouponActivity.this, AppUtils.ApplicationId,
					AppUtils.ClientKey);
			new AsyncTask<Void, Void, Void>() {
				// Written in doInBackground and read in onPostExecute. The click listeners also
				// capture it, so later taps see the loaded coupon.
				Icubeswirecoupons data;

				@Override
				protected Void doInBackground(Void... params) {
					// Runs off the UI thread; a null result is treated as "no coupon" in
					// onPostExecute.
					data = getCouponData.GetOneCoupon(OBJECT_ID);
					return null;
				}

				@Override
				protected void onPostExecute(Void params) {
					// Without a coupon the activity closes; offline it says so first.
					if (data == null) {
						// When offline, a toast is shown before finishing. If showing it throws,
						// the exception is printed and control falls through to the finish below,
						// so the screen closes either way.
						if (AppUtils.isNetworkAvailable(ct) == false)
							try {
								Toast.makeText(ct,
										"Please connect to the internet!",
										Toast.LENGTH_SHORT).show();
								((Activity) ct).finish();
								return;
							} catch (Exception ex) {
								ex.printStackTrace();
							}
						// nothing to show without the coupon
						((Activity) ct).finish();
						return;
					}
					MyJustifiedTextView tv = (MyJustifiedTextView) findViewById(R.id.coupon_title);
					Utility.customizedsetText(tv, data.name_title);
					MyJustifiedTextView tv1 = (MyJustifiedTextView) findViewById(R.id.coupon_desc);
					Utility.customizedsetText(tv1, data.name_desc);
					MyJustifiedTextView tv2 = (MyJustifiedTextView) findViewById(R.id.coupon_expiry);
					// The raw expiry date is formatted by Utility.convertDate before display.
					Utility.customizedsetText(tv2,
							Utility.convertDate(data.expirydate));
					MyJustifiedTextView tv3 = (MyJustifiedTextView) findViewById(R.id.coupon_campaign);
					Utility.customizedsetText(tv3, data.name_campaign);

					ImageView img = (ImageView) findViewById(R.id.img_campaign);

					Utility.LoadImage(ct, data.url_pic, img);

					MyButton b = (MyButton) findViewById(R.id.goBuy);
					b.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {

							AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
									ct);

							System.out.println(data.name_couponcode);
							alertDialogBuilder.setTitle("Instructions");
							String code= data.name_couponcode;
							// Picks the instruction text by coupon code. For example, "SAVE10"
							// gets the copy-and-paste message, while null, "" or "NONE" (case
							// ignored) get the already-activated message.
							if( code!=null && !code.isEmpty() && !code.equalsIgnoreCase("none"))
								alertDialogBuilder
								.setMessage("You'll be directed to the online store where you can purchase your item. Tap the COUPON CODE at the top of the next page to copy your coupon code. Then paste your code, when requested, to activate the deal!");
							else
								alertDialogBuilder
								.setMessage("You'll be directed to the online store where you can purchase your item. The DEAL is already activated via this App!");
							alertDialogBuilder
									.setPositiveButton(
											"I've Understood. Continue.",
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int id) {
													// Connectivity is checked again when the user
													// confirms, because the network may have dropped
													// since the coupon was loaded.
													if (AppUtils
															.isNetworkAvailable(ct))
														ZipUpDeal_Click(data);
													else
														Toast.makeText(
																ct,
																"Please connect to the internet first!",
																Toast.LENGTH_SHORT)
																.show();
												}
											});

							AlertDialog alertDialog = alertDialogBuilder.create();
							alertDialog.show();

						}
					});

				}

			}.execute();
		} else
			finish();

	}

	/**
	 * Records a ClickCouponDeal event with merchant and title dimensions, then opens
	 * WebViewActivity with the landing page, coupon code, image URL, campaign and OBJECT_ID as
	 * extras.
	 */
	private void ZipUpDeal_Click(Icubeswirecoupons data) {
		Map<String, String> dimensions = new HashMap<String, String>();
		dimensions.put("Merchant", data.name_campaign);
		dimensions.put("Title", data.name_title);
		ParseAnalytics.trackEvent("ClickCouponDeal", dimensions);
		Intent i = new Intent(ct, WebViewActivity.class);
		i.putExtra("URL", data.name_landingpage);
		i.putExtra("COUPONCODE", data.name_couponcode);
		i.putExtra("IMG_URL",data.url_pic);
		i.putExtra("CAMPAIGN",data.name_campaign);
		i.putExtra("OBJECT_ID",OBJECT_ID);
		startActivity(i);
	}

	/**
	 * The action bar's home (up) arrow acts like back so the exit animation plays; any other item
	 * returns false.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;

		switch (item.getItemId()) {

		case android.R.id.home:
			onBackPressed();
			handled = true;
			break;

		}

		return handled;
	}

	@Override
	public void onBackPressed() {
		// The exit transition is set after super.onBackPressed so it replaces the default
		// animation.
		super.onBackPressed();
		overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
	}

	protected void OnStop() {

		super.onStop();
	}

}
