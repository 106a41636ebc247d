package kd.tsc.tsrbs.business.domain.rsm.service;

import java.time.Instant;
import java.time.LocalDate;
import java.time.Period;
import java.time.ZoneId;
import java.util.Date;

/** Stand-in for tsrbs's resume analysis helper: the label of a number of working years; the
 * length of a work period in months and its label. */
public class ResumeAnalysisHelper {

    public static String getWorkYearShow(int workYears) {
        return workYears + "年";
    }

    /** Whole months from start to end (an open end counts as today); 0 without a start. */
    public static int calculateDuration(Date startDate, Date endDate) {
        if (startDate == null) {
            return 0;
        }
        LocalDate start = Instant.ofEpochMilli(startDate.getTime()).atZone(ZoneId.systemDefault()).toLocalDate();
        LocalDate end = endDate == null ? LocalDate.now() : Instant.ofEpochMilli(endDate.getTime()).atZone(ZoneId.systemDefault()).toLocalDate();
        return (int) Period.between(start, end).toTotalMonths();
    }

    /** "x年y个月" for a number of months; empty for none. */
    public static String conversionDuration(int months) {
        if (months <= 0) {
            return "";
        }
        int years = months / 12;
        int rest = months % 12;
        return (years > 0 ? years + "年" : "") + (rest > 0 ? rest + "个月" : "");
    }
}
