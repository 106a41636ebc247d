package kd.tsc.tsrbs.common.enums;

/** Stand-in for tsrbs's IntvevlStatusEnum: overall interview result of a candidate task (tspr_appfiletask.intvevlstatus). */
public enum IntvevlStatusEnum {
    PASS("A", "通过"),
    FAIL("B", "不通过"),
    PENDING("C", "待定");

    private final String code;
    private final String value;

    IntvevlStatusEnum(String code, String value) {
        this.code = code;
        this.value = value;
    }

    /** 代码对应的显示值，未知代码为空串 */
    public static String valuesOf(String code) {
        for (IntvevlStatusEnum item : values()) {
            if (item.code.equals(code)) {
                return item.value;
            }
        }
        return "";
    }
}
