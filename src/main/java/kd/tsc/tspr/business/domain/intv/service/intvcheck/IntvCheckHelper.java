/*
 * Static checks for interview arrangements, each reporting failure through a false result.
 * checkIntvObject pairs up IntvCheckEntity objects and passes each pair to compareCheckObj. That
 * method combines compareTime, which tests for overlapping spans, with receiveCollectionList,
 * which finds shared interviewer names, and builds a localized message. The remaining checks load
 * records through ArgIntvHelper and TsrbsHelper and test status codes or whether start times have
 * passed, using IntvDateUtil. Nothing is kept between calls except the isCheck flags written onto
 * the entities passed in.
 */
package kd.tsc.tspr.business.domain.intv.service.intvcheck;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tspr.business.domain.intv.service.ArgIntvHelper;
import kd.tsc.tspr.business.domain.intv.service.CancelIntvResultEntity;
import kd.tsc.tspr.business.domain.intv.service.util.TsrbsHelper;
import kd.tsc.tspr.common.util.IntvDateUtil;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

public class IntvCheckHelper {

    private static final Log logger = LogFactory.getLog(IntvCheckHelper.class);

    /**
     * 冲突检测业务方法
     * */
    public static List<IntvCheckResultEntity> checkIntvObject(List<IntvCheckEntity> checkObjs) {

        // One entry is added per compared pair, including pairs that pass, which carry a true
        // result and no message.
        List<IntvCheckResultEntity> checkRes = new ArrayList<>();

        // Trace with distinct names A, B, C. For A, the pairs A-B and A-C are compared and A is
        // flagged. For B, A is skipped as flagged and B-C is compared. For C, every other object
        // is flagged. Each unordered pair is therefore compared exactly once.
        for (int i = 0; i < checkObjs.size(); i++) {
            for (IntvCheckEntity checkObj : checkObjs) {
                //如果当前校验间接已经关联过了，则跳过此次校验
                String objNameOne = checkObjs.get(i).getObjName();
                String objNameTwo = checkObj.getObjName();
                // Same-name objects are never compared with each other. This also keeps an object
                // from being compared with itself.
                if (checkObj.isCheck() || objNameOne.equals(objNameTwo)) {
                    continue;
                }
                // The flag is set on the outer object, not the inner one, so the current outer
                // pass still reaches all remaining objects.
                checkRes.add(compareCheckObj(checkObjs.get(i), checkObj));
                // 关联完成设置标识为true，确保关联的每条信息只校验一次
                checkObjs.get(i).setCheck(true);
            }
        }
        return checkRes;
    }

