/*
 * Pairs each exam type with its string code, read through getCode, with no reverse lookup from
 * code to constant.
 */
package kd.tsc.tspr.common.enums.exam;

/**
 * 考试类型（笔试/测评结果上的 examtype）
 */
public enum ExamTypeEnum {

    /**
     * 测评
     */
    DIC_EXAMTYPE_EXAMINATION("1"),

    /**
     * 笔试
     */
    DIC_EXAMTYPE_WRITTEN("2");

    private final String code;

    ExamTypeEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
