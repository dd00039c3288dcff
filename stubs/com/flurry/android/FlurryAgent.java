/*
 * Stand-in for the Flurry analytics SDK: the served Flurry libraries lack onPageView(), which
 * every screen calls. It offers just the calls the app makes and records nothing.
 */
package com.flurry.android;

import android.content.Context;

public final class FlurryAgent {

	public static void onPageView() {
	}

	public static void onStartSession(Context context, String apiKey) {
	}

	public static void onEndSession(Context context) {
	}
}
