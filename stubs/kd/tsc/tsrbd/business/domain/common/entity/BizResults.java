package kd.tsc.tsrbd.business.domain.common.entity;

import kd.sdk.tsc.common.vo.BizResult;

/** Stand-in for tsrbd's business result factory: successful (code 200) and failed (code 500 or the given code) results. */
public class BizResults {

    public static final Integer SUCCESS_CODE = 200;

    public static final Integer FAILED_CODE = 500;

    public static <T> BizResult<T> success() {
        return new BizResult<>(Boolean.TRUE, SUCCESS_CODE, "success");
    }

    public static <T> BizResult<T> success(String message) {
        return new BizResult<>(Boolean.TRUE, SUCCESS_CODE, message);
    }

    public static <T> BizResult<T> failed(String message) {
        return failed(FAILED_CODE, message);
    }

    public static <T> BizResult<T> failed(Integer code, String message) {
        return new BizResult<>(Boolean.FALSE, code, message);
    }
}
