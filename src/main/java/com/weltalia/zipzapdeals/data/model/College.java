/*
 * Static strings give the stored class name "Colleges" and its field keys, while public instance
 * fields carry one college's campaign, title and image values.
 */
package com.weltalia.zipzapdeals.data.model;

/**
 * Model the hold college data 
 */
public class College {
    public static String classname="Colleges";
    public static String Clg_Name="Clg_Name";
    public static String landingPage="landingPage";
    public static String imageURL="imageURL";
    public static String thumbUrl="thumbUrl";
    public String name_campaign;
    public String name_title;
    public String name_campaign_img;
    public String name_imgurl;

}
