/*
 * Ties each advertisement permission item to the operation codes that require it, with a Chinese
 * default label and a resource id for localisation. getDesc scans the constants in declaration
 * order and returns the localised label of the first one whose codes contain the given operation.
 * It returns an empty string when none does.
 */
package kd.tsc.tspr.common.enums.intv;

import java.util.Arrays;

import kd.bos.dataentity.resource.ResManager;

/**
 * 广告权限项及其对应的操作编码
 */
public enum AdvertPermEnum {

    MODIFY("修改", "AdvertPermEnum_0", "modify", "save", "waitpubmodify"),
    PUBLISH("立即发布", "AdvertPermEnum_1", "publish", "savewithnoaudit"),
    DISABLE("手动停用", "AdvertPermEnum_2", "stopadvert"),
    ENABLE("手动发布", "AdvertPermEnum_3", "startadvert"),
    APPLY_MODIFY("申请编辑", "AdvertPermEnum_4", "edit"),
    TOP("置顶", "AdvertPermEnum_5", "top", "istop", "untop"),
    URGENT("加急", "AdvertPermEnum_6", "urgent", "isurgent", "unurgent"),
    SUBMIT("提交审核", "AdvertPermEnum_7", "submit"),
    UNSUBMIT("撤回审核", "AdvertPermEnum_8", "unsubmit"),
    DELETE("删除", "AdvertPermEnum_9", "advertdelete", "advertlistdelete"),
    REFRESH("刷新广告", "AdvertPermEnum_10", "refreashadvert");

    private final String desc;
    private final String resId;
    private final String[] operateCodes;

    AdvertPermEnum(String desc, String resId, String... operateCodes) {
        this.desc = desc;
        this.resId = resId;
        this.operateCodes = operateCodes;
    }

    /**
     * 根据操作编码获取权限项名称
     *
     * @param operateCode 操作编码
     * @return 权限项名称，未知操作返回空串
     */
    public static String getDesc(String operateCode) {
        for (AdvertPermEnum permEnum : values()) {
            // Codes are compared exactly: "istop" matches TOP and yields its label, while "ISTOP"
            // or null matches nothing and ends in the empty string.
            if (Arrays.asList(permEnum.operateCodes).contains(operateCode)) {
                // Passes desc as the default text, together with the resource id and the
                // tsc-tspr-common project name, to the platform's ResManager.
                return ResManager.loadKDString(permEnum.desc, permEnum.resId, "tsc-tspr-common");
            }
        }
        return "";
    }
}
