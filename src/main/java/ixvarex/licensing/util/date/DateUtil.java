/*
 * Returns a Date shifted from now by whole days; negative counts give past dates.
 */
package ixvarex.licensing.util.date;

import java.util.Date;

public class DateUtil {
	final static long MILLIS_PER_DAY = 1000 * 60 * 60 * 24;
	
	public static Date makeDateFromNow(int daysFromNow) {
		return new Date(System.currentTimeMillis() + (daysFromNow * MILLIS_PER_DAY));
	}
}
