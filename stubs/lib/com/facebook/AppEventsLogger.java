/*
 * Stand-in for Facebook's app-events logger (ad analytics; the SDK is served only as an AAR). It
 * sends nothing anywhere: it only logs the activation.
 */
package com.facebook;

import android.content.Context;
import android.util.Log;

public class AppEventsLogger {

	public static void activateApp(Context context, String applicationId) {
		Log.d("AppEventsLogger", "activateApp " + context.getPackageName() + " for " + applicationId);
	}
}
