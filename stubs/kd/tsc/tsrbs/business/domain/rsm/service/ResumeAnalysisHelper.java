package kd.tsc.tsrbs.business.domain.rsm.service;

/** Stand-in for tsrbs's resume analysis helper: the label of a number of working years. */
public class ResumeAnalysisHelper {

    public static String getWorkYearShow(int workYears) {
        return workYears + "年";
    }
}
