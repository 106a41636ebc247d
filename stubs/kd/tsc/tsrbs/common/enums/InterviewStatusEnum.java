package kd.tsc.tsrbs.common.enums;

/** Stand-in for tsrbs's InterviewStatusEnum: interview arrangement status (tspr_argintv.interviewstatus) and its label. */
public enum InterviewStatusEnum {
    PROCESSING("A", "进行中"),
    FINISHED("B", "已结束"),
    CANCELED("C", "已取消");

    private final String code;
    private final String value;

    InterviewStatusEnum(String code, String value) {
        this.code = code;
        this.value = value;
    }

    /** 代码对应的显示值，未知代码为空串 */
    public static String valuesOf(String code) {
        for (InterviewStatusEnum item : values()) {
            if (item.code.equals(code)) {
                return item.value;
            }
        }
        return "";
    }
}
