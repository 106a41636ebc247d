/*
 * Holds the control key of each talent detail tab; only the background check tab is listed.
 */
package kd.tsc.tspr.common.constants.appfile;

/**
 * 人才详情页签
 */
public enum AppFileTabEnum {

    BG_CHECK("tabbgcheck");

    private final String tabKey;

    AppFileTabEnum(String tabKey) {
        this.tabKey = tabKey;
    }

    public String getTabKey() {
        return tabKey;
    }
}