    /**
     * 比较两个冲突检测对象
     *
     * @param checkObjOne 检测对象
     * @param checkObjTwo 检测对象
     */
    public static IntvCheckResultEntity compareCheckObj(IntvCheckEntity checkObjOne, IntvCheckEntity checkObjTwo) {
        IntvCheckResultEntity checkRes = new IntvCheckResultEntity();
        //默认校验通过，如果有问题修改为不通过，并添加反馈信息
        checkRes.setCheckResult(true);
        // Messages take the form "first name + connector + second name + reason" and are loaded
        // from the localized resource bundle.
        String textAnd = ResManager.loadKDString("与", "IntvCheckTrueAnd",
                "tsc-tsrbs-formplugin", new Object[0]);
        String checkFalseAddresAndPerson = ResManager.loadKDString("面试地点和面试官时间冲突，建议重新调整；", "IntvCheckFalse1",
                "tsc-tsrbs-formplugin", new Object[0]);
        String checkFalsePerson = ResManager.loadKDString("面试官时间冲突，建议重新调整；", "IntvCheckFalse2",
                "tsc-tsrbs-formplugin", new Object[0]);
        String checkFalseAddres = ResManager.loadKDString("面试地点冲突，建议重新调整；", "IntvCheckFalse3",
                "tsc-tsrbs-formplugin", new Object[0]);
        // 时间是否重复
        if (compareTime(checkObjOne, checkObjTwo)) {
            String objNameOne = checkObjOne.getObjName();
            String objNameTwo = checkObjTwo.getObjName();
            boolean checkAddress = false; // 面试地点是否重复
            //判断面试地点是否为空，如果都不为空则进行数据比较对比
            if (HRStringUtils.isNotEmpty(checkObjOne.getIntvAddress()) && HRStringUtils.isNotEmpty(checkObjTwo.getIntvAddress())) {
                checkAddress = checkObjOne.getIntvAddress().equals(checkObjTwo.getIntvAddress());
            }
            // Interviewers are matched by name equality. Any shared name counts as an interviewer
            // conflict.
            List<String> checkIntvers = receiveCollectionList(checkObjOne.getIntvers(), checkObjTwo.getIntvers());
            // The message depends on which conflicts apply: both address and interviewer,
            // interviewer only, or address only. Overlapping times with neither conflict leave the
            // result true.
            if (checkAddress && checkIntvers.size() > 0) {
                checkRes.setCheckResult(false);
                checkRes.setCheckMessage(objNameOne + textAnd + objNameTwo + checkFalseAddresAndPerson);
            } else if (!checkAddress && checkIntvers.size() > 0) {
                checkRes.setCheckResult(false);
                checkRes.setCheckMessage(objNameOne + textAnd + objNameTwo + checkFalsePerson);
            } else if (checkAddress) {
                checkRes.setCheckResult(false);
                checkRes.setCheckMessage(objNameOne + textAnd + objNameTwo + checkFalseAddres);
            }
        }
        return checkRes;
    }

    /**
     * 校验时间是否冲突，只要存在一个日期在另一组日期区间内即存在冲突
     * */
    public static boolean compareTime(IntvCheckEntity checkObjOne, IntvCheckEntity checkObjTwo){
        // Example: left 9:00–10:00 and right 9:30–10:30 conflict, because the right start falls
        // strictly inside the left span. Left 9:00–10:00 and right 10:00–11:00 do not conflict,
        // because strict comparisons let back-to-back slots pass. Equal starts always conflict,
        // whatever the end times.
        boolean res = false;
        Date leftStartDate = checkObjOne.getIntvStartTime();
        Date leftEndDate = checkObjOne.getIntvEndTime();
        Date rightStartDate = checkObjTwo.getIntvStartTime();
        Date rightEndDate = checkObjTwo.getIntvEndTime();
        // A missing start time on either side means no conflict is reported.
        if (leftStartDate == null || rightStartDate == null) {
            return res;
        } else {
            if (leftStartDate.compareTo(rightStartDate) == 0){
                res = true;
            }
            // The && short-circuits, so the right end time is only read when the left start is
            // later than the right start. The same applies to the left end time in the next test.
            if (leftStartDate.compareTo(rightStartDate) > 0 && leftStartDate.compareTo(rightEndDate) < 0){
                res = true;
            }
            if (rightStartDate.compareTo(leftStartDate) > 0 && rightStartDate.compareTo(leftEndDate) < 0){
                res = true;
            }
            return res;
        }
    }

    public static List<String> receiveCollectionList(List<String> firstArrayList, List<String> secondArrayList) {
        // If either list is null or empty, a new empty list is returned, meaning nothing is
        // shared.
        if (CollectionUtils.isEmpty(firstArrayList) || CollectionUtils.isEmpty(secondArrayList)) {
            return Lists.newArrayList();
        }
        // Keeps the first list's order and any duplicates in it. The inputs are not modified.
        List<String> receiveCollectionList = firstArrayList.stream().filter(str -> secondArrayList.contains(str))
                .collect(Collectors.toList());
        return receiveCollectionList;
    }


    public static List<Object> receiveCollectionListDynamicObject(List<Object> firstArrayList, List<Object> secondArrayList) {
        if (CollectionUtils.isEmpty(firstArrayList) || CollectionUtils.isEmpty(secondArrayList)) {
            // This empty result is the shared immutable empty list, so callers cannot add to it.
            return Collections.EMPTY_LIST;
        }
        // retainAll modifies the caller's first list in place, and that same list object is
        // returned.
        firstArrayList.retainAll(secondArrayList);

        return firstArrayList;
    }

