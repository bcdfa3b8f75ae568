/*
 * Parses, formats, shifts and compares date-times. Most methods take either a Date or a string.
 * Strings are parsed by convertDate, which picks a pattern from the string's length through
 * getTimestampFormat. The String overloads turn that string into a Date and then delegate to the
 * Date overload, so parse failures surface as checked exceptions. Differences in time are worked
 * out in milliseconds first, then converted to seconds, minutes or hours with BigDecimal rounding.
 */
package com.ai.bss.terminal.utils;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {


    /**
     * Named patterns callers can pass as formatPattern. The dateAddXxx helpers and the
     * one-argument formatDate methods always use NORM_DATETIME_PATTERN.
     */
    public final static String NORM_DATETIME_PATTERN = "yyyy-MM-dd HH:mm:ss";
    public final static String NORM_DATETIME_MS_PATTERN = "yyyy-MM-dd HH:mm:ss.SSS";
    public final static String NORM_DATE_PATTERN = "yyyy-MM-dd";
    public final static String NORM_TIME_PATTERN = "HH:mm:ss";
    public final static String PURE_DATETIME_PATTERN = "yyyyMMddHHmmss";
    public final static String PURE_DATETIME_MS_PATTERN = "yyyyMMddHHmmssSSS";
    public final static String PURE_DATE_PATTERN = "yyyyMMdd";
    public final static String PURE_TIME_PATTERN = "HHmmss";

    /**
     * 時間加年
     *
     * @param dateStr
     * @param amount
     * @return
     * @throws Exception
     */
    public static String dateAddYear(String dateStr, int amount) throws Exception {
        return dateAdd(dateStr, Calendar.YEAR, amount, NORM_DATETIME_PATTERN);
    }

    public static String dateAddMonth(String dateStr, int amount) throws Exception {
        return dateAdd(dateStr, Calendar.MONTH, amount, NORM_DATETIME_PATTERN);
    }

    public static String dateAddDay(String dateStr, int amount) throws Exception {
        return dateAdd(dateStr, Calendar.DATE, amount, NORM_DATETIME_PATTERN);
    }

    public static String dateAddHour(String dateStr, int amount) throws Exception {
        return dateAdd(dateStr, Calendar.HOUR, amount, NORM_DATETIME_PATTERN);
    }

    public static String dateAddMinute(String dateStr, int amount) throws Exception {
        return dateAdd(dateStr, Calendar.MINUTE, amount, NORM_DATETIME_PATTERN);
    }

    public static String dateAddSecond(String dateStr, int amount) throws Exception {
        return dateAdd(dateStr, Calendar.SECOND, amount, NORM_DATETIME_PATTERN);
    }

    /**
     * 时间加天,月，年，秒格式化
     *
     * @param dateStr
     * @param field         Calendar.YEAR\Calendar.MONTH\Calendar.DATE
     * @param amount        加值
     * @param formatPattern 格式化格式
     * @return
     * @throws Exception
     */
    public static String dateAdd(String dateStr, int field, int amount, String formatPattern) throws Exception {
        // Accepts only string lengths known to getTimestampFormat. The result is always printed in
        // formatPattern, whatever the input shape was; for example "20230115" plus one day gives
        // "2023-01-16 00:00:00".
        Date date = convertDate(dateStr);
        Date newDate = dateAdd(date, field, amount);
        return formatDate(newDate, formatPattern);
    }

    public static String dateAdd(Date date, int field, int amount, String formatPattern) {
        Date newDate = dateAdd(date, field, amount);
        return formatDate(newDate, formatPattern);
    }

    public static Date dateAdd(String dateStr, int field, int amount) throws Exception {
        Date date = convertDate(dateStr);
        return dateAdd(date, field, amount);
    }

    /**
     * Calendar.add carries over into larger fields and clamps the day to the month's end, so
     * adding 1 month to 2023-01-31 gives 2023-02-28. The date is read in the JVM default time
     * zone, and a null date fails in setTime.
     */
    public static Date dateAdd(Date date, int field, int amount) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(field, amount);
        return calendar.getTime();
    }

    /**
     * 日期比较
     *
     * @param dateStr0
     * @param dateStr1
     * @return dateStr0>dateStr1 - 1;dateStr0=dateStr1 - 0;dateStr0<dateStr1 - -1
     * @throws Exception
     */
    public static int compareDate(String dateStr0, String dateStr1) throws Exception {
        // Blank or null values sort before any real date, and two blanks count as equal, so the
        // strings are parsed only when both are present.
        if (dateStr0 == null || "".equals(dateStr0)) {
            if (dateStr1 == null || "".equals(dateStr1)) {
                return 0;
            } else {
                return -1;
            }
        } else if (dateStr1 == null || "".equals(dateStr1)) {
            return 1;
        }

        Date date1 = convertDate(dateStr0);
        Date date2 = convertDate(dateStr1);
        // Date.compareTo yields -1, 0 or 1, matching the documented return values.
        return date1.compareTo(date2);
    }

    /**
     * 根据对象类型，格式化为 yyyy-MM-dd HH:mm:ss
     *
     * @param dateObj
     * @return
     * @throws Exception
     */
    public static String formatObjectToDate(Object dateObj) throws Exception {
        if (dateObj == null) {
            return null;
        }
        if (dateObj instanceof String) {
            return formatDate((String) dateObj);
        }
        if (dateObj instanceof Date) {
            return formatDate((Date) dateObj);
        }
        // A Long is taken as epoch milliseconds. Any other type goes through its string form and
        // length-based parsing; for example the Integer 20230101 becomes "2023-01-01 00:00:00".
        if (dateObj instanceof Long) {
            return formatDate(((Long) dateObj).longValue());
        }

        return formatDate(String.valueOf(dateObj));

    }

    /**
     * 格式化表达式 为 yyyy-MM-dd HH:mm:ss
     *
     * @param dateStr 时间就符串，自动根据字符长解析为内置格式，支持长度 [4,6,7,8,10,13,14,15,16,19,21]
     * @return
     * @throws Exception
     */
    public static String formatDate(String dateStr) throws Exception {
        // A null or empty string makes convertDate return null, and the Date overload then turns
        // that into "" instead of throwing.
        Date date = convertDate(dateStr);
        return formatDate(date, NORM_DATETIME_PATTERN);
    }

    public static String formatDate(Date date) {
        return formatDate(date, NORM_DATETIME_PATTERN);
    }

    public static String formatDate(Date date, String formatPattern) {
        if (date == null) {
            return "";
        }
        // A new SimpleDateFormat is built per call, so no formatter instance is shared between
        // threads.
        SimpleDateFormat formatter = new SimpleDateFormat(formatPattern);
        return formatter.format(date);
    }

    public static String formatDate(long timestamp) {
        return formatDate(timestamp, NORM_DATETIME_PATTERN);
    }

    public static String formatDate(long timestamp, String formatPattern) {
        // There is no null case here; 0 formats as the epoch in the JVM default time zone.
        Date date = new Date(timestamp);
        SimpleDateFormat formatter = new SimpleDateFormat(formatPattern);
        return formatter.format(date);
    }

    /**
     * 转换时间格式 时间格式应和下面方法的规则匹配
     *
     * @param dateStr
     * @return
     * @throws Exception
     */
    public static Date convertDate(String dateStr) throws Exception {
        if (dateStr == null || "".equals(dateStr)) {
            return null;
        }
        // Throws for unsupported lengths before any parsing is attempted.
        String pattern = getTimestampFormat(dateStr);
        return convertDate(dateStr, pattern);
    }

    /**
     * 转换时间格式
     *
     * @param dateStr
     * @param pattern
     * @return
     * @throws Exception
     */
    public static Date convertDate(String dateStr, String pattern) throws Exception {
        if (dateStr == null || "".equals(dateStr)) {
            return null;
        }
        if (pattern == null || "".equals(pattern)) {
            // A blank pattern falls back to the same length-based detection as the one-argument
            // overload.
            pattern = getTimestampFormat(dateStr);
        }
        SimpleDateFormat formatter = new SimpleDateFormat(pattern);
        // SimpleDateFormat is lenient by default, so out-of-range fields roll over; for example
        // "2023-13-01" parses as 2024-01-01.
        return formatter.parse(dateStr);
    }

    /**
     * 获取时间差的毫秒
     *
     * @param beginDate
     * @param endDate
     * @return
     */
    public static long getDifferenceMillisecond(Date beginDate, Date endDate) {
        // A null date counts as epoch 0, so a single null makes the result the other date's full
        // epoch milliseconds. The result is positive when endDate is later.
        long beginDateLong = 0;
        long endDateLong = 0;
        if (beginDate != null) {
            beginDateLong = beginDate.getTime();
        }
        if (endDate != null) {
            endDateLong = endDate.getTime();
        }
        return (endDateLong - beginDateLong);
    }

    public static long getDifferenceMillisecond(String beginDateStr, String endDateStr) throws Exception {
        Date beginDate = convertDate(beginDateStr);
        Date endDate = convertDate(endDateStr);
        return getDifferenceMillisecond(beginDate, endDate);
    }

    /**
     * 获取时间差的秒差
     *
     * @param beginDate
     * @param endDate
     * @return
     */
    public static int getDifferenceSecond(Date beginDate, Date endDate) throws Exception {
        long diffMillisecond = getDifferenceMillisecond(beginDate, endDate);
        // Differences of zero or less, meaning endDate is not after beginDate, return 0 rather
        // than a negative count.
        if (diffMillisecond > 0) {
            BigDecimal diffMillisecondBigDecimal = new BigDecimal(String.valueOf(diffMillisecond));
            // Rounds half up to whole seconds; for example 1500 ms gives 2 and 1499 ms gives 1.
            BigDecimal diffSecondBigDecimal = diffMillisecondBigDecimal.divide(new BigDecimal("1000"), 0, BigDecimal.ROUND_HALF_UP);
            return diffSecondBigDecimal.intValue();
        } else {
            return 0;
        }
    }

    public static int getDifferenceSecond(String beginDateStr, String endDateStr) throws Exception {
        long diffMillisecond = getDifferenceMillisecond(beginDateStr, endDateStr);
        // Same rounding as the Date overload, applied after both strings are parsed.
        if (diffMillisecond > 0) {
            BigDecimal diffMillisecondBigDecimal = new BigDecimal(String.valueOf(diffMillisecond));
            BigDecimal diffSecondBigDecimal = diffMillisecondBigDecimal.divide(new BigDecimal("1000"), 0, BigDecimal.ROUND_HALF_UP);
            return diffSecondBigDecimal.intValue();
        } else {
            return 0;
        }
    }

    /**
     * 获取时间差的分钟差
     *
     * @param beginDate
     * @param endDate
     * @return
     */
    public static int getDifferenceMinute(Date beginDate, Date endDate) throws Exception {
        long diffMillisecond = getDifferenceMillisecond(beginDate, endDate);
        if (diffMillisecond > 0) {
            BigDecimal diffMillisecondBigDecimal = new BigDecimal(String.valueOf(diffMillisecond));
            // Whole minutes rounded half up; for example 90000 ms, which is 1.5 minutes, gives 2.
            BigDecimal diffMinuteBigDecimal = diffMillisecondBigDecimal.divide(new BigDecimal("60000"), 0, BigDecimal.ROUND_HALF_UP);
            return diffMinuteBigDecimal.intValue();
        } else {
            return 0;
        }

    }

    public static int getDifferenceMinute(String beginDateStr, String endDateStr) throws Exception {
        long diffMillisecond = getDifferenceMillisecond(beginDateStr, endDateStr);
        if (diffMillisecond > 0) {
            BigDecimal diffMillisecondBigDecimal = new BigDecimal(String.valueOf(diffMillisecond));
            BigDecimal diffMinuteBigDecimal = diffMillisecondBigDecimal.divide(new BigDecimal("60000"), 0, BigDecimal.ROUND_HALF_UP);
            return diffMinuteBigDecimal.intValue();
        } else {
            return 0;
        }

    }

    /**
     * 获取时间差的小时差
     *
     * @param beginDate
     * @param endDate
     * @return
     */
    public static float getDifferenceHour(Date beginDate, Date endDate, int scale) throws Exception {
        long diffMillisecond = getDifferenceMillisecond(beginDate, endDate);
        if (diffMillisecond > 0) {
            BigDecimal diffMillisecondBigDecimal = new BigDecimal(String.valueOf(diffMillisecond));
            // Keeps scale decimal places, rounding half up. For example 5400000 ms gives 1.5 at
            // scale 1 and 2 at scale 0, before conversion to float.
            BigDecimal diffHourBigDecimal = diffMillisecondBigDecimal.divide(new BigDecimal("3600000"), scale, BigDecimal.ROUND_HALF_UP);
            return diffHourBigDecimal.floatValue();
        } else {
            return 0;
        }

    }

    public static float getDifferenceHour(String beginDateStr, String endDateStr, int scale) throws Exception {
        long diffMillisecond = getDifferenceMillisecond(beginDateStr, endDateStr);
        if (diffMillisecond > 0) {
            BigDecimal diffMillisecondBigDecimal = new BigDecimal(String.valueOf(diffMillisecond));
            BigDecimal diffHourBigDecimal = diffMillisecondBigDecimal.divide(new BigDecimal("3600000"), scale, BigDecimal.ROUND_HALF_UP);
            return diffHourBigDecimal.floatValue();
        } else {
            return 0;
        }

    }

    /**
     * 时间差，长格式
     *
     * @param date1
     * @param date2
     * @return
     * @throws Exception
     */
    public static String getDifferenceString(Date date1, Date date2) throws Exception {
        // Math.abs makes the order of the two arguments irrelevant.
        long diffMillisecond = Math.abs(getDifferenceMillisecond(date1, date2));
        return getDifferenceString(diffMillisecond);
    }

    public static String getDifferenceString(String dateStr1, String dateStr2) throws Exception {
        long diffMillisecond = Math.abs(getDifferenceMillisecond(dateStr1, dateStr2));
        return getDifferenceString(diffMillisecond);
    }

    public static String getDifferenceString(long dateLong1, long dateLong2) throws Exception {
        long diffMillisecond = Math.abs(dateLong1 - dateLong2);
        return getDifferenceString(diffMillisecond);
    }

    public static String getDifferenceString(long diffMillisecond) throws Exception {
        // Any gap up to one minute, including 0, reports the fixed text "1分钟".
        if (diffMillisecond <= (60 * 1000)) {
            return "1分钟";
        }
        BigDecimal diffMillisecondBigDecimal = new BigDecimal(String.valueOf(diffMillisecond));
        // Each unit is floored from the one below it, and the remainders are taken afterwards. For
        // example 90061000 ms gives 1501 minutes, 25 hours and 1 day, so remainders of 1 minute
        // and 1 hour yield "1天1小时1分钟".
        BigDecimal diffMinuteBigDecimal = diffMillisecondBigDecimal.divide(new BigDecimal("60000"), 0, BigDecimal.ROUND_DOWN);
        BigDecimal diffHourBigDecimal = diffMinuteBigDecimal.divide(new BigDecimal("60"), 0, BigDecimal.ROUND_DOWN);
        BigDecimal diffdayBigDecimal = diffHourBigDecimal.divide(new BigDecimal("24"), 0, BigDecimal.ROUND_DOWN);

        int diffMinute = diffMinuteBigDecimal.subtract(diffHourBigDecimal.multiply(new BigDecimal("60"))).intValue();
        int diffHour = diffHourBigDecimal.subtract(diffdayBigDecimal.multiply(new BigDecimal("24"))).intValue();
        int diffDay = diffdayBigDecimal.intValue();

        StringBuilder diffStr = new StringBuilder();
        // Zero parts are left out, so 3600000 ms gives just "1小时". Seconds are always dropped, so
        // 119000 ms gives "1分钟".
        if (diffDay > 0) {
            diffStr.append(diffDay).append("天");
        }
        if (diffHour > 0) {
            diffStr.append(diffHour).append("小时");
        }
        if (diffMinute > 0) {
            diffStr.append(diffMinute).append("分钟");
        }
        return diffStr.toString();
    }

    /**
     * 根据字符串长度获取日期格式
     *
     * @return
     * @throws Exception
     */
    public static final String getTimestampFormat(String value) throws Exception {
        String format = null;
        // Only the length is checked, not the content. A null value throws NullPointerException
        // here. Length 21 fits text such as "2023-01-01 10:00:00.0"; its single S reads the digits
        // as a millisecond count, so ".5" means 5 ms.
        switch (value.length()) {

            case 4:
                format = "yyyy";
                break;
            case 6:
                format = "yyyyMM";
                break;
            case 7:
                format = "yyyy-MM";
                break;
            case 8:
                format = "yyyyMMdd";
                break;
            case 10:
                format = "yyyy-MM-dd";
                break;
            case 13:
                format = "yyyy-MM-dd HH";
                break;
            case 14:
                format = "yyyyMMddHHmmss";
                break;
            case 15:
                format = "yyyyMMddHHmmssS";
                break;
            case 16:
                format = "yyyy-MM-dd HH:mm";
                break;
            case 19:
                format = "yyyy-MM-dd HH:mm:ss";
                break;
            case 21:
                format = "yyyy-MM-dd HH:mm:ss.S";
                break;
            default:
                break;
        }
        if (format == null) {
            // Any other length, such as 5 or 20, is rejected with a checked Exception that quotes
            // the value.
            throw new Exception("无法解析正确的日期格式[" + value + "]");
        }
        return format;
    }

}
