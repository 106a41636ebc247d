/*
 * Collects fixed limits and field-name sets used when initializing hire data: probation maxima per
 * unit, approval and job-rank status codes, and fields left out when one hire bill is copied into
 * another. The three copy-exclusion sets are built from one private base set plus a few
 * bill-specific fields, so a field added to the base is excluded for all three. All sets are
 * immutable Guava sets, so a caller that tries to modify a returned set gets
 * UnsupportedOperationException.
 */
package kd.tsc.tspr.common.constants.hire;

import com.google.common.collect.ImmutableSet;

import java.util.Set;

/**
 * 录用初始化数据常量
 */
public class HireInitDataConstants {

    /**
     * 试用期按周时的最大值
     */
    public static final int PROBATIONNUM_WEEK_HEIGHT = 24;

    /**
     * 试用期按天时的最大值
     */
    private static final int PROBATIONNUM_DAY_HEIGHT = 180;

    /**
     * 录用审批状态:暂存,待重新提交,已提交,审批中,审批通过,审批不通过
     */
    private static final Set<String> NOHIRE_APPROVALSTATUS = ImmutableSet.of("A", "B", "C", "D", "E", "G");

    /**
     * 定岗定级状态:待处理,已完成
     */
    private static final Set<String> UN_INPROCESS_STATUS = ImmutableSet.of("W", "S");

    /**
     * 录用单据的系统字段,复制时不带入目标单据
     */
    private static final Set<String> HIRE_BILL_UN_COPY_VAL = ImmutableSet.of("id", "billno", "name", "billstatus",
            "isexistsworkflow", "flowtasknum", "handler", "handlestatus", "handletime", "type", "creator",
            "createtime", "modifier", "modifytime");

    /**
     * Must stay below HIRE_BILL_UN_COPY_VAL: static fields initialize in textual order, and moving
     * this above it would pass null to addAll. Names already in the base set are ignored by the
     * builder rather than rejected.
     */
    private static final Set<String> RECOMMEND_UN_COPY_VAL = ImmutableSet.<String>builder()
            .addAll(HIRE_BILL_UN_COPY_VAL).add("appfile", "feedbackresult").build();

    private static final Set<String> SALARYEXPT_UN_COPY_VAL = ImmutableSet.<String>builder()
            .addAll(HIRE_BILL_UN_COPY_VAL).add("appfile", "currency").build();

    private static final Set<String> JOBRANKBASE_UN_COPY_VAL = ImmutableSet.<String>builder()
            .addAll(HIRE_BILL_UN_COPY_VAL).add("appfile").build();

    public static int getProbationnumWeekHeight() {
        return PROBATIONNUM_WEEK_HEIGHT;
    }

    public static int getProbationnumDayHeight() {
        return PROBATIONNUM_DAY_HEIGHT;
    }

    public static Set<String> getNohireApprovalstatus() {
        return NOHIRE_APPROVALSTATUS;
    }

    public static Set<String> getUnInprocessStatus() {
        return UN_INPROCESS_STATUS;
    }

    public static Set<String> getRecommendUnCopyVal() {
        return RECOMMEND_UN_COPY_VAL;
    }

    public static Set<String> getSalaryexptUnCopyVal() {
        return SALARYEXPT_UN_COPY_VAL;
    }

    public static Set<String> getJobrankbaseUnCopyVal() {
        return JOBRANKBASE_UN_COPY_VAL;
    }
}
