/*
 * Thin wrapper over the interview task entity (tspr_intvtask): it creates empty objects and loads,
 * updates and saves tasks. Some load methods add the active filter (enable = 1) and others do not.
 */
package kd.tsc.tspr.business.domain.intv.service;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;

public class IntvTaskHelper {
    private static final QFilter ENABLE_FILTER = new QFilter("enable", "=", "1");
    private static final HRBaseServiceHelper SERVICE_HELPER = new HRBaseServiceHelper("tspr_intvtask");

    private IntvTaskHelper() {}

    private static IntvTaskHelper intvTaskHelper = null;
    private static final String INTVTIME = "intvtime";

    /**
     * Returns the stored instance if the field is set, otherwise a new one; instances carry no
     * state of their own.
     */
    public static IntvTaskHelper getInstance() {
        if (HRObjectUtils.isEmpty(intvTaskHelper)) {
            return new IntvTaskHelper();
        }
        return intvTaskHelper;
    }


    public DynamicObject generateEmptyDynamicObject() {
        return SERVICE_HELPER.generateEmptyDynamicObject();
    }


    public DynamicObject getIntvTaskObj(QFilter qFilter) {
        // Loads a single task by the filter alone, without the active-record filter.
        return SERVICE_HELPER.loadDynamicObject(qFilter);
    }

    public DynamicObject[] getIntvTaskObjs(QFilter qFilter) {
        return SERVICE_HELPER.loadDynamicObjectArray(new QFilter[]{qFilter});
    }

    public DynamicObject[] getIntvTasks(QFilter qFilter) {
        // Combines the active-record filter with the caller's filter; use
        // getIntvTasksNoEnableFilter to include disabled tasks.
        return SERVICE_HELPER.loadDynamicObjectArray(new QFilter[]{ENABLE_FILTER, qFilter});
    }

    public DynamicObject[] getIntvTasksNoEnableFilter(QFilter qFilter) {
        return SERVICE_HELPER.loadDynamicObjectArray(new QFilter[]{qFilter});
    }

    public Object[] updateTasks(DynamicObject[] dynamicObjects) {
        return SERVICE_HELPER.update(dynamicObjects);
    }

    public Object save(List<DynamicObject> dynamicObjects) {
        // Converts the list to an array before saving; an empty list saves an empty array.
        return SERVICE_HELPER.save(dynamicObjects.toArray(new DynamicObject[0]));
    }
}
