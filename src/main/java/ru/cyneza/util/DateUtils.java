/*
 * Static date helpers: the start of today, converting a moment to another zone's wall clock, and
 * formatting a remaining time span as Russian hours and minutes.
 */
package ru.cyneza.util;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Date helpers of the portal.
 */
public final class DateUtils {

    private DateUtils() {
    }

    /**
     * Midnight at the start of the current day.
     */
    public static Date today() {
        // Uses the JVM default time zone and locale, so "today" follows the server's zone.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    /**
     * The wall-clock time that date shows in the time zone timeZone, as a date of the calendar's
     * own zone; e.g. 12:00 in Moscow is 14:00 in "Asia/Yekaterinburg".
     */
    public static Date toLocalDate(Calendar calendar, Date date, String timeZone) {
        Calendar local = Calendar.getInstance(TimeZone.getTimeZone(timeZone));
        local.setTime(date);
        // Clearing drops every earlier field of the passed calendar. The caller's calendar is
        // changed and keeps the new time.
        calendar.clear();
        calendar.set(local.get(Calendar.YEAR), local.get(Calendar.MONTH), local.get(Calendar.DAY_OF_MONTH),
                local.get(Calendar.HOUR_OF_DAY), local.get(Calendar.MINUTE), local.get(Calendar.SECOND));
        // Milliseconds are copied separately, because the six-field set() leaves them at zero
        // after clear().
        calendar.set(Calendar.MILLISECOND, local.get(Calendar.MILLISECOND));
        return calendar.getTime();
    }

    /**
     * A time span given in milliseconds as hours and minutes, minutes rounded up: 3 700 000 ms
     * gives "1 ч. 2 мин.", 30 000 ms gives "0 ч. 1 мин.".
     */
    public static String longToStrTimeLeftRoundMinutes(long millis) {
        // Negative spans count as zero, and adding 59 999 before dividing rounds up to whole
        // minutes. 60 000 ms gives 1 minute, 60 001 ms gives 2, and 3 600 000 ms gives "1 ч. 0
        // мин.".
        long minutes = (Math.max(0, millis) + 59999) / 60000;
        return String.format("%d ч. %d мин.", minutes / 60, minutes % 60);
    }
}
