/*
 * Stateless static helpers for day boundaries, date ordering, string truncation and list copying.
 * The private constructor throws, so the class cannot be instantiated normally.
 */
package kd.tsc.tspr.common.util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 通用工具类
 */
public class CommonUtils {

    private CommonUtils() {
        throw new IllegalStateException("Utility class");
    }

    /**
     * 获取日期当天的开始时间
     */
    public static Date getBeginDate(Date date) {
        // Calendar.getInstance uses the default time zone, so the day start is local midnight; for
        // example 15:30:12.345 becomes 00:00:00.000 on the same day.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    /**
     * date 是否晚于 compareDate
     */
    public static boolean dateAfter(Date date, Date compareDate) {
        // The comparison is strict, so equal instants give false; a null argument throws
        // NullPointerException.
        return date.getTime() > compareDate.getTime();
    }

    /**
     * date 是否早于或等于 compareDate
     */
    public static boolean equalLessDate(Date date, Date compareDate) {
        // For the same arguments this always gives the opposite of dateAfter.
        return date.getTime() <= compareDate.getTime();
    }

    /**
     * 截取字符串，不超过 size 个字符
     */
    public static String subStrBySize(String str, int size) {
        // Null comes back unchanged, and size counts UTF-16 chars, so "abcdef" with size 4 gives
        // "abcd".
        if (str == null || str.length() <= size) {
            return str;
        }
        return str.substring(0, size);
    }

    /**
     * 复制列表
     */
    public static List<Long> copyList(List<Long> list) {
        // The result is always a new mutable list, empty for null, so callers can change it
        // without touching the argument.
        return list == null ? new ArrayList<>(0) : new ArrayList<>(list);
    }
}
