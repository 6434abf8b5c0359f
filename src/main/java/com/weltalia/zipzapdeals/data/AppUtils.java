/*
 * Holds the Parse application id and client key that MyApp registers with at start, and answers
 * whether a connected network exists.
 */
package com.weltalia.zipzapdeals.data;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The Parse keys the app registers with and its network check.
 */
public class AppUtils {

	public static final String ApplicationId = "zipzapdeals";
	public static final String ClientKey = "zipzapdeals-client";

	public static boolean isNetworkAvailable(Context ct) {
		ConnectivityManager cm = (ConnectivityManager) ct.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// False both when there is no active network, the null case, and when one exists but is
		// not connected.
		return info != null && info.isConnected();
	}
}
