package kd.hr.hrpi.service;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.store.Store;

/**
 * Stand-in for the HR person master data service (hrpi): an employee is a {@code hrpi_employee} row
 * (candidate: the HCF candidate id, laborrelstatus: a {@code hbss_laborrelstatus} row with its class
 * labrelstatuscls, startdate, enddate); the probation is a {@code hrpi_trialperiod} row (employee,
 * probation, probationunit, regstatus, realregulardate).
 */
public class EmployeeService {

    public Map<String, Object> getEmployeeMap(Long employeeId) {
        DynamicObject employee = Store.get("hrpi_employee", employeeId);
        if (employee == null) {
            return null;
        }
        Map<String, Object> employeeMap = new HashMap<>(4);
        employeeMap.put("candidate_id", employee.getLong("candidate"));
        employeeMap.put("laborrelstatus_id", employee.getLong("laborrelstatus_id"));
        employeeMap.put("startdate", employee.getDate("startdate"));
        employeeMap.put("enddate", employee.getDate("enddate"));
        return employeeMap;
    }

    public Map<String, Object> getTrialMap(Long employeeId) {
        List<DynamicObject> trials = Store.query("hrpi_trialperiod", new QFilter("employee", "=", employeeId));
        if (trials.isEmpty()) {
            return null;
        }
        DynamicObject trial = trials.get(0);
        Map<String, Object> trialMap = new HashMap<>(4);
        trialMap.put("probation", trial.getInt("probation"));
        trialMap.put("probationunit", trial.getString("probationunit"));
        trialMap.put("regstatus", trial.getString("regstatus"));
        trialMap.put("realregulardate", trial.getDate("realregulardate"));
        return trialMap;
    }

    public DynamicObject getEmployeeLaborRelStatus(Long employeeId) {
        DynamicObject employee = Store.get("hrpi_employee", employeeId);
        return employee == null ? null : employee.getDynamicObject("laborrelstatus");
    }
}
