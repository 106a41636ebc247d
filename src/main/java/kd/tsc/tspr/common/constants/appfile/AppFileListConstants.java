/*
 * Holds the page cache keys under which the talent list stores the position and stage it is
 * filtered by.
 */
package kd.tsc.tspr.common.constants.appfile;

/**
 * 人才列表常量
 */
public class AppFileListConstants {

    /**
     * 页面缓存：列表过滤的职位
     */
    public static final String KET_FILTER_POSITION_ID = "filterpositionid";

    /**
     * 页面缓存：列表过滤的阶段
     */
    public static final String KET_FILTER_RECRUSTG_ID = "filterrecrustgid";

    private AppFileListConstants() {
    }
}
