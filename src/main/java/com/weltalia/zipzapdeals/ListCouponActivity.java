/*
 * Shows a paged list of coupons in one of several modes, chosen by the launching intent's
 * "WhoCalled" extra, and opens a detail screen when a row is tapped. In modes 1, 2 and 5,
 * DoAtFirst first fetches a filter list into the spinner, and each spinner selection reloads the
 * listing through ListCouponFunction. Other modes go straight to ListCouponFunction.
 * ListCouponFunction loads the first page on a background task, installs a fresh adapter, and
 * attaches a scroll listener that appends later pages. Paging state lives in the static skip and
 * prev_skip fields, shared by every task and every instance of this activity.
 */
package com.weltalia.zipzapdeals;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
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
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.weltalia.views.MyTextView;
import com.weltalia.zipzapdeals.data.Adapter_Coupon;
import com.weltalia.zipzapdeals.data.AppUtils;
import com.weltalia.zipzapdeals.data.getCouponData;
import com.weltalia.zipzapdeals.data.model.Icubeswirecoupons;
import com.parse.Parse;
import com.parse.ParseAnalytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ListCouponActivity extends ActionBarActivity implements
		AdapterView.OnItemClickListener {

	Context ct;
	/**
	 * Paging cursor: skip is the offset of the next page to request, limit is the page size, and
	 * prev_skip is the offset of the last finished request. Being static, these values outlive the
	 * activity. skip is reset to 0 only by DoAtFirst's non-filter branch, a spinner selection or
	 * refresh, and prev_skip is reset to -1 only by refresh.
	 */
	static int skip = 0, prev_skip = -1, limit = 20;
	/**
	 * listing counts the loads that ListCouponFunction started: a task of an earlier one leaves the
	 * list and the cursor alone. loading is true while a page is fetched, so the end of the list
	 * asks for one page at a time.
	 */
	static int listing = 0;
	static boolean loading = false;

	MyTextView tv_empty;

	/**
	 * Current spinner filter, where null means no filter. Which argument of ConvertToList_Coupons
	 * it fills depends on WhichOneToShow.
	 */
	String byCAMPAIGNorCATEGORY = null;

	ListView lstData;
	Adapter_Coupon ADAPTER_C;
	ProgressDialog pb;
	Spinner spinner1;
	/**
	 * Spinner entries. Index 0 holds a prompt row, so spinner positions map one-to-one onto this
	 * list.
	 */
	List<String> stores_list;

	/**
	 * Mode taken from the "WhoCalled" extra, defaulting to 0. Modes 1, 2 and 5 use the spinner
	 * filter, while 0, 3 and 4 hide the top bar and list without a filter.
	 */
	int WhichOneToShow = 0;

	/**
	 * Passed unchanged to every getCouponData call. It is set to true only by the refresh action
	 * and then stays true for the rest of this activity's life.
	 */
	boolean OnlyNet = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_listcoupons);
		overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);

		ct = this;

		lstData = (ListView) findViewById(android.R.id.list);
		spinner1 = (Spinner) findViewById(R.id.spinner1);
		stores_list = new ArrayList<String>();

		RelativeLayout rl = (RelativeLayout) findViewById(R.id.top);

		tv_empty = (MyTextView) findViewById(R.id.emptyTime);
		tv_empty.setVisibility(View.GONE);

		pb = new ProgressDialog(this);
		pb.setIndeterminate(true);
		pb.setMessage("Loading...");
		pb.setCancelable(false);
		pb.setCanceledOnTouchOutside(false);
		// The negative button only hides the dialog. The running task carries on and calls dismiss
		// itself when it finishes.
		pb.setButton(ProgressDialog.BUTTON_NEGATIVE, "MINIMIZE",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							pb.dismiss();
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				});

		// Action Bar
		ActionBar actionBar = getSupportActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);

		actionBar.setBackgroundDrawable(new ColorDrawable(Color
				.parseColor("#000000")));
		actionBar.setTitle("Coupon/Deal Listing");
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setIcon(R.drawable.ic_action_logo2);

		Bundle extras = getIntent().getExtras();
		if (extras != null && extras.containsKey("WhoCalled")) {
			WhichOneToShow = extras.getInt("WhoCalled");
		}

		// A mode value outside 0 to 5 leaves the title empty and the top bar visible, and still
		// falls through to the unfiltered mode 0 fetch.
		String TITLE = "";
		if (WhichOneToShow == 0) {
			TITLE = "Coupon/Deal Listing";
			rl.setVisibility(View.GONE);
		} else if (WhichOneToShow == 1) {
			TITLE = "Category-wise Deals";
		} else if (WhichOneToShow == 2) {
			TITLE = "Store-wise Deals";
		} else if (WhichOneToShow == 5) {
			TITLE = "University Deals";
		} else if (WhichOneToShow == 3) {
			TITLE = "Hot Deals";
			rl.setVisibility(View.GONE);
		} else if (WhichOneToShow == 4) {
			TITLE = "Trending Deals";
			rl.setVisibility(View.GONE);
		}

		actionBar.setTitle(TITLE);

		// Track Number of Users
		ParseAnalytics.trackAppOpened(getIntent());

		// GOOGLE analytics-tracker
		Tracker t = MyApp.getInstance().getTracker(
				MyApp.TrackerName.APP_TRACKER);
		t.setScreenName(TITLE);
		t.send(new HitBuilders.AppViewBuilder().build());

		// Register Parse
		Parse.initialize(this, AppUtils.ApplicationId, AppUtils.ClientKey);

		OnlyNet = false;

		DoAtFirst();
	}

	/**
	 * Starts a (re)load. Filter modes fetch and sort their spinner entries on a worker thread;
	 * other modes reset paging and load the first page directly.
	 */
	private void DoAtFirst() {
		if (WhichOneToShow == 1 || WhichOneToShow == 2
				|| WhichOneToShow == 5) {
			AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

				@Override
				protected void onPreExecute() {

				}

				@Override
				protected Void doInBackground(Void... arg0) {

					// A fresh list is built on the worker thread and only handed to the spinner in
					// onPostExecute, on the UI thread.
					stores_list = new ArrayList<String>();
					if (WhichOneToShow == 1) {
						List<String> info = getCouponData.getCategories(
								OnlyNet, ct);
						if (info != null) {
							stores_list.addAll(info);
						}
					} else if (WhichOneToShow == 2) {
						List<String> info = getCouponData.getStores(OnlyNet, ct);
						if (info != null) {
							stores_list.addAll(info);
						}
					}else if (WhichOneToShow == 5) {
						List<String> info = getCouponData.getUniversities(OnlyNet, ct);
						if (info != null) {
							stores_list.addAll(info);
						}
					}
					// sort by ASC order
					Collections.sort(stores_list);
					// The prompt row is inserted after sorting so it stays at index 0, which
					// onItemSelected relies on to clear the filter.
					if (WhichOneToShow == 1) {
						stores_list.add(0, "Tap here for CATEGORY");
					} else if (WhichOneToShow == 2) {
						stores_list.add(0, "Tap here for STORE");
					}else if (WhichOneToShow == 5) {
						stores_list.add(0, "Tap here for UNIVERSITY");
					}

					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					try {
						pb.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}
					// An empty list while offline only shows a toast. The spinner then gets no
					// adapter, so no listing is loaded.
					if (stores_list != null && stores_list.isEmpty()
							&& !AppUtils.isNetworkAvailable(ct)) {
						try {
							Toast.makeText(ct,
									"Please connect to the Internet!",
									Toast.LENGTH_SHORT).show();
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else if (stores_list != null) {
						// Creating adapter for spinner
						ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(
								ct, R.layout.onetextview, R.id.text,
								stores_list);

						// Drop down layout style
						dataAdapter
								.setDropDownViewResource(R.layout.onetextview);

						// attaching data adapter to spinner
						spinner1.setAdapter(dataAdapter);

						// Spinner click listener
						addListenerOnSpinnerItemSelection();
					}
				}

			};

			task.execute();
		} else {
			// Non-filter modes always start from the first page.
			skip = 0;
			ListCouponFunction();
		}
	}

	public void addListenerOnSpinnerItemSelection() {
		spinner1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@TargetApi(Build.VERSION_CODES.HONEYCOMB)
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int pos, long id) {
				// Position 0 is the prompt row and clears the filter; any other position indexes
				// stores_list directly. Setting the adapter makes the spinner report position 0
				// once it is laid out, and that triggers the first unfiltered load.
				if (pos == 0) {
					byCAMPAIGNorCATEGORY = null;
				} else {
					// Read from the spinner's own entries: a refresh may be refilling stores_list.
					if (!parent.getAdapter().isEmpty())
						byCAMPAIGNorCATEGORY = (String) parent.getItemAtPosition(pos);
				}
				System.out.print("SPINNER KEY CLICKED");
				// A new selection restarts paging at offset 0 and replaces the list rather than
				// appending to it.
				skip = 0;
				ListCouponFunction();

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

	}

	protected void OnStop() {
		super.onStop();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		System.out.println("COUPON CLICKED!" + " @" + position);
		Intent i = new Intent(ct, OneCouponActivity.class);
		// position indexes the adapter's backing list, including pages appended by the scroll
		// listener. Only the coupon's ParseObjectID is passed on, under "OBJECT_ID".
		Icubeswirecoupons oneC = ADAPTER_C.data.get(position);
		i.putExtra("OBJECT_ID", oneC.ParseObjectID);
		startActivity(i);
	}

	@SuppressLint("NewApi")
	private void ListCouponFunction() {
		final int mine = ++listing;
		loading = true;
		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

			List<Icubeswirecoupons> data = new ArrayList<Icubeswirecoupons>();

			@Override
			protected void onPreExecute() {
				try {
					pb.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			protected Void doInBackground(Void... arg0) {
				// Mode 2 puts the filter in the third argument, mode 1 in the fourth and mode 5 in
				// the fifth. Modes 3, 4 and anything else pass no filter.
				if (WhichOneToShow == 1) {
					data = getCouponData.ConvertToList_Coupons(OnlyNet, 1,
							null, byCAMPAIGNorCATEGORY, null, skip, limit);
				} else if (WhichOneToShow == 2) {
					data = getCouponData.ConvertToList_Coupons(OnlyNet, 2,
							byCAMPAIGNorCATEGORY, null, null, skip, limit);
				} else if (WhichOneToShow == 5) {
					data = getCouponData.ConvertToList_Coupons(OnlyNet, 5,
							null, null, byCAMPAIGNorCATEGORY, skip, limit);
				} else if (WhichOneToShow == 3) {
					data = getCouponData.ConvertToList_Coupons(OnlyNet, 3,
							null, null, null, skip, limit);
				} else if (WhichOneToShow == 4) {
					data = getCouponData.ConvertToList_Coupons(OnlyNet, 4,
							null, null, null, skip, limit);
				} else {
					data = getCouponData.ConvertToList_Coupons(OnlyNet, 0,
							null, null, null, skip, limit);
				}

				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				try {
					pb.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// A later load has replaced this one.
				if (mine != listing)
					return;
				loading = false;

				// A null result leaves skip and prev_skip unchanged. Otherwise prev_skip records
				// this offset, and skip advances only if rows came back. For example, skip 0 with
				// 20 rows gives prev_skip 0 and skip 20, while an empty page leaves the two equal,
				// which stops scroll loading.
				if (data != null) {
					prev_skip = skip;
					if (data.size() > 0) {
						skip = skip + limit;
					}

				}

				// null is treated as a failed fetch: the previous adapter and scroll listener stay
				// in place.
				if (data == null) {
					try {
						Toast.makeText(ct,
								"Network Error! Please try again later.",
								Toast.LENGTH_SHORT).show();
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {

					// Empty while offline gives a toast, empty while online shows the empty-text
					// view, and any rows hide it.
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
					} else if (!data.isEmpty()) {
						tv_empty.setVisibility(View.GONE);
					}

					// The adapter is replaced even when data is empty, so a filter with no results
					// clears the old rows.
					ADAPTER_C = new Adapter_Coupon(ct, R.layout.list_coupon,
							data);
					lstData.setAdapter(ADAPTER_C);
					lstData.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
					// ct is this activity, which implements OnItemClickListener, so the cast
					// holds.
					lstData.setOnItemClickListener((AdapterView.OnItemClickListener) ct);

					// Each successful load installs a new listener, replacing the one from the
					// previous load.
					lstData.setOnScrollListener(new AbsListView.OnScrollListener() {

						@Override
						public void onScrollStateChanged(AbsListView view,
								int scrollState) {

						}

						@Override
						public void onScroll(AbsListView view,
								int firstVisibleItem, int visibleItemCount,
								int totalItemCount) {

							final int lastItem = firstVisibleItem
									+ visibleItemCount;
							System.out.println("prev " + prev_skip + " == skip "
									+ skip);
							System.out.println("lastItem " + lastItem
									+ " == totalItemCount " + totalItemCount);
							// lastItem equals totalItemCount once the final row is on screen; for
							// example, 15 rows visible from index 5 out of 20 gives 20 == 20. A
							// further page is requested only while prev_skip differs from skip,
							// meaning the last request returned rows, and none is being fetched.
							if (lastItem == totalItemCount) {
								// reached the last item.
								if (prev_skip != skip && !loading) {
									loading = true;
									// This local ProgressBar shadows the dialog field pb, so later
									// pages show a footer bar instead of the blocking dialog.
									final ProgressBar pb = (ProgressBar) findViewById(R.id.progress);
									try {
										pb.setVisibility(View.VISIBLE);
									} catch (Exception e) {
										e.printStackTrace();
									}

									AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

										List<Icubeswirecoupons> NewData;

										@Override
										protected Void doInBackground(
												Void... arg0) {
											if (WhichOneToShow == 1) {
												NewData = getCouponData.ConvertToList_Coupons(
														OnlyNet, 1, null,
														byCAMPAIGNorCATEGORY,
														null, skip, limit);
											} else if (WhichOneToShow == 2) {
												NewData = getCouponData.ConvertToList_Coupons(
														OnlyNet, 2,
														byCAMPAIGNorCATEGORY,
														null, null, skip, limit);
											} else if (WhichOneToShow == 5) {
												NewData = getCouponData.ConvertToList_Coupons(
														OnlyNet, 5, null, null,
														byCAMPAIGNorCATEGORY,
														skip, limit);
											} else if (WhichOneToShow == 3) {
												NewData = getCouponData.ConvertToList_Coupons(
														OnlyNet, 3, null, null,
														null, skip, limit);
											} else if (WhichOneToShow == 4) {
												NewData = getCouponData.ConvertToList_Coupons(
														OnlyNet, 4, null, null,
														null, skip, limit);
											} else {
												NewData = getCouponData.ConvertToList_Coupons(
														OnlyNet, 0, null, null,
														null, skip, limit);
											}

											return null;
										}

										@Override
										protected void onPostExecute(
												Void result) {
											try {
												pb.setVisibility(View.GONE);
											} catch (Exception e) {
												e.printStackTrace();
											}
											// A page of a replaced load is dropped.
											if (mine != listing)
												return;
											loading = false;

											// Unlike the first load, prev_skip is set here even
											// when NewData is null. A failed page therefore also
											// makes prev_skip equal skip, and scroll loading halts
											// until skip is reset. For example, skip 20 with 5
											// rows gives prev_skip 20 and skip 40, and a later
											// empty page at 40 leaves both at 40.
											prev_skip = skip;
											if (NewData != null
													&& NewData.size() > 0) {
												skip = skip + limit;
											}

											if (NewData != null
													&& NewData.isEmpty()
													&& !AppUtils
															.isNetworkAvailable(ct)) {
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

											if (NewData != null
													&& NewData.size() > 0) {
												// New rows are appended to the adapter's own list
												// rather than replacing the adapter, so rows already
												// loaded stay in place.
												ADAPTER_C.data.addAll(NewData);
												ADAPTER_C
														.notifyDataSetChanged();
											}
										}
									};

									task.execute();
								}

							}

						}
					});
				}

			}
		};

		// From API 11, AsyncTask runs tasks serially by default, so the thread pool executor lets
		// this load run alongside other tasks. Older versions fall back to execute.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		else
			task.execute();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Called after super so the slide runs as the reverse of the one set in onCreate.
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
		boolean toReturn = true;
		// Handle item selection
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			break;
		case R.id.action_search:
			if (!AppUtils.isNetworkAvailable(ct)) {
				try {
					Toast.makeText(ct, "Please connect to the Internet!",
							Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Returning false while offline reports the item as not handled.
				toReturn = false;
			} else {
				Intent i = new Intent(ct, SearchActivity_coupons.class);
				startActivity(i);
			}
			break;
		case R.id.action_refresh:
			if (!AppUtils.isNetworkAvailable(ct)) {
				try {
					Toast.makeText(ct, "Please connect to the Internet!",
							Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
					e.printStackTrace();
				}
				toReturn = false;
			} else {
				// Refresh resets paging and sets prev_skip to -1 so it differs from skip. It then
				// switches OnlyNet on and reloads through DoAtFirst, which in filter modes
				// rebuilds the spinner too.
				skip = 0;
				prev_skip = -1;
				OnlyNet = true;
				DoAtFirst();
			}
			break;
		default:
			toReturn = super.onOptionsItemSelected(item);
			break;
		}
		return toReturn;
	}

}
