package kd.hr.hbp.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Calendar;
import java.util.Date;

/** Stand-in for the HR platform's date utilities. */
public class HRDateTimeUtils {

    private static Date add(Date date, int field, int amount) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(field, amount);
        return calendar.getTime();
    }

    public static Date addDay(Date date, long days) {
        return add(date, Calendar.DAY_OF_MONTH, (int) days);
    }

    public static Date addMinute(Date date, long minutes) {
        return add(date, Calendar.MINUTE, (int) minutes);
    }

    public static Date addSecond(Date date, long seconds) {
        return add(date, Calendar.SECOND, (int) seconds);
    }

    public static Date localDateTime2Date(LocalDateTime dateTime) {
        return Date.from(dateTime.atZone(ZoneId.systemDefault()).toInstant());
    }

    /** Parses "yyyy-MM-dd HH:mm:ss" or "yyyy-MM-dd". */
    public static Date parseDate(String text) throws ParseException {
        String pattern = text.trim().length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd";
        return new SimpleDateFormat(pattern).parse(text.trim());
    }
}
