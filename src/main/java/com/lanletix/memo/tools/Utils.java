package com.lanletix.memo.tools;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Time helpers. Every time string the app makes or receives has the form TIME_PATTERN, e.g.
 * "2017-03-05 14:08:09", in the device's time zone.
 */
public class Utils {

    public static final String TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

    public static String getCurrentTime() {
        return format(new Date(), TIME_PATTERN);
    }

    /**
     * Player time for a duration in milliseconds: "mm:ss", or "h:mm:ss" from one hour on.
     */
    public static String stringForTime(long timeMs) {
        long totalSeconds = timeMs / 1000;
        long seconds = totalSeconds % 60;
        long minutes = (totalSeconds / 60) % 60;
        long hours = totalSeconds / 3600;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }

    /**
     * Message-list time: "HH:mm" today, "昨天 HH:mm" yesterday, "MM-dd HH:mm" this year, else
     * "yyyy-MM-dd". An unparsable time is returned as it is.
     */
    public static String getChatTime(String time) {
        Date date = parse(time);
        if (date == null) {
            return time == null ? "" : time;
        }
        Calendar then = Calendar.getInstance();
        then.setTime(date);
        Calendar now = Calendar.getInstance();
        if (then.get(Calendar.YEAR) != now.get(Calendar.YEAR)) {
            return format(date, "yyyy-MM-dd");
        }
        int days = now.get(Calendar.DAY_OF_YEAR) - then.get(Calendar.DAY_OF_YEAR);
        if (days == 0) {
            return format(date, "HH:mm");
        } else if (days == 1) {
            return "昨天 " + format(date, "HH:mm");
        }
        return format(date, "MM-dd HH:mm");
    }

    /**
     * Milliseconds from the given time until now. A missing or unparsable time counts as the
     * epoch, so it is always "long ago".
     */
    public static long getDiffFormDateWithNow(String time) {
        Date date = parse(time);
        long then = date == null ? 0 : date.getTime();
        return System.currentTimeMillis() - then;
    }

    /** "MM-dd HH:mm", or "" when the time cannot be parsed. */
    public static String getMMDDHHMMFormatTime(String time) {
        return reformat(time, "MM-dd HH:mm");
    }

    /** "yyyy-MM-dd", or "" when the time cannot be parsed. */
    public static String getYYYYMMDDFormatTime(String time) {
        return reformat(time, "yyyy-MM-dd");
    }

    /** "HH:mm", or "" when the time cannot be parsed. */
    public static String getHHMMFormatTime(String time) {
        return reformat(time, "HH:mm");
    }

    private static String reformat(String time, String pattern) {
        Date date = parse(time);
        return date == null ? "" : format(date, pattern);
    }

    private static Date parse(String time) {
        if (TextUtils.isEmpty(time)) {
            return null;
        }
        try {
            return new SimpleDateFormat(TIME_PATTERN, Locale.US).parse(time);
        } catch (ParseException e) {
            return null;
        }
    }

    private static String format(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(date);
    }
}
