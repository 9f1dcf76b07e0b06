/*
 * Static helpers for clock-style time text and for checking that a name and value pair both have
 * text.
 */
package com.drabedex.android.songgroup1.internal.util;

public class TimeUtils {

	/**
	 * Milliseconds as mm:ss, or h:mm:ss from one hour on: 75000 gives "01:15".
	 */
	public static String formatTime(int millis) {
		// Integer division truncates: 3725999 gives 3725 seconds, formatted as "1:02:05".
		int seconds = toSeconds(millis);
		int hours = seconds / 3600;
		if (hours > 0) {
			return String.format("%d:%02d:%02d", hours, seconds / 60 % 60, seconds % 60);
		}
		return String.format("%02d:%02d", seconds / 60, seconds % 60);
	}

	public static int toSeconds(int millis) {
		return millis / 1000;
	}

	/**
	 * A pair is kept only when both name and value have text.
	 */
	public static boolean areNotEmpty(String name, String value) {
		return name != null && name.length() > 0 && value != null && value.length() > 0;
	}
}
