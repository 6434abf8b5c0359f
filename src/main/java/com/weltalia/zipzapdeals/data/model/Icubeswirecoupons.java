/*
 * Static strings name the class "Icubeswirecoupons" and its field keys, including counts and a
 * campaign pointer, while instance fields hold one coupon's values. Utility.customizedgetcoupon
 * returns a fresh instance when the list is null or the position is past its end, so the defaults
 * below are what callers get when no coupon exists.
 */
package com.weltalia.zipzapdeals.data.model;

/**
 * Model to hold Icubes wire coupons 
 */
public class Icubeswirecoupons {
    public static String classname="Icubeswirecoupons";
    public static String Campaign="Campaign";
    public static String Description="Description";
    public static String Title="Title";
    public static String couponCode="couponCode";
    public static String landingPage="landingPage";
    public static String expiryDate="expiryDate";
    public static String Category="Category";
    public static String createdAt="createdAt";
    public static String Count="Count";
    public static String CampaignPointer="CampaignPointer";
    public static String NotWorkingCount="NotWorkingCount";
    public static String WorkingCount="WorkingCount";

    //Zipzapdeals ENTRIES
    public String name_campaign="";
    /**
     * These text fields start as "", so toString and Utility.customizedsetText see blank text
     * rather than null.
     */
    public String name_desc="";
    public String name_title="";
    public String name_couponcode="";
    public String name_landingpage="";
    public String name_category="";
    /**
     * This starts as null, and Utility.convertDate returns "" for null.
     */
    public String expirydate;
    public String url_pic;
    public String ParseObjectID;

    public String toString(){
        return  name_campaign+" "+name_desc+" "+name_title+" "+name_couponcode+" "+name_landingpage+" "+name_category;
    }
}
