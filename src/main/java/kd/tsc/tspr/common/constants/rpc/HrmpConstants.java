/*
 * Names the labour relation status category ids, 1010 for trial through 1050 for left by death.
 * They are boxed Long values outside the small-value cache, so compare them with equals rather
 * than ==.
 */
package kd.tsc.tspr.common.constants.rpc;

/**
 * 人员（hrmp）劳动关系状态分类
 */
public class HrmpConstants {

    /**
     * 试用
     */
    public static final Long IN_TRIAL_NUMBER = 1010L;

    /**
     * 正式
     */
    public static final Long FORMAL_NUMBER = 1020L;

    /**
     * 已离职
     */
    public static final Long HAVE_LEFT_NUMBER = 1030L;

    /**
     * 退休
     */
    public static final Long RETIRE_NUMBER = 1040L;

    /**
     * 已离职（身故）
     */
    public static final Long HAVE_LEFT_DIE_NUMBER = 1050L;

    private HrmpConstants() {
    }
}