    public static List<String> getIntvers(DynamicObjectCollection intversDyc) {
        List<String> intverls = new ArrayList<String>(intversDyc.size());
        for (DynamicObject dynamicObject : intversDyc) {
            // Each entry's "fbasedataid" reference is reduced to its name. These names are what
            // receiveCollectionList compares.
            intverls.add(dynamicObject.getDynamicObject("fbasedataid").getString("name"));
        }
        return intverls;
    }

    /**
     * 校验面试对象的候选人是否已经淘汰或失效
     * */
    public static List<IntvCheckResultEntity> checkIntvCandateState(DynamicObject intvDy) {
        // Only failing candidates produce entries. An empty list means every candidate may be
        // arranged.
        List<IntvCheckResultEntity> checkRes = new ArrayList<>();
        List<Long> appLicationIds = new ArrayList<>();

        DynamicObjectCollection intvRounds = intvDy.getDynamicObjectCollection("tspr_intvroundentry");
        // Missing rounds or groups are logged and treated as a pass, by returning the empty list.
        if (HRObjectUtils.isEmpty(intvRounds) || intvRounds.isEmpty()) {
            logger.error("rounds business object is null:{}", intvDy.toString());
            return checkRes;
        }
        // Only the first round is inspected; candidates in later rounds are not checked.
        DynamicObject round = intvRounds.get(0);
        DynamicObjectCollection intvGroups = round.getDynamicObjectCollection("tspr_intvgroupentry");
        if (HRObjectUtils.isEmpty(intvGroups) || intvGroups.isEmpty()) {
            logger.error("group business object is null, roundInfo:{}", round.toString());
            return checkRes;
        }
        // Application ids are gathered from every group of that round before the records are
        // loaded in a single call.
        for (DynamicObject intvGroup : intvGroups) {
            DynamicObjectCollection appfiles = intvGroup.getDynamicObjectCollection("groupcandate");
            for (DynamicObject appfile : appfiles) {
                Long applicationId = appfile.getDynamicObject("fbasedataid").getLong("id");
                appLicationIds.add(applicationId);
            }
        }
        DynamicObject[] appFiles = ArgIntvHelper.INSTANCE.getAppFile(appLicationIds);
        for (DynamicObject appFile : appFiles) {
            String appFileStatus = appFile.getString("filestatus");
            String appFilesName = appFile.getString("name");
            // File status "B" yields the eliminated message and "C" yields the invalid message.
            // Any other status passes.
            if (appFileStatus.equals("B")) {
                IntvCheckResultEntity intvCheckResul = new IntvCheckResultEntity();
                intvCheckResul.setCheckResult(false);
                intvCheckResul.setCheckMessage
                        (appFilesName + ResManager.loadKDString("已淘汰不可安排面试", "ArgIntvValidator_11", "tsc-tsrbs-opplugin", new Object[0]));
                checkRes.add(intvCheckResul);
            }
            if (appFileStatus.equals("C")) {
                IntvCheckResultEntity intvCheckResul = new IntvCheckResultEntity();
                intvCheckResul.setCheckResult(false);
                intvCheckResul.setCheckMessage
                        (appFilesName + ResManager.loadKDString("已失效不可安排面试", "ArgIntvValidator_12", "tsc-tsrbs-opplugin", new Object[0]));
                checkRes.add(intvCheckResul);
            }
        }
        return checkRes;
    }

