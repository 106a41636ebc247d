/*
 * Works out how the groups of an arranged interview changed when it is edited, and applies the
 * outcome to the stored interviewer tasks, candidate tasks and evaluations. getIntvChange pairs
 * each stored group of the first round with the group of the same id in the first new round. For
 * each pair, getGroupChange builds an ArgIntvUpdateResultEntity holding the interviewer ids split
 * into kept, added and removed, each old interviewer task and evaluation tagged with a change
 * type, and flags for time and address changes. The selector methods read these results and pick
 * items tagged "Delete" when interviewers were removed, and items tagged "NoChange" when the
 * group's time or address changed. The update and reset methods then set status fields on the
 * picked objects and save them through the task and evaluation helpers.
 */
package kd.tsc.tspr.business.domain.intv.service.intvupdate;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.id.ID;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tspr.business.domain.intv.service.ArgIntvHelper;
import kd.tsc.tspr.business.domain.intv.service.IntvAppfileTaskHelper;
import kd.tsc.tspr.business.domain.intv.service.IntvEvlHelper;
import kd.tsc.tspr.business.domain.intv.service.IntvTaskHelper;
import kd.tsc.tspr.business.domain.intv.service.intvmail.IntvMailCommonHelper;

public class ArgIntvUpdateHelper {

    /**
     * All members are static; the private constructor prevents instances.
     */
    private ArgIntvUpdateHelper() {}

    private static final Log logger = LogFactory.getLog(ArgIntvUpdateHelper.class);

    /**
     * Initial capacity for the working lists only; the lists still grow past it.
     */
    private static final int MAPCOUNT = 10;

    /**
     * Returns an empty list for a null parameter or when the interview has no stored groups.
     * Otherwise it returns one result per stored group that still exists in the new round, in
     * stored order. A stored group with no counterpart of the same id is skipped, so removed
     * groups never produce a result.
     */
    public static List<ArgIntvUpdateResultEntity> getIntvChange(ArgIntvUpdateParamEntity argIntvUpParamm) {
        List<ArgIntvUpdateResultEntity> resIntvTasks = new ArrayList<>(MAPCOUNT);
        if (Objects.isNull(argIntvUpParamm)) {
            return resIntvTasks;
        }
        // Groups stored for the interview are compared with the groups of the first new round
        DynamicObjectCollection groupsOld = getGroupsByIntvId(argIntvUpParamm.getArgIntvId());
        DynamicObjectCollection groupsNew =
            argIntvUpParamm.getRoundsNew().get(0).getDynamicObjectCollection("tspr_intvgroupentry");
        // getGroupsByIntvId returns null when the interview has no usable first round, and that
        // case also ends here with an empty list.
        if (Objects.isNull(groupsOld) || groupsOld.isEmpty()) {
            return resIntvTasks;
        }
        for (DynamicObject dynamicObject : groupsOld) {
            Long oldGroupId = dynamicObject.getLong("id");
            DynamicObject newGroupDO = getNewGroupDO(oldGroupId, groupsNew);
            // Tasks and evaluations are filtered by the old group id, which is also the new
            // group's id because groups are matched on it.
            List<DynamicObject> groupTasks = getGroupTasks(oldGroupId, argIntvUpParamm.getIntvTasksOld());
            List<DynamicObject> groupIntvs = groupIntvs(oldGroupId, argIntvUpParamm.getIntvelsOld());
            DynamicObjectCollection roundsNew = argIntvUpParamm.getRoundsNew();
            if (Objects.isNull(newGroupDO) || Objects.isNull(roundsNew) || roundsNew.isEmpty()) {
                continue;
            }
            ArgIntvUpdateResultEntity groupChanges =
                getGroupChange(dynamicObject, newGroupDO, groupTasks, groupIntvs, roundsNew.get(0),
                    argIntvUpParamm.getAppfileTaskDOs());
            resIntvTasks.add(groupChanges);
        }
        return resIntvTasks;
    }

