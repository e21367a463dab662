package com.normelix.android.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * 날짜 관련 유틸 함수
 */
public class DateUtils {

    public static final String FORMAT_YMD = "yyyyMMdd";

    /**
     * One formatter, in the default locale, is shared by every method. Each method sets its own
     * pattern first, so none may rely on the pattern another left behind, and holds the class lock
     * while it uses the formatter.
     */
    private static SimpleDateFormat sdf = new SimpleDateFormat(FORMAT_YMD, Locale.getDefault());

    static {
        // Input that does not fit the pattern fails to parse instead of rolling over into another date.
        sdf.setLenient(false);
    }

    /**
     * 날짜 형식 변환
     */
    public static synchronized String convertDateFormat(String dateStr, String targetFormat, String destFormat) {
        if (dateStr == null) return "";

        // Input that does not match targetFormat is returned unchanged.
        String result = dateStr;
        try {
            sdf.applyPattern(targetFormat);
            Date date = sdf.parse(dateStr);
            sdf.applyPattern(destFormat);
            result = sdf.format(date);
        } catch (ParseException e) {

        }
        return result;
    }

    /**
     * 날짜 포맷을 변환한다.
     */
    public static synchronized String convertDateFormat(long time, String format) {
        // A time of 0 is treated as no date and yields an empty string.
        if (time == 0) return "";

        try {
            sdf.applyPattern(format);
            return sdf.format(new Date(time));
        } catch (Exception e) {
            // An invalid pattern makes applyPattern throw, which yields an empty string.
            return "";
        }
    }

    /**
     * 날짜 포맷을 변환한다.
     */
    public static synchronized String convertDateFormat(String dateStr, String format) {
        if (dateStr == null) return "";

        // If the length-based parse fails, the input is returned unchanged.
        String result = dateStr;
        Date startDate = makeDateFromString(dateStr);

        if (startDate != null) {
            sdf.applyPattern(format);
            result = sdf.format(startDate);
        }
        return result;
    }

    /**
     * 문자열을 날짜 데이터로 변경한다.
     */
    public static synchronized Date makeDateFromString(String dateStr) {
        if (dateStr == null) return null;

        Date date = null;
        try {
            String standardFormat = null;
            // The pattern is chosen by length alone. A 10-character dashed date such as yyyy-MM-dd
            // is tried as yyyyMMddHH and fails, returning null. Any unlisted length is tried as
            // yyyyMMdd.
            switch (dateStr.length()) {
                case 6: // yyMMdd
                    standardFormat = "yyMMdd";
                    break;
                case 10: // yyyyMMddHH
                    standardFormat = "yyyyMMddHH";
                    break;
                case 12: // yyyyMMddHHmm
                    standardFormat = "yyyyMMddHHmm";
                    break;
                case 14: // yyyyMMddHHmmss
                    standardFormat = "yyyyMMddHHmmss";
                    break;
                case 15: // yyyyMMdd HHmmss
                    standardFormat = "yyyyMMdd HHmmss";
                    break;
                case 16: // yyyy-MM-dd HH:mm
                    standardFormat = "yyyy-MM-dd HH:mm";
                    break;
                case 19: // yyyy-MM-dd HH:mm:ss
                    standardFormat = "yyyy-MM-dd HH:mm:ss";
                    break;
                default: // yyyyMMdd
                    standardFormat = "yyyyMMdd";
            }

            sdf.applyPattern(standardFormat);
            date = sdf.parse(dateStr);
        } catch (ParseException e) {

        }
        return date;
    }

    /**
     * 동일 날짜 여부 판단
     */
    public static boolean checkSameDate(long baseDate, long compareDate) {
        // 0 means unset, so it never matches.
        if (baseDate == 0 || compareDate == 0) return false;

        GregorianCalendar calendar1 = new GregorianCalendar();
        calendar1.setTimeInMillis(baseDate);
        GregorianCalendar calendar2 = new GregorianCalendar();
        calendar2.setTimeInMillis(compareDate);

        // Both times are compared in the default time zone by year and day of year.
        return calendar1.get(GregorianCalendar.YEAR) == calendar2.get(GregorianCalendar.YEAR) && calendar1.get(GregorianCalendar.DAY_OF_YEAR) == calendar2.get(
                GregorianCalendar.DAY_OF_YEAR);
    }

    /**
     * 날짜 문자열을 반환한다.
     */
    public static String getDateString(String format, long time) {
        // A time of 0 means the current time.
        if (time == 0) time = System.currentTimeMillis();
        Date date = new Date(time);
        return getDateString(format, date);
    }

    /**
     * 날짜 문자열을 반환한다.
     */
    public static synchronized String getDateString(String format, Date date) {
        // get date
        if (date == null) date = new Date(System.currentTimeMillis());
        sdf.applyPattern(format);
        return sdf.format(date);
    }

}
