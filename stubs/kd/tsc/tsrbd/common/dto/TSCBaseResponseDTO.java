package kd.tsc.tsrbd.common.dto;

import kd.tsc.tsrbd.common.enums.TSCErrorCodeEnum;

/** Stand-in for the recruitment cloud's API response: success flag, error code and message. */
public class TSCBaseResponseDTO {

    private boolean success;

    private String errorCode;

    private String message;

    public static TSCBaseResponseDTO fail(TSCErrorCodeEnum errorCode, String message) {
        TSCBaseResponseDTO dto = new TSCBaseResponseDTO();
        dto.success = false;
        dto.errorCode = errorCode.getErrorCode();
        dto.message = message;
        return dto;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }
}