    /**
     * Strips from the group copy the interviewers listed as kept in the result with the same group
     * id, so only interviewers that need a new task remain. If that group's time or address
     * changed, the kept list stays empty and every interviewer stays in place, since all of them
     * need new tasks. When several results qualify, the last one wins. The copy is changed in
     * place and returned.
     */
    public static DynamicObject removeGroupNoChangeInterViewer(DynamicObject groupCopy,
        List<ArgIntvUpdateResultEntity> argChangeRes) {
        Long groupCopyId = groupCopy.getLong("id");
        DynamicObjectCollection interViewers = groupCopy.getDynamicObjectCollection("intver");
        List<Long> noChangeIntverIds = new ArrayList<>();
        for (ArgIntvUpdateResultEntity argChangeRe : argChangeRes) {
            if (argChangeRe.getGroupId().equals(groupCopyId) && !checkGroupTimeOrAddressChange(argChangeRe)) {
                noChangeIntverIds = argChangeRe.getInterViewerIdNoChange();
            }
        }
        DynamicObjectCollection deleteInterViewers = new DynamicObjectCollection();
        for (DynamicObject interViewer : interViewers) {
            // fbasedataid_id holds the referenced interviewer's id, the same value
            // getInterViewerIdsByGroup reads through the fbasedataid reference.
            if (noChangeIntverIds.contains(interViewer.getLong("fbasedataid_id"))) {
                deleteInterViewers.add(interViewer);
            }
        }
        // Entries are removed after the loop so the collection is not modified while it is being
        // iterated.
        groupCopy.getDynamicObjectCollection("intver").removeAll(deleteInterViewers);
        return groupCopy;
    }

    /**
     * Gathers, across all groups, the old interviewer tasks to retire. These are the tasks of
     * removed interviewers, plus the tasks of kept interviewers when the group's time or address
     * changed. Added interviewers have no task object and are never picked. Example: interviewers
     * 1,2 changed to 2,3 at a new time yields the tasks of 1 (Delete) and 2 (NoChange).
     */
    public static DynamicObject[] getDeleteIntvTask(List<ArgIntvUpdateResultEntity> argChangeRes) {
        List<DynamicObject> deleteIntvTasksList = new ArrayList<>();
        for (ArgIntvUpdateResultEntity argChangeRe : argChangeRes) {
            if (argChangeRe.getInterViewerIdDelete().size() > 0) {
                List<ArgIntvUpdateIntvTaskEntity> argInterviewerTasks = argChangeRe.getArgInterviewerTasks();
                deleteIntvTasksList.addAll(getIntvelTasksByChangeTyppe(argInterviewerTasks, "Delete"));
            }
            if (checkGroupTimeOrAddressChange(argChangeRe)) {
                List<ArgIntvUpdateIntvTaskEntity> argIntvTaskList = argChangeRe.getArgInterviewerTasks();
                deleteIntvTasksList.addAll(getIntvelTasksByChangeTyppe(argIntvTaskList, "NoChange"));
            }
        }
        return deleteIntvTasksList.toArray(new DynamicObject[0]);
    }

    /**
     * Makes the same selection as getDeleteIntvTask but keeps the two kinds in separate lists, so
     * updateIntvTasks can give them different statuses. The group count is only a capacity hint.
     */
    public static ArgIntvTaskChangeEntity getIntvTaskChange(List<ArgIntvUpdateResultEntity> argChangeRes) {
        ArgIntvTaskChangeEntity argIntvTaskChangeEntity = new ArgIntvTaskChangeEntity();
        List<DynamicObject> deleteIntvTasksDeleteList = Lists.newArrayListWithExpectedSize(argChangeRes.size());
        List<DynamicObject> deleteIntvTasksTimeChangeList = Lists.newArrayListWithExpectedSize(argChangeRes.size());
        for (ArgIntvUpdateResultEntity argChangeRe : argChangeRes) {
            if (argChangeRe.getInterViewerIdDelete().size() > 0) {
                List<ArgIntvUpdateIntvTaskEntity> argInterviewerTasks = argChangeRe.getArgInterviewerTasks();
                deleteIntvTasksDeleteList.addAll(getIntvelTasksByChangeTyppe(argInterviewerTasks, "Delete"));
            }

            if (checkGroupTimeOrAddressChange(argChangeRe)) {
                List<ArgIntvUpdateIntvTaskEntity> argIntvTaskList = argChangeRe.getArgInterviewerTasks();
                deleteIntvTasksTimeChangeList.addAll(getIntvelTasksByChangeTyppe(argIntvTaskList, "NoChange"));
            }
        }
        argIntvTaskChangeEntity.setIntvTasksDelete(deleteIntvTasksDeleteList);
        argIntvTaskChangeEntity.setIntvelTasksChange(deleteIntvTasksTimeChangeList);
        return argIntvTaskChangeEntity;
    }

