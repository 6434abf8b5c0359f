/*
 * Shows one college deal, looked up by the OBJECT_ID intent extra, and lets the user redeem it.
 * With no extras the activity finishes at once. Otherwise the deal loads in a background task,
 * which fills the text views and then wires the buy button. For deals not marked as links, the
 * button calls the generateCoupon cloud function and shows the returned code in a dialog that can
 * share it. Link deals show instructions first, then open WebViewActivity with the deal's URL and
 * coupon code. The data, OBJECT_ID, pb and text fields are shared among these callbacks.
 */
package com.weltalia.zipzapdeals;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.telephony.TelephonyManager;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.weltalia.views.MyButton;
import com.weltalia.views.MyJustifiedTextView;
import com.weltalia.zipzapdeals.data.AppUtils;
import com.weltalia.zipzapdeals.data.getCouponData;
import com.weltalia.zipzapdeals.data.model.CollegeDeals;
import com.parse.FunctionCallback;
import com.parse.Parse;
import com.parse.ParseAnalytics;
import com.parse.ParseCloud;
import com.parse.ParseException;

import java.util.HashMap;
import java.util.Map;

public class OneCollegeDealActivity extends ActionBarActivity {

	/**
	 * Written by the background task and read on the UI thread. The buy button is wired only after
	 * a non-null load.
	 */
	CollegeDeals data;
	Context ct;
	/**
	 * Lookup key for the deal. It is also sent as offerId and forwarded to WebViewActivity.
	 */
	String OBJECT_ID;
	/**
	 * A new dialog is created for each coupon request and is dismissed in the cloud callback.
	 */
	ProgressDialog pb;
	/**
	 * Rebuilt on each successful coupon request and read when the user taps share.
	 */
	String text = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView, so this call has to stay above
		// it.
		requestWindowFeature(Window.FEATURE_ACTION_BAR);
		overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
		setContentView(R.layout.activity_onecollegedeal);
		ct = this;

		ParseAnalytics.trackAppOpened(getIntent());

		Tracker t = MyApp.getInstance()
				.getTracker(MyApp.TrackerName.APP_TRACKER);
		// Set screen name.
		t.setScreenName("OneCollegeDeal");
		// Send a screen view.
		t.send(new HitBuilders.AppViewBuilder().build());

		ActionBar actionBar = getSupportActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		actionBar.setBackgroundDrawable(new ColorDrawable(Color
				.parseColor("#000000")));
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle("Let's Deal");
		actionBar.setIcon(R.drawable.ic_action_logo2);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// getString yields null if the key is absent, and that null is then used as the lookup
			// key.
			OBJECT_ID = extras.getString("OBJECT_ID");
			// Parse is initialized before the background lookup that fetches the deal.
			Parse.initialize(this, AppUtils.ApplicationId, AppUtils.ClientKey);

