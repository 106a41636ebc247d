/*
 * Maps each lock display state to a string code from "0" to "2", which getStatus returns for
 * comparison with stored values.
 */
package kd.tsc.tspr.common.constants.appfile;

/**
 * 人才流程锁显示状态
 */
public enum AppFileFlowLockStatusEnum {

    /**
     * 未锁定
     */
    UNLOCK("0"),
    /**
     * 锁定在当前人才
     */
    BLUE_LOCK("1"),
    /**
     * 锁定在该候选人的其他人才
     */
    GRAY_LOCK("2");

    private final String status;

    AppFileFlowLockStatusEnum(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }
}
