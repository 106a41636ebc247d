package kd.tsc.tsrbs.business.domain.rpc;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * Stand-in for tsrbs' RPC facade to the HR person master data (employee, probation, labour relation status).
 */
public interface IHrmpRpcService {

    Map<String, Object> getEmployeeMap(Long employeeId);

    Map<String, Object> getTrialMap(Long employeeId);

    DynamicObject getEmployeeLaborRelStatus(Long employeeId);
}
