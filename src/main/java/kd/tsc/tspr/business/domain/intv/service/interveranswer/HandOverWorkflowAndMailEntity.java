/*
 * Plain holder of five values that callers set and read; it does no work of its own, and every
 * field stays null until set.
 */
package kd.tsc.tspr.business.domain.intv.service.interveranswer;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

// 转交面试：新任务的流程与邮件参数
public class HandOverWorkflowAndMailEntity {

    /**
     * The new tasks are kept both as a List and, separately, as a DynamicObjectCollection; setting
     * one does not fill the other.
     */
    private List<DynamicObject> intvTaskListNew;
    private DynamicObjectCollection intvTaskCollectiontNew;
    private DynamicObject argintv;
    private DynamicObject passedPerson;
    /**
     * Held apart from the two new-task fields above; nothing here ties their contents together.
     */
    private DynamicObjectCollection intvTasks;

    public List<DynamicObject> getIntvTaskListNew() {
        return intvTaskListNew;
    }

    public void setIntvTaskListNew(List<DynamicObject> intvTaskListNew) {
        this.intvTaskListNew = intvTaskListNew;
    }

    public DynamicObjectCollection getIntvTaskCollectiontNew() {
        return intvTaskCollectiontNew;
    }

    public void setIntvTaskCollectiontNew(DynamicObjectCollection intvTaskCollectiontNew) {
        this.intvTaskCollectiontNew = intvTaskCollectiontNew;
    }

    public DynamicObject getArgintv() {
        return argintv;
    }

    public void setArgintv(DynamicObject argintv) {
        this.argintv = argintv;
    }

    public DynamicObject getPassedPerson() {
        return passedPerson;
    }

    public void setPassedPerson(DynamicObject passedPerson) {
        this.passedPerson = passedPerson;
    }

    public DynamicObjectCollection getIntvTasks() {
        return intvTasks;
    }

    public void setIntvTasks(DynamicObjectCollection intvTasks) {
        this.intvTasks = intvTasks;
    }
}
