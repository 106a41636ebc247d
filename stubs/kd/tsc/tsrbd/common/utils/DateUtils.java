package kd.tsc.tsrbd.common.utils;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Date;

import kd.tsc.tsrbd.common.enums.DatePeriodEnum;

/** Stand-in for tsrbd's date utilities: conversions between Date and LocalDateTime in the system zone, start of a time range. */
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

    /** First day of the period up to today; null for no period or no limit. */
    public static LocalDate getByPeriod(DatePeriodEnum period) {
        if (period == null || period.getDays() == 0) {
            return null;
        }
        return LocalDate.now().minusDays(period.getDays());
    }
}
