/*
 * Bean for a meeting-service response: a success flag, a fastjson JSONObject payload, and an error
 * code with its message.
 */
package kd.tsc.tspr.common.entity.intv.calendar;

import com.alibaba.fastjson.JSONObject;

/**
 * 云之家接口返回
 */
public class YzjResultBean {

    /**
     * Boxed Boolean that stays null when absent, so compare with Boolean.TRUE.equals rather than
     * unboxing.
     */
    private Boolean success;
    private JSONObject data;
    private String errorCode;
    private String error;

    public Boolean getSuccess() {
        return success;
    }

    public void setSuccess(Boolean success) {
        this.success = success;
    }

    public JSONObject getData() {
        return data;
    }

    public void setData(JSONObject data) {
        this.data = data;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }
}
