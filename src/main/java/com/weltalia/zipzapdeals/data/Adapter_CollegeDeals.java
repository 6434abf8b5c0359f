/*
 * Turns each CollegeDeals in data into a list row. getView reuses the recycled row when the list
 * offers one, else inflates layoutResourceId, then writes the deal's title and merchant into it.
 */
package com.weltalia.zipzapdeals.data;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.weltalia.views.MyTextView;
import com.weltalia.zipzapdeals.R;
import com.weltalia.zipzapdeals.data.model.CollegeDeals;

import java.util.List;

/**
 * Renders CollegeDeals rows (title and merchant) reusing convertView; the context must be an
 * Activity because its inflater is taken by cast.
 */
public class Adapter_CollegeDeals extends ArrayAdapter<CollegeDeals> {

	Context mContext;
	int layoutResourceId;
	/**
	 * Public so that screens and tests can read the shown deals; the same list is handed to
	 * ArrayAdapter, which keeps it as its items.
	 */
	public List<CollegeDeals> data = null;

	public Adapter_CollegeDeals(Context mContext, int layoutResourceId, List<CollegeDeals> data) {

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
			// attachToRoot is false because the list adds the row itself; parent is passed so the
			// row gets its layout params.
			row = inflater.inflate(layoutResourceId, parent, false);
		}

		// Position comes from the list and indexes data directly, so data must not shrink without
		// notifying the adapter.
		final CollegeDeals deal = data.get(position);

		((MyTextView) row.findViewById(R.id.title)).setText(deal.name_title);
		((MyTextView) row.findViewById(R.id.campaign)).setText(deal.name_merchant);

		return row;
	}

}