    /**
     * 校验指定任务列表关联的面试安排是否可以重新安排面试
     * @param appFileTaskIdList 申请人任务ID
     * @return 校验结果
     */
    public static CancelIntvResultEntity checkAppFileIntv(List<Long> appFileTaskIdList) {
        // The result is false when the id list is empty or when no id passes the single-task
        // check. Otherwise it is true and carries only the tasks that passed.
        CancelIntvResultEntity entity = new CancelIntvResultEntity();
        if (CollectionUtils.isEmpty(appFileTaskIdList)) {
            return entity.setResultEntity(Boolean.FALSE);
        }

        // Each id goes through the single-id overload. Ids whose result holds a null object are
        // dropped without a message.
        List<DynamicObject> appFileTaskList = appFileTaskIdList.stream()
                .map(IntvCheckHelper::getDynamicObject)
                .filter(Objects::nonNull)
                .collect(Collectors.toList());
        if (CollectionUtils.isEmpty(appFileTaskList)) {
            return entity.setResultEntity(Boolean.FALSE);
        }
        return entity.setResultEntity(Boolean.TRUE, new ArrayList<>(appFileTaskList));
    }

    /**
     * Adapter used in the stream above, returning the object held by the single-id check result.
     */
    private static DynamicObject getDynamicObject(Long appFileTaskId) {
        CancelIntvResultEntity entity = checkAppFileIntv(appFileTaskId);
        return entity.getDynamicObject();
    }

    /**
     * 校验当前任务是否可以进行操作
     * @param appFileTaskId 申请人任务ID
     * @return 校验信息
     */
    public static CancelIntvResultEntity checkAppFileIntv(Long appFileTaskId) {
        CancelIntvResultEntity entity = new CancelIntvResultEntity();
        // Each step in the chain fails fast with a false result: a null id, a missing task, a
        // non-"A" status, or a missing group.
        if (Objects.isNull(appFileTaskId)) {
            return entity.setResultEntity(Boolean.FALSE);
        }

        DynamicObject appFileTask = TsrbsHelper.selectById(appFileTaskId, "tspr_appfiletask");
        if (Objects.isNull(appFileTask)) {
            return entity.setResultEntity(Boolean.FALSE);
        }

        // An empty intverstatus is treated as "A". Only taskstatus together with intverstatus must
        // equal "A".
        String intverStatus = StringUtils.isEmpty(appFileTask.getString("intverstatus")) ? "A" : appFileTask.getString("intverstatus");
        if (!"A".equals(appFileTask.getString("taskstatus")) || !"A".equals(intverStatus)) {
            return entity.setResultEntity(Boolean.FALSE);
        }

        // The group is reached through the task's "intvgroup.id" reference.
        DynamicObject intvGroup = TsrbsHelper.selectById(appFileTask.getLong("intvgroup.id"), "tspr_intvgroup");
        if (Objects.isNull(intvGroup)) {
            return entity.setResultEntity(Boolean.FALSE);
        }

        Date intvDate = intvGroup.getDate("intvdate");
        // A group with no interview date has no start time to compare, so the task passes.
        if (Objects.isNull(intvDate)) {
            return entity.setResultEntity(Boolean.TRUE, appFileTask);
        }

        Long intvStartTime = intvGroup.getLong("intvstarttime");
        // The task passes only when the group's date and start time are not yet in the past.
        return IntvDateUtil.intvTimeIsBeforeNow(intvDate, intvStartTime)
                ? entity.setResultEntity(Boolean.FALSE)
                : entity.setResultEntity(Boolean.TRUE, appFileTask);
    }

    /**
     * 校验和面试安排相关联的任务状态
     * @param intvId 面试安排Id
     * @return 检验结果
     */
    public static IntvCheckResultEntity checkAppFileTaskStatus(Long intvId) {
        IntvCheckResultEntity entity = new IntvCheckResultEntity();
        // A null or zero id means there is no arrangement to check, so the result is a pass.
        if (Objects.isNull(intvId) || intvId.equals(0L)) {
            entity.setCheckResult(true);
            return entity;
        }

        // Only enabled tasks linked to this arrangement through "argintv" are considered.
        QFilter qFilter = new QFilter("argintv", "=", intvId)
                .and("enable", "=", "1");
        List<DynamicObject> appFileTaskList = TsrbsHelper.selectByFilter(qFilter.toArray(), "tspr_appfiletask");
        if (CollectionUtils.isEmpty(appFileTaskList)) {
            entity.setCheckResult(true);
            return entity;
        }
        // Any enabled task with a non-empty intvevlstatus makes the check fail. No such task means
        // a pass.
        entity.setCheckResult(appFileTaskList.stream().noneMatch(appFileTask -> StringUtils.isNotEmpty(appFileTask.getString("intvevlstatus"))));
        return entity;
    }

