/*
 * Re-exports the letter codes of AppFileStatusEnum as String constants, so each constant always
 * equals its enum value. For example, APP_FILE_STATUS_IN is "A" and APP_FILE_STATUS_ENDEMP is "F".
 */
package kd.tsc.tspr.common.constants.appfile;

/**
 * 人才（应聘档案）常量
 */
public class AppFileConstants {

    /**
     * 简历状态：流程中
     */
    public static final String APP_FILE_STATUS_IN = AppFileStatusEnum.IN_PROCESS.getValue();

    /**
     * 简历状态：已淘汰
     */
    public static final String APP_FILE_STATUS_OUT = AppFileStatusEnum.OUT.getValue();

    /**
     * 简历状态：已作废
     */
    public static final String APP_FILE_STATUS_INVALID = AppFileStatusEnum.INVALID.getValue();

    /**
     * 简历状态：待入职
     */
    public static final String APP_FILE_STATUS_TBEMP = AppFileStatusEnum.TBEMP.getValue();

    /**
     * 简历状态：已入职
     */
    public static final String APP_FILE_STATUS_EMPED = AppFileStatusEnum.EMPED.getValue();

    /**
     * 简历状态：已离职（解约）
     */
    public static final String APP_FILE_STATUS_ENDEMP = AppFileStatusEnum.ENDEMP.getValue();

    private AppFileConstants() {
    }
}
