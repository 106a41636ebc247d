/*
 * Formats and parses interview dates and turns an interview day plus a seconds-of-day offset into
 * an instant. A Date is first cut to its calendar day in the JVM default zone, then the seconds
 * are added to that midnight; formatTime goes the other way through LocalTime. All zone work uses
 * ZoneId.systemDefault(), so results depend on the server's zone.
 */
package kd.tsc.tspr.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Date;

import kd.bos.exception.KDBizException;

/**
 * 面试日期工具：区块的开始/结束时间按当天的秒数保存
 */
public class IntvDateUtil {

    public static final String DATE_PATTERN = "yyyy-MM-dd";

    public static final int MAX_SECOND_OF_DAY = 86400;

    public static String getIntvDate(Date date) {
        return getIntvDate(date, DATE_PATTERN);
    }

    public static String getIntvDate(Date date, String pattern) {
        return new SimpleDateFormat(pattern).format(date);
    }

    public static String getDate2Str(String pattern, Date date) {
        // A null date gives an empty string instead of reaching SimpleDateFormat.
        return date == null ? "" : getIntvDate(date, pattern);
    }

    public static String formatTime(long secondOfDay, String pattern) {
        // LocalTime.ofSecondOfDay accepts 0 to 86399, so MAX_SECOND_OF_DAY itself throws; for
        // example, 34200 with "HH:mm" gives 09:30.
        return LocalTime.ofSecondOfDay(secondOfDay).format(DateTimeFormatter.ofPattern(pattern));
    }

    public static Date parseDateStr(String dateStr, String pattern) {
        try {
            return new SimpleDateFormat(pattern).parse(dateStr);
        } catch (ParseException e) {
            // The ParseException is rethrown as a KDBizException that keeps only its message.
            throw new KDBizException(e.getMessage());
        }
    }

    public static Date getStartDate(Date date) {
        return Date.from(toLocalDate(date).atStartOfDay(ZoneId.systemDefault()).toInstant());
    }

    public static Date getIntvDateTime(Date intvDate, long startSeconds) {
        return new Date(getLocalDateTimeOfLong(intvDate, startSeconds));
    }

    public static long getLocalDateTimeOfLong(Date intvDate, long seconds) {
        // Seconds past a day roll into the next one: 90000 seconds lands at 01:00 of the following
        // day.
        LocalDateTime dateTime = toLocalDate(intvDate).atStartOfDay().plusSeconds(seconds);
        return dateTime.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    public static boolean intvTimeIsBeforeNow(Date intvDate, Long startSeconds) {
        return getIntvDateTime(intvDate, startSeconds).before(new Date());
    }

    private static LocalDate toLocalDate(Date date) {
        return date.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
    }
}
