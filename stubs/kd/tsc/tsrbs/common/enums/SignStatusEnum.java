package kd.tsc.tsrbs.common.enums;

/** Stand-in for tsrbs's SignStatusEnum: candidate sign-in status (tspr_appfiletask.signinstatus). */
public enum SignStatusEnum {
    NOT_SIGN_IN("A", "未签到"),
    SIGN_IN("B", "已签到"),
    ABSENT("C", "缺席");

    private final String code;
    private final String value;

    SignStatusEnum(String code, String value) {
        this.code = code;
        this.value = value;
    }

    /** 代码对应的显示值，未知代码为空串 */
    public static String valuesOf(String code) {
        for (SignStatusEnum item : values()) {
            if (item.code.equals(code)) {
                return item.value;
            }
        }
        return "";
    }
}
