/*
 * Supplies the hire module's user-facing message texts as static methods. Each method passes a
 * Chinese default text, a fixed resource key and the tsc-tspr-business project to
 * ResManager.loadKDString, so the platform can return the text in the current language. The
 * methods keep no state and can be called in any order. Several texts are patterns with %s
 * placeholders. They come back unfilled, because the empty Object array handed to loadKDString
 * fills nothing, so callers must run them through String.format with the matching number of
 * arguments.
 */
package kd.tsc.tspr.business.domain.hire.common;

import kd.bos.dataentity.resource.ResManager;

/**
 * hcsl-常量信息取数帮助类
 *
 *
 */
@SuppressWarnings("all")
public class HireCommonKDStringHelper {
    /**
     * 操作成功
     */
    public static String opSuccess() {
        // The second argument is the lookup key into the tsc-tspr-business resources, and
        // translations are tied to it. Changing only the Chinese text keeps the key, whereas
        // changing the key detaches the method from entries stored under the old one.
        return ResManager.loadKDString("操作成功", "HireCommonKDStringHelper_0", "tsc-tspr-business", new Object[0]);
    }

    /**
     * 应聘档案状态校验失败
     */
    public static String appFileStatusError() {
        return ResManager.loadKDString("应聘档案状态校验失败", "HireCommonKDStringHelper_1", "tsc-tspr-business", new Object[0]);
    }

    /**
     * 数据状态 -进行中
     */
    public static String statusI() {
        // Returned as a pattern with one %s for a later String.format call, so
        // String.format(statusI(), 3) gives 进行中(3) with the Chinese default. The three status
        // methods below use the same one-placeholder form.
        return ResManager.loadKDString("进行中(%s)", "HireCommonKDStringHelper_2", "tsc-tspr-business", new Object[0]);
    }

    /**
     * 数据状态 -已完成
     */
    public static String statusS() {
        return ResManager.loadKDString("已完成(%s)", "HireCommonKDStringHelper_3", "tsc-tspr-business", new Object[0]);
    }

    /**
     * 数据状态 - 已失效
     */
    public static String statusA() {
        return ResManager.loadKDString("已失效(%s)", "HireCommonKDStringHelper_4", "tsc-tspr-business", new Object[0]);
    }

    /**
     * 数据状态 - 已撤销
     */
    public static String statusC() {
        return ResManager.loadKDString("已撤销(%s)", "HireCommonKDStringHelper_5", "tsc-tspr-business", new Object[0]);
    }

    public static String missHandler() {
        return ResManager.loadKDString("请按要求填写“发送给”", "HireCommonKDStringHelper_6", "tsc-tspr-business", new Object[0]);
    }

    public static String dataBaseOperateError() {
        return ResManager.loadKDString("数据库操作失败", "HireCommonKDStringHelper_7", "tsc-tspr-business", new Object[0]);
    }

    public static String canNotSameClass() {
        // The default text names the identifiers sourceDy and dataModel.getDataEntity() word for
        // word, so renaming them in code leaves this text and its translations unchanged.
        return ResManager.loadKDString("sourceDy不能与dataModel.getDataEntity()为同一对象", "HireCommonKDStringHelper_8", "tsc-tspr-business", new Object[0]);
    }

    public static String verifyApprovalStatusForEditOperateError() {
        return ResManager.loadKDString("【录用审批状态】为“暂存，待重新提交，已提交，审批中，审批通过，审批不通过”数据不能进行操作", "HireCommonKDStringHelper_10", "tsc-tspr-business", new Object[0]);
    }

    public static String editVerifyOperateError() {
        return ResManager.loadKDString("当前用户不能进行编辑操作", "HireCommonKDStringHelper_11", "tsc-tspr-business", new Object[0]);
    }

    public static String verifyApprovalJobRankOperateError() {
        return ResManager.loadKDString("【定岗定级状态】为“进行中”的候选人不能进行发起录用审批", "HireCommonKDStringHelper_12", "tsc-tspr-business", new Object[0]);
    }

    public static String verifyAppFilePermView() {
        return ResManager.loadKDString("操作失败,无该应聘档案查看权限", "HireCommonKDStringHelper_13", "tsc-tspr-business", new Object[0]);
    }

    public static String verifyAppFilePermEdit() {
        return ResManager.loadKDString("操作失败,无该应聘档案修改权限", "HireCommonKDStringHelper_14", "tsc-tspr-business", new Object[0]);
    }

