/*
 * Supplies localized advertising prompt texts, each loaded on every call through ResManager. The
 * key is the fully qualified class name plus _0 or _1, in the tsc-tspr-common project.
 */
package kd.tsc.tspr.common.constants.advertising;

import kd.bos.dataentity.resource.ResManager;

/**
 * 广告常用提示信息
 */
public class AdvertFieldConstants {

    private static final String MODULE = AdvertFieldConstants.class.getName();

    private AdvertFieldConstants() {
    }

    /**
     * 渠道需要审批但未配置审批流
     */
    public static String notHasWorkFlow() {
        return ResManager.loadKDString("渠道广告需要审批，但未配置广告审批流，请联系管理员。", MODULE + "_0", "tsc-tspr-common");
    }

    /**
     * 广告发布成功
     */
    public static String successPub() {
        return ResManager.loadKDString("广告发布成功。", MODULE + "_1", "tsc-tspr-common");
    }
}
