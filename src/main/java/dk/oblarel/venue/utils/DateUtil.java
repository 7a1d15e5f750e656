/*
 * Converts between timestamp strings in the ZULU_FORMAT pattern, epoch milliseconds, Date objects
 * and display strings. Parsing always goes through a new SimpleDateFormat in the default locale
 * and default time zone, so the string is read as local time. Each parse failure is logged through
 * Timber and turned into a value that differs by method: -1, null or an empty string.
 */
package dk.oblarel.venue.utils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import timber.log.Timber;

public class DateUtil {
    /**
     * Format patterns shared with callers; ZULU_FORMAT is the one every parser here uses, and it
     * has no time-zone field.
     */
    public static final String	ZULU_FORMAT 		= "yyyy-MM-dd'T'HH:mm:ss";
    public static final String	YYYYMMDDHHMMSS		= "yyyyMMddHHmmss";
    public static final String	DD_MM_YYYY_HH_MM	= "dd'-'MM'-'yyyy '-' HH:mm";
    public static final String	YYYY_MM_DD 			= "yyyy'-'MM'-'dd";
    public static final String	DD_MMM 				= "dd'-'MMM'";
    public static final String	DDMMMMYYYYHHMM 		= "dd MMMM yyyy HH:mm";
    public static final String	HH_MM_MS 			= "HH:mm:ss";

    /** Get a long from a zulu date string */
    public static long getZuluLong(String zuluDateString) {
        // A new formatter per call means no SimpleDateFormat instance is shared between calls or
        // threads.
        SimpleDateFormat sdf = new SimpleDateFormat(ZULU_FORMAT, Locale.getDefault());
        try {
            Date date = sdf.parse(zuluDateString);
            return date.getTime();
        } catch (ParseException e) {
            Timber.e(e);
        }

        // -1 marks a parse failure, though it is also the instant one millisecond before the
        // epoch.
        return -1;
    }

    /**
     * Get a String with date followed by time from a zulu date string. Both strings will be correctly formatted according to the device's current formatting. Will return null if given zulu date string isn't
     * parsable.
     *
     * @param zuluDateString
     *            a valid zulu date string
     * @return date followed by time as a formatted string
     */
    public static String getLongFormattedDateTime(String zuluDateString) {
        Date date = getZuluDate(zuluDateString);
        if (date != null) {
            // The date part follows the locale's medium style, while the time is a fixed 24-hour
            // HH:mm with no seconds.
            String dateString = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault()).format(date);
            String timeString = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(date);
            return dateString + " " + timeString;
        } else {
            return null;
        }
    }

    public static String getLongFormattedDateTimeNoSpaces(String zuluDateString) {
        return getFormattedDateTime(zuluDateString, YYYYMMDDHHMMSS);
    }

    public static String getLongFormattedDateTimeNoSpaces(Date date) {
        // The Date is first printed in ZULU_FORMAT and then reparsed, so milliseconds are lost
        // before the YYYYMMDDHHMMSS formatting.
        return getFormattedDateTime(new SimpleDateFormat(ZULU_FORMAT, Locale.getDefault()).format(date), YYYYMMDDHHMMSS);
    }

    private static Date getZuluDate(String zuluDateString) {
        SimpleDateFormat sdf = new SimpleDateFormat(ZULU_FORMAT, Locale.getDefault());
        try {
            return sdf.parse(zuluDateString);
        } catch (ParseException e) {
            Timber.e(e);
        }
        return null;
    }

    private static String getFormattedDateTime(String zuluDateString, String format) {
        SimpleDateFormat parser = new SimpleDateFormat(ZULU_FORMAT, Locale.getDefault());
        SimpleDateFormat formatter = new SimpleDateFormat(format, Locale.getDefault());
        try {
            return formatter.format(parser.parse(zuluDateString));
        } catch (ParseException e) {
            Timber.e(e);
        }
        // Unlike getZuluDate, a failure here yields an empty string rather than null.
        return "";
    }

    public static java.util.Date getDate(long zuluLong) {
        return new java.util.Date(zuluLong);
    }

    public static java.util.Date getDate(String zuluDateString) {
        long zuluLong = getZuluLong(zuluDateString);
        // On a parse failure getZuluLong returns -1, so this yields a Date one millisecond before
        // the epoch rather than null.
        return new Date(zuluLong);
    }

    public static String getFormattedMonth(Date date) {
        return android.text.format.DateFormat.format(DD_MMM, date).toString();
    }

    public static String getFormattedYear(Date date) {
        return android.text.format.DateFormat.format("yyyy", date).toString();
    }

    public static String getFormatedTime(Date date) {
        return android.text.format.DateFormat.format("HH:mm:ss", date).toString();
    }
}
