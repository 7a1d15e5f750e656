package at.privatra.sdk.core;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class BCDateTimeUtil {

    /**
     * These shared formats are changed by setTimeZone in the methods below, so each keeps
     * whichever zone was set last.
     */
    public static final SimpleDateFormat DATE_FORMAT_LONG = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
    public static final SimpleDateFormat DATE_FORMAT_SHORT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    public static final SimpleDateFormat DATE_FORMAT_SHORT_UTC = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
    public static final TimeZone TIME_ZONE_GMT = TimeZone.getTimeZone("GMT");

    /**
     * Converts a date timestamp string in the given date time format using the local timezone
     *
     * @param dateTimeString     the date time string
     * @param simpleDateFormat   the date time format
     * @return the date
     */
    public static Date dateFromString(String dateTimeString, SimpleDateFormat simpleDateFormat) {
        return dateFromString(dateTimeString, simpleDateFormat, TimeZone.getDefault());
    }

    /**
     * Converts a date timestamp string in the given date time format using the provided timezone
     *
     * @param dateTimeString     the date time string
     * @param simpleDateFormat   the date time format
     * @param timeZone           the timezone
     * @return the date
     */
    public static Date dateFromString(String dateTimeString, SimpleDateFormat simpleDateFormat, TimeZone timeZone) {
        try {
            // This changes the caller's format object, not a copy.
            simpleDateFormat.setTimeZone(timeZone);
            return simpleDateFormat.parse(dateTimeString);
        } catch (ParseException parseException) {
            return null;
        }

    }

    public static String dateToString(Date date, SimpleDateFormat dateFormat) {
        String dateString;
        try {
            // Any failure, such as a null date, gives null instead of an exception.
            dateFormat.setTimeZone(TimeZone.getDefault());
            dateString = dateFormat.format(date);
        } catch (Exception e) {
            dateString = null;
        }
        return dateString;
    }

    public static String formattedDate(String timeStamp) {

        String date = timeStamp;

        try {

            // The trailing Z is a quoted literal, so the zone is set to UTC explicitly.
            DATE_FORMAT_LONG.setTimeZone(TIME_ZONE_GMT);
            java.util.Date convertedDate = DATE_FORMAT_LONG.parse(timeStamp.toString());
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd.MM.yy");
            date = simpleDateFormat.format(convertedDate);

        } catch (ParseException e) {
            // ignore
        }

        return date;
    }

    public static String formattedTime(String timeStamp) {

        String time = timeStamp;

        try {

            DATE_FORMAT_LONG.setTimeZone(TIME_ZONE_GMT);
            java.util.Date convertedDate = DATE_FORMAT_LONG.parse(timeStamp.toString());
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
            time = simpleDateFormat.format(convertedDate);

        } catch (ParseException e) {
          // ignore
        }

        return time;
    }




}
