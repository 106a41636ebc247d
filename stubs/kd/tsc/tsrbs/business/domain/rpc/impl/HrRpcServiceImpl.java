package kd.tsc.tsrbs.business.domain.rpc.impl;

import java.util.Map;

import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.tsc.tsrbs.business.domain.rpc.IHrRpcService;

import org.apache.commons.lang3.tuple.Pair;

/**
 * Stand-in for tsrbs' RPC facade to the HR apps' bills: calls the person-change service (hpfs) and the
 * quit service (htm) through HRMServiceHelper.
 */
public class HrRpcServiceImpl implements IHrRpcService {

    @Override
    public Pair<Long, Long> getEmployeePair(Long recordId) {
        return (Pair<Long, Long>) HRMServiceHelper.invokeBizService("hr", "hpfs", "IHPFSPersonChgService",
                "getEmployeePair", recordId);
    }

    @Override
    public Map<String, Object> getHtmQuitBill(Long billId) {
        return (Map<String, Object>) HRMServiceHelper.invokeBizService("hr", "htm", "IHTMQuitService",
                "getQuitBill", billId);
    }
}
