package kd.tsc.tsrbs.business.domain.rpc.impl;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.tsc.tsrbs.business.domain.rpc.IHrmpRpcService;

/**
 * Stand-in for tsrbs' RPC facade to the HR person master data: calls the employee service (hrpi) through
 * HRMServiceHelper.
 */
public class HrmpRpcServiceImpl implements IHrmpRpcService {

    @Override
    public Map<String, Object> getEmployeeMap(Long employeeId) {
        return (Map<String, Object>) HRMServiceHelper.invokeBizService("hr", "hrpi", "IHRPIEmployeeService",
                "getEmployeeMap", employeeId);
    }

    @Override
    public Map<String, Object> getTrialMap(Long employeeId) {
        return (Map<String, Object>) HRMServiceHelper.invokeBizService("hr", "hrpi", "IHRPIEmployeeService",
                "getTrialMap", employeeId);
    }

    @Override
    public DynamicObject getEmployeeLaborRelStatus(Long employeeId) {
        return (DynamicObject) HRMServiceHelper.invokeBizService("hr", "hrpi", "IHRPIEmployeeService",
                "getEmployeeLaborRelStatus", employeeId);
    }
}
