/*
 * Binds a list of product deals to list rows. getView reuses a recycled row or inflates the given
 * layout, then fills in the title, the price prefixed with "Rs ", and the campaign image loaded
 * with Picasso. When the image URL is null or empty, a bundled drawable is loaded instead.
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
import com.weltalia.zipzapdeals.data.model.ProductDeals;
import com.squareup.picasso.Picasso;

import java.util.List;

public class Adapter_ProductDeals extends ArrayAdapter<ProductDeals> {

	Context mContext;
	int layoutResourceId;
	public List<ProductDeals> data = null;

	public Adapter_ProductDeals(Context mContext, int layoutResourceId, List<ProductDeals> data) {

		super(mContext, layoutResourceId, data);
		this.layoutResourceId = layoutResourceId;
		this.mContext = mContext;
		this.data = data;

	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null) {

			// Inflating through the Activity means the context passed to the constructor must be
			// an Activity, or this cast throws.
			LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
			row = inflater.inflate(layoutResourceId, parent, false);
		}

		final ProductDeals coupon = data.get(position);
		
		final MyTextView tv_title = (MyTextView) row.findViewById(R.id.title);
		final MyTextView tv_price = (MyTextView) row.findViewById(R.id.price);
		ImageView logo = (ImageView) row.findViewById(R.id.img_campaign);
		
		
		tv_title.setText(coupon.name_title);
		tv_price.setText("Rs "+coupon.name_price);
		
		// The image is loaded on every bind, so a reused row has its previous item's image
		// replaced in both branches.
		if (coupon.name_campaign_img!=null && !coupon.name_campaign_img.isEmpty()){
			Picasso.with(mContext).load(coupon.name_campaign_img).into(logo);
		}else {
			Picasso.with(mContext).load(R.drawable.sample).into(logo);
		}
		
	
		return row;
	}
	
}
