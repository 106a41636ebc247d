package kd.tsc.tsrbd.common.enums;

/** Stand-in for the recruitment cloud's API error codes. */
public enum TSCErrorCodeEnum {

    PARAM_MISS("400001"),
    PARAM_TYPE_MISMATCH("400002"),
    PARAM_VERIFICATION_FAILED("400003");

    private final String errorCode;

    TSCErrorCodeEnum(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorCode() {
        return errorCode;
    }
}
