/*
 * Opens a deal's link in an embedded browser and lets the user copy its coupon code and vote on
 * whether the code works. onCreate reads the URL, coupon code, campaign and object id from the
 * intent extras, wires the copy and vote buttons, then calls startWebView, which installs a page
 * client and loads the URL behind a progress dialog. Copying a code swaps the visible panel to the
 * voting row, and a recorded vote increments a counter on the stored coupon and swaps back. Up
 * needs two presses to close, and Back walks the web history first.
 */
package com.weltalia.zipzapdeals;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.weltalia.views.MyButton;
import com.weltalia.views.MyTextView;
import com.weltalia.zipzapdeals.data.MyClipboardManager;
import com.weltalia.zipzapdeals.data.model.Icubeswirecoupons;
import com.parse.GetCallback;
import com.parse.ParseAnalytics;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

public class WebViewActivity extends ActionBarActivity  {
	
	private WebView webView;
	MyButton b;
	
	/**
	 * Object id of the coupon on show, taken from the intent extras; WorkingOrNot fetches the
	 * coupon by it.
	 */
	String OBJECT_ID;
	ProgressDialog progressDialog;
	
	/**
	 * Only one of these is visible at a time: ll_A at start, ll_B after a code is copied, and ll_A
	 * again once a vote is saved.
	 */
	LinearLayout ll_A,ll_B;
	private Context ct;
	/**
	 * While this is true, copying the code no longer brings up ll_B.
	 */
	boolean alreadyvoted=false;
	boolean AreYouSure=false;
	/**
	 * loadingFinished and redirect track navigation: a link followed while a load is still
	 * unfinished is marked as a redirect, so the next page finish is treated as intermediate.
	 */
	boolean loadingFinished = true;
	boolean redirect = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// This must run before setContentView; it enables the title-bar spinner that the page
		// client toggles.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.activity_webview);
		overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
		ct=this;
		
		// Notification stuff
		        ParseAnalytics.trackAppOpened(getIntent());
		 
        Tracker t = MyApp.getInstance().getTracker(MyApp.TrackerName.APP_TRACKER);
		t.setScreenName("WebViewActivity");
		t.send(new HitBuilders.AppViewBuilder().build());
		
		
		ActionBar actionBar = getSupportActionBar(); 
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		
		actionBar.setBackgroundDrawable(
				 new ColorDrawable(Color.parseColor("#000000")));
		
		// Enable the Up button
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setIcon(R.drawable.ic_action_logo2);

		
		webView = (WebView) findViewById(R.id.webView1);
		 ll_A = (LinearLayout) findViewById(R.id.inbetween0);
		 ll_A.setVisibility(View.VISIBLE);
		 ll_B = (LinearLayout) findViewById(R.id.inbetween);
		 ll_B.setVisibility(View.GONE);
		
