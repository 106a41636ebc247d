/*
 * Maps each resume status to a one-letter code, A to F in declaration order; AppFileConstants
 * re-exports these codes.
 */
package kd.tsc.tspr.common.constants.appfile;

/**
 * 人才简历状态
 */
public enum AppFileStatusEnum {

    IN_PROCESS("A"),
    OUT("B"),
    INVALID("C"),
    TBEMP("D"),
    EMPED("E"),
    ENDEMP("F");

    private final String value;

    AppFileStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