			new AsyncTask<Void, Void, Void>() {

				@Override
				protected Void doInBackground(Void... params) {
					data = getCouponData.GetOneCollegeDeal(OBJECT_ID);
					return null;
				}

				@Override
				protected void onPostExecute(Void params) {
					// Without a deal there is nothing to show, so the activity always finishes.
					// The toast is added only when there is no network; if the toast throws, the
					// finish after the catch still runs.
					if (data == null) {
						if (!AppUtils.isNetworkAvailable(ct)) {
							try {
								Toast.makeText(ct,
										"Please connect to the internet!",
										Toast.LENGTH_SHORT).show();
								((Activity) ct).finish();
								return;
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						// nothing to show without the deal
						((Activity) ct).finish();
						return;
					}
					// Every field read below depends on the null check above having passed.
					MyJustifiedTextView tv = (MyJustifiedTextView) findViewById(R.id.coupon_title);
					tv.setText(data.name_title);
					tv = (MyJustifiedTextView) findViewById(R.id.coupon_desc);
					tv.setText(data.name_desc);
					tv = (MyJustifiedTextView) findViewById(R.id.coupon_campaign);
					tv.setText(data.name_merchant);
					System.out.println(data.toString());
					tv = (MyJustifiedTextView) findViewById(R.id.coupon_notes);
					tv.setText(data.name_notes);
					tv = (MyJustifiedTextView) findViewById(R.id.coupon_timing);
					tv.setText(data.name_validtime);
					MyButton b = (MyButton) findViewById(R.id.goBuy);
					b.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Network is checked on every tap, because it may have changed since
							// the deal loaded.
							if (!AppUtils.isNetworkAvailable(ct)) {
								Toast.makeText(ct,
										"Please connect to the internet first!",
										Toast.LENGTH_SHORT).show();
							} else {
								// name_isLink is a nullable Boolean, and null is treated like
								// false, so such deals take the generateCoupon path.
								if (data.name_isLink == null
										|| data.name_isLink == false) {
									pb = new ProgressDialog(ct);
									pb.setIndeterminate(true);
									pb.setMessage("Loading...");
									pb.setCancelable(true);
									try {
										pb.show();
									} catch (Exception e) {
										// do nothing if can't show :( too bad
									}
									// Falls back to "noid" both when reading the device id throws
									// and when it returns null.
									String deviceID = "noid";
									try {
										TelephonyManager telephonyManager = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE));
										deviceID = telephonyManager
												.getDeviceId();
									} catch (Exception e) {
										e.printStackTrace();
									}
									if (deviceID == null) {
										deviceID = "noid";
									}

									// These two keys are the parameters sent to the generateCoupon
									// cloud function.
									Map<String, String> param = new HashMap<String, String>();
									param.put("deviceId", deviceID);
									param.put("offerId", OBJECT_ID);
									ParseCloud
											.callFunctionInBackground(
													"generateCoupon",
													param,
													new FunctionCallback<String>() {
														@Override
														public void done(
																String code,
																ParseException e) {
															try {
																pb.dismiss();
															} catch (Exception excep) {
																excep.printStackTrace();
															}
															// A screen the user has left shows no answer.
															if (isFinishing())
																return;
															// On success, the share text is built as "merchant :
															// title", then the description, the notes, and
															// finally the code.
															if (e == null) {
																// show code and
																// then share
																// option
																text = "";
																// Only the deal details are guarded by the null
																// check; the code line is always added to the share
																// text.
																if (data != null) {
																	text += data.name_merchant
																			+ " : "
																			+ data.name_title
																			+ "\n";
																	text += data.name_desc
																			+ "\n\n";
																	text += data.name_notes
																			+ "\n\n";
																}
																text += "The coupon code is:"
																		+ code;
																AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
																		ct);
																alertDialogBuilder
																		.setTitle("Coupon Code:"
																				+ code);
																alertDialogBuilder
																		.setMessage("Please take a note of this code '"
																				+ code
																				+ "'. You will need it to avail this deal.");
																alertDialogBuilder
																		.setPositiveButton(
																				"Share Coupon Code",
																				new DialogInterface.OnClickListener() {

																					public void onClick(
																							DialogInterface dialog,
																							int which) {

																						// The analytics event with merchant and title is
																						// sent only when the user taps share, not when the
																						// code is shown.
																						Map<String, String> dimensions = new HashMap<String, String>();
																						dimensions.put(
																								"Merchant",
																								data.name_merchant);
																						dimensions.put(
																								"Title",
																								data.name_title);
																						ParseAnalytics
																								.trackEvent(
																										"ClickCollegeDeal",
																										dimensions);

																						// A plain-text send intent is shown through a
																						// chooser, so the user picks which app shares the
																						// text.
																						Intent sharingIntent = new Intent(
																								android.content.Intent.ACTION_SEND);
																						sharingIntent
																								.setType("text/plain");
																						sharingIntent
																								.putExtra(
																										android.content.Intent.EXTRA_TEXT,
																										text);
																						sharingIntent
																								.putExtra(
																										android.content.Intent.EXTRA_SUBJECT,
																										"ZipZapDeals Coupon");
																						startActivity(Intent
																								.createChooser(
																										sharingIntent,
																										"Share using"));
																					}
																				});
																AlertDialog alertDialog = alertDialogBuilder
																		.create();
																alertDialog
																		.show();

															} else {
																// Any ParseException from the cloud call ends in
																// this one generic toast.
																Toast.makeText(
																		ct,
																		"Network Error!",
																		Toast.LENGTH_SHORT)
																		.show();
															}
														}
													});
								} else {
									AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
											ct);
									alertDialogBuilder
											.setTitle("Instructions");
									System.out.println(data.name_couponcode);
									// Chooses the message by coupon code. A non-empty code other
									// than "none" (any case) gets the copy-code instructions;
									// null, "" or "NONE" get the already-activated message.
									if (data.name_couponcode != null
											&& !data.name_couponcode.isEmpty()
											&& !data.name_couponcode
													.equalsIgnoreCase("none")) {
										alertDialogBuilder
												.setMessage("You'll be directed to the online store where you can purchase your item. Tap the COUPON CODE at the top of the next page to copy your coupon code. Then paste your code, when requested, to activate the deal!");
									} else {
										alertDialogBuilder
												.setMessage("You'll be directed to the online store where you can purchase your item. The DEAL is already activated via this App!");
									}
									alertDialogBuilder
											.setPositiveButton(
													"I've Understood. Continue.",
													new DialogInterface.OnClickListener() {

														public void onClick(
																DialogInterface dialog,
																int which) {

															// Network is checked again, because the user may
															// wait on the dialog before continuing.
															if (AppUtils
																	.isNetworkAvailable(ct)) {
																Intent i = new Intent(
																		ct,
																		WebViewActivity.class);
																i.putExtra(
																		"URL",
																		data.name_link);
																i.putExtra(
																		"CAMPAIGN",
																		data.name_merchant);
																i.putExtra(
																		"OBJECT_ID",
																		OBJECT_ID);
																i.putExtra(
																		"COUPONCODE",
																		data.name_couponcode);
																startActivity(i);
															} else {
																Toast.makeText(
																		ct,
																		"Please connect to the internet first!",
																		Toast.LENGTH_SHORT)
																		.show();
															}
														}
													});

									AlertDialog alertDialog = alertDialogBuilder
											.create();
									alertDialog.show();
								}
							}
						}
					});
				}

			}.execute();

		} else {
			finish();
		}
	}

	/**
	 * Only the home button is handled here; every other item returns false.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {

		case android.R.id.home:
			onBackPressed();
			break;
		default:
			result = false;

		}
		return result;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Uses the reverse of the entry animation pair set in onCreate.
		overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
	}

	protected void OnStop() {
		super.onStop();
	}
}
