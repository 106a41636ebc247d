package kd.tsc.tsrbs.common.enums.rsm;

/** Stand-in for the recruitment cloud's resume sources: the code kept in "rsmsource". */
public enum RsmSourceEnum {

    EMAIL("2");

    private final String code;

    RsmSourceEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
