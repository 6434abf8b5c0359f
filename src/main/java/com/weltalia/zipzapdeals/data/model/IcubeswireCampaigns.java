/*
 * Static strings give the class name and the keys for a campaign and its thumbnail URL, while the
 * instance fields hold those two values.
 */
package com.weltalia.zipzapdeals.data.model;

/**
 * Model to hold icubeswire Campaigns 
 */
public class IcubeswireCampaigns {
    public static String classname="IcubeswireCampaigns";
    public static String Campaign="Campaign";
    public static String thumbUrl="thumbUrl";
    public String name_campaign;
    public String name_thumbUrl;
    public String toString(){
        return  name_campaign+" "+name_thumbUrl;
    }
}
