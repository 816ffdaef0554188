/*
 * Converts date-time strings and epoch milliseconds between Seoul time, UTC and the device's
 * default time zone, and turns them into display text such as relative spans, long-style dates or
 * the DynamoDB-style pattern. The string converters parse with SimpleDateFormat in the default
 * zone, shift the epoch millis by a zone offset taken at that instant, and format again, so the
 * shift shows up as changed wall-clock fields. Higher-level helpers chain these converters before
 * measuring or reformatting. Parse failures are printed and answered with an empty string, the
 * input, 0 or null, depending on the method.
 */
package net.lorralia.colorfil.util.date;

import android.text.format.DateUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import net.lorralia.colorfil.App;

public class DateTimeUtils {

    public static final String FORMAT = "yyyy-MM-dd'T'HH:mm";
    public static final String FORMAT_SEC = "yyyy-MM-dd HH:mm:ss";
    public static final String FORMAT_HOUR = "yyyy-MM-dd HH";
    public static final String FORMAT_DEFAULT = "yyyy-MM-dd HH:mm";
    public static final String FORMAT_ONLY_DATE = "yyyy-MM-dd";
    public static final String FORMAT_FOR_ID = "yyMMddHH";
    /**
     * The quoted T and Z are printed literally; changeDate pairs this pattern with a UTC formatter
     * so the Z matches the fields.
     */
    public static final String FORMAT_DYNAMODB = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";


    /**
     * Formats the current time in Seoul time, using FORMAT_SEC, as the server's dates are.
     */
    public static String getCurrentDate(){
        long mNow = System.currentTimeMillis();
        Date mDate = new Date(mNow);
        SimpleDateFormat mFormat = new SimpleDateFormat(FORMAT_SEC);
        // The zone is set on the formatter, so the printed fields are Seoul wall-clock whatever
        // the device zone is.
        mFormat.setTimeZone(TimeZone.getTimeZone("Asia/Seoul"));
        return mFormat.format(mDate);    }

    public static long convertLocalTimeToUTC(long millis){
        // Subtracts the default zone's offset at this instant, daylight saving included; in a +9 h
        // zone that takes off 32,400,000 ms.
        return millis - TimeZone.getDefault().getOffset(millis);
    }

    public static String convertLocalTimeToUTCForDate(long millis, String format){
        SimpleDateFormat mFormat = new SimpleDateFormat(format);
        long millisForDate = millis - TimeZone.getDefault().getOffset(millis);
        // The shifted instant is printed in the default zone, so the fields read as the UTC
        // wall-clock of the input when the offset is the same at both instants.
        return mFormat.format(new Date(millisForDate));
    }

    // The offset is computed but not applied; the input is returned unchanged.
    public static long convertUTCtoLocalTime(long millis){
        int offset =  TimeZone.getDefault().getOffset(millis);
        return millis;
    }

