/*
 * Pairs static key strings, naming the class "CollegeDeals" and its fields, with public instance
 * fields that carry one deal's text, link and coupon values plus its object ID.
 */
package com.weltalia.zipzapdeals.data.model;

/**
 * Model to hold College Deals data 
 */
public class CollegeDeals {
    public static String classname="CollegeDeals";
    public static String Merchant="Merchant";
    /**
     * The College key maps to "UniversityName", not "College", which is the same key
     * College_AU_Merchants uses for its college name.
     */
    public static String College="UniversityName";
    public static String Title="Title";
    public static String Description="Description";
    public static String ValidTime="ValidTime";
    public static String Notes="Notes";
    public static String Priority="Priority";
    public static String isLink="isLink";
    public static String Link="Link";
    public static String CouponCode="CouponCode";
    public static String NotWorkingCount="NotWorkingCount";
    public static String WorkingCount="WorkingCount";
    public String name_merchant;
    public String name_desc;
    public String name_title;
    public String name_validtime;
    public String name_notes;
    public String name_couponcode;
    public String name_college;
    public String name_link;
    /**
     * This is a boxed Boolean, so it stays null until it is set.
     */
    public Boolean name_isLink;
    public String ParseObjectID;


    /**
     * Joins five of the text fields with spaces, and any unset field prints as "null".
     */
    public String toString(){
        return  name_merchant+" "+name_desc+" "+name_title+" "+name_validtime+" "+name_notes;
    }
}
