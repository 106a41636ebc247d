/*
 * Holds the ids that link one interviewer's evaluation to a candidate's appointment task,
 * application, interview arrangement and group, plus the application's display name. It is a plain
 * mutable holder with getters and setters and no validation, and every field stays null until a
 * caller sets it.
 */
package kd.tsc.tspr.business.domain.intv.service.urge;

// 候选人评分评价表 对象
public class IntvUrgeIntvevlEntity {
    /**
     * 应约任务Id
     */
    private Long appfileTaskId;
    /**
     * 申请
     */
    private Long appfileId;
    /**
     * Display name of the application; unlike the other fields it is text rather than an id, and
     * nothing here keeps it in step with appfileId.
     */
    private String appfileName;
    /**
     * 面试官
     */
    private Long interViewerId;
    /**
     * 面试安排
     */
    private Long argIntvId;
    /**
     * 小组
     */
    private Long groupId;
    /**
     * 评价id
     */
    private Long intvevlId;

    public Long getAppfileTaskId() {
        return appfileTaskId;
    }

    public void setAppfileTaskId(Long appfileTaskId) {
        this.appfileTaskId = appfileTaskId;
    }

    public Long getAppfileId() {
        return appfileId;
    }

    public void setAppfileId(Long appfileId) {
        this.appfileId = appfileId;
    }

    public String getAppfileName() {
        return appfileName;
    }

    public void setAppfileName(String appfileName) {
        this.appfileName = appfileName;
    }

    public Long getArgIntvId() {
        return argIntvId;
    }

    public void setArgIntvId(Long argIntvId) {
        this.argIntvId = argIntvId;
    }

    public Long getGroupId() {
        return groupId;
    }

    public void setGroupId(Long groupId) {
        this.groupId = groupId;
    }

    public Long getInterViewerId() {
        return interViewerId;
    }

    public void setInterViewerId(Long interViewerId) {
        this.interViewerId = interViewerId;
    }

    public Long getIntvevlId() {
        return intvevlId;
    }

    public void setIntvevlId(Long intvevlId) {
        this.intvevlId = intvevlId;
    }
}
