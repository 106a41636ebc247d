package kd.tsc.tsrbd.common.constants;

import java.time.format.DateTimeFormatter;

/** Stand-in for tsrbd's date format constants. */
public class DateFormatConstants {

    public static final DateTimeFormatter NORM_DATE_FORM = DateTimeFormatter.ofPattern("yyyy-MM-dd");

    public static final DateTimeFormatter NORM_DATETIME_FORM = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
}
