/*
 * Turns each Icubeswirecoupons in data into a list row. getView reuses a recycled row or inflates
 * layoutResourceId, sets title and campaign, then has Picasso load the campaign picture into the
 * row's image.
 */
package com.weltalia.zipzapdeals.data;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.weltalia.views.MyTextView;
import com.weltalia.zipzapdeals.R;
import com.weltalia.zipzapdeals.data.model.Icubeswirecoupons;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Renders Icubeswirecoupons rows (title, campaign and the campaign's picture) reusing convertView;
 * the context must be an Activity because its inflater is taken by cast.
 */
public class Adapter_Coupon extends ArrayAdapter<Icubeswirecoupons> {

	Context mContext;
	int layoutResourceId;
	/**
	 * Public so screens and tests can read the shown coupons; the same list is ArrayAdapter's item
	 * list.
	 */
	public List<Icubeswirecoupons> data = null;

	public Adapter_Coupon(Context mContext, int layoutResourceId, List<Icubeswirecoupons> data) {

		super(mContext, layoutResourceId, data);
		this.layoutResourceId = layoutResourceId;
		this.mContext = mContext;
		this.data = data;

	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null) {

			LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
			// attachToRoot is false because the list adds the row itself.
			row = inflater.inflate(layoutResourceId, parent, false);
		}

		final Icubeswirecoupons coupon = data.get(position);

		final MyTextView tv_title = (MyTextView) row.findViewById(R.id.title);
		final MyTextView tv_campaign = (MyTextView) row.findViewById(R.id.campaign);
		ImageView logo = (ImageView) row.findViewById(R.id.img_campaign);

		tv_title.setText(coupon.name_title);
		tv_campaign.setText(coupon.name_campaign);

		// A null or empty picture URL loads the bundled sample instead; a load is started in both
		// cases, so a recycled row never keeps the last coupon's picture.
		if (coupon.url_pic!=null && !coupon.url_pic.isEmpty()){
			Picasso.with(mContext).load(coupon.url_pic).into(logo);
		}else {
			Picasso.with(mContext).load(R.drawable.sample).into(logo);
		}

		return row;
	}

}
