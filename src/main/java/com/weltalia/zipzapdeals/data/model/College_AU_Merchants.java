package com.weltalia.zipzapdeals.data.model;

/**
 * Model to hold college active merchants data 
 */
public class College_AU_Merchants {
    public static String classname="College_AU_Merchants";
    public static String Merchant="Merchant";
    /**
     * Key is "UniversityName", matching CollegeDeals.College, so both tables can be matched on the
     * same column.
     */
    public static String Clg_Name="UniversityName";
    public String name_clg;
    public String name_merchant;

}