        // Without extras, no button is wired and no page loads.
        Bundle b1 = getIntent().getExtras();
        if(b1 != null){
        	
        	String URL = b1.getString("URL");
        	Log.e("WEB",URL);
        	String COUPONCODE = b1.getString("COUPONCODE");
        	String CAMPAIGN = b1.getString("CAMPAIGN");
        	OBJECT_ID = b1.getString("OBJECT_ID");
        	 actionBar.setTitle(CAMPAIGN);
        	
        	ImageButton valid = (ImageButton) findViewById(R.id.coupon_valid);
     		valid.setOnClickListener(new View.OnClickListener() {
     			public void onClick(View v) {
     				WorkingOrNot(true);
     		}
     		});
     		
     		ImageButton invalid = (ImageButton) findViewById(R.id.coupon_invalid);
     		invalid.setOnClickListener(new View.OnClickListener() {
     			public void onClick(View v) {
     				WorkingOrNot(false);
     		}
     		});
     		LinearLayout ll  = (LinearLayout) findViewById(R.id.top);
     		// The null check comes first so that contains and isEmpty never run on null; a missing
     		// or empty code, or one containing "None", hides the whole copy row.
     		if (COUPONCODE==null || COUPONCODE.contains("None") || COUPONCODE.isEmpty()){
     			ll.setVisibility(View.GONE);
     		}else {
     			MyTextView text_valid = (MyTextView) findViewById(R.id.text_valid);
     			text_valid.setText("IS CODE [ "+COUPONCODE+" ] WORKING?");
     			
     			b = (MyButton) findViewById(R.id.coupon_copy);
     			b.setText(""+COUPONCODE);
     		b.setOnClickListener(new View.OnClickListener() {
         			public void onClick(View v) {
         	        new MyClipboardManager().copyToClipboard(ct,COUPONCODE);
         	        Toast.makeText(ct, "Copied Code: "+COUPONCODE, Toast.LENGTH_LONG).show();
         	        
         	        // Each tap copies the code and shows the toast again, but the panel swap only
         	        // happens while no vote has been made.
         	        if (!alreadyvoted){
         	        	 ll_B.setVisibility(View.VISIBLE);
         	        	 ll_A.setVisibility(View.GONE);
         	        }
         	        
         	      
         		}
         		});
     		}
     		
     		startWebView(URL);
        }
		
	
	}
	/**
	 * Records at most one vote per activity instance; the flag is set at the tap, so a second tap
	 * while the coupon is looked up counts nothing, and a failed lookup leaves voting open.
	 */
	private void WorkingOrNot(final boolean isWorking){
		if (!alreadyvoted){
			alreadyvoted=true;
			ParseQuery<ParseObject> query = ParseQuery.getQuery(Icubeswirecoupons.classname);
			query.setCachePolicy(ParseQuery.CachePolicy.CACHE_ELSE_NETWORK);
			// The lookup runs in the background; its answer comes back on the UI thread.
			query.getInBackground(OBJECT_ID, new GetCallback<ParseObject>() {
				public void done(ParseObject pCoupon, ParseException e) {
					if (e == null) {
						if (isWorking){
							pCoupon.increment(Icubeswirecoupons.WorkingCount);
						}else {
							pCoupon.increment(Icubeswirecoupons.NotWorkingCount);
						}
						
						pCoupon.saveInBackground();
						ll_B.setVisibility(View.GONE);
						ll_A.setVisibility(View.VISIBLE);
					} else {
						e.printStackTrace();
						alreadyvoted=false;
						Toast.makeText(ct, "Network Error! Please try again later.", Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
	}
	private void startWebView(String url) {
		
	
		
	
		//Create new webview Client to show progress dialog
		//When opening a url or click on link
		
		webView.setWebViewClient(new WebViewClient() {      
		    // Every link loads in this same view rather than being handed to another app;
		    // returning true tells WebView that the load is handled here.
		    @Override
		    public boolean shouldOverrideUrlLoading(WebView view, String url) {
		    	if(!loadingFinished) {
		 	         redirect = true;
		 	      }
		 	 
		 	      loadingFinished = false;
		    	view.loadUrl(url);
		    	
		        return true;
		    }
		 
		    @Override
		    public void onLoadResource (WebView view, String url) {
		       
		    }
		 
		    @Override
		    public void onPageStarted(WebView view, String url, Bitmap favicon) {
		       // Any page start counts as an unfinished load; a failure to show the spinner is
		       // printed and ignored.
		       loadingFinished = false;
		       //SHOW LOADING IF IT ISNT ALREADY VISIBLE  
		       try{
		    	   setProgressBarIndeterminateVisibility(true);
		       }catch (Exception e){
		    	   e.printStackTrace();
		       }
		     
		    }
		 
		    @Override
		    public void onPageFinished(WebView view, String url) {        
		 
		       // For example, a link followed mid-load sets redirect, so the next finish only
		       // clears redirect and the dialog, and the finish after that hides the spinner.
		       if(!redirect){
		          loadingFinished = true;
		       }
		 
		       if(loadingFinished && !redirect){
		          //HIDE LOADING IT HAS FINISHED
		             try{
		            	  setProgressBarIndeterminateVisibility(false);
		            	  if (progressDialog != null){
		            		  progressDialog.dismiss();
		            		  progressDialog=null;
		            	  }
				       }catch (Exception e){
				    	   e.printStackTrace();
				       }
		       } else{
		          redirect = false;
		          try{
			    	   if (progressDialog.isShowing()){
			    		   progressDialog.dismiss();
			    		   progressDialog=null;
			    	   }
			       }catch (Exception e){
			    	   e.printStackTrace();
			       }
		       }
		    
		       
		    }
		});
		
		// JavaScript and script-opened windows are allowed, wide viewport with overview mode fits
		// the page to the screen width, and built-in zoom controls are shown.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		webView.setScrollbarFadingEnabled(false);
		
		// The dialog is created once, before the first load; the first clean page finish dismisses
		// it and nulls the field, and a failing show() is swallowed.
		if (progressDialog==null){
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage("Loading...");
			try{
				progressDialog.show();
			}catch (Exception e){
				
			}
		}
		webView.loadUrl(url);

	}

	/*
	 * You need to override onOptionsItemSelected() to handle the button click.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		// Only the Up button is handled; any other item returns false so it can be handled
		// elsewhere.
		boolean handled = false;
		switch (item.getItemId()) {

		case android.R.id.home: // This is what happens when the Up button is
								// pressed
			if (!AreYouSure){
			// The first Up press only warns, and since the flag is never cleared, any later Up
			// press finishes the activity.
			AreYouSure=true;
			 Toast.makeText(ct, "Press again to close browser", Toast.LENGTH_SHORT).show();
			}else{
				finish();
			}
			handled = true;
			break;

		
		default:
			break;
		}

		return handled;
	}
	@Override
	public void onBackPressed() {
	    // Back steps through the page history first, and leaves with the reverse slide animation
	    // only when no history is left.
	    if(webView.canGoBack())
	    {
	        webView.goBack();
	    }
	    else
	    {
	    	 super.onBackPressed();
	    	 overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
	    }
	}
	
}