    /**
     * Shifts the wall-clock back by Seoul's offset: with Seoul at +9 h, "12:00:00" comes out as
     * "03:00:00". Null or unparsable input gives an empty string.
     */
    public static String convertSeoulToUTC(String dateTime){
        String localDate = "";
        if(dateTime != null) {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                Date myDate = dateFormat.parse(dateTime);
                long millis = myDate.getTime();
                millis = millis - TimeZone.getTimeZone("Asia/Seoul").getOffset(millis);
                localDate = dateFormat.format(new Date(millis));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return localDate;
    }

    /**
     * Adds the default zone's offset to the wall-clock fields: in a +9 h zone "03:00:00" becomes
     * "12:00:00". Null or unparsable input gives an empty string.
     */
    public static String convertUTCtoLocal(String dateTime){
        String localDate = "";
        if(dateTime != null) {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                Date myDate = dateFormat.parse(dateTime);
                long millis = myDate.getTime();
                millis = millis + TimeZone.getDefault().getOffset(millis);
                localDate = dateFormat.format(new Date(millis));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return localDate;
    }

    public static String convertUTCtoLocal(String dateTime, String format){
        String localDate = "";
        SimpleDateFormat dateFormat = new SimpleDateFormat(format);
        try {
            Date myDate = dateFormat.parse(dateTime);
            long millis = myDate.getTime();
            millis = millis + TimeZone.getDefault().getOffset(millis);
            localDate = dateFormat.format(new Date(millis));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return localDate;
    }

    /**
     * Returns the shifted epoch millis rather than text, or 0 when parsing fails;
     * checkGapDateForNow uses this result directly.
     */
    public static long convertUTCtoLocalForTime(String dateTime, String format){
        long millisForDate = 0;
        SimpleDateFormat dateFormat = new SimpleDateFormat(format);
        try {
            Date myDate = dateFormat.parse(dateTime);
            long millis = myDate.getTime();
            millisForDate = millis + TimeZone.getDefault().getOffset(millis);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return millisForDate;
    }

    /**
     * In a +9 h zone, "10:00:00" becomes "19:00:00" through convertUTCtoLocal, which parses back
     * to 10:00 UTC and prints as "...T10:00:00.000Z", so the input's wall-clock is kept in
     * FORMAT_DYNAMODB.
     */
    public static String changeDate(String dateTime){
        if(dateTime != null){
            String changeTime = convertUTCtoLocal(dateTime);
            SimpleDateFormat format = new  SimpleDateFormat(FORMAT_SEC);
            try {
                Date date = format.parse(changeTime);
                SimpleDateFormat sf = new SimpleDateFormat(FORMAT_DYNAMODB);
                sf.setTimeZone(TimeZone.getTimeZone("UTC"));
                return sf.format(date);
            } catch (ParseException e) {
                e.printStackTrace();
                // An empty changeTime from a failed conversion also lands here, returning the
                // original string.
                return dateTime;
            }
        }else{
            return dateTime;
        }
    }


    public static String relativeTime(String dateTime){
        if(dateTime != null){
            // Seoul fields go to UTC and then to device fields, so parsing them in the device zone
            // gives the real instant of the Seoul time.
            String timeToSeoul = convertSeoulToUTC(dateTime);
            String changeTime = convertUTCtoLocal(timeToSeoul);

            SimpleDateFormat format = new  SimpleDateFormat(FORMAT_SEC);
            try {
                Date date = format.parse(changeTime);

                return DateUtils.getRelativeTimeSpanString(date.getTime(), System.currentTimeMillis(), DateUtils.SECOND_IN_MILLIS).toString();

            } catch (ParseException e) {
                e.printStackTrace();
                return "";
            }
        }else{
            return "";
        }
    }

    public static String displayLocalDate(String dateTime){
        if(dateTime != null) {
            String changeTime = convertUTCtoLocal(dateTime);
            SimpleDateFormat format = new SimpleDateFormat(FORMAT_SEC);

            long nowLong = System.currentTimeMillis();

            try {
                Date date = format.parse(changeTime);
                long gap = nowLong - date.getTime();
                long dayMillis = 24 * 60 * 60 * 1000;

                // A gap over 86,400,000 ms (one day) shows a calendar date with year; anything
                // newer, including future times with a negative gap, gets a relative span.
                if(gap > dayMillis){
                    return DateUtils.formatDateTime(App.getContext(), date.getTime(), DateUtils.FORMAT_SHOW_YEAR);
                }else {
                    return DateUtils.getRelativeTimeSpanString(date.getTime(), System.currentTimeMillis(), DateUtils.SECOND_IN_MILLIS).toString();
                }

            } catch (ParseException e) {
                e.printStackTrace();
                return dateTime;
            }
        }else{
            return dateTime;
        }
    }

    /**
     * The caller's pattern is used for the offset shift and again for parsing and reformatting its
     * result; an empty shift result fails the parse and returns the input.
     */
    public static String changeDate(String dateTime, String dateFormat) {
        String changeTime = convertUTCtoLocal(dateTime, dateFormat);
        SimpleDateFormat format = new SimpleDateFormat(dateFormat);
        try {
            Date date = format.parse(changeTime);
            SimpleDateFormat sf = new SimpleDateFormat(dateFormat);
            return sf.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
            return dateTime;
        }
    }

    public static String changeGlobalDate(Date date){
        // Long date style of the default locale; toUpperCase uses the default locale's rules.
        DateFormat format = SimpleDateFormat.getDateInstance(DateFormat.LONG, Locale.getDefault());
        String getDate = format.format(date);
        return getDate.toUpperCase();
    }

    public static long getDateTime(String dateTime, String dateFormat) {
        SimpleDateFormat format = new SimpleDateFormat(dateFormat);
        try {
            Date date = format.parse(dateTime);
            return date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            // 0 is also the epoch itself, so callers cannot tell it from a parse failure.
            return 0;
        }
    }

    public static String getDate(Date current, String dateFormat) {
        SimpleDateFormat sf = new SimpleDateFormat(dateFormat);
        return sf.format(current);
    }

    public static Date getDate(String date, String dateFormat) {
        // Null or empty input returns null without parsing; a parse failure also yields null.
        if((date == null) || (date != null && date.length() < 1)) {
            return null;
        }else {
            Date newDate = null;
            SimpleDateFormat format = new SimpleDateFormat(dateFormat);
            try {
                newDate = format.parse(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            return newDate;
        }

    }

    public static String changeDateFormat(String date, String befFormat, String newFormat) {
        SimpleDateFormat format = new  SimpleDateFormat(befFormat);
        try {
            Date getDate = format.parse(date);
            SimpleDateFormat sf = new SimpleDateFormat(newFormat);
            return sf.format(getDate);
        } catch (ParseException e) {
            e.printStackTrace();
            // A parse failure returns the input unchanged, in its old format.
            return date;
        }
    }

    /**
     * Null or empty input gives 0; a parse failure makes the converted time 0, so the result is
     * then the whole current epoch millis.
     */
    public static long checkGapDateForNow(String createdTime, String dateFormat){
        if(createdTime != null && createdTime.length() > 0) {
            long taskCreatedTime = convertUTCtoLocalForTime(createdTime, dateFormat);
            return System.currentTimeMillis() - taskCreatedTime;
        }else{
            return 0;
        }
    }


}
