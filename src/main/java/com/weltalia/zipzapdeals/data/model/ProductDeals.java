/*
 * Static strings give the class name "ProductDeals" and the field keys, including price and count,
 * while instance fields hold one product deal's text, price, image and link values and its object
 * ID.
 */
package com.weltalia.zipzapdeals.data.model;

/**
 * Model  to hold Product Deals Data 
 */
public class ProductDeals{
    public static String classname="ProductDeals";
    public static String Campaign="Campaign";
    public static String Description="Description";
    public static String Title="Title";
    public static String landingPage="landingPage";
    public static String imageURL="imageURL";
    public static String thumbUrl="thumbUrl";
    public static String Price="Price";
    public static String Count="Count";
    public String name_campaign;
    public String name_desc;
    public String name_title;
    public String name_landingpage;
    /**
     * The price is kept as text, not as a number.
     */
    public String name_price;
    public String name_campaign_img;
    public String name_imgurl;
    public String ParseObjectID;

    /**
     * Joins seven fields with spaces, with the description included twice, and any unset field
     * prints as "null".
     */
    public String toString(){
        return  name_campaign+" "+name_desc+" "+name_title+" "+name_imgurl+" "+name_desc+" "+name_campaign_img+" "+name_landingpage;
    }
}
