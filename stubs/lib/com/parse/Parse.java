/*
 * Stand-in for the Parse backend (a backend and push service; no served version has
 * PushService.setDefaultPushCallback). It keeps the keys it was set up with.
 */
package com.parse;

import android.content.Context;

public class Parse {

	static String applicationId;
	static String clientKey;

	public static void initialize(Context context, String applicationId, String clientKey) {
		Parse.applicationId = applicationId;
		Parse.clientKey = clientKey;
	}
}
