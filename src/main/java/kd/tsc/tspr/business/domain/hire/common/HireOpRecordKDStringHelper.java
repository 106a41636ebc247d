/*
 * Supplies localized text templates for hire operation records. Each method calls
 * ResManager.loadKDString, which returns the text registered under that method's own key in the
 * tsc-tspr-business project and falls back to the Chinese literal. The caller fills the %s
 * placeholders, in order, with the operator, the applied-for position and the candidate. Some
 * templates also take an action word in second place, and some take the changed key fields at the
 * end. The short action words at the bottom of the class have no placeholders and fit that action
 * slot.
 */
package kd.tsc.tspr.business.domain.hire.common;

import kd.bos.dataentity.resource.ResManager;

public class HireOpRecordKDStringHelper {

    /**
     * Every lookup passes this resource project, and the key together with this project identifies
     * each string. Renaming either one detaches the existing translations.
     */
    private static final String PROJECT_NAME = "tsc-tspr-business";


    /**
     * Takes three placeholders: operator, position, candidate. Every template here that has no
     * separate action slot uses the same order.
     */
    public static String hireRecInitiateOpRecordDesc() {
        return ResManager.loadKDString("%s对应聘%s的候选人%s发起了录用推荐任务。", "HireOpRecordKDStringHelper_0",
                PROJECT_NAME);
    }

    public static String getHireRecommendOpRecordDesc() {
        return ResManager.loadKDString("%s对应聘%s的候选人%s的录用推荐进行了反馈。", "HireOpRecordKDStringHelper_1", PROJECT_NAME);
    }

    public static String hireJobRankInitOpRecordDesc() {
        return ResManager.loadKDString("%s对应聘%s的候选人%s发起了定岗定级任务。", "HireOpRecordKDStringHelper_2", PROJECT_NAME);
    }

    public static String jobRankTaskFeedBackOpRecordDesc() {
        return ResManager.loadKDString("%s对应聘%s的候选人%s的定岗定级任务进行了反馈。", "HireOpRecordKDStringHelper_3",
                PROJECT_NAME);
    }

    public static String directHireJobRankOpRecordDesc() {
        return ResManager.loadKDString("%s对应聘%s的候选人%s进行了定岗定级。", "HireOpRecordKDStringHelper_4", PROJECT_NAME);
    }

    /**
     * The verb is fixed inside the text right after the operator, so this template still takes
     * only three values: operator, position, candidate.
     */
    public static String cancelJobRankOpRecordDesc() {
        return ResManager.loadKDString("%s撤销了应聘%s的候选人%s的定岗定级。", "HireOpRecordKDStringHelper_5", PROJECT_NAME);
    }

    public static String directSalaryOpRecordDesc() {
        return ResManager.loadKDString("%s对应聘%s的候选人%s进行了定薪。", "HireOpRecordKDStringHelper_6", PROJECT_NAME);
    }

    public static String hireSalaryTaskOpRecordDesc() {
        return ResManager.loadKDString("%s对应聘%s的候选人%s发起了定薪任务。", "HireOpRecordKDStringHelper_7", PROJECT_NAME);
    }

    public static String salaryTaskFeedBackOpRecordDesc() {
        return ResManager.loadKDString("%s对应聘%s的候选人%s的定薪任务进行了反馈。", "HireOpRecordKDStringHelper_8", PROJECT_NAME);
    }

    /**
     * Takes four placeholders: operator, action word, position, candidate. The action word sits
     * directly after the operator, for example the result of editStr() or addStr().
     */
    public static String editSalaryOpRecordDesc() {
        return ResManager.loadKDString("%s%s了应聘%s的候选人%s的定薪。", "HireOpRecordKDStringHelper_9", PROJECT_NAME);
    }

    /**
     * Works like editSalaryOpRecordDesc but adds a fifth placeholder at the end for the changed
     * key fields, so the caller supplies five values.
     */
    public static String editSalaryWithFieldOpRecordDesc() {
        return ResManager.loadKDString("%s%s了应聘%s的候选人%s的定薪，并修改了关键字段：%s。", "HireOpRecordKDStringHelper_10", PROJECT_NAME);
    }

    public static String editEmployAppFormOpRecordDesc() {
        return ResManager.loadKDString("%s%s了应聘%s的候选人%s的录用申请单。", "HireOpRecordKDStringHelper_11", PROJECT_NAME);
    }

    public static String editEmployAppFormWithFieldOpRecordDesc() {
        return ResManager.loadKDString("%s%s了应聘%s的候选人%s的录用申请单，并修改了关键字段：%s。", "HireOpRecordKDStringHelper_12", PROJECT_NAME);
    }

