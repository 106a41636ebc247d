/*
 * Generic result envelope for remote calls. returnSuccess and returnFail set the flag plus the
 * result or message on this object and return it, so a response can be built in one expression.
 * Neither method clears the other field, and message has no setter.
 */
package kd.tsc.tspr.common.dto.response;

import java.io.Serializable;

/**
 * 远程服务通用出参
 */
public class CommonRespDTO<T> implements Serializable {

    private static final long serialVersionUID = 1L;

    private Boolean success;

    private String message;

    private T result;

    public CommonRespDTO<T> returnSuccess(T result) {
        this.success = Boolean.TRUE;
        this.result = result;
        return this;
    }

    public CommonRespDTO<T> returnFail(String message) {
        this.success = Boolean.FALSE;
        this.message = message;
        return this;
    }

    public Boolean getSuccess() {
        return success;
    }

    public void setSuccess(Boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public T getResult() {
        return result;
    }

    public void setResult(T result) {
        this.result = result;
    }
}
