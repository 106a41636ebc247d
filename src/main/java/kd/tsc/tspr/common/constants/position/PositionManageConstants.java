/*
 * Holds boxed Long security-level ids for recruitment requirements, which should be compared with
 * equals, not ==. The constructor throws if it is ever called.
 */
package kd.tsc.tspr.common.constants.position;

/**
 * 招聘需求常量
 */
public class PositionManageConstants {

    private PositionManageConstants() {
        throw new IllegalStateException("Constants class");
    }

    /**
     * 招聘需求的密级功能 id
     */
    public static final Long SECLEVEL_NUMBER = 1010L;

    /**
     * 密级：私有，仅授权人可见
     */
    public static final Long SECLEVEL_PRIVATE = 1000L;

    /**
     * 密级：Ln，公开
     */
    public static final Long SECLEVEL_LN = 1070L;
}
