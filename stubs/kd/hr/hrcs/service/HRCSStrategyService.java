package kd.hr.hrcs.service;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.store.Store;

/**
 * Stand-in for the HR control strategy service (hrcs "IHRCSStrategyService"): the HR business unit that manages an
 * admin org for an org function is a store row {@code hrcs_manageorgstrategy} (adminorg, orgfunction, hrbu).
 */
public class HRCSStrategyService {

    public Map<String, Object> getHRBUFromManageOrgStrategy(Long adminOrgId, Long orgFunctionId) {
        List<DynamicObject> strategies = Store.query("hrcs_manageorgstrategy", new QFilter("adminorg", "=", adminOrgId),
                new QFilter("orgfunction", "=", orgFunctionId));
        Map<String, Object> result = new HashMap<>(1);
        result.put("hrbu", strategies.isEmpty() ? null : strategies.get(0).getDynamicObject("hrbu"));
        return result;
    }
}
