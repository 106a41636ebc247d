package kd.sdk.tsc.common.vo;

/** Stand-in for the TSC SDK business result: success flag, code, message and data of a call. */
public class BizResult<T> {

    private Boolean success;

    private Integer code;

    private String message;

    private T data;

    public BizResult(Boolean success, Integer code, String message) {
        this.success = success;
        this.code = code;
        this.message = message;
    }

    public Boolean getSuccess() {
        return success;
    }

    public Integer getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
