/*
 * Searches college deals through getCouponData.Search_CollegeDeals_AU and shows them in a list
 * that grows one page at a time as the user scrolls. The search button checks the network and
 * calls SearchCollegeDeals. Its background task fetches the first page, then on the main thread
 * builds a fresh adapter and attaches a scroll listener. That listener starts a second task for
 * each further page and appends the rows to the same adapter. The offsets and counters are static,
 * so every instance of this screen shares them, and each search resets them before its first page;
 * a tapped row opens OneCollegeDealActivity.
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
import com.weltalia.zipzapdeals.data.Adapter_CollegeDeals;
import com.weltalia.zipzapdeals.data.AppUtils;
import com.weltalia.zipzapdeals.data.getCouponData;
import com.weltalia.zipzapdeals.data.model.CollegeDeals;
import com.parse.Parse;
import com.parse.ParseAnalytics;

import java.util.ArrayList;
import java.util.List;

/**
 * Implementing OnItemClickListener lets the list use the activity itself as its click handler;
 * onPostExecute casts ct back to this interface for that.
 */
public class SearchActivity_college_AmityUniversity extends ActionBarActivity
        implements AdapterView.OnItemClickListener {

    /**
     * Set to this activity in onCreate; used for toasts, network checks, the adapter and the
     * click-listener cast.
     */
    Context ct;
    /**
     * Read by WhatInBox whenever a page is fetched and again when it finishes.
     */
    MyEditText searchtxt;
    ListView lstData;
    MyTextView tv_empty;
    /**
     * Blocking dialog for the first page of a search only; later pages show the inline ProgressBar
     * instead.
     */
    ProgressDialog pb;
    /**
     * Merchant stays null and OnlyNet stays true in this class; both are passed unchanged to every
     * page query.
     */
    String Merchant = null;
    boolean OnlyNet = true;
    /**
     * Replaced by each first page that returns a list and extended in place by later pages;
     * onItemClick reads rows from it.
     */
    Adapter_CollegeDeals ADAPTER_C;
    /**
     * skip is the offset of the next page to ask for and prev_skip the offset of the last page
     * that finished; paging goes on only while they differ. Example with limit 20: a first page of
     * 20 rows leaves prev_skip 0 and skip 20; a later empty page leaves both at 20 and paging
     * stops.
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
        // Slides this screen in; onBackPressed plays the reverse pair on the way out.
        overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
        setContentView(R.layout.activity_search_coupons);
        ct = this;
        lstData = (ListView) findViewById(android.R.id.list);
        tv_empty = (MyTextView) findViewById(R.id.emptyTime);

        // Hidden until a search with text comes back with no rows.
        tv_empty.setVisibility(View.GONE);

        pb = new ProgressDialog(this);
        // The dialog can't be closed by back or an outside touch, but MINIMIZE hides it while the
        // task keeps running; onPostExecute's later dismiss sits in a try.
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

        // Records the open with Parse Analytics and sends a screen view named "SearchCollegeDeals"
        // to the app's Google Analytics tracker.
        ParseAnalytics.trackAppOpened(getIntent());
        Tracker t = MyApp.getInstance().getTracker(
                MyApp.TrackerName.APP_TRACKER);
        t.setScreenName("SearchCollegeDeals");
        t.send(new HitBuilders.AppViewBuilder().build());

        // Black action bar with an up arrow, which onOptionsItemSelected turns into a back press.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setBackgroundDrawable(new ColorDrawable(Color
                .parseColor("#000000")));
        actionBar.setTitle("Search Coupons & Deals");
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setIcon(R.drawable.ic_action_logo2);

        // Parse must be initialized before SearchCollegeDeals issues any query through
        // getCouponData.
        Parse.initialize(this, AppUtils.ApplicationId, AppUtils.ClientKey);
        searchtxt = (MyEditText) findViewById(R.id.searchbox);
        ImageButton searchb = (ImageButton) findViewById(R.id.searchbutton);
        searchb.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Offline: a toast is shown and no search starts, so the list keeps whatever it
                // showed before.
                if (!AppUtils.isNetworkAvailable(ct)) {
                    try {
                        Toast.makeText(ct,
                                "Please connect to the Internet!",
                                Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    try {
                        // Hides the keyboard; any failure, such as a NullPointerException when no
                        // view has focus, is swallowed so the search still runs.
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(
                                getCurrentFocus().getWindowToken(), 0);
                    } catch (Exception e) {
                    }
                    SearchCollegeDeals();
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
        // position indexes ADAPTER_C.data, which holds the appended pages too, so rows past the
        // first page map to the right deal.
        CollegeDeals oneC = ADAPTER_C.data.get(position);

        Intent i = new Intent(ct, OneCollegeDealActivity.class);
        // The detail screen receives only the deal's ParseObjectID under the key "OBJECT_ID".
        i.putExtra("OBJECT_ID", oneC.ParseObjectID);

        startActivity(i);

    }

    /**
     * Resets the shared offsets so the first page starts at 0, with prev_skip -1 so it differs
     * from any skip. It takes a new listing number and sets loading, so the previous search's
     * scroll listener can't start a page while this one runs.
     */
    @SuppressLint("NewApi")
    private void SearchCollegeDeals() {
        skip = 0;
        prev_skip = -1;
        final int mine = ++listing;
        loading = true;
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

            // Starts as an empty list, not null, so a blank box ends as "type something" instead
            // of a network error.
            List<CollegeDeals> data = new ArrayList<CollegeDeals>();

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
                // A blank box skips the query; data stays empty and onPostExecute shows the prompt
                // to type.
                if (text != null && text.isEmpty()) {

                } else {
                    // OnlyNet is true here, and later pages below pass it too.
                    data = getCouponData.Search_CollegeDeals_AU(OnlyNet,
                            Merchant, skip, limit, text);
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // The box is read again at finish time, so the checks below use what it holds now,
                // not what was queried.
                String text = WhatInBox();
                try {
                    pb.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A later search has replaced this one.
                if (mine != listing)
                    return;
                // loading is cleared only by the current search; a replaced one returns above and
                // leaves it to the newer task.
                loading = false;
                // A null result leaves skip 0 and prev_skip -1. A list sets prev_skip to the
                // offset just fetched and moves skip on only if rows came back. A short page of 7
                // rows still moves skip to 20, so one more page is asked for; it comes back empty
                // and leaves prev_skip equal to skip.
                if (data != null) {
                    prev_skip = skip;
                    if (data.size() > 0)
                        skip += limit;
                }

                // On a null result only a toast is shown; the old adapter and scroll listener stay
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
                    // Order matters: no network is checked first, then a blank box, and only then
                    // does an empty result show tv_empty.
                    if (data.isEmpty()
                            && !AppUtils
                            .isNetworkAvailable(ct)) {
                        try {
                            Toast.makeText(ct,
                                    "Please connect to the Internet!",
                                    Toast.LENGTH_SHORT)
                                    .show();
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

                    // Each search builds a new adapter, so earlier results are dropped, and
                    // ADAPTER_C now points at the list that later pages and clicks use.
                    ADAPTER_C = new Adapter_CollegeDeals(ct,
                            R.layout.list_collegedeal, data);

                    lstData.setAdapter(ADAPTER_C);
                    lstData.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                    // The cast works because ct is this activity, which implements the listener.
                    lstData.setOnItemClickListener((AdapterView.OnItemClickListener) ct);

                    // Set anew by each search; its tasks carry that search's mine value.
                    lstData.setOnScrollListener(new AbsListView.OnScrollListener() {

                        @Override
                        public void onScrollStateChanged(AbsListView view,
                                                         int scrollState) {

                        }

                        @Override
                        public void onScroll(AbsListView view,
                                             int firstVisibleItem, int visibleItemCount,
                                             int totalItemCount) {

                            // lastItem is one past the last visible row. Example: first visible
                            // 12, 8 visible, total 20 gives 20, equal to the total, so the end is
                            // in view. An empty list gives 0 == 0 too, but then prev_skip equals
                            // skip and nothing loads.
                            final int lastItem = firstVisibleItem
                                    + visibleItemCount;
                            System.out.println("prev " + prev_skip + " == skip "
                                    + skip);

                            // load the next page once the end of the list is visible
                            if (lastItem == totalItemCount) {

                                // Both checks are needed: prev_skip != skip means the last page
                                // was not empty, and !loading keeps repeated scroll events from
                                // starting duplicate fetches.
                                if (prev_skip != skip && !loading) {
                                    loading = true;
                                    // This local pb is the inline bar at R.id.progress and hides
                                    // the dialog field of the same name inside this block.
                                    final ProgressBar pb = (ProgressBar) findViewById(R.id.progress);
                                    try {
                                        pb.setVisibility(View.VISIBLE);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    AsyncTask<Void, Void, Void> task_new = new AsyncTask<Void, Void, Void>() {

                                        // Stays null if the box is blank when the task runs, which
                                        // onPostExecute treats as the end of paging.
                                        List<CollegeDeals> NewData;

                                        @Override
                                        protected Void doInBackground(
                                                Void... params) {
                                            // The box is read again here, so text edited since the
                                            // search, without pressing the button, is what this
                                            // page queries at the current offset.
                                            String text = WhatInBox();

                                            if (text != null && text.isEmpty()) {

                                            } else {
                                                // Same query text, offset, limit and OnlyNet as
                                                // the first page.
                                                NewData = getCouponData
                                                        .Search_CollegeDeals_AU(
                                                                OnlyNet, Merchant,
                                                                skip, limit,
                                                                WhatInBox());
                                            }

                                            return null;
                                        }

                                        @Override
                                        protected void onPostExecute(
                                                Void result) {
                                            String text = WhatInBox();
                                            try {
                                                // The bar is hidden even for a replaced search,
                                                // before the staleness check.
                                                pb.setVisibility(View.GONE);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            // A page of a replaced search is dropped.
                                            if (mine != listing)
                                                return;
                                            loading = false;
                                            // prev_skip takes skip on every current result, so a
                                            // null or empty page makes them equal and stops
                                            // further loads; a page with rows advances skip by
                                            // limit.
                                            prev_skip = skip;
                                            if (NewData != null
                                                    && NewData.size() > 0)
                                                skip += limit;

                                            // Same order as the first page: no network first, then
                                            // a blank box; no empty-list text is shown for later
                                            // pages.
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
                                                // Rows are appended to the existing adapter's list
                                                // and notifyDataSetChanged redraws it, keeping the
                                                // scroll position.
                                                ADAPTER_C.data.addAll(NewData);
                                                ADAPTER_C.notifyDataSetChanged();
                                            }
                                        }

                                    };

                                    // Runs on AsyncTask's default executor, unlike the first page.
                                    task_new.execute();

                                }
                            }

                        }

                    });
                }

            }

        };

        // From Honeycomb on, the first page runs on the thread pool so it doesn't queue behind
        // other tasks on the default serial executor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            task.execute();
        }
    }

    /**
     * Returns the box text with surrounding spaces trimmed and logs it; a box of only spaces
     * yields an empty string.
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
        // Reverses the slide used in onCreate; the up arrow also comes through here.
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
            // The action bar's up arrow behaves the same as the back key.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

}