    /**
     * Matches the change type exactly and keeps input order. Every entry built in this class has a
     * non-null type: the empty string, "NoChange", "Add" or "Delete".
     */
    public static List<DynamicObject> getIntvelTasksByChangeTyppe(List<ArgIntvUpdateIntvTaskEntity> argIntvelTasks,
        String changeType) {
        List<DynamicObject> intvelTasks = new ArrayList<>(argIntvelTasks.size());
        for (ArgIntvUpdateIntvTaskEntity argIntvelTask : argIntvelTasks) {
            if (argIntvelTask.getChangeType().equals(changeType)) {
                intvelTasks.add(argIntvelTask.getIntvTaskDO());
            }
        }
        return intvelTasks;
    }

    /**
     * Tasks retired for a time or address change get status E, and tasks of removed interviewers
     * get C. Both kinds are disabled with enable 0, and each set is saved in its own updateTasks
     * call. The arrays hold the same objects as the entity's lists, so the new values are also
     * visible through those lists.
     */
    public static void updateIntvTasks(ArgIntvTaskChangeEntity argIntvTaskChange) {
        DynamicObject[] intvTasksUpdate = argIntvTaskChange.getIntvelTasksChange().toArray(new DynamicObject[0]);
        for (DynamicObject dynamicObject : intvTasksUpdate) {
            dynamicObject.set("taskstatus", "E");
            dynamicObject.set("enable", "0");
        }
        DynamicObject[] intvTasksDelete = argIntvTaskChange.getIntvTasksDelete().toArray(new DynamicObject[0]);
        for (DynamicObject dynamicObject : intvTasksDelete) {
            dynamicObject.set("taskstatus", "C");
            dynamicObject.set("enable", "0");
        }
        IntvTaskHelper.getInstance().updateTasks(intvTasksUpdate);
        IntvTaskHelper.getInstance().updateTasks(intvTasksDelete);
    }

    /**
     * Sets both taskstatus and interveranswer back to A, then saves all tasks in one call.
     */
    public static void resetIntvTasks(DynamicObject[] intvTasks) {
        for (DynamicObject intvTask : intvTasks) {
            intvTask.set("taskstatus", "A");
            intvTask.set("interveranswer", "A");
        }
        IntvTaskHelper.getInstance().updateTasks(intvTasks);
    }

    /**
     * Sets applicationanswer and signinstatus back to A on each candidate task, then saves them
     * together.
     */
    public static void resetAppTasks(DynamicObject[] appTasks) {
        for (DynamicObject appTask : appTasks) {
            appTask.set("applicationanswer", "A");
            appTask.set("signinstatus", "A");
        }
        IntvAppfileTaskHelper.getInstance().updateTasks(appTasks);
    }

    /**
     * Sets handlestatus to C and disables each evaluation, then saves them in one call.
     */
    public static void updateIntvels(DynamicObject[] intvels) {
        for (DynamicObject intvel : intvels) {
            intvel.set("handlestatus", "C");
            intvel.set("enable", "0");
        }
        IntvEvlHelper.getInstance().updateIntvevls(intvels);
    }

