package kd.tsc.tsrbs.common.enums;

/** Stand-in for tsrbs's EvalStatusEnum: evaluation status of an interview evaluation (tspr_intvevl.interviewstatus). */
public enum EvalStatusEnum {
    N_EVAL("A", "未评价"),
    Y_EVAL("B", "已评价"),
    GENEREVAL("C", "代评价");

    private final String code;
    private final String value;

    EvalStatusEnum(String code, String value) {
        this.code = code;
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /** 代码对应的显示值，未知代码为空串 */
    public static String valuesOf(String code) {
        for (EvalStatusEnum item : values()) {
            if (item.code.equals(code)) {
                return item.value;
            }
        }
        return "";
    }
}
