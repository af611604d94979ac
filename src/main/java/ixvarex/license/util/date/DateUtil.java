package ixvarex.license.util.date;

import java.util.Date;

/**
 * 
 * This class offers only the functions needed during license processing.
 * We will not implement any logic here that requires any advanced technologies for date processing.
 * 
 * 
 */
public class DateUtil {
    
    /**
     * 86,400,000 ms, which fits in an int. Daylight saving shifts are ignored.
     */
    final static long MILLIS_PER_DAY = 24*3600*1000;
    
    /**
     * Creates a date object with "now" + number of days.
     */
    public static Date makeDateFromNow(int days) {
        // days is widened to long before multiplying, so large values do not overflow int.
        // Negative days give a past date.
        return new Date(System.currentTimeMillis() + days * MILLIS_PER_DAY);
    }

}
