/*
 * Holds the objects that one interview-evaluation step works with: the data entity, interview
 * round, interview task group, interviewer, task id, the task's evaluation-dimension rows, the
 * evaluation sheets under the task and the returned list of evaluation sheets. The full
 * constructor fills every field except taskId, which only setTaskId changes, so callers that need
 * a task id must call it after construction. Every getter returns the stored reference itself, so
 * changes made through a returned collection or list are seen by every holder of this object.
 */
package kd.tsc.tspr.business.domain.intv.service;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

/**
 * 功能：实体对象
 */
public class IntvevlEntity {

    /**
     * 实体对象
     */
    private DynamicObject dataEntity;

    /**
     * 面试轮次
     */
    private DynamicObject round;

    /**
     * 面试任务
     */
    private DynamicObject group;

    /**
     * 面试官
     */
    private DynamicObject intver;

    /**
     * 面试任务ID
     */
    private long taskId;

    /**
     * 任务对应的评价维度集合
     */
    private DynamicObjectCollection groupCandateCollections;

    /**
     * 面试负责人下的面试评价单集合
     */
    private DynamicObjectCollection taskIntvevlEntryCollection;

    /**
     * 返回面试评价单集合
     */
    private List<DynamicObject> intvevlDynamicObjects;

    /**
     * Leaves all object fields null and taskId at 0; since only setTaskId can change a field
     * afterwards, such an instance can carry nothing but a task id.
     */
    public IntvevlEntity() {
    }

    /**
     * Takes no task id, so getTaskId returns 0 until setTaskId is called.
     */
    public IntvevlEntity(DynamicObject dataEntity, DynamicObject round, DynamicObject group, DynamicObject intver, DynamicObjectCollection groupCandateCollections, DynamicObjectCollection taskIntvevlEntryCollection, List<DynamicObject> intvevlDynamicObjects) {
        this.dataEntity = dataEntity;
        this.round = round;
        this.group = group;
        this.intver = intver;
        this.groupCandateCollections = groupCandateCollections;
        this.taskIntvevlEntryCollection = taskIntvevlEntryCollection;
        this.intvevlDynamicObjects = intvevlDynamicObjects;
    }

    public void setTaskId(long taskId) {
        this.taskId = taskId;
    }

    public DynamicObject getDataEntity() {
        return dataEntity;
    }

    public DynamicObject getRound() {
        return round;
    }

    public DynamicObject getGroup() {
        return group;
    }

    public DynamicObject getIntver() {
        return intver;
    }

    public long getTaskId() {
        return taskId;
    }

    public DynamicObjectCollection getGroupCandateCollections() {
        return groupCandateCollections;
    }

    public DynamicObjectCollection getTaskIntvevlEntryCollection() {
        return taskIntvevlEntryCollection;
    }

    /**
     * Returns the same list instance that was passed to the constructor, or null after the no-arg
     * constructor.
     */
    public List<DynamicObject> getIntvevlDynamicObjects() {
        return intvevlDynamicObjects;
    }
}
