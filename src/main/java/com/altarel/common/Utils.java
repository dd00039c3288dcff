/*
 * Static helpers: a network connectivity check and a one-button error dialog.
 */
package com.altarel.common;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Utils {

	public static boolean isOnline(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when no network is active, so that case counts as
		// offline.
		return netInfo != null && netInfo.isConnected();
	}

	public static void openErrorDialog(Context context, String message) {
		// A null title leaves the dialog without a title line.
		openErrorDialogWithTitle(context, null, message);
	}

	public static void openErrorDialogWithTitle(Context context, String title, String message) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(message).setPositiveButton("OK", null).show();
	}
}
