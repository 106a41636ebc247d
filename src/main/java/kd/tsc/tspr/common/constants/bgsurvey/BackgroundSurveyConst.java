package kd.tsc.tspr.common.constants.bgsurvey;

/**
 * 背景调查常量
 */
public class BackgroundSurveyConst {

    /**
     * 操作记录中多个背调报告名称之间的分隔符
     */
    public static final String OPERATION_REPORT_SPLIT = "、";
}
