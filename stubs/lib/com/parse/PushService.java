/*
 * Stand-in for the Parse push service (no served version has setDefaultPushCallback). No push
 * arrives here; it keeps the activity that a push would open.
 */
package com.parse;

import android.app.Activity;
import android.content.Context;

public class PushService {

	static Class<? extends Activity> defaultPushCallback;

	public static void setDefaultPushCallback(Context context, Class<? extends Activity> cls) {
		defaultPushCallback = cls;
	}
}
