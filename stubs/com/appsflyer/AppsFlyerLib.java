// Stand-in for the AppsFlyer SDK: it sends nothing and logs each call.
package com.appsflyer;

import android.content.Context;
import android.util.Log;

public class AppsFlyerLib {
	private static final String TAG = "AppsFlyer";

	public static void setAppsFlyerKey(String key) {
		// Only logged, not kept, though the SDK needs it later.
		Log.i(TAG, "key " + key);
	}

	public static void setCurrencyCode(String currencyCode) {
		Log.i(TAG, "currency " + currencyCode);
	}

	public static void sendTracking(Context context) {
		Log.i(TAG, "tracking " + context.getPackageName());
	}

	public static void sendTrackingWithEvent(Context context, String event, String value) {
		Log.i(TAG, "event " + event + " value " + value);
	}
}
