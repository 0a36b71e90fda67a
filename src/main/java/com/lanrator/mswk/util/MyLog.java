/*
 * Writes error logs under one tag, only when BuildConfig.DEBUG is true.
 */
package com.lanrator.mswk.util;

import android.util.Log;

import com.lanrator.mswk.BuildConfig;

public class MyLog {

	private static final String TAG = "mswk";

	public static void e(String msg) {
		if (BuildConfig.DEBUG) {
			Log.e(TAG, String.valueOf(msg));
		}
	}
}
