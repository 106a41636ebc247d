/*
 * Holds one evaluation record, three ids and a change-type string, all null until set.
 */
package kd.tsc.tspr.business.domain.intv.service.intvupdate;

import kd.bos.dataentity.entity.DynamicObject;

// 面试安排编辑：一条面试评价的变化
public class ArgIntvUpdateIntvelEntity {

    private DynamicObject intvelDO;
    private Long groupId;
    private Long taskId;
    private Long intvelId;
    /**
     * No check on the value; any string is stored.
     */
    private String changeType;

    public DynamicObject getIntvelDO() {
        return intvelDO;
    }

    public void setIntvelDO(DynamicObject intvelDO) {
        this.intvelDO = intvelDO;
    }

    public void setGroupId(Long groupId) {
        this.groupId = groupId;
    }

    public void setTaskId(Long taskId) {
        this.taskId = taskId;
    }

    public void setIntvelId(Long intvelId) {
        this.intvelId = intvelId;
    }

    public String getChangeType() {
        return changeType;
    }

    public void setChangeType(String changeType) {
        this.changeType = changeType;
    }
}
