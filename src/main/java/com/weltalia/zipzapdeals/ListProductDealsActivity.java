/*
 * Shows a paged list of product deals and opens a deal's detail screen when an item is tapped.
 * onCreate sets up the views, the loading dialog, analytics and the action bar, then calls
 * ListProductDealsFunction, which fetches the first page in the background and installs a fresh
 * adapter. A scroll listener fetches later pages and appends them to that adapter's list. Paging
 * state lives in the static skip and prev_skip fields, which each fetch updates and the refresh
 * action resets.
 */
package com.weltalia.zipzapdeals;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.weltalia.views.MyTextView;
import com.weltalia.zipzapdeals.data.Adapter_ProductDeals;
import com.weltalia.zipzapdeals.data.AppUtils;
import com.weltalia.zipzapdeals.data.getCouponData;
import com.weltalia.zipzapdeals.data.model.ProductDeals;
import com.parse.Parse;
import com.parse.ParseAnalytics;

import java.util.List;

public class ListProductDealsActivity extends ActionBarActivity implements
		AdapterView.OnItemClickListener {

	/**
	 * Always this activity, used both as a Context and, through a cast, as the list's item click
	 * listener.
	 */
	Context ct;
	ListView lstData;
	/**
	 * Replaced by every full load; paging appends to its data list, and onItemClick indexes into
	 * that same list.
	 */
	Adapter_ProductDeals ADAPTER_C;
	ProgressDialog pb;
	MyTextView tv_empty;
	/**
	 * Offset of the next page to request. It is static, so it is shared by every instance of this
	 * activity, which is why onCreate resets it.
	 */
	static int skip = 0;
	/**
	 * Offset used by the most recent fetch, or -1 before any fetch. When it equals skip, the last
	 * fetch returned nothing, and the scroll listener stops loading.
	 */
	static int prev_skip = -1;
	static int limit = 20;
	/**
	 * listing counts the loads that ListProductDealsFunction started: a task of an earlier one leaves
	 * the list and the offsets alone. loading is true while a page is fetched, so the end of the list
	 * asks for one page at a time.
	 */
	static int listing = 0;
	static boolean loading = false;

	/**
	 * Passed through to every fetch; the refresh action sets it to true for later loads.
	 */
	boolean onlyNet = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
		setContentView(R.layout.activity_listcoupons);
		onlyNet = false;
		ct = this;
		lstData = (ListView) findViewById(android.R.id.list);
		RelativeLayout rl = (RelativeLayout) findViewById(R.id.top);
		tv_empty = (MyTextView) findViewById(R.id.emptyTime);

		tv_empty.setVisibility(View.GONE);

		pb = new ProgressDialog(this);
		pb.setIndeterminate(true);
		pb.setMessage("Loading...");
		// The dialog can't be dismissed by back or an outside touch, so the MINIMIZE button is the
		// only way to hide it while loading goes on.
		pb.setCancelable(false);
		pb.setCanceledOnTouchOutside(false);
		pb.setButton(DialogInterface.BUTTON_NEGATIVE, "MINIMIZE",
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						try {
							pb.dismiss();
						} catch (Exception e) {

							e.printStackTrace();
						}
					}
				});
		ParseAnalytics.trackAppOpened(getIntent());

		Tracker t = MyApp.getInstance()
				.getTracker(MyApp.TrackerName.APP_TRACKER);
		// Set screen name.
		t.setScreenName("Product Deals");
		// Send a screen view.
		t.send(new HitBuilders.AppViewBuilder().build());

		ActionBar actionBar = getSupportActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		actionBar.setBackgroundDrawable(new ColorDrawable(Color
				.parseColor("#000000")));
		actionBar.setTitle("Product Deals");
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setIcon(R.drawable.ic_action_logo2);

		rl.setVisibility(View.GONE);

		// Parse is initialized before the first load starts below.
		Parse.initialize(this, AppUtils.ApplicationId, AppUtils.ClientKey);

		// Reset because skip is static and may still hold the offset from an earlier instance.
		skip = 0;
		ListProductDealsFunction();

	}

	protected void OnStop() {
		super.onStop();

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		System.out.println("COUPON CLICKED! @" + position);
		// The position maps into the adapter's list, which also holds appended pages, so positions
		// past the first page resolve correctly.
		ProductDeals oneC = ADAPTER_C.data.get(position);
		Intent i = new Intent(ct, OneProductDealActivity.class);
		i.putExtra("OBJECT_ID", oneC.ParseObjectID);
		startActivity(i);
	}

	@SuppressLint("NewApi")
	private void ListProductDealsFunction() {
		final int mine = ++listing;
		loading = true;

		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
			List<ProductDeals> data;

			@Override
			protected void onPreExecute() {
				try {
					pb.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			protected Void doInBackground(Void... params) {

				data = getCouponData
						.ConvertToList_ProductDeals(onlyNet, skip, limit);

				return null;
			}

			@Override
			protected void onPostExecute(Void params) {
				try {
					pb.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// A later load has replaced this one.
				if (mine != listing)
					return;
				loading = false;
				// Example: skip 0 and 20 items returned gives prev_skip 0 and skip 20. If 0 items
				// are returned, skip stays put and equals prev_skip.
				prev_skip = skip;
				if (data.size() > 0) {
					skip += limit;
				}
				// An empty result with no network shows a toast; an empty result with a network
				// shows the empty-state view; any other result hides that view.
				if (data.isEmpty() && !AppUtils.isNetworkAvailable(ct)) {
					try {
						Toast.makeText(ct,
								"Please connect to the Internet!",
								Toast.LENGTH_SHORT).show();
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (data.isEmpty()) {

					tv_empty.setVisibility(View.VISIBLE);
				} else {
					if (!data.isEmpty()) {
						tv_empty.setVisibility(View.GONE);
					}
				}

				// A new adapter is installed even when data is empty, so a refresh replaces the
				// whole list with the first page.
				ADAPTER_C = new Adapter_ProductDeals(ct,
						R.layout.list_productdeal, data);
				lstData.setAdapter(ADAPTER_C);
				lstData.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
				// The cast works because ct is this activity, which implements
				// OnItemClickListener.
				lstData.setOnItemClickListener((AdapterView.OnItemClickListener) ct);
				lstData.setOnScrollListener(new AbsListView.OnScrollListener() {

					@Override
					public void onScrollStateChanged(AbsListView view,
							int scrollState) {

					}

					@Override
					public void onScroll(AbsListView view,
							int firstVisibleItem, int visibleItemCount,
							int totalItemCount) {
						int lastItem = firstVisibleItem + visibleItemCount;
						System.out.println("prev " + prev_skip + " == skip "
								+ skip);
						// True when the last row is on screen. Example: firstVisibleItem 12,
						// visibleItemCount 8, totalItemCount 20 gives lastItem 20.
						if (lastItem == totalItemCount) {
							// When skip equals prev_skip, the previous page was empty, so no
							// further page is requested; nor while one is being fetched.
							if (prev_skip != skip && !loading) {
								loading = true;

								// This local progress bar in the layout hides the pb dialog field
								// inside this block.
								final ProgressBar pb = (ProgressBar) findViewById(R.id.progress);
								try {
									pb.setVisibility(View.VISIBLE);
								} catch (Exception e) {
									e.printStackTrace();
								}
								new AsyncTask<Void, Void, Void>() {
									List<ProductDeals> NewData;

									@Override
									protected Void doInBackground(
											Void... params) {
										NewData = getCouponData
												.ConvertToList_ProductDeals(
														onlyNet, skip, limit);
										return null;
									}

									@Override
									protected void onPostExecute(Void params) {
										try {
											pb.setVisibility(View.GONE);
										} catch (Exception e) {
											e.printStackTrace();
										}
										// A page of a replaced load is dropped.
										if (mine != listing)
											return;
										loading = false;
										// The same paging update as the first load: the offset is
										// recorded, and it advances by limit only on a non-empty
										// page.
										prev_skip = skip;
										if (NewData.size() > 0) {
											skip += limit;
										}
										if (NewData != null
												&& NewData.isEmpty()) {
											if (!AppUtils.isNetworkAvailable(ct)) {
												try {
													Toast.makeText(
															ct,
															"Please connect to the Internet!",
															Toast.LENGTH_SHORT)
															.show();
												} catch (Exception e) {
													e.printStackTrace();
												}
											}
										}
										// Only non-empty pages are appended, and the adapter is
										// notified so the list redraws with the new rows.
										if (NewData != null && NewData.size() > 0) {
											ADAPTER_C.data.addAll(NewData);
											ADAPTER_C.notifyDataSetChanged();
										}
									}
								}.execute();
							}
						}
					}
				});
			}
		};
		// From Honeycomb on, the thread-pool executor lets this load run in parallel; older
		// versions use plain execute().
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		else
			task.execute();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
	}

	@Override
	protected void onDestroy() {
		// The loading dialog goes with the screen; a load still running only dismisses it again.
		pb.dismiss();
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.listcoupons_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {

		case R.id.action_refresh:
			// Without a network the refresh is refused and false is returned; otherwise paging
			// restarts from offset 0 with prev_skip cleared.
			if (!AppUtils.isNetworkAvailable(ct)) {
				try {
					Toast.makeText(ct, "Please connect to the Internet!",
							Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
					e.printStackTrace();
				}
				result = false;
			} else {

				skip = 0;
				prev_skip = -1;
				onlyNet = true;
				ListProductDealsFunction();
			}
			break;

		case android.R.id.home:
			onBackPressed();
			break;
		default:
			result = super.onOptionsItemSelected(item);

		}
		return result;
	}

}
