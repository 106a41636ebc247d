package kd.tsc.tsrbs.business.domain.rpc;

import java.util.Map;

import org.apache.commons.lang3.tuple.Pair;

/**
 * Stand-in for tsrbs' RPC facade to the HR apps' bills: the person-change record and the quit bill.
 */
public interface IHrRpcService {

    /**
     * @return (单据id, 员工id)，无记录时为null
     */
    Pair<Long, Long> getEmployeePair(Long recordId);

    Map<String, Object> getHtmQuitBill(Long billId);
}
