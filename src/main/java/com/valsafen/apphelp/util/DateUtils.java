/*
 * Date helpers: age from a birth date, null-tolerant date ordering in both directions, duration
 * labels, and formatting and parsing with a caller-given pattern. Formatting and parsing share one
 * static SimpleDateFormat field, which each call replaces with a new instance for the requested
 * pattern. formatSmartDate builds on isToday and formatDate to choose a time-only or a date-only
 * pattern.
 */
package com.valsafen.apphelp.util;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {

    /**
     * Reassigned by every formatDate and parseDate call, so no instance carries over from one call
     * to the next.
     */
    private static SimpleDateFormat dateFormat;

    /**
     * Month is 1-12, to match nowMonth, which adds 1 to Calendar's zero-based month. The age is
     * the difference in years, minus one if this year's birthday has not yet come: born month 8,
     * day 15, and checked 24 years later on month 8, day 14, this gives 24-1=23, while on day 15
     * it gives 24.
     */
    public static final int getAge(int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        int nowYear = c.get(Calendar.YEAR);
        int nowMonth = c.get(Calendar.MONTH) + 1;
        int nowDay = c.get(Calendar.DAY_OF_MONTH);
        if (nowYear <= year && nowMonth <= month && nowDay < day) {
            return 0;
        }
        // A birth year equal to the current year gives 0, whatever the month and day.
        if (year == nowYear) {
            return 0;
        }
        int age = nowYear - year;
        if (nowMonth - month < 0) {
            age -= 1;
        } else if ((nowMonth - month) == 0) {
            if (nowDay - day < 0) {
                age -= 1;
            }
        }
        return age;
    }

    /**
     * Sorts newest first: an earlier date returns 1, so it is placed after. A null date is checked
     * first and returns 1, and a null otherDate returns -1, so nulls end up last.
     */
    public static final int compareDates(Date date, Date otherDate) {
        if (date == null) {
            return 1;
        }
        if (otherDate == null) {
            return -1;
        }
        if (date.getTime() < otherDate.getTime()) {
            return 1;
        } else if (date.getTime() > otherDate.getTime()) {
            return -1;
        }
        return 0;
    }

    /**
     * Sorts oldest first, with the signs flipped for non-null dates and the same null handling, so
     * nulls still end up last.
     */
    public static final int compareDatesReversed(Date date, Date otherDate) {
        if (date == null) {
            return 1;
        }
        if (otherDate == null) {
            return -1;
        }
        if (date.getTime() < otherDate.getTime()) {
            return -1;
        } else if (date.getTime() > otherDate.getTime()) {
            return 1;
        }
        return 0;
    }

    /**
     * Uses unit suffixes for hours, minutes and seconds and leaves out only the larger units below
     * their threshold. For example, 59 gives seconds only, 125 gives 2 minutes 5 seconds, and 3725
     * gives 1 hour plus a remainder of 125, which is 2 minutes 5 seconds. 3600 keeps the zero
     * fields as 1 hour 0 minutes 0 seconds, and negative input gives a fixed unknown label.
     */
    public static final String formatDuration(int totalSeconds) {
        String duration = "";
        if (totalSeconds < 0) {
            duration = "未知";
        } else if (totalSeconds < 60) {
            duration = totalSeconds + "秒";
        } else if (totalSeconds < 3600) {
            duration = (totalSeconds / 60) + "分" + (totalSeconds % 60) + "秒";
        } else {
            int hours = totalSeconds / 3600;
            totalSeconds = totalSeconds % 3600;
            duration = hours + "时" + (totalSeconds / 60) + "分" + (totalSeconds % 60) + "秒";
        }
        return duration;
    }

    public static final String formatDate(Date date, String format) {
        // An empty format or a null date returns "". A malformed pattern makes SimpleDateFormat
        // throw IllegalArgumentException, and the default locale and time zone are used.
        if (TextUtils.isEmpty(format)) {
            return "";
        }
        if (date == null) {
            return "";
        }
        dateFormat = new SimpleDateFormat(format);
        return dateFormat.format(date);
    }

    public static final Date parseDate(String dateString, String format) {
        // Returns null for empty input, and also when parsing fails, since the ParseException is
        // swallowed. parse reads from the start of the string and may leave trailing text unused.
        if (TextUtils.isEmpty(format)) {
            return null;
        }
        if (TextUtils.isEmpty(dateString)) {
            return null;
        }
        dateFormat = new SimpleDateFormat(format);
        Date date = null;
        try {
            date = dateFormat.parse(dateString);
        } catch (ParseException e) {
            // ignored
        }
        return date;
    }

    /**
     * Compares year, month and day of month in the default time zone. A null date throws from
     * setTime.
     */
    public static final boolean isToday(Date date) {
        Calendar calendar = Calendar.getInstance();
        Calendar originalCalendar = Calendar.getInstance();
        originalCalendar.setTime(date);
        if (calendar.get(Calendar.YEAR) == originalCalendar.get(Calendar.YEAR)
                && calendar.get(Calendar.MONTH) == originalCalendar.get(Calendar.MONTH)
                && calendar.get(Calendar.DAY_OF_MONTH) == originalCalendar.get(
                Calendar.DAY_OF_MONTH)) {
            return true;
        }
        return false;
    }

    /**
     * Dates from today show only the hour and minute, and other dates show year/month/day.
     */
    public static final String formatSmartDate(Date date) {
        String pattern = "";
        if (isToday(date)) {
            pattern = "HH:mm";
        } else {
            pattern = "yyyy/MM/dd";
        }
        return formatDate(date, pattern);
    }
}