    /**
     * 校验面试安排的状态是否为编辑
     * */
    public static IntvCheckResultEntity checkIntvState(Long intvid){
        IntvCheckResultEntity checkRes = new IntvCheckResultEntity();
        // A null or zero id passes without a lookup.
        if (intvid == null || intvid == 0){
            checkRes.setCheckResult(true);
        } else {
            DynamicObject newEntity = ArgIntvHelper.INSTANCE.selectIntvStatusById(intvid);
            // When the record is missing, the result is returned without being set, so the
            // entity's default value stands.
            if (HRObjectUtils.isEmpty(newEntity)) {
                logger.error("intv business object is null:{}", intvid.toString());
                return checkRes;
            }
            String interviewstatus = newEntity.getString("interviewstatus");
            // Only status "A" passes.
            checkRes.setCheckResult("A".equals(interviewstatus));
        }
        return checkRes;
    }

    /**
     * 校验面试安排的开始时间是否已经过期
     * */
    public static IntvCheckResultEntity checkIntvStartTime(Long intvid) {
        IntvCheckResultEntity intvCheckResult = new IntvCheckResultEntity();
        // The result defaults to pass. It is only switched to false and never switched back.
        intvCheckResult.setCheckResult(true);
        if (intvid == null || intvid == 0){
            return intvCheckResult;
        }
        // 获取面试安排的开始时间
        DynamicObject interview = ArgIntvHelper.selectById(intvid, "tspr_argintv");
        DynamicObjectCollection intvRounds = interview.getDynamicObjectCollection("tspr_intvroundentry");
        if (HRObjectUtils.isEmpty(intvRounds) || intvRounds.isEmpty()) {
            logger.error("rounds business object is null,argIntvId:{}", intvid);
            return intvCheckResult;
        }
        DynamicObject round = intvRounds.get(0);

        DynamicObjectCollection intvGroups = round.getDynamicObjectCollection("tspr_intvgroupentry");
        if (HRObjectUtils.isEmpty(intvGroups) || intvGroups.isEmpty()) {
            logger.error("group business object is null, roundInfo:{}", round.toString());
            return intvCheckResult;
        }

        // If any single group has already started, the result is false. The loop continues but
        // cannot restore a pass.
        for (DynamicObject intvGroup : intvGroups) {
            Date intvStartTime = intvGroup.getDate("intvdate");
            Long intvStartTimeLong = intvGroup.getLong("intvstarttime");
            boolean checktime = IntvDateUtil.intvTimeIsBeforeNow(intvStartTime, intvStartTimeLong);
            if (checktime){
                intvCheckResult.setCheckResult(false);
            }
        }
        return intvCheckResult;
    }

    /**
     * 校验面试安排的评估状态是否可以进行评估
     * */
    public static IntvCheckResultEntity checkIntvevlState(Long intvid) {
        IntvCheckResultEntity intvCheckResult = new IntvCheckResultEntity();
        // The result defaults to pass, and null or zero ids return it unchanged.
        intvCheckResult.setCheckResult(true);
        if (intvid == null || intvid == 0){
            return intvCheckResult;
        }
        DynamicObject interview = ArgIntvHelper.selectById(intvid, "tspr_argintv");
        String intvevlsts = interview.getString("intvevlsts");
        // Any value of intvevlsts other than "A" fails the check.
        if (!intvevlsts.equals("A")){
            intvCheckResult.setCheckResult(false);
        }
        return intvCheckResult;
    }
}
