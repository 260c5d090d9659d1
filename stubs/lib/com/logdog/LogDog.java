/*
 * Stand-in for the LogDog logger (not served by any registry): it writes to android.util.Log.
 */
package com.logdog;

import android.util.Log;

import com.google.code.microlog4android.Level;

public class LogDog {

	private static final String TAG = "LogDog";

	public static void Print(Level level, String message) {
		switch (level) {
		case FATAL:
		case ERROR:
			Log.e(TAG, message);
			break;
		case WARN:
			Log.w(TAG, message);
			break;
		case INFO:
			Log.i(TAG, message);
			break;
		default:
			Log.d(TAG, message);
		}
	}
}
