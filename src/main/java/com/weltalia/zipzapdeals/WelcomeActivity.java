/*
 * The home screen. Each button opens one listing: ListCouponActivity with its mode in the
 * "WhoCalled" extra (0 all coupons, 1 category-wise, 2 store-wise, 3 hot, 4 trending, 5
 * university), ListProductDealsActivity or CollegeSelectActivity.
 */
package com.weltalia.zipzapdeals;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.View;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.weltalia.views.MyButton;
import com.parse.ParseAnalytics;

/**
 * Each button only starts the next screen; this activity loads no data itself.
 */
public class WelcomeActivity extends ActionBarActivity {

	/**
	 * The activity itself, held so that the anonymous listeners can pass it to each Intent in
	 * place of their own this.
	 */
	Context ct;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ct = this;

		setContentView(R.layout.activity_welcome);

		ActionBar actionBar = getSupportActionBar();
		actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#000000")));
		actionBar.setTitle("ZipZapDeals");
		actionBar.setIcon(R.drawable.ic_action_logo2);

		// Reports this launch to Parse analytics with the intent that started the screen.
		ParseAnalytics.trackAppOpened(getIntent());

		// The tracker is one app-wide object made lazily by MyApp; the screen name is set before
		// the hit so the view counts under this screen.
		Tracker t = MyApp.getInstance().getTracker(MyApp.TrackerName.APP_TRACKER);
		t.setScreenName("WelcomeActivity");
		t.send(new HitBuilders.AppViewBuilder().build());

		// These mode numbers must match what ListCouponActivity reads from WhoCalled; the hot
		// button, for example, sends 3.
		openCoupons(R.id.all_coupons, 0);
		openCoupons(R.id.category_coupons, 1);
		openCoupons(R.id.store_coupons, 2);
		openCoupons(R.id.hot_coupons, 3);
		openCoupons(R.id.trending_coupons, 4);
		openCoupons(R.id.university_coupons, 5);

		MyButton products = (MyButton) findViewById(R.id.product_deals);
		products.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(ct, ListProductDealsActivity.class));
			}
		});

		MyButton colleges = (MyButton) findViewById(R.id.college_deals);
		colleges.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(ct, CollegeSelectActivity.class));
			}
		});
	}

	/**
	 * Wires one coupon button; whoCalled is final so that the listener can capture it, and each
	 * click builds a fresh Intent.
	 */
	private void openCoupons(int buttonId, final int whoCalled) {
		MyButton button = (MyButton) findViewById(buttonId);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(ct, ListCouponActivity.class);
				i.putExtra("WhoCalled", whoCalled);
				startActivity(i);
			}
		});
	}
}
