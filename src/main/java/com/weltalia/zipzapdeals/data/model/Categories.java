/*
 * Holds the field key "name" in a static string, which toString returns for every instance.
 */
package com.weltalia.zipzapdeals.data.model;

/**
 * Model to hold Cateogires  
 */
public class Categories {
    public static String classname="Categories";
	public static String name = "name";
	public String toString(){
		return name;
	}

}