    // Resets the candidate tasks of groups whose time or address changed
    public static void resetTask(List<ArgIntvUpdateResultEntity> argChangeRes) {

        // The candidate tasks come from each result's group list, which getGroupChange fills
        // through getGroupAppfileTaskDOs.
        List<DynamicObject> timeOrAddressChangeAppTaskList = new ArrayList<>();
        for (ArgIntvUpdateResultEntity argChangeRe : argChangeRes) {
            if (checkGroupTimeOrAddressChange(argChangeRe)) {
                timeOrAddressChangeAppTaskList.addAll(argChangeRe.getGroupAppFileTasks());
            }
        }
        resetAppTasks(timeOrAddressChangeAppTaskList.toArray(new DynamicObject[0]));
    }

    public static List<DynamicObject> getTimeOrAddressChangeIntvTasks(List<ArgIntvUpdateResultEntity> argChangeRes) {
        List<DynamicObject> timeOrAddressChangeTaskList = new ArrayList<>();
        return timeOrAddressChangeTaskList;
    }

    /**
     * True if any of the four flags is set. getGroupChange fills either the two video-address
     * flags or the location flag, depending on the interview method, and always fills the time
     * flag.
     */
    public static boolean checkGroupTimeOrAddressChange(ArgIntvUpdateResultEntity argChangeObj) {
        boolean changeOrNot = argChangeObj.isGroupIntvTimeChange() || argChangeObj.isGroupAddressChange()
            || argChangeObj.isGroupAppAddressChange() || argChangeObj.isGroupInterviewerAddressChange();
        return changeOrNot;
    }

    /**
     * Mirrors getDeleteIntvTask for evaluations. Each evaluation carries the change type of the
     * task it belongs to, so this collects the evaluations of removed interviewers and, after a
     * time or address change, those of kept interviewers.
     */
    public static DynamicObject[] getDeleteIntvels(List<ArgIntvUpdateResultEntity> argChangeRes) {
        List<DynamicObject> deleteIntvelList = new ArrayList<>();
        for (ArgIntvUpdateResultEntity argChangeRe : argChangeRes) {
            if (argChangeRe.getInterViewerIdDelete().size() > 0) {
                List<ArgIntvUpdateIntvelEntity> argIntvIntvelList = argChangeRe.getArgIntvIntvels();
                deleteIntvelList.addAll(getIntvDeleteIntvelelByTaskList(argIntvIntvelList, "Delete"));
            }
            if (checkGroupTimeOrAddressChange(argChangeRe)) {
                deleteIntvelList.addAll(getIntvDeleteIntvelelByTaskList(argChangeRe.getArgIntvIntvels(), "NoChange"));
            }
        }
        return deleteIntvelList.toArray(new DynamicObject[0]);
    }

    /**
     * Returns the evaluation objects of the entries whose change type equals the given one
     * exactly, in input order.
     */
    public static List<DynamicObject> getIntvDeleteIntvelelByTaskList(List<ArgIntvUpdateIntvelEntity> argIntvIntvels,
        String changeType) {
        List<DynamicObject> intvDeleteIntvelTasks = new ArrayList<>();
        for (ArgIntvUpdateIntvelEntity argIntvIntvel : argIntvIntvels) {
            if (argIntvIntvel.getChangeType().equals(changeType)) {
                intvDeleteIntvelTasks.add(argIntvIntvel.getIntvelDO());
            }
        }
        return intvDeleteIntvelTasks;
    }

    /**
     * Linear search by id. Returns null when no new group has that id, and the last match if
     * several do.
     */
    public static DynamicObject getNewGroupDO(Long oldGroupId, DynamicObjectCollection groupsNew) {
        DynamicObject groupNewDO = null;
        for (DynamicObject dynamicObject : groupsNew) {
            if (dynamicObject.getLong("id") == oldGroupId) {
                groupNewDO = dynamicObject;
            }
        }
        return groupNewDO;
    }

    /**
     * Keeps the tasks whose intvgroup reference has the given id, in input order; each task needs
     * that reference loaded.
     */
    public static List<DynamicObject> getGroupTasks(Long groupId, DynamicObject[] intvTasksOld) {
        return Arrays.stream(intvTasksOld)
            .filter(dynamicObject -> dynamicObject.getDynamicObject("intvgroup").getLong("id") == groupId)
            .collect(Collectors.toCollection(() -> new ArrayList<>(MAPCOUNT)));
    }

