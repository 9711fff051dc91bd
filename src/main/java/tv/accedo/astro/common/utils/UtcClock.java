/*
 * Returns the current epoch millisecond count, read from a Calendar whose zone is set to UTC by
 * name.
 */
package tv.accedo.astro.common.utils;

import java.util.Calendar;
import java.util.TimeZone;

public class UtcClock {
    public static long getUtcMillis() {
        final Calendar cal = Calendar.getInstance();
        cal.setTimeZone(TimeZone.getTimeZone(getUtcZoneId()));
        return cal.getTimeInMillis();
    }

    private static String getUtcZoneId() {
        return "UTC";
    }
}
