/*
 * Lists the background check conclusions with localized names. Each name is loaded through
 * ResManager once, when the enum class initializes, and getName returns that stored string.
 */
package kd.tsc.tspr.common.constants.bgsurvey;

import kd.bos.dataentity.resource.ResManager;

/**
 * 背景调查结论（常量名即背调单 cmbconclusion 下拉项的值）
 */
public enum BackGroundSurveyConEnum {

    A(ResManager.loadKDString("通过", "BackGroundSurveyConEnum_0", "tsc-tspr-common")),
    B(ResManager.loadKDString("不通过", "BackGroundSurveyConEnum_1", "tsc-tspr-common")),
    C(ResManager.loadKDString("待定", "BackGroundSurveyConEnum_2", "tsc-tspr-common"));

    private final String name;

    BackGroundSurveyConEnum(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
