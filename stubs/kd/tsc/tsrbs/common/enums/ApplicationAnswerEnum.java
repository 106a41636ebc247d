package kd.tsc.tsrbs.common.enums;

/** Stand-in for tsrbs's ApplicationAnswerEnum: candidate reply to an interview (tspr_appfiletask.applicationanswer). */
public enum ApplicationAnswerEnum {
    NOT_REPLY("A", "未答复"),
    ANTICIPATE("B", "参加"),
    NOT_ANTICIPATE("C", "不参加");

    private final String code;
    private final String value;

    ApplicationAnswerEnum(String code, String value) {
        this.code = code;
        this.value = value;
    }

    public String getCode() {
        return code;
    }

    /** 代码对应的显示值，未知代码为空串 */
    public static String valuesOf(String code) {
        for (ApplicationAnswerEnum item : values()) {
            if (item.code.equals(code)) {
                return item.value;
            }
        }
        return "";
    }
}
