/*
 * Supplies the localized messages and titles shown by exam screens. Each one is loaded through
 * ResManager from the tsc-tspr-business resource under its own key, with the Chinese text as the
 * default.
 */
package kd.tsc.tspr.business.domain.exam.service;

import kd.bos.dataentity.resource.ResManager;

/**
 * description: 电子笔试KDStringHelper
 */
public class ExamKDStringService {
    public static String getPleaseInputMsg() {
        // The empty argument array means none of these messages have placeholders to fill.
        return ResManager.loadKDString("请输入", "ExamWrittenKDStringHelper_0", "tsc-tspr-business", new Object[0]);
    }

    public static String getEditSuccessMsg() {
        return ResManager.loadKDString("修改成功", "ExamWrittenKDStringHelper_1", "tsc-tspr-business", new Object[0]);
    }

    public static String getEditFailMsg() {
        return ResManager.loadKDString("修改失败", "ExamWrittenKDStringHelper_2", "tsc-tspr-business", new Object[0]);
    }

    public static String getDeleteSuccessMsg() {
        return ResManager.loadKDString("删除成功", "ExamWrittenKDStringHelper_3", "tsc-tspr-business", new Object[0]);
    }

    public static String getDeleteFailMsg() {
        return ResManager.loadKDString("删除失败", "ExamWrittenKDStringHelper_4", "tsc-tspr-business", new Object[0]);
    }

    public static String getDeleteConfirmMsg() {
        // The confirmation text warns that deletion cannot be undone before asking the user to
        // proceed.
        return ResManager.loadKDString("删除后将无法恢复，确定删除该数据？",
                "ExamWrittenKDStringHelper_5", "tsc-tspr-business", new Object[0]);
    }

    public static String getDataNotFoundMsg() {
        // Shown when a save targets a record that is missing or already marked deleted.
        return ResManager.loadKDString("保存失败,数据不存在或已删除", "ExamWrittenKDStringHelper_6", "tsc-tspr-business", new Object[0]);
    }

    public static String getSaveSuccessMsg() {
        return ResManager.loadKDString("保存成功", "ExamWrittenKDStringHelper_7", "tsc-tspr-business", new Object[0]);
    }

    public static String getNewExamination() {
        // Title for entering a new evaluation; the next method gives the title for modifying one.
        return ResManager.loadKDString("录入测评", "ExamWrittenKDStringHelper_8", "tsc-tspr-business", new Object[0]);
    }

    public static String getSaveExamination() {
        return ResManager.loadKDString("修改测评", "ExamWrittenKDStringHelper_9", "tsc-tspr-business", new Object[0]);
    }
}
