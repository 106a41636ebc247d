/*
 * Builds localized parameter error messages for the open API: each method loads a template with
 * one %s placeholder and fills it with the given parameter name. For example,
 * getMustParamDesc("phone") puts phone into the must-not-be-empty message.
 */
package kd.tsc.tspr.common.constants.api;

import kd.bos.dataentity.resource.ResManager;

/**
 * 开放接口公共常量与参数提示
 */
public class ApiCommonConstants {

    private static final String PROJECT_NAME = "tsc-tspr-common";

    private ApiCommonConstants() {
    }

    public static String getMustParamDesc(String param) {
        return String.format(ResManager.loadKDString("参数%s不能为空", "ApiCommonConstants_0", PROJECT_NAME), param);
    }

    public static String getErrorFmtParamDesc(String param) {
        return String.format(ResManager.loadKDString("参数%s格式错误", "ApiCommonConstants_1", PROJECT_NAME), param);
    }

    public static String getErrorParamDesc(String param) {
        return String.format(ResManager.loadKDString("参数%s的值不正确", "ApiCommonConstants_2", PROJECT_NAME), param);
    }
}
