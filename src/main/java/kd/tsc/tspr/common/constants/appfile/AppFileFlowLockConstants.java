/*
 * Gives readable names to true and false where they stand for the locked and unlocked flow lock
 * states.
 */
package kd.tsc.tspr.common.constants.appfile;

/**
 * 人才流程锁常量
 */
public class AppFileFlowLockConstants {

    /**
     * 已锁定
     */
    public static final boolean STS_LOCKED = true;

    /**
     * 未锁定
     */
    public static final boolean STS_UNLOCKED = false;

    private AppFileFlowLockConstants() {
    }
}