    /**
     * Same filter as getGroupTasks, applied to evaluations through their intvgroup reference.
     */
    public static List<DynamicObject> groupIntvs(Long groupId, DynamicObject[] intvelsOld) {
        List<DynamicObject> groupIntvs = new ArrayList<>(MAPCOUNT);
        for (DynamicObject dynamicObject : intvelsOld) {
            if (dynamicObject.getDynamicObject("intvgroup").getLong("id") == groupId) {
                groupIntvs.add(dynamicObject);
            }
        }
        return groupIntvs;
    }

    /**
     * Compares an old group with its new version: interviewer changes, the affected interviewer tasks and
     * evaluations, and whether the time or address changed.
     */
    public static ArgIntvUpdateResultEntity getGroupChange(DynamicObject groupOld, DynamicObject groupNew,
        List<DynamicObject> groupTasks, List<DynamicObject> groupIntvs, DynamicObject roundDO,
        DynamicObject[] appfileTaskDOs) {
        ArgIntvUpdateResultEntity groupChange = new ArgIntvUpdateResultEntity();
        // The new group's id is used; it equals the old one because getIntvChange pairs groups by
        // id.
        Long groupId = groupNew.getLong("id");

        List<Long> interViewerIdsOld = getInterViewerIdsByGroup(groupOld);
        List<Long> interViewerIdsNew = getInterViewerIdsByGroup(groupNew);
        // Example: old interviewers [1,2,3] and new [2,3,4] give kept [2,3], added [4] and removed
        // [1].
        List<Long> interViewerIdNoChange = getListRetainAll(interViewerIdsOld, interViewerIdsNew);
        List<Long> interViewerIdAdd = getListRemoveAll(interViewerIdsNew, interViewerIdsOld);
        List<Long> interViewerIdDelete = getListRemoveAll(interViewerIdsOld, interViewerIdsNew);
        groupChange.setNewGroupDO(groupNew);
        groupChange.setOldGroupDO(groupOld);
        groupChange.setGroupId(groupId);
        groupChange.setInterViewerIdNoChange(interViewerIdNoChange);
        groupChange.setInterViewerIdAdd(interViewerIdAdd);
        groupChange.setInterViewerIdDelete(interViewerIdDelete);
        groupChange.setGroupAppFileTasks(getGroupAppfileTaskDOs(groupId, appfileTaskDOs));
        List<ArgIntvUpdateIntvTaskEntity> argIntvUpdateIntvTasks = new ArrayList<>(MAPCOUNT);
        List<ArgIntvUpdateIntvelEntity> argIntvUpdateIntvels = new ArrayList<>(MAPCOUNT);

        // Each old task is tagged with its interviewer's change type. Every evaluation linked to
        // that task inherits the same tag, so a removed interviewer's evaluations are retired
        // together with the task.
        for (DynamicObject groupTask : groupTasks) {
            Long interViewerId = groupTask.getDynamicObject("interviewer").getLong("id");
            Long taskId = groupTask.getLong("id");
            Long taskGroupId = groupTask.getDynamicObject("intvgroup").getLong("id");
            String taskChangeType = getTaskChangeType(interViewerIdNoChange, interViewerIdAdd, interViewerIdDelete,
                interViewerId);
            ArgIntvUpdateIntvTaskEntity argIntvUpdateIntvTask =
                setArgIntvUpdateIntvTask(groupTask, taskChangeType, interViewerId, taskGroupId);
            argIntvUpdateIntvTasks.add(argIntvUpdateIntvTask);

            List<ArgIntvUpdateIntvelEntity> argIntvUpdateIntvelTask =
                setArgIntvUpdateIntvel(taskId, taskChangeType, groupIntvs, taskGroupId);
            argIntvUpdateIntvels.addAll(argIntvUpdateIntvelTask);
        }

        // Added interviewers have no task yet
        for (Long aLong : interViewerIdAdd) {
            ArgIntvUpdateIntvTaskEntity argIntvUpdateIntvTaskNew = new ArgIntvUpdateIntvTaskEntity();
            argIntvUpdateIntvTaskNew.setIntvTaskDO(null);
            // These entries have no task object or id; selectors only ask for Delete or NoChange,
            // so they never return them.
            argIntvUpdateIntvTaskNew.setGroupId(groupNew.getLong("id"));
            argIntvUpdateIntvTaskNew.setIntvTaskId(null);
            argIntvUpdateIntvTaskNew.setInterviewerId(aLong);
            argIntvUpdateIntvTaskNew.setChangeType("Add");
            argIntvUpdateIntvTasks.add(argIntvUpdateIntvTaskNew);
        }

        groupChange.setArgInterviewerTasks(argIntvUpdateIntvTasks);
        groupChange.setArgIntvIntvels(argIntvUpdateIntvels);
        // The interview method is read from the first new round, not from the group, so all groups
        // are compared the same way.
        DynamicObject intvMethod = roundDO.getDynamicObject("interviewmethod");
        groupChange.setIntvMethod(intvMethod);

        // Method 1040 compares the candidate and interviewer video addresses, other methods the location
        if (intvMethod.getLong("id") == 1040) {
            groupChange.setGroupAppAddressChange(checkGroupAppAddressChange(groupOld, groupNew));
            groupChange.setGroupInterviewerAddressChange(checkGroupInterviewerAddressChange(groupOld, groupNew));
        } else {
            groupChange.setGroupAddressChange(checkGroupAddressChange(groupOld, groupNew));
        }
        // The time is compared for every method.
        groupChange.setGroupIntvTimeChange(checkGroupIntvTimeChange(groupOld, groupNew));

        return groupChange;
    }

