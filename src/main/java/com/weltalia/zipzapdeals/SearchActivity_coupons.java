/*
 * Searches coupons through getCouponData.Search_Coupons and lists them, fetching one more page
 * each time the user scrolls to the end. SearchCoupons is started by the search button after a
 * network check. Its background task loads the first page, and on the main thread it installs a
 * new adapter and a scroll listener. That listener runs a separate task per further page and adds
 * the rows to the same adapter. skip, prev_skip, listing and loading are static and shared by
 * every instance of this screen; each search resets them, and tapping a row opens
 * OneCouponActivity.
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
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.weltalia.views.MyEditText;
import com.weltalia.views.MyTextView;
import com.weltalia.zipzapdeals.data.Adapter_Coupon;
import com.weltalia.zipzapdeals.data.AppUtils;
import com.weltalia.zipzapdeals.data.getCouponData;
import com.weltalia.zipzapdeals.data.model.Icubeswirecoupons;
import com.parse.Parse;
import com.parse.ParseAnalytics;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements OnItemClickListener so the list can take the activity as its click handler, which
 * onPostExecute does through ct.
 */
public class SearchActivity_coupons extends ActionBarActivity
        implements AdapterView.OnItemClickListener {

    /**
     * This activity itself, assigned in onCreate and used for toasts, network checks, adapters and
     * the listener cast.
     */
    Context ct;
    /**
     * WhatInBox reads this box when a page query starts and again when it ends.
     */
    MyEditText searchtxt;
    ListView lstData;
    MyTextView tv_empty;
    /**
     * Blocking dialog shown only for a search's first page; later pages use the inline
     * ProgressBar.
     */
    ProgressDialog pb;
    /**
     * Neither is changed in this class: Merchant goes to every query as null and OnlyNet as true.
     */
    String Merchant = null;
    boolean OnlyNet = true;
    /**
     * Built anew by each first page that returns a list and grown in place by later pages;
     * onItemClick looks rows up in it.
     */
    Adapter_Coupon ADAPTER_C;
    /**
     * skip is where the next page starts and prev_skip where the last finished page started; more
     * pages load only while they differ. Example with limit 20: after two full pages prev_skip is
     * 20 and skip 40; an empty third page leaves both 40.
     */
    static int skip = 0, prev_skip = -1, limit = 20;
    /**
     * listing counts the searches started: a task of an earlier one leaves the list and the
     * offsets alone. loading is true while a page is fetched, so the end of the list asks for one
     * page at a time.
     */
    static int listing = 0;
    static boolean loading = false;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle b) {
        super.onCreate(b);

        // Slide-in animation; onBackPressed plays the matching slide-out.
        overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
        setContentView(R.layout.activity_search_coupons);
        ct = this;
        lstData = (ListView) findViewById(android.R.id.list);
        tv_empty = (MyTextView) findViewById(R.id.emptyTime);

        // Stays hidden unless a search with text returns no coupons.
        tv_empty.setVisibility(View.GONE);

        pb = new ProgressDialog(this);
        // Back and outside touches can't close the dialog, but MINIMIZE hides it while the fetch
        // goes on; the task's own dismiss afterwards is wrapped in a try.
        pb.setIndeterminate(true);
        pb.setMessage("Loading...");
        pb.setCancelable(false);
        pb.setCanceledOnTouchOutside(false);
        pb.setButton(DialogInterface.BUTTON_NEGATIVE, "MINIMIZE",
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

        // Logs the open with Parse Analytics and a "SearchCoupons" screen view with the Google
        // Analytics app tracker.
        ParseAnalytics.trackAppOpened(getIntent());
        Tracker t = MyApp.getInstance().getTracker(
                MyApp.TrackerName.APP_TRACKER);
        t.setScreenName("SearchCoupons");
        t.send(new HitBuilders.AppViewBuilder().build());

        // Black action bar with an up arrow; onOptionsItemSelected maps that arrow to back.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setBackgroundDrawable(new ColorDrawable(Color
                .parseColor("#000000")));
        actionBar.setTitle("Search Coupons & Deals");
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setIcon(R.drawable.ic_action_logo2);

        // Parse is set up here, before the search button can run any query through getCouponData.
        Parse.initialize(this, AppUtils.ApplicationId, AppUtils.ClientKey);
        searchtxt = (MyEditText) findViewById(R.id.searchbox);
        ImageButton searchb = (ImageButton) findViewById(R.id.searchbutton);
        searchb.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Without a network only a toast appears; no search starts and the current list
                // stays.
                if (!AppUtils.isNetworkAvailable(ct)) {
                    try {
                        Toast.makeText(ct, "Please connect to the Internet!",
                                Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    try {
                        // Hides the soft keyboard; errors, such as a null focused view, are
                        // swallowed so the search is not blocked.
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(
                                getCurrentFocus().getWindowToken(), 0);
                    } catch (Exception e) {
                    }
                    SearchCoupons();
                }
            }
        });
    }

    protected void OnStop() {
        super.onStop();
    }

    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        System.out.println("COUPON CLICKED! @" + position);
        // ADAPTER_C.data holds every appended page, so any position on screen maps to its coupon.
        Icubeswirecoupons oneC = ADAPTER_C.data.get(position);

        Intent i = new Intent(ct, OneCouponActivity.class);
        // Only the coupon's ParseObjectID is handed on, under "OBJECT_ID".
        i.putExtra("OBJECT_ID", oneC.ParseObjectID);

        startActivity(i);

    }

    /**
     * Sets the shared offsets back to a first page at 0, with prev_skip -1 so the two differ. It
     * takes a new listing number and marks loading, so a scroll listener left from the previous
     * search can't fetch while this runs.
     */
    @SuppressLint("NewApi")
    private void SearchCoupons() {
        skip = 0;
        prev_skip = -1;
        final int mine = ++listing;
        loading = true;
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

            // Empty rather than null at the start, so skipping the query for a blank box is not
            // reported as a network error.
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

                String text = WhatInBox();
                // Blank box: no query, data stays empty and onPostExecute asks the user to type.
                if (text != null && text.isEmpty()) {

                } else {
                    // Later pages pass the same OnlyNet, so every page comes from one source.
                    data = getCouponData.Search_Coupons(OnlyNet, Merchant,
                            skip, limit, text);
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // Re-read when the task ends, so the blank-box check uses the box's text at that
                // moment.
                String text = WhatInBox();
                try {
                    pb.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A later search has replaced this one.
                if (mine != listing)
                    return;
                // Only the current search clears loading; a replaced one has already returned
                // above.
                loading = false;
                // A null result keeps skip 0 and prev_skip -1. A list records the fetched offset
                // in prev_skip and adds limit to skip if any rows came. A 5-row first page still
                // makes skip 20, so the next scroll asks once more, gets nothing, and paging ends.
                if (data != null) {
                    prev_skip = skip;
                    if (data.size() > 0)
                        skip += limit;
                }

                // A null result only shows a toast; the previous adapter and listener stay
                // attached.
                if (data == null) {
                    try {
                        Toast.makeText(ct,
                                "Network Error! Please try again later.",
                                Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    // Checked in order: lost network, then blank box, then a real empty result
                    // that shows tv_empty.
                    if (data.isEmpty()
                            && !AppUtils.isNetworkAvailable(ct)) {
                        try {
                            Toast.makeText(ct,
                                    "Please connect to the Internet!",
                                    Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (data.isEmpty() && text.isEmpty()) {
                        try {
                            Toast.makeText(ct,
                                    "Please type what you wish to search!",
                                    Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (data.isEmpty()) {
                        tv_empty.setVisibility(View.VISIBLE);
                    } else if (!data.isEmpty()) {
                        tv_empty.setVisibility(View.GONE);
                    }

                    // A new adapter per search replaces the old rows, and ADAPTER_C now points at
                    // it for paging and clicks.
                    ADAPTER_C = new Adapter_Coupon(ct, R.layout.list_coupon,
                            data);

                    lstData.setAdapter(ADAPTER_C);
                    lstData.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                    // ct is this activity, which implements the listener, so the cast holds.
                    lstData.setOnItemClickListener((AdapterView.OnItemClickListener) ct);

                    // Replaced by each search; its page tasks carry that search's mine value.
                    lstData.setOnScrollListener(new AbsListView.OnScrollListener() {

                        @Override
                        public void onScrollStateChanged(AbsListView view,
                                                         int scrollState) {

                        }

                        @Override
                        public void onScroll(AbsListView view,
                                             int firstVisibleItem, int visibleItemCount,
                                             int totalItemCount) {

                            // lastItem is one past the last row on screen. Example: first visible
                            // 30, 10 visible, total 40 gives 40, the total, so the end is shown.
                            // An empty list gives 0 == 0, but prev_skip equals skip then and
                            // nothing loads.
                            final int lastItem = firstVisibleItem
                                    + visibleItemCount;
                            System.out.println("prev " + prev_skip + " == skip "
                                    + skip);
                            System.out.println("lastItem " + lastItem
                                    + " == totalItemCount " + totalItemCount);
                            // load the next page once the end of the list is visible
                            if (lastItem == totalItemCount) {

                                // prev_skip != skip means the last page had rows; !loading stops
                                // the many scroll callbacks from starting several fetches of the
                                // same page.
                                if (prev_skip != skip && !loading) {
                                    loading = true;
                                    // A local inline ProgressBar at R.id.progress that hides the
                                    // dialog field pb within this block.
                                    final ProgressBar pb = (ProgressBar) findViewById(R.id.progress);
                                    try {
                                        pb.setVisibility(View.VISIBLE);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    AsyncTask<Void, Void, Void> task_new = new AsyncTask<Void, Void, Void>() {

                                        // Remains null when the box is blank, which onPostExecute
                                        // treats as the end of paging.
                                        List<Icubeswirecoupons> NewData;

                                        @Override
                                        protected Void doInBackground(
                                                Void... params) {
                                            // The box is read afresh, so text edited without
                                            // pressing search is queried at the old search's
                                            // offset.
                                            String text = WhatInBox();

                                            if (text != null && text.isEmpty()) {

                                            } else {
                                                // Same query, offset, limit and OnlyNet as
                                                // before.
                                                NewData = getCouponData
                                                        .Search_Coupons(
                                                                OnlyNet,
                                                                Merchant, skip,
                                                                limit,
                                                                WhatInBox());
                                            }

                                            return null;
                                        }

                                        @Override
                                        protected void onPostExecute(
                                                Void result) {
                                            String text = WhatInBox();
                                            try {
                                                // Hidden first, even if the search has been
                                                // replaced.
                                                pb.setVisibility(View.GONE);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            // A page of a replaced search is dropped.
                                            if (mine != listing)
                                                return;
                                            loading = false;
                                            // prev_skip takes skip for every current result, so a
                                            // null or empty page makes them equal and stops
                                            // loading; only a page with rows moves skip by limit.
                                            prev_skip = skip;
                                            if (NewData != null
                                                    && NewData.size() > 0)
                                                skip += limit;

                                            // No network is checked before the blank-box prompt;
                                            // later pages never show the empty-list text.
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
                                            } else if (NewData != null
                                                    && text != null
                                                    && NewData.isEmpty()
                                                    && text.isEmpty()) {
                                                try {
                                                    Toast.makeText(
                                                            ct,
                                                            "Please type what you wish to search!",
                                                            Toast.LENGTH_SHORT)
                                                            .show();
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }

                                            if (NewData != null
                                                    && NewData.size() > 0) {
                                                // New rows join the existing list and
                                                // notifyDataSetChanged refreshes it without
                                                // resetting the scroll.
                                                ADAPTER_C.data.addAll(NewData);
                                                ADAPTER_C.notifyDataSetChanged();
                                            }
                                        }

                                    };

                                    // Uses AsyncTask's default executor, while the first page
                                    // picks one by API level.
                                    task_new.execute();

                                }
                            }

                        }

                    });
                }

            }

        };

        // On Honeycomb and later the first page uses the thread pool instead of the default serial
        // queue.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            task.execute();
        }
    }

    /**
     * Returns the trimmed box text and logs it; only spaces come back as an empty string.
     */
    private String WhatInBox() {
        String text = searchtxt.getText().toString().trim();
        System.out.println("Search:" + text);
        if (text != null && text.isEmpty()) {
            text = "";
        }
        return text;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Slides out opposite to onCreate's animation; the up arrow ends here as well.
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }

    @Override
    protected void onDestroy() {
        // The loading dialog goes with the screen; a load still running only dismisses it again.
        pb.dismiss();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // The up arrow acts like the back key.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

}
