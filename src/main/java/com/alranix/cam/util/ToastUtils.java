/*
 * Static helpers that show a message as a toast: a short duration for plain messages and a long
 * one for errors.
 */
package com.alranix.cam.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

	public static void show(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Errors stay on screen longer.
	 */
	public static void showError(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
	}
}
