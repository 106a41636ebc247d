package kd.tsc.tsrbs.common.enums;

/** Stand-in for tsrbs's EvalResultEnum: result of an interview evaluation (tspr_intvevl.intvevlrslt). */
public enum EvalResultEnum {
    Y_EVAL("A", "通过"),
    N_EVAL("B", "不通过"),
    GENEREVAL("C", "待定");

    private final String code;
    private final String value;

    EvalResultEnum(String code, String value) {
        this.code = code;
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /** 代码对应的显示值，未知代码为空串 */
    public static String valuesOf(String code) {
        for (EvalResultEnum item : values()) {
            if (item.code.equals(code)) {
                return item.value;
            }
        }
        return "";
    }
}
