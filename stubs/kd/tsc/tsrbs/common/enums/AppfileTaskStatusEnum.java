package kd.tsc.tsrbs.common.enums;

/** Stand-in for tsrbs's AppfileTaskStatusEnum: candidate interview task status (tspr_appfiletask.taskstatus). */
public enum AppfileTaskStatusEnum {
    PROCESSING("A", "进行中"),
    CANCELED("B", "已取消"),
    ALREADY_COMPLETE("C", "已完成");

    private final String code;
    private final String value;

    AppfileTaskStatusEnum(String code, String value) {
        this.code = code;
        this.value = value;
    }

    public String getCode() {
        return code;
    }

    /** 代码对应的显示值，未知代码为空串 */
    public static String valuesOf(String code) {
        for (AppfileTaskStatusEnum item : values()) {
            if (item.code.equals(code)) {
                return item.value;
            }
        }
        return "";
    }
}
