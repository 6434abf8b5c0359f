package com.weltalia.zipzapdeals.legalimpurity.utility;

import android.content.Context;
import android.text.format.DateUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.weltalia.zipzapdeals.data.model.Icubeswirecoupons;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class Utility {
    /**
     * Customized get method for coupons
     * @param coplist coupons List
     * @param pos Position of list to return coupons
     * @return coupons, or an empty coupon if none is at that position
     */
    public static Icubeswirecoupons customizedgetcoupon(List<Icubeswirecoupons> coplist,int pos){
        // Starts as a blank coupon so callers never receive null, even for a null list or a bad
        // position.
        Icubeswirecoupons coupon=new Icubeswirecoupons();
        try{
            // Only the upper bound is checked; a negative pos makes get() throw, which the catch
            // turns into the blank coupon.
            if(coplist!=null && pos<= (coplist.size()-1)) {
                coupon=coplist.get(pos);
            }
        }
        catch (Exception ex){

        }
        return coupon;
    }

    /**
     * Customized set text
     * @param cop undergoing cop instance to be set text 
     * @param val value to be set.
     */
    public static void customizedsetText(TextView cop,String val) {
        try {
            // A null value leaves the view's current text unchanged rather than clearing it.
            if (cop != null && val != null) {
                cop.setText(val);
            }
        } catch (Exception ex) {

        }
    }

    /**
     * To convert Date before parsing into TextView
     * @param dtStart date to convert before parsing
     * @return Converted String
     */
    public static String convertDate(String dtStart){
        String finalString="";
        // A null input gives an empty string.
        if(dtStart!=null)
        {
            try {
                // Expects ISO-style UTC text such as "2015-03-02T10:15:30.000Z"; the literal 'Z'
                // is matched, and the time is read as UTC whatever the device's zone.
                SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                fmt.setTimeZone(TimeZone.getTimeZone("UTC"));
                Date date1 = fmt.parse(dtStart);
                // Produces relative text such as "2 days ago" compared with the current time.
                finalString=finalString+DateUtils.getRelativeTimeSpanString(date1.getTime());
            }
            catch (Exception ex){
                // If parsing fails, falls back to the text before the first "T", e.g.
                // "2015-03-02".
                finalString+=dtStart.split("T")[0];
            }
        }
        return finalString;
    }

    /**
     * Loads the image from the URL into the view; a null context, view or URL, or an empty URL,
     * leaves the view untouched.
     */
    public static void LoadImage(Context _ctx,String url,ImageView _imgV){


        try {
            if (_ctx != null && url != null && _imgV!=null) {
                if(!url.isEmpty()) {
                    Picasso.with(_ctx).load(url).into(_imgV);
                }
            }
        }
        catch (Exception ext){

        }
    }
}