    /**
     * Keeps the candidate tasks whose INTVGROUP reference id equals groupId, compared with equals
     * on the boxed ids. Capacity is sized for the case where every task belongs to this group.
     */
    public static List<DynamicObject> getGroupAppfileTaskDOs(Long groupId, DynamicObject[] intvAppfileTaskDOs) {
        List<DynamicObject> groupAppfileTaskDOs = new ArrayList<>(intvAppfileTaskDOs.length);
        for (DynamicObject intvAppfileTaskDO : intvAppfileTaskDOs) {
            Long taskGroupId = intvAppfileTaskDO.getDynamicObject("INTVGROUP").getLong("id");
            if (groupId.equals(taskGroupId)) {
                groupAppfileTaskDOs.add(intvAppfileTaskDO);
            }
        }
        return groupAppfileTaskDOs;
    }

    /**
     * Wraps an existing task with its group, interviewer and change type; the task id is read from
     * the task object itself.
     */
    public static ArgIntvUpdateIntvTaskEntity setArgIntvUpdateIntvTask(DynamicObject intvTask, String taskChangeType,
        Long interViewerId, Long taskGroupId) {
        ArgIntvUpdateIntvTaskEntity argIntvUpdateIntvTask = new ArgIntvUpdateIntvTaskEntity();
        argIntvUpdateIntvTask.setIntvTaskDO(intvTask);
        argIntvUpdateIntvTask.setGroupId(taskGroupId);
        argIntvUpdateIntvTask.setIntvTaskId(intvTask.getLong("id"));
        argIntvUpdateIntvTask.setInterviewerId(interViewerId);
        argIntvUpdateIntvTask.setChangeType(taskChangeType);
        return argIntvUpdateIntvTask;
    }

