/*
 * Generic serializable envelope for an onboarding message, holding a type code, a success flag and
 * a payload of type T.
 */
package kd.tsc.tspr.common.dto.response;

import java.io.Serializable;

/**
 * 入职结果消息
 */
public class ResponseDTO<T> implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 入职消息类型：B 试用、C 中止入职、D 转正、E 离职、F 正式
     */
    private String onboardType;

    /**
     * Boxed Boolean that stays null until set, so test it with Boolean.TRUE.equals rather than
     * unboxing.
     */
    private Boolean success;

    /**
     * Serialization succeeds only if the object held here is itself serializable.
     */
    private T result;

    public String getOnboardType() {
        return onboardType;
    }

    public void setOnboardType(String onboardType) {
        this.onboardType = onboardType;
    }

    public Boolean getSuccess() {
        return success;
    }

    public void setSuccess(Boolean success) {
        this.success = success;
    }

    public T getResult() {
        return result;
    }

    public void setResult(T result) {
        this.result = result;
    }
}
