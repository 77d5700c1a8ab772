/*
 * Formats how long ago a date was, for display in a row.
 */
package com.ObleVel.biyontterpro;

import java.text.SimpleDateFormat;
import java.util.Date;

/** 行に出す相対時間 */
public class ReturnTime {

	/** 例: 30s, 5m, 3h, 一日以上前は月/日 */
	public static String ReturnStrTime(Date date) {
		long sec = (System.currentTimeMillis() - date.getTime()) / 1000;
		// A date ahead of the clock shows as 0s. For example, 90 seconds falls through to "1m".
		if (sec < 60) return Math.max(sec, 0) + "s";
		if (sec < 3600) return sec / 60 + "m";
		if (sec < 86400) return sec / 3600 + "h";
		return new SimpleDateFormat("MM/dd").format(date);
	}
}