    /**
     * Scans all evaluations of the group and wraps those whose INTVTASK reference is the given
     * task, tagging each with the task's change type. A task with no evaluations yields an empty
     * list.
     */
    public static List<ArgIntvUpdateIntvelEntity> setArgIntvUpdateIntvel(Long taskId, String taskChangeType,
        List<DynamicObject> groupIntvs, Long groupId) {
        List<ArgIntvUpdateIntvelEntity> argIntvUpdateIntvels = new ArrayList<>();
        for (DynamicObject groupIntv : groupIntvs) {
            if (taskId == groupIntv.getDynamicObject("INTVTASK").getLong("id")) {
                ArgIntvUpdateIntvelEntity argIntvUpdateIntvel = new ArgIntvUpdateIntvelEntity();
                argIntvUpdateIntvel.setIntvelDO(groupIntv);
                argIntvUpdateIntvel.setGroupId(groupId);
                argIntvUpdateIntvel.setTaskId(taskId);
                argIntvUpdateIntvel.setIntvelId(groupIntv.getLong("id"));
                argIntvUpdateIntvel.setChangeType(taskChangeType);
                argIntvUpdateIntvels.add(argIntvUpdateIntvel);
            }
        }
        return argIntvUpdateIntvels;
    }

    /**
     * Compares the times as formatted by IntvMailCommonHelper, so only a difference in the
     * formatted text counts as a change.
     */
    public static boolean checkGroupIntvTimeChange(DynamicObject groupOld, DynamicObject groupNew) {
        String oldIntvTime = IntvMailCommonHelper.getFormatIntvTime(groupOld);
        String newIntvTime = IntvMailCommonHelper.getFormatIntvTime(groupNew);
        return !HRStringUtils.equals(oldIntvTime, newIntvTime);
    }

    /**
     * Any difference in the candidate video address text counts as a change.
     */
    public static boolean checkGroupAppAddressChange(DynamicObject groupOld, DynamicObject groupNew) {

        return !HRStringUtils.equals(groupOld.getString("candatevedioaddress"),
            groupNew.getString("candatevedioaddress"));
    }

    /**
     * Same comparison as checkGroupAppAddressChange, applied to the interviewer video address.
     */
    public static boolean checkGroupInterviewerAddressChange(DynamicObject groupOld, DynamicObject groupNew) {

        return !HRStringUtils.equals(groupOld.getString("intvervedioaddress"),
            groupNew.getString("intvervedioaddress"));
    }

    /**
     * Joins division, location and room into one string per side and compares the two strings.
     * Java concatenation turns a null field into the text null, so a field that is null on both
     * sides does not count as a change.
     */
    public static boolean checkGroupAddressChange(DynamicObject groupOld, DynamicObject groupNew) {
        boolean res = false;
        String cityOld = groupOld.getString("admindivision");
        String locationOld = groupOld.getString("interviewlocation");
        String roomOld = groupOld.getString("interviewroom");
        String cityNew = groupNew.getString("admindivision");
        String locationNew = groupNew.getString("interviewlocation");
        String roomNew = groupNew.getString("interviewroom");
        String intvAddressOld = cityOld + locationOld + roomOld;
        String intvAddressNew = cityNew + locationNew + roomNew;
        if (!intvAddressOld.equals(intvAddressNew)) {
            res = true;
        }
        return res;
    }

    /**
     * Checks run in the order kept, added, removed, and a later match overwrites an earlier one.
     * An interviewer found in none of the lists gets the empty string, which no selector asks for.
     * The three lists built by getGroupChange are disjoint, so at most one check matches.
     */
    public static String getTaskChangeType(List<Long> interViewerIdNoChange, List<Long> interViewerIdAdd,
        List<Long> interViewerIdDelete, Long interViewerId) {
        String changeType = "";
        if (interViewerIdNoChange.contains(interViewerId)) {
            changeType = "NoChange";
        }
        if (interViewerIdAdd.contains(interViewerId)) {
            changeType = "Add";
        }
        if (interViewerIdDelete.contains(interViewerId)) {
            changeType = "Delete";
        }
        return changeType;
    }

    // Intersection of the two lists
    public static List<Long> getListRetainAll(List<Long> ListOne, List<Long> ListTwo) {
        List<Long> resListA = new ArrayList<>(MAPCOUNT);
        List<Long> resListB = new ArrayList<>(MAPCOUNT);
        if (ListOne != null && ListTwo != null) {
            resListA.addAll(ListOne);
            resListB.addAll(ListTwo);
            resListA.retainAll(resListB);
        }
        return resListA;

    }

