/*
 * Turns the gap between an event time and a server time, both in milliseconds, into a localized
 * "ago" phrase, and falls back to a formatted date once the gap reaches a day or goes negative.
 */
package com.bralefen.utils;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtilsLite {

	/**
	 * The bands use truncating division: 0 to 9 s reads just now, 10 to 59 s gives seconds, then
	 * minutes up to 59, then hours up to 23, else "yyyy-MM-dd HH:mm" of offlineTime, or of
	 * serverTime when offlineTime is 0. For 90000 ms, 90 s is not below 60 and 90000/60000 = 1, so
	 * one minute. Gaps from -999 ms to -1 ms truncate to 0 and read as just now.
	 */
	public static String formatRelativeTime(long offlineTime, long serverTime) {
		long diffTime = serverTime - offlineTime;
		String dateString;
		if (diffTime / 1000 < 10 && diffTime / 1000 >= 0) {
			dateString = StringUtilsLite.getAppString(R.string.time_just_now);
		} else if (diffTime / 1000 < 60 && diffTime / 1000 > 0) {
			int seconds = (int) ((diffTime % (1000 * 60)) / 1000);
			dateString = StringUtilsLite.getAppString(R.string.time_seconds_ago, seconds);
		} else if (diffTime / 60000 < 60 && diffTime / 60000 > 0) {
			int minutes = (int) ((diffTime % (60 * 60 * 1000)) / (1000 * 60));
			dateString = StringUtilsLite.getAppString(R.string.time_minutes_ago, minutes);
		} else if (diffTime / 3600000 < 24 && (diffTime / 3600000 > 0)) {
			int hours = (int) (diffTime / (60 * 60 * 1000));
			dateString = StringUtilsLite.getAppString(R.string.time_hours_ago, hours);
		} else {
			ParsePosition pos1 = new ParsePosition(0);
			SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			if(offlineTime == 0){
				dateString = sdf1.format(new Date(serverTime));
			}else{
				dateString = sdf1.format(new Date(offlineTime));
			}
			
		}
		return dateString;
	}
}
