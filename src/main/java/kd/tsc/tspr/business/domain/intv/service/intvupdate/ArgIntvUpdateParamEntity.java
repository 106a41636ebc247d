/*
 * Bundles the inputs of an arrangement comparison: the arrangement id, the new rounds, and the old
 * tasks, evaluations and appfile tasks. Every field is null until its setter runs.
 */
package kd.tsc.tspr.business.domain.intv.service.intvupdate;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

// 面试安排编辑：比较的入参
public class ArgIntvUpdateParamEntity {

    private Long argIntvId;
    private DynamicObjectCollection roundsNew;
    /**
     * The arrays are stored as given, not copied.
     */
    private DynamicObject[] intvTasksOld;
    private DynamicObject[] intvelsOld;
    private DynamicObject[] appfileTaskDOs;

    /**
     * Takes a primitive long but stores a boxed Long, so getArgIntvId returns null only when this
     * was never called.
     */
    public void setArgIntvId(long argIntvId) {
        this.argIntvId = argIntvId;
    }

    public Long getArgIntvId() {
        return argIntvId;
    }

    public DynamicObjectCollection getRoundsNew() {
        return roundsNew;
    }

    public void setRoundsNew(DynamicObjectCollection roundsNew) {
        this.roundsNew = roundsNew;
    }

    public DynamicObject[] getIntvTasksOld() {
        return intvTasksOld;
    }

    public void setIntvTasksOld(DynamicObject[] intvTasksOld) {
        this.intvTasksOld = intvTasksOld;
    }

    public DynamicObject[] getIntvelsOld() {
        return intvelsOld;
    }

    public void setIntvelsOld(DynamicObject[] intvelsOld) {
        this.intvelsOld = intvelsOld;
    }

    public DynamicObject[] getAppfileTaskDOs() {
        return appfileTaskDOs;
    }

    public void setAppfileTaskDOs(DynamicObject[] appfileTaskDOs) {
        this.appfileTaskDOs = appfileTaskDOs;
    }
}