    // Elements of the first list that are not in the second
    public static List<Long> getListRemoveAll(List<Long> ListOne, List<Long> ListTwo) {
        List<Long> resListA = new ArrayList<>();
        if (ListOne != null && ListTwo != null) {
            resListA.addAll(ListOne);
            List<Long> resListB = new ArrayList<>(ListTwo);
            resListA.removeAll(resListB);
        }
        return resListA;
    }

    /**
     * Loads the interview as tspr_argintv and returns the groups of its first round. When the
     * rounds are missing or empty, or the first round is null, it logs an error and returns null.
     */
    public static DynamicObjectCollection getGroupsByIntvId(Long argIntvId) {
        DynamicObject interview = ArgIntvHelper.selectById(argIntvId, "tspr_argintv");
        DynamicObjectCollection intvRounds = interview.getDynamicObjectCollection("tspr_intvroundentry");
        if (Objects.isNull(intvRounds) || intvRounds.isEmpty() || Objects.isNull(intvRounds.get(0))) {
            logger.error("rounds business object is null,argIntvId: {}", argIntvId);
            return null;
        }
        // Groups of the first round
        return intvRounds.get(0).getDynamicObjectCollection("tspr_intvgroupentry");
    }

    /**
     * Collects the referenced interviewer ids of the intver entries in order; each entry needs its
     * fbasedataid reference loaded.
     */
    public static List<Long> getInterViewerIdsByGroup(DynamicObject group) {
        DynamicObjectCollection interViewers = group.getDynamicObjectCollection("intver");

        List<Long> interViewerIds = interViewers.stream()
            .map(interViewer -> interViewer.getDynamicObject("fbasedataid").getLong("id"))
            .collect(Collectors.toCollection(() -> new ArrayList<>(MAPCOUNT)));
        return interViewerIds;
    }

    /**
     * Loads the interview's evaluations whose interviewstatus is A.
     */
    public static DynamicObject[] getIntvIntvels(Long intvId) {
        QFilter qFilterEvl = new QFilter("argintv", "=", intvId).and("interviewstatus", "=", "A");
        return IntvEvlHelper.getInstance().getIntvEvls(qFilterEvl);
    }

    /**
     * Loads every candidate task of the interview, with no status filter.
     */
    public static DynamicObject[] getAppfileTasks(Long intvId) {
        QFilter qFilter = new QFilter("argintv", "=", intvId);
        return IntvAppfileTaskHelper.getInstance().getAppfileTasks(qFilter);
    }

    // New groups get freshly generated ids, existing groups reuse the ids of the matching candidate tasks
    public static long[] getGroupAppfileTaskIds(DynamicObject[] appfileTaskDOs,
        DynamicObjectCollection tsrbsGroupCandates, boolean isAddNew) {

        // When isAddNew is set, one fresh id is generated per candidate row and appfileTaskDOs is
        // not read. Otherwise, for each candidate in order, the id of every task whose application
        // matches that candidate is added. A candidate with no task adds nothing and one with two
        // tasks adds two, so the result can be shorter or longer than the candidate list.
        List<Long> appfileTaskIds = new ArrayList<Long>();
        if (isAddNew) {
            long[] longAppfileTaskIds = ID.genLongIds(tsrbsGroupCandates.size());
            return longAppfileTaskIds;
        } else {
            for (DynamicObject tsrbsGroupCandate : tsrbsGroupCandates) {
                for (DynamicObject appfileTaskDO : appfileTaskDOs) {
                    Long appfileIdFromTask = appfileTaskDO.getDynamicObject("application").getLong("id");
                    Long appfileIdFromGroupCandates = tsrbsGroupCandate.getDynamicObject("fbasedataid").getLong("id");
                    if (appfileIdFromTask.equals(appfileIdFromGroupCandates)) {
                        appfileTaskIds.add(appfileTaskDO.getLong("id"));

                    }
                }
            }
            // Unboxes the collected ids into the primitive array that both branches return.
            long[] longAppfileTaskIds = appfileTaskIds.stream().mapToLong(Long::longValue).toArray();
            return longAppfileTaskIds;
        }

    }

}
