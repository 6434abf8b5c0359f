/*
 * Lists the deals for one university, named by the "WhoCalled" extra (default "Amity University"),
 * with a store spinner for filtering and endless scrolling. onCreate initialises Parse and runs
 * FirstTask, which loads the sorted store names into the spinner. The spinner's selection listener
 * is the only caller of ListCollegeDealsFunction, which replaces the list with the first page and
 * installs a scroll listener that appends later pages. Paging state lives in the static skip and
 * prev_skip counters, shared by both loaders and by every instance of the activity. Refresh resets
 * those counters and reruns FirstTask, and tapping a row opens OneCollegeDealActivity with that
 * deal's Parse object id.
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
import com.weltalia.zipzapdeals.data.Adapter_CollegeDeals;
import com.weltalia.zipzapdeals.data.AppUtils;
import com.weltalia.zipzapdeals.data.getCouponData;
import com.weltalia.zipzapdeals.data.model.CollegeDeals;
import com.parse.Parse;
import com.parse.ParseAnalytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ListCollegeDealsActivity extends ActionBarActivity
implements AdapterView.OnItemClickListener {

	ListView lstData;
	Context ct;
	/**
	 * Blocking "Loading..." dialog shown during full loads. Its MINIMIZE button only dismisses it;
	 * the background task keeps running.
	 */
	ProgressDialog pb;
	Adapter_CollegeDeals ADAPTER_C;
	Spinner spinner1;
	List<String> stores_list;
	MyTextView tv_empty;
	/**
	 * Store filter handed to the data layer. It is null when the placeholder at spinner position 0
	 * is chosen.
	 */
	String Merchant=null;
	/**
	 * skip is the offset of the next page and prev_skip is the offset last requested. They differ
	 * only after a page returned rows, and that difference is what gates further scroll loading.
	 * Because they are static, they outlive any single instance of this activity.
	 */
	static int skip=0,prev_skip=-1,limit=20;
	/**
	 * listing counts the loads that ListCollegeDealsFunction started: a task of an earlier one leaves
	 * the list and the counters alone. loading is true while a page is fetched, so the end of the list
	 * asks for one page at a time.
	 */
	static int listing=0;
	static boolean loading=false;
	/**
	 * Flag forwarded to the data layer for every page and the store list; onCreate clears it and
	 * refresh sets it.
	 */
	boolean OnlyNet=false;
	String WhichOneToShow="Amity University";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
		
		setContentView(R.layout.activity_listcoupons);
		
		Bundle extras=getIntent().getExtras();
		if(extras!=null && extras.containsKey("WhoCalled")){
			WhichOneToShow=extras.getString("WhoCalled");
		}
		ct=this;
		
		lstData = (ListView) findViewById(android.R.id.list);
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.top);
		spinner1 = (Spinner) findViewById(R.id.spinner1);
		tv_empty = (MyTextView) findViewById(R.id.emptyTime);
		tv_empty.setVisibility(View.GONE);
		
		pb= new ProgressDialog(this);
		pb.setIndeterminate(true);
		pb.setMessage("Loading...");
		pb.setCancelable(false);
        pb.setCanceledOnTouchOutside(false);
        pb.setButton(DialogInterface.BUTTON_NEGATIVE,"MINIMIZE", new DialogInterface.OnClickListener() {
             
            @Override
			public void onClick(DialogInterface dialog, int which) {
            	try{pb.dismiss();}catch(Exception e){e.printStackTrace();}
            }
        });
		
		ParseAnalytics.trackAppOpened(getIntent());
		
		Tracker t = MyApp.getInstance().getTracker(MyApp.TrackerName.APP_TRACKER);
		t.setScreenName("ListCollegeDeals");
		t.send(new HitBuilders.AppViewBuilder().build());
		
		ActionBar actionBar = getSupportActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#000000")));
		actionBar.setTitle(WhichOneToShow+" Deals");
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setIcon(R.drawable.ic_action_logo2);
		
		// Parse is initialised before FirstTask queries the data layer.
		Parse.initialize(this, AppUtils.ApplicationId, AppUtils.ClientKey);
		
		OnlyNet=false;
		FirstTask();
	}
	
	public void addListenerOnSpinnerItemSelection() {
		 
		spinner1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@TargetApi(Build.VERSION_CODES.HONEYCOMB)
			@Override
			public void onItemSelected(AdapterView<?> parent, final View view,
				int pos, long id) {
				// Position 0 is the "Tap here for STORE" placeholder that FirstTask inserts at
				// index 0 of stores_list, the list that the adapter shows.
				if(pos==0)
					Merchant=null;
				else{
				// Read from the spinner's own entries: a refresh may be refilling stores_list.
				if(!parent.getAdapter().isEmpty())
					Merchant=(String)parent.getItemAtPosition(pos);}
				System.out.print("SPINNER KEY CLICKED");
				// A new filter restarts paging from offset 0.
				skip=0;
				ListCollegeDealsFunction();
			}
	 
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});}
	
	protected void OnStop() {
		super.onStop();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		System.out.println("COUPON CLICKED! @"+position);
		// The position indexes the adapter's data list directly, including rows appended by the
		// scroll loader.
		CollegeDeals oneC=ADAPTER_C.data.get(position);
		
		Intent i= new Intent(ct,OneCollegeDealActivity.class);
		i.putExtra("OBJECT_ID", oneC.ParseObjectID);
		startActivity(i);
	}
	
	
	
	@SuppressLint("NewApi")
	private void ListCollegeDealsFunction(){
		final int mine=++listing;
		loading=true;
		
		AsyncTask<Void, Void, Void> task=new AsyncTask<Void, Void, Void>() {
			
			List<CollegeDeals> data=new ArrayList<CollegeDeals>();
			
			@Override
			protected void onPreExecute() {
				try{pb.show();}catch(Exception e){e.printStackTrace();}
			}
			
			@Override
			protected Void doInBackground(Void... params) {
				// A null result marks a failed fetch and leaves both counters untouched. A
				// non-empty page advances skip by limit; for example, a first page at skip 0
				// leaves prev_skip 0 and skip 20.
				data=getCouponData.ConvertToList_CollegeDeals(OnlyNet,Merchant,skip,limit,WhichOneToShow);
				return null;
			}
			
			@Override
			protected void onPostExecute(Void params) {
				try{pb.dismiss();}catch(Exception e){e.printStackTrace();}
				// A later load has replaced this one.
				if(mine!=listing)
					return;
				loading=false;
				if(data!=null){
				prev_skip=skip;
				if(data.size()>0)
					skip+=limit;}
				
				if(data==null)
				{
					try{Toast.makeText(ct, "Network Error! Please try again later.", Toast.LENGTH_SHORT).show();}catch(Exception e){e.printStackTrace();}
				}
				else
				{
					// An empty result shows the empty-text view only while the network is up;
					// offline, a toast is shown instead.
					if(data.isEmpty() && !AppUtils.isNetworkAvailable(ct) )
					{
						try{Toast.makeText(ct, "Please connect to the Internet!", Toast.LENGTH_SHORT).show();}catch(Exception e){e.printStackTrace();}
					}else if(data.isEmpty())
					{tv_empty.setVisibility(View.VISIBLE);}
					else if(!data.isEmpty())
					{tv_empty.setVisibility(View.GONE);}
							
				// Each call builds a fresh adapter, so it replaces previously appended rows rather
				// than adding to them.
				ADAPTER_C=new Adapter_CollegeDeals(ct, R.layout.list_collegedeal, data);
				
				lstData.setAdapter(ADAPTER_C);
				
				lstData.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
				// The cast succeeds because this activity implements OnItemClickListener.
				lstData.setOnItemClickListener((AdapterView.OnItemClickListener) ct);
				
				lstData.setOnScrollListener(new AbsListView.OnScrollListener() {
					
					@Override
					public void onScrollStateChanged(AbsListView view, int scrollState) {
						
					}
					
					@Override
					public void onScroll(AbsListView view, int firstVisibleItem,
							int visibleItemCount, int totalItemCount) {
						// lastItem equals totalItemCount when the last row is on screen. For
						// example, rows 15 to 19 visible out of 20 gives 15 + 5 = 20.
						int lastItem = firstVisibleItem + visibleItemCount;
						System.out.println("prev "+prev_skip+" == skip "+skip);
						// Load the next page once the end of the list is reached
						if(lastItem == totalItemCount)
						{
							// Equal counters mean the last page came back empty or failed, so
							// loading stops, and a page being fetched holds the next one back.
							// With skip 20 and prev_skip 0, the next page is fetched at offset 20.
							if(prev_skip != skip && !loading)
							{
								loading=true;
								// This local ProgressBar shadows the pb dialog field inside this
								// block.
								final ProgressBar pb = (ProgressBar) findViewById(R.id.progress);
								try{pb.setVisibility(View.VISIBLE);}catch(Exception e){e.printStackTrace();}
								
								new AsyncTask<Void, Void, Void>() {
									List<CollegeDeals> NewData;
									
									@Override
									protected Void doInBackground(Void... params) {
										// Later pages pass the flag of the first page, so all
										// pages come from the same source.
										NewData=getCouponData.ConvertToList_CollegeDeals(OnlyNet,Merchant,skip,limit,WhichOneToShow);
										return null;
									}
									
									@Override
									protected void onPostExecute(Void params) {
										
										try{pb.setVisibility(View.GONE);}catch(Exception e){e.printStackTrace();}
										// A page of a replaced load is dropped.
										if(mine!=listing)
											return;
										loading=false;
										// prev_skip is updated even when the fetch fails. A null
										// result therefore makes the counters equal and stops
										// scroll loading until a new filter or a refresh resets
										// skip.
										prev_skip=skip;
										if(NewData!=null && NewData.size()>0)
											skip+=limit;
										
										if(NewData!=null && NewData.isEmpty() && !AppUtils.isNetworkAvailable(ct))
										{try{Toast.makeText(ct, "Please connect to the Internet!", Toast.LENGTH_SHORT).show();}catch(Exception e){e.printStackTrace();}}
										if(NewData!=null && NewData.size()>0){
									
									// New rows are appended to the existing adapter's list, and
									// notifyDataSetChanged redraws it.
									ADAPTER_C.data.addAll(NewData);
									ADAPTER_C.notifyDataSetChanged();
										}
									}
						
								}.execute();
							}
						}
					}});
				}
				
				
}
		};
		// On Honeycomb and later the first-page load runs on the thread pool, so it does not queue
		// behind other AsyncTasks, which execute() runs one at a time there.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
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
		boolean retValue = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			break;
		case R.id.action_refresh:
			// Refresh and search both need connectivity. Without it a toast is shown and false is
			// returned.
			if(!AppUtils.isNetworkAvailable(ct))
			{try{Toast.makeText(ct, "Please connect to the Internet!", Toast.LENGTH_SHORT).show();}catch(Exception e){e.printStackTrace();}
			retValue = false;}else
			{
			// Refresh restarts paging at the first page and turns OnlyNet on before rebuilding the
			// store list.
			skip=0;
			prev_skip=-1;
			OnlyNet=true;
			FirstTask();
			}
			break;
		case R.id.action_search:
			if(!AppUtils.isNetworkAvailable(ct))
			{try{Toast.makeText(ct, "Please connect to the Internet!", Toast.LENGTH_SHORT).show();}catch(Exception e){e.printStackTrace();}
			retValue = false;}else
			{Intent i= new Intent(ct,SearchActivity_college_AmityUniversity.class);
			startActivity(i);}
			break;
		default:
			// Items not handled here fall through to the superclass.
			retValue = super.onOptionsItemSelected(item);
		}
		return retValue;
	}
	
	private void FirstTask(){
		AsyncTask<Void,Void,Void> task=new AsyncTask<Void,Void,Void>() {
			
			@Override
			protected void onPreExecute() {
				try{pb.show();}catch(Exception e){e.printStackTrace();}
			}
			
			@Override
			protected Void doInBackground(Void... params) {
				// stores_list is reassigned on the background thread.
				stores_list=new ArrayList<String>();
				List<String> info=getCouponData.getCollegeAU_Merchants(OnlyNet, ct,WhichOneToShow);
				if(info!=null)
					stores_list.addAll(info);
				// Sorting before the placeholder is inserted keeps the placeholder at index 0. For
				// example, ["Zeta","Alpha"] becomes ["Tap here for STORE","Alpha","Zeta"].
				Collections.sort(stores_list);
				stores_list.add(0,"Tap here for STORE");
				return null;
			}
			
			@Override
			protected void onPostExecute(Void params) {
				try{pb.dismiss();}catch(Exception e){e.printStackTrace();}
				
				if(stores_list!=null && stores_list.isEmpty() && !AppUtils.isNetworkAvailable(ct)){
					try{Toast.makeText(ct, "Please connect to the Internet!", Toast.LENGTH_SHORT).show();}catch(Exception e){e.printStackTrace();}
				}else{
				
				if(stores_list!=null)
				{ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(ct,
					R.layout.onetextview, R.id.text, stores_list);
				
					dataAdapter.setDropDownViewResource(R.layout.onetextview);
					spinner1.setAdapter(dataAdapter);
					// ListCollegeDealsFunction runs only from this listener's selection callback, so
					// the deal list depends on the spinner being set up here.
					addListenerOnSpinnerItemSelection();
				}
			}}
		
		};
		task.execute();
	}
}
