package kd.tsc.tsrbd.common.utils;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Date;

/** Stand-in for tsrbd's date utilities: conversions between Date and LocalDateTime in the system zone. */
public class DateUtils {

    public static Date nowDateTime() {
        return new Date();
    }

    public static Date getDateByLocalDateTime(LocalDateTime localDateTime) {
        return Date.from(localDateTime.atZone(ZoneId.systemDefault()).toInstant());
    }

    public static LocalDateTime getLocalDateTimeByDate(Date date) {
        return LocalDateTime.ofInstant(date.toInstant(), ZoneId.systemDefault());
    }
}
