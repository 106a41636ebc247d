/*
 * Holds one interviewer task's record together with its ids and a change-type string; every field
 * starts null.
 */
package kd.tsc.tspr.business.domain.intv.service.intvupdate;

import kd.bos.dataentity.entity.DynamicObject;

// 面试安排编辑：一个面试官任务的变化（Add / Delete / NoChange）
public class ArgIntvUpdateIntvTaskEntity {

    /**
     * The record and the separate id fields are set independently, so nothing keeps intvTaskId
     * equal to the record's own id.
     */
    private DynamicObject intvTaskDO;
    private Long groupId;
    private Long intvTaskId;
    private Long interviewerId;
    /**
     * A plain string that is not checked here, so callers must compare it with the same literals
     * they set.
     */
    private String changeType;

    public DynamicObject getIntvTaskDO() {
        return intvTaskDO;
    }

    public void setIntvTaskDO(DynamicObject intvTaskDO) {
        this.intvTaskDO = intvTaskDO;
    }

    public void setGroupId(Long groupId) {
        this.groupId = groupId;
    }

    public Long getIntvTaskId() {
        return intvTaskId;
    }

    public void setIntvTaskId(Long intvTaskId) {
        this.intvTaskId = intvTaskId;
    }

    public Long getInterviewerId() {
        return interviewerId;
    }

    public void setInterviewerId(Long interviewerId) {
        this.interviewerId = interviewerId;
    }

    public String getChangeType() {
        return changeType;
    }

    public void setChangeType(String changeType) {
        this.changeType = changeType;
    }
}
