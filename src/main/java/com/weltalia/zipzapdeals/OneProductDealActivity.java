/*
 * Shows one product deal, loaded by its object id, with price and images, and opens its store page
 * in a web view. onCreate sets the enter animation, analytics and a black action bar, reads
 * OBJECT_ID from the extras (finishing if there are none), initializes Parse and starts a
 * background fetch. On the UI thread the result fills the title, description, campaign and price
 * views, and Picasso loads the campaign and product images. The buy button logs a ClickProductDeal
 * event and starts WebViewActivity directly, with no dialog or connectivity check.
 */
package com.weltalia.zipzapdeals;

import android.app.Activity;
import android.content.Context;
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
import com.weltalia.zipzapdeals.data.model.ProductDeals;
import com.parse.Parse;
import com.parse.ParseAnalytics;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;

public class OneProductDealActivity extends ActionBarActivity {

	/**
	 * Set in onCreate from the extras. It is read by the background fetch and forwarded to
	 * WebViewActivity on click.
	 */
	String OBJECT_ID;
	/**
	 * The activity itself, used as the Context for toasts, Picasso and intents, and cast to
	 * Activity to finish.
	 */
	Context ct;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_ACTION_BAR);
		overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
		setContentView(R.layout.activity_oneproductdeal);
		ct = this;
		ParseAnalytics.trackAppOpened(getIntent());
		Tracker t = MyApp.getInstance()
				.getTracker(MyApp.TrackerName.APP_TRACKER);
		t.setScreenName("OneProductDeal");
		t.send(new HitBuilders.AppViewBuilder().build());
		// Initialize ActionBar
		ActionBar actionBar = getSupportActionBar();

		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		actionBar.setBackgroundDrawable(new ColorDrawable(Color
				.parseColor("#000000")));
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle("Let's Deal");

		actionBar.setIcon(R.drawable.ic_action_logo2);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			OBJECT_ID = extras.getString("OBJECT_ID");
			Parse.initialize(OneProductDealActivity.this,
					AppUtils.ApplicationId, AppUtils.ClientKey);

			new AsyncTask<Void, Void, Void>() {
				// Written by doInBackground and read by onPostExecute and the buy button's
				// listener.
				ProductDeals data;

				@Override
				protected Void doInBackground(Void... params) {
					data = getCouponData.GetOneProductDeal(OBJECT_ID);
					return null;
				}

				@Override
				protected void onPostExecute(Void params) {

					// Without a deal the activity finishes; offline it says so first.
					if (data == null) {
						// When offline, a toast precedes finishing. An exception while showing it
						// is printed and the finish below still runs.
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
						// nothing to show without the deal
						((Activity) ct).finish();
						return;
					}
					MyJustifiedTextView tv = (MyJustifiedTextView) findViewById(R.id.coupon_title);
					tv.setText(data.name_title);

					MyJustifiedTextView tv1 = (MyJustifiedTextView) findViewById(R.id.coupon_desc);
					tv1.setText(data.name_desc);

					MyJustifiedTextView tv2 = (MyJustifiedTextView) findViewById(R.id.coupon_campaign);
					tv2.setText(data.name_campaign);
					System.out.println(data.toString());

					ImageView img = (ImageView) findViewById(R.id.img_campaign);

					// The campaign image falls back to the bundled sample drawable when its URL is
					// null or empty.
					if (data.name_campaign_img != null
							&& !data.name_campaign_img.isEmpty()) {
						Picasso.with(ct).load(data.name_campaign_img).into(img);
					} else {
						Picasso.with(ct).load(R.drawable.sample).into(img);
					}
					img = (ImageView) findViewById(R.id.product_img);

					// The product image has no fallback. Without a URL, both the image and its
					// imgtext label are hidden.
					if (data.name_imgurl != null && !data.name_imgurl.isEmpty()) {
						Picasso.with(ct).load(data.name_imgurl).into(img);
					} else {
						findViewById(R.id.imgtext).setVisibility(View.GONE);
						img.setVisibility(View.GONE);

					}
					tv = (MyJustifiedTextView) findViewById(R.id.coupon_price);
					// The price is shown with a fixed prefix, e.g. name_price "499" becomes "Rs
					// 499".
					tv.setText("Rs " + data.name_price);
					MyButton b = (MyButton) findViewById(R.id.goBuy);
					b.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							Map<String, String> dimensions = new HashMap<String, String>();
							dimensions.put("Merchant", data.name_campaign);
							dimensions.put("Title", data.name_title);
							ParseAnalytics.trackEvent("ClickProductDeal",
									dimensions);
							Intent i = new Intent(ct, WebViewActivity.class);
							i.putExtra("URL", data.name_landingpage);
							// No coupon code is passed here. IMG_URL carries the campaign image
							// rather than the product image.
							i.putExtra("IMG_URL", data.name_campaign_img);
							i.putExtra("CAMPAIGN", data.name_campaign);
							i.putExtra("OBJECT_ID", OBJECT_ID);
							startActivity(i);

						}
					});

				}

			}.execute();
		} else
			finish();

	}

	/**
	 * The home (up) arrow is routed through onBackPressed so the exit animation plays; other items
	 * are left unhandled.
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
		super.onBackPressed();
		// Plays the reverse of the pair set in onCreate when leaving.
		overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
	}

	protected void OnStop() {

		super.onStop();
	}

}
