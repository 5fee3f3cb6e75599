package com.dranolio.seniorSingle.Utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Time helpers for the chat, both in the device's time zone.
 */
public class UtilsTime {
    /**
     * Time of day shown under a message, for example "09:05".
     */
    public static String getTime(long timeInMillis) {
        return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(timeInMillis));
    }

    /**
     * The local day as yyyyMMdd, for example 20240307, so every message of one day shares a header
     * id and each day gets its own.
     */
    public static long getDateAsHeaderId(long timeInMillis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeInMillis);
        return calendar.get(Calendar.YEAR) * 10000L + (calendar.get(Calendar.MONTH) + 1) * 100
                + calendar.get(Calendar.DAY_OF_MONTH);
    }
}
