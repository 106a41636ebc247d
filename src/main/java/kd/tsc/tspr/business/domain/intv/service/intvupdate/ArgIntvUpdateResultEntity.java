/*
 * Collects the state of one group for an arrangement edit. It holds the old and new group records,
 * the interviewer ids sorted into unchanged, added and deleted, the per-task and per-evaluation
 * change entries, and four change flags. The three id lists start empty and mutable so callers can
 * add to them directly. The other references stay null until set, and the flags start false.
 */
package kd.tsc.tspr.business.domain.intv.service.intvupdate;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

// 面试安排编辑：一个原区块的变化
public class ArgIntvUpdateResultEntity {

    private DynamicObject newGroupDO;
    private DynamicObject oldGroupDO;
    /**
     * groupId is kept apart from the group records, so it is not refreshed when either record
     * changes.
     */
    private Long groupId;
    /**
     * Because these start as empty ArrayLists, callers can use getInterViewerIdAdd().add(id)
     * without a null check; a setter replaces the list, and passing null brings the null back.
     */
    private List<Long> interViewerIdNoChange = new ArrayList<>();
    private List<Long> interViewerIdAdd = new ArrayList<>();
    private List<Long> interViewerIdDelete = new ArrayList<>();
    /**
     * Unlike the id lists, these three start null, so a reader must check for null before
     * iterating.
     */
    private List<DynamicObject> groupAppFileTasks;
    private List<ArgIntvUpdateIntvTaskEntity> argInterviewerTasks;
    private List<ArgIntvUpdateIntvelEntity> argIntvIntvels;
    private DynamicObject intvMethod;
    /**
     * Four independent flags, each false until set; none is derived from another or from the group
     * records, so a caller that changes a group's time must also set groupIntvTimeChange.
     */
    private boolean groupIntvTimeChange;
    private boolean groupAddressChange;
    private boolean groupAppAddressChange;
    private boolean groupInterviewerAddressChange;

    public void setNewGroupDO(DynamicObject newGroupDO) {
        this.newGroupDO = newGroupDO;
    }

    public DynamicObject getOldGroupDO() {
        return oldGroupDO;
    }

    public void setOldGroupDO(DynamicObject oldGroupDO) {
        this.oldGroupDO = oldGroupDO;
    }

    public Long getGroupId() {
        return groupId;
    }

    public void setGroupId(Long groupId) {
        this.groupId = groupId;
    }

    public List<Long> getInterViewerIdNoChange() {
        return interViewerIdNoChange;
    }

    public void setInterViewerIdNoChange(List<Long> interViewerIdNoChange) {
        this.interViewerIdNoChange = interViewerIdNoChange;
    }

    public List<Long> getInterViewerIdAdd() {
        return interViewerIdAdd;
    }

    public void setInterViewerIdAdd(List<Long> interViewerIdAdd) {
        this.interViewerIdAdd = interViewerIdAdd;
    }

    public List<Long> getInterViewerIdDelete() {
        return interViewerIdDelete;
    }

    public void setInterViewerIdDelete(List<Long> interViewerIdDelete) {
        this.interViewerIdDelete = interViewerIdDelete;
    }

    public List<DynamicObject> getGroupAppFileTasks() {
        return groupAppFileTasks;
    }

    public void setGroupAppFileTasks(List<DynamicObject> groupAppFileTasks) {
        this.groupAppFileTasks = groupAppFileTasks;
    }

    public List<ArgIntvUpdateIntvTaskEntity> getArgInterviewerTasks() {
        return argInterviewerTasks;
    }

    public void setArgInterviewerTasks(List<ArgIntvUpdateIntvTaskEntity> argInterviewerTasks) {
        this.argInterviewerTasks = argInterviewerTasks;
    }

    public List<ArgIntvUpdateIntvelEntity> getArgIntvIntvels() {
        return argIntvIntvels;
    }

    public void setArgIntvIntvels(List<ArgIntvUpdateIntvelEntity> argIntvIntvels) {
        this.argIntvIntvels = argIntvIntvels;
    }

    public void setIntvMethod(DynamicObject intvMethod) {
        this.intvMethod = intvMethod;
    }

    public boolean isGroupIntvTimeChange() {
        return groupIntvTimeChange;
    }

    public void setGroupIntvTimeChange(boolean groupIntvTimeChange) {
        this.groupIntvTimeChange = groupIntvTimeChange;
    }

    public boolean isGroupAddressChange() {
        return groupAddressChange;
    }

    public void setGroupAddressChange(boolean groupAddressChange) {
        this.groupAddressChange = groupAddressChange;
    }

    public boolean isGroupAppAddressChange() {
        return groupAppAddressChange;
    }

    public void setGroupAppAddressChange(boolean groupAppAddressChange) {
        this.groupAppAddressChange = groupAppAddressChange;
    }

    public boolean isGroupInterviewerAddressChange() {
        return groupInterviewerAddressChange;
    }

    public void setGroupInterviewerAddressChange(boolean groupInterviewerAddressChange) {
        this.groupInterviewerAddressChange = groupInterviewerAddressChange;
    }
}
