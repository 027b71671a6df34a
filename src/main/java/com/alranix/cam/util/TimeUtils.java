/*
 * Formats durations and timestamps as text in the default time zone.
 */
package com.alranix.cam.util;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Calendar;

@SuppressLint("SimpleDateFormat")
public class TimeUtils {

	public static String formatDuration(int duration) {
		// Splits seconds into hours, minutes and seconds, each padded to two digits: 3725 gives
		// 01:02:05. Hours past 99 print in full, so 360000 gives 100:00:00.
		int secs = duration % 60;
		duration = duration / 60;
		int mins = duration % 60;
		int hours = duration / 60;
		StringBuffer sb = new StringBuffer();
		if (hours < 10) {
			sb.append("0");
		}
		sb.append(hours);
		sb.append(":");
		if (mins < 10) {
			sb.append("0");
		}
		sb.append(mins);
		sb.append(":");
		if (secs < 10) {
			sb.append("0");
		}
		sb.append(secs);
		return sb.toString();
	}

	public static String formatDate(long timestamp, String format) {
		SimpleDateFormat dateFormat = new SimpleDateFormat(format);
		return dateFormat.format(toCalendar(timestamp).getTime());
	}

	public static Calendar toCalendar(long timestamp) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(timestamp);
		return cal;
	}

}
