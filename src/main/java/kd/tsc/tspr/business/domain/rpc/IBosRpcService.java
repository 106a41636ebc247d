package kd.tsc.tspr.business.domain.rpc;

/**
 * Wraps calls to platform services, here identity card number validation.
 */
public interface IBosRpcService {
    /**
     * 验证身份证号是否有效
     * @param cardNo 身份证号
     * @return
     */
    Boolean validateCardNo(String cardNo);
}
