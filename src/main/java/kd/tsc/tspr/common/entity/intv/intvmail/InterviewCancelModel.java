/*
 * Bean describing one interviewer task to cancel: the interviewer id, the task id, a group id and
 * the task's status code.
 */
package kd.tsc.tspr.common.entity.intv.intvmail;

/**
 * 取消面试的面试官任务
 */
public class InterviewCancelModel {

    /**
     * All three ids are boxed Longs that stay null until set, so unboxing an unset one throws
     * NullPointerException.
     */
    private Long interviewerId;
    private Long interviewerTaskId;
    private Long groupId;
    private String taskStatus;

    public Long getInterviewerId() {
        return interviewerId;
    }

    public void setInterviewerId(Long interviewerId) {
        this.interviewerId = interviewerId;
    }

    public Long getInterviewerTaskId() {
        return interviewerTaskId;
    }

    public void setInterviewerTaskId(Long interviewerTaskId) {
        this.interviewerTaskId = interviewerTaskId;
    }

    public Long getGroupId() {
        return groupId;
    }

    public void setGroupId(Long groupId) {
        this.groupId = groupId;
    }

    public String getTaskStatus() {
        return taskStatus;
    }

    public void setTaskStatus(String taskStatus) {
        this.taskStatus = taskStatus;
    }
}
