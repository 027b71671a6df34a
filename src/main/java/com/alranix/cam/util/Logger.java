/*
 * Writes messages to the Android log at error level unless setEnabled(false) has turned logging
 * off.
 */
package com.alranix.cam.util;

import android.util.Log;

public class Logger {

	private static boolean enabled = true;

	public static void log(String tag, String msg) {
		if (enabled) {
			Log.e(tag, msg);
		}
	}

	public static void setEnabled(boolean flag) {
		enabled = flag;
	}
}