    public static String verifyAppFilePermAdd() {
        return ResManager.loadKDString("操作失败,无该应聘档案新增权限", "HireCommonKDStringHelper_15", "tsc-tspr-business", new Object[0]);
    }

    public static String verifyAppFilePermNotFound() {
        return ResManager.loadKDString("无对应操作的应聘档案", "HireCommonKDStringHelper_17", "tsc-tspr-business", new Object[0]);
    }

    public static String clickStr() {
        return ResManager.loadKDString("点击查看", "HireCommonKDStringHelper_18", "tsc-tspr-business", new Object[0]);
    }

    public static String agreeStr() {
        return ResManager.loadKDString("同意", "HireCommonKDStringHelper_19", "tsc-tspr-business", new Object[0]);
    }

    public static String submitSuccess() {
        return ResManager.loadKDString("提交成功", "HireCommonKDStringHelper_20", "tsc-tspr-business", new Object[0]);
    }

    public static String saveSuccess() {
        return ResManager.loadKDString("保存成功", "HireCommonKDStringHelper_21", "tsc-tspr-business", new Object[0]);
    }

    public static String missAppFile() {
        return ResManager.loadKDString("请按要求填写“候选人”", "HireCommonKDStringHelper_22", "tsc-tspr-business", new Object[0]);
    }

    public static String missData() {
        return ResManager.loadKDString("数据不存在，请联系系统管理员", "HireCommonKDStringHelper_23", "tsc-tspr-business", new Object[0]);
    }

    public static String getCancelTip(String object) {
        // Returns a finished sentence with the given name already placed in the default text. The
        // overload below returns the same sentence as a %s pattern under the same key _24.
        return ResManager.loadKDString("任务已被" + object + "撤销，数据不存在", "HireCommonKDStringHelper_24", "tsc-tspr-business", new Object[0]);
    }

    public static String getCancelTip() {
        // A pattern with one %s for the name of whoever withdrew the task. Its shape fits the
        // errorMsg parameter of HireDataHelper.checkInProcess, which fills exactly one
        // placeholder.
        return ResManager.loadKDString("任务已被%s撤销，数据不存在", "HireCommonKDStringHelper_24", "tsc-tspr-business", new Object[0]);
    }

    public static String versionChange() {
        return ResManager.loadKDString("数据版本改变，不能编辑", "HireCommonKDStringHelper_25", "tsc-tspr-business", new Object[0]);
    }

    public static String AppfileStatusStrOfPro() {
        // Holds two placeholders that String.format fills in order. The second names the blocked
        // action and can take a text such as JobRankStr, SalaryStr or HireConfirmStr.
        return ResManager.loadKDString("%s只有档案状态为“流程中” ，才能执行%s", "HireCommonKDStringHelper_27", "tsc-tspr-business", new Object[0]);
    }

    public static String AppfileBlackListStr() {
        // Holds two placeholders: the first goes inside the 【】 brackets and the second is the
        // action that cannot run.
        return ResManager.loadKDString("【%s】已加入黑名单，无法执行%s", "HireCommonKDStringHelper_28", "tsc-tspr-business", new Object[0]);
    }

    public static String JobRankStr() {
        return ResManager.loadKDString("定岗定级", "HireCommonKDStringHelper_29", "tsc-tspr-business", new Object[0]);
    }

    public static String SalaryStr() {
        return ResManager.loadKDString("定薪", "HireCommonKDStringHelper_30", "tsc-tspr-business", new Object[0]);
    }

    public static String HireConfirmStr() {
        return ResManager.loadKDString("录用推荐", "HireCommonKDStringHelper_31", "tsc-tspr-business", new Object[0]);
    }


    public static String AppfileBlackListStr2() {
        // Drops the bracketed placeholder of AppfileBlackListStr, leaving one %s for the action.
        return ResManager.loadKDString("已加入黑名单，无法执行%s", "HireCommonKDStringHelper_32", "tsc-tspr-business", new Object[0]);
    }


    public static String opNameNotExistStr() {
        return ResManager.loadKDString("当前OP没有被加入校验枚举类,校验失败", "HireCommonKDStringHelper_34", "tsc-tspr-business", new Object[0]);
    }

    public static String noInWorkFlowProcess() {
        return ResManager.loadKDString("任务不在流程中,请稍后操作", "HireCommonKDStringHelper_35", "tsc-tspr-business", new Object[0]);
    }

}