    public static String hireApprovalOpRecordDesc() {
        return ResManager.loadKDString("%s对应聘%s的候选人%s发起了录用审批。", "HireOpRecordKDStringHelper_13", PROJECT_NAME);
    }

    /**
     * Has the same default text as editEmployAppFormOpRecordDesc and the next three methods but
     * its own key. Each operation can therefore be translated separately while the Chinese default
     * stays shared.
     */
    public static String revokeEmployAppFormOpRecordDesc() {
        return ResManager.loadKDString("%s%s了应聘%s的候选人%s的录用申请单。", "HireOpRecordKDStringHelper_14", PROJECT_NAME);
    }

    public static String subEffEmpAppFormOpRecordDesc() {
        return ResManager.loadKDString("%s%s了应聘%s的候选人%s的录用申请单。", "HireOpRecordKDStringHelper_15", PROJECT_NAME);
    }
    public static String abandonEmpAppFormOpRecordDesc() {
        return ResManager.loadKDString("%s%s了应聘%s的候选人%s的录用申请单。", "HireOpRecordKDStringHelper_16", PROJECT_NAME);
    }

    public static String deleteEmpAppFormOpRecordDesc() {
        return ResManager.loadKDString("%s%s了应聘%s的候选人%s的录用申请单。", "HireOpRecordKDStringHelper_17", PROJECT_NAME);
    }

    public static String extEmpAppFormOpRecordDesc() {
        return ResManager.loadKDString("%s%s了应聘%s的候选人%s的录用申请单。", "HireOpRecordKDStringHelper_18", PROJECT_NAME);
    }

    /**
     * This method and the next share one text with an action slot. They differ only by key, so the
     * caller supplies agreeStr() or disagreeStr() as the second value.
     */
    public static String agreeEmpExamineOpRecordDesc() {
        return ResManager.loadKDString("%s%s了应聘%s的候选人%s的录用审批。", "HireOpRecordKDStringHelper_19", PROJECT_NAME);
    }

    public static String disagreeEmpExamineOpRecordDesc() {
        return ResManager.loadKDString("%s%s了应聘%s的候选人%s的录用审批。", "HireOpRecordKDStringHelper_20", PROJECT_NAME);
    }

    public static String editHireJobRankOpRecordDesc() {
        return ResManager.loadKDString("%s%s了应聘%s的候选人%s的定岗定级。", "HireOpRecordKDStringHelper_21", PROJECT_NAME);
    }

    /**
     * Uses the five-placeholder layout of the other with-field templates. The last value lists the
     * changed key fields.
     */
    public static String editHireJobRankWithFieldOpRecordDesc() {
        return ResManager.loadKDString("%s%s了应聘%s的候选人%s的定岗定级，并修改了关键字段：%s。", "HireOpRecordKDStringHelper_22", PROJECT_NAME);
    }

    public static String revokeSalaryTaskOpRecordDesc() {
        return ResManager.loadKDString("%s%s了应聘%s的候选人%s的定薪任务。", "HireOpRecordKDStringHelper_23", PROJECT_NAME);
    }

    /**
     * These action words contain no placeholders. Each goes into the second slot of the four- and
     * five-placeholder templates above.
     */
    public static String editStr() {
        return ResManager.loadKDString("编辑", "HireOpRecordKDStringHelper_24", PROJECT_NAME);
    }

    public static String addStr() {
        return ResManager.loadKDString("新增", "HireOpRecordKDStringHelper_25", PROJECT_NAME);
    }

    public static String revokeStr() {
        return ResManager.loadKDString("撤销", "HireOpRecordKDStringHelper_26", PROJECT_NAME);
    }

    public static String subEffStr() {
        return ResManager.loadKDString("提交并生效", "HireOpRecordKDStringHelper_27", PROJECT_NAME);
    }

    public static String abandonStr() {
        return ResManager.loadKDString("废弃", "HireOpRecordKDStringHelper_28", PROJECT_NAME);
    }

    public static String deleteStr() {
        return ResManager.loadKDString("删除", "HireOpRecordKDStringHelper_29", PROJECT_NAME);
    }

    public static String extStr() {
        return ResManager.loadKDString("引出", "HireOpRecordKDStringHelper_30", PROJECT_NAME);
    }

    public static String agreeStr() {
        return ResManager.loadKDString("同意", "HireOpRecordKDStringHelper_31", PROJECT_NAME);
    }

    public static String disagreeStr() {
        return ResManager.loadKDString("不同意并终止", "HireOpRecordKDStringHelper_32", PROJECT_NAME);
    }
}
