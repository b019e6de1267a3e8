/*
 * Formats times with two shared SimpleDateFormat patterns in the default locale: a dashed form
 * with colons and milliseconds, and a 17-digit compact form that now() uses for the current
 * moment.
 */
package com.brabetix.authenticcamera.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils {
    /**
     * Both formats are public mutable static fields shared by every caller; SimpleDateFormat is
     * not thread-safe, so calls from several threads at once need outside synchronization.
     */
    public static SimpleDateFormat fullFormat = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss-SSS", Locale.getDefault());
    public static SimpleDateFormat compactFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.getDefault());

    public static String formatFull(Date time) {
        return fullFormat.format(time);
    }

    public static String formatCompact(Date time) {
        return compactFormat.format(time);
    }

    public static String formatFull(long timeInMillis) {
        Calendar date = Calendar.getInstance();
        date.setTimeInMillis(timeInMillis);
        return formatFull(date.getTime());
    }

    public static String formatCompact(long timeInMillis) {
        Date date = new Date();
        date.setTime(timeInMillis);
        return formatCompact(date);
    }

    public static String now() {
        return formatCompact(System.currentTimeMillis());
    }

}
