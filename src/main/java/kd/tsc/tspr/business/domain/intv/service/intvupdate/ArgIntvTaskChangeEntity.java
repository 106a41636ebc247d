/*
 * Holds two lists filled by callers, both null until set; the setters store the given list itself,
 * so later changes to it show through the getters.
 */
package kd.tsc.tspr.business.domain.intv.service.intvupdate;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

// 面试安排编辑：要作废的面试任务与要更新的评价
public class ArgIntvTaskChangeEntity {

    private List<DynamicObject> intvTasksDelete;
    private List<DynamicObject> intvelTasksChange;

    public List<DynamicObject> getIntvTasksDelete() {
        return intvTasksDelete;
    }

    public void setIntvTasksDelete(List<DynamicObject> intvTasksDelete) {
        this.intvTasksDelete = intvTasksDelete;
    }

    public List<DynamicObject> getIntvelTasksChange() {
        return intvelTasksChange;
    }

    public void setIntvelTasksChange(List<DynamicObject> intvelTasksChange) {
        this.intvelTasksChange = intvelTasksChange;
    }
}
