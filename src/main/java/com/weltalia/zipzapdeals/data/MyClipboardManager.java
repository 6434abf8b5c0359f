/*
 * Copies a string to the system clipboard as a plain-text clip labelled with the app's name,
 * replacing the current primary clip.
 */
package com.weltalia.zipzapdeals.data;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

/**
 * Puts a text on the device's clipboard.
 */
public class MyClipboardManager {

	public void copyToClipboard(Context context, String text) {
		ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		clipboard.setPrimaryClip(ClipData.newPlainText("ZipZapDeals", text));
	}
}
