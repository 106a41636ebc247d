package kd.tsc.tsrbs.common.enums.rsm;

/** Stand-in for tsrbs's resume assignment modes of a position rule: "A" matches the post position, "B" the mail title. */
public enum RsmAssignTypeEnum {

    NUMBER("A"),
    EMAIL("B");

    private final String code;

    RsmAssignTypeEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
