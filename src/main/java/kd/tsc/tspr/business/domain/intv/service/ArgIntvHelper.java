/*
 * Central helper for interview arrangements (tspr_argintv) and the application files
 * (tspr_appfile) they reference. It reads arrangements, files and positions, and splits a
 * multi-candidate arrangement into one arrangement per candidate. It also expands each round and
 * group into interviewer tasks, evaluations and applicant tasks. generateFlowOfIntv builds or
 * updates those records and keeps the tasks whose flows must be dropped in a per-thread slot;
 * arrangeInterviewExecuteTasks, called afterwards on the same thread, abandons them, binds
 * resumes, starts the workflow and writes the operation record. Meetings are created, modified and
 * cancelled through NotifyYzjOperateHelper, with a channel relation row linking each group to its
 * meeting id, and some of this work plus mail runs on INTV_THREAD_POOL after the caller returns.
 */
package kd.tsc.tspr.business.domain.intv.service;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.id.ID;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.bos.threads.ThreadPool;
import kd.bos.threads.ThreadPools;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tspr.business.domain.appfile.AppFileHelper;
import kd.tsc.tspr.business.domain.appfile.service.AppFileService;
import kd.tsc.tspr.business.domain.intv.service.calendar.ChannelRelationServiceHelper;
import kd.tsc.tspr.business.domain.intv.service.calendar.NotifyYzjOperateHelper;
import kd.tsc.tspr.business.domain.intv.service.interveranswer.HandOverWorkflowAndMailEntity;
import kd.tsc.tspr.business.domain.intv.service.intvmail.IntvMailCommonHelper;
import kd.tsc.tspr.business.domain.intv.service.intvmail.IntvMailEditorHelper;
import kd.tsc.tspr.business.domain.intv.service.intvmail.IntvMailHelper;
import kd.tsc.tspr.business.domain.intv.service.intvmail.IntvMailUrgedHelper;
import kd.tsc.tspr.business.domain.intv.service.intvupdate.ArgIntvTaskChangeEntity;
import kd.tsc.tspr.business.domain.intv.service.intvupdate.ArgIntvUpdateHelper;
import kd.tsc.tspr.business.domain.intv.service.intvupdate.ArgIntvUpdateParamEntity;
import kd.tsc.tspr.business.domain.intv.service.intvupdate.ArgIntvUpdateResultEntity;
import kd.tsc.tspr.business.domain.intv.service.oprecord.IntvOpRecordService;
import kd.tsc.tspr.business.domain.intv.service.task.ArgIntvFreeFlowTask;
import kd.tsc.tspr.business.domain.intv.service.util.IntvDetailUtil;
import kd.tsc.tspr.business.domain.intv.service.util.TsrbsHelper;
import kd.tsc.tspr.common.entity.intv.AppFileUser;
import kd.tsc.tspr.common.entity.intv.calendar.YzjCreateMeetingBean;
import kd.tsc.tspr.common.entity.intv.calendar.YzjMeetingBean;
import kd.tsc.tspr.common.entity.intv.calendar.YzjModifyMeetingBean;
import kd.tsc.tspr.common.entity.intv.intvmail.InterviewNoticeModel;
import kd.tsc.tspr.common.enums.TSPRPreDataEnum;
import kd.tsc.tspr.common.enums.intv.InterviewMailType;
import kd.tsc.tspr.common.enums.oprecord.ORStructText;
import kd.tsc.tspr.common.util.IntvDateUtil;
import kd.tsc.tsrbd.business.domain.intvfile.IntvFileHelper;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;
import kd.tsc.tsrbs.common.enums.OpDefEnum;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;

public class ArgIntvHelper {

    private static final Log logger = LogFactory.getLog(ArgIntvHelper.class);


    /**
     * Restricts selectAllColumnList to rows whose enable flag is "1"; the other queries in this
     * class build their own filters and do not apply it.
     */
    private static final QFilter ENABLEFILTER = new QFilter("enable", "=", "1");
    /**
     * Shared helpers bound to the arrangement and application-file entities, reused by the query
     * and update methods below instead of creating a helper per call.
     */
    private static final HRBaseServiceHelper ARGINTVSERVICEHELPER = new HRBaseServiceHelper("tspr_argintv");
    private static final HRBaseServiceHelper APPFILESERVICEHELPER = new HRBaseServiceHelper("tspr_appfile");

    public final static String BD_ADMINDIVISION = "bd_admindivision";
    public final static String ARG_INTV_HELPER = "ArgIntvHelper";
    public final static String INTV_UPDATA_CHANGETYPE_ADD = "Add";
    public final static String INTV_UPDATA_CHANGETYPE_DELETE = "Delete";
    public final static String INTV_UPDATA_CHANGETYPE_NOCHANGE = "NoChange";

    /**
     * Shared pool for work that should not block the caller: meeting creation with
     * channel-relation saving, mail processing and meeting cancellation. Jobs are submitted with
     * execute, so an exception thrown inside them does not reach the method that submitted them.
     */
    public static final ThreadPool INTV_THREAD_POOL = ThreadPools.newCachedThreadPool("arrangeInterviewExecuteTasks", 1, 5, "tsc");

    /**
     * Eager singleton returned by getInstance; since it is shared across requests, the only
     * per-request state it holds is the ThreadLocal below.
     */
    public static final ArgIntvHelper INSTANCE = new ArgIntvHelper();
    /**
     * Interviewer tasks that generateFlowOfIntv found deleted or changed during an edit, kept per
     * thread so arrangeInterviewExecuteTasks can abandon their flows later in the same request.
     * Where nothing was set the value is null, and generateFlowOfIntv clears it first so a reused
     * thread does not carry another request's tasks.
     */
    private final ThreadLocal<DynamicObject[]> deleteOrChangeIntvTasks = new ThreadLocal<>();

    public static ArgIntvHelper getInstance() {
        return INSTANCE;
    }

    /**
     * Returns a new, unsaved object of the tspr_argintv type; getDynamicObjects and handOverTo use
     * it as a blank starting point.
     */
    public DynamicObject generateEmptyDynamicObject() {
        return ARGINTVSERVICEHELPER.generateEmptyDynamicObject();
    }

    /**
     * Single-string form of selectAllColumnList; the string may itself be a comma-separated field
     * list, since it is joined unchanged.
     */
    public static DynamicObject[] selectAllColumn(String queryColumn) {
        return selectAllColumnList(Collections.singletonList(queryColumn));
    }

    /**
     * Joins the field names with commas, so ["id", "number"] becomes "id,number", then turns Java
     * escape sequences in that text into their characters before querying. Returns every enabled
     * arrangement with no paging, so the result grows with the table.
     */
    public static DynamicObject[] selectAllColumnList(List<String> queryColumnList) {
        String queryColumnStr = StringEscapeUtils.unescapeJava(StringUtils.join(queryColumnList, ","));
        return ARGINTVSERVICEHELPER.query(queryColumnStr, ENABLEFILTER.toArray());
    }

    /**
     * Never returns null: when no arrangement has the id, a blank unsaved object is returned
     * instead, so callers must inspect its fields rather than test for null.
     */
    public DynamicObject selectIntvStatusById(Long id) {
        DynamicObject[] dynamicObjects = ARGINTVSERVICEHELPER.query("id,interviewstatus", new QFilter[]{new QFilter("id", "=", id)});
        if (HRArrayUtils.isEmpty(dynamicObjects)) {
            return ARGINTVSERVICEHELPER.generateEmptyDynamicObject();
        }
        return dynamicObjects[0];
    }

    /**
     * Delegates to IntvEvlHelper, passing taskId and the column list through unchanged.
     */
    public static DynamicObjectCollection selectIntvEvlByTaskId(Long taskId, List<String> queryColumnList) {
        return IntvEvlHelper.getInstance().queryOriginalCollection(taskId, queryColumnList);
    }

    /**
     * Creates a helper for the given entity name on each call and loads one record by primary key,
     * so it works for any entity, not only arrangements.
     */
    public static DynamicObject selectById(Long id, String entityName) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(entityName);
        return helper.queryOne(id);
    }

    /**
     * Loads full arrangement objects for the given ids; ids must not be null since toArray is
     * called on it directly.
     */
    public static DynamicObject[] getInterviews(Collection<Long> ids) {
        return ARGINTVSERVICEHELPER.loadDynamicObjectArray(ids.toArray());
    }

    /**
     * Returns the appres reference held by the matching application file, not the file itself, by
     * going through getAppFile(QFilter).
     */
    public DynamicObject getAppFileByAppFileId(Long appFileId) {
        QFilter qFilter = new QFilter("id", "=", appFileId);
        return this.getAppFile(qFilter);

    }

    /**
     * Unlike the QFilter overload, this returns the application file record itself, looked up by
     * primary key.
     */
    public DynamicObject getAppFile(Long appFileId) {
        return APPFILESERVICEHELPER.queryOne(appFileId);
    }

    /**
     * Loads the complete application file only to read its position reference.
     */
    public DynamicObject getPositionByAppFileId(Long appFileId) {
        QFilter qFilter = new QFilter("id", "=", appFileId);
        return APPFILESERVICEHELPER.loadDynamicObject(qFilter).getDynamicObject("position");

    }

    /**
     * Loads the complete application file only to read its recrustg reference.
     */
    public DynamicObject getRecrustgByAppFileId(Long appFileId) {
        QFilter qFilter = new QFilter("id", "=", appFileId);
        return APPFILESERVICEHELPER.loadDynamicObject(qFilter).getDynamicObject("recrustg");

    }

    /**
     * Loads the application file matching the filter and returns its appres reference rather than
     * the file.
     */
    public DynamicObject getAppFile(QFilter qFilters) {
        return APPFILESERVICEHELPER.loadDynamicObject(qFilters).getDynamicObject("appres");
    }

    /**
     * Loads one record of the tsrbd_intvmthd entity by id, with a helper created per call.
     */
    public DynamicObject getIntvMethod(Long id) {
        return new HRBaseServiceHelper("tsrbd_intvmthd").loadSingle(id);
    }

    /**
     * Reads a light field set, including appres.photo and appres.fullname, for every file whose id
     * is in the list; ids with no row are simply absent from the result.
     */
    public DynamicObject[] getAppFile(List<Long> appFileIds) {
        QFilter qFilter = new QFilter("id", "in", appFileIds);
        return APPFILESERVICEHELPER.query("id,number,name,status,filestatus,appres.photo,appres.fullname", qFilter.toArray());
    }

    /**
     * Loads the complete arrangement, entries included, by primary key.
     */
    public DynamicObject getIntvDataEntiry(Long id) {
        return ARGINTVSERVICEHELPER.loadSingle(id);
    }

    /**
     * Same id-list query as getAppFile(List) but returning position, appres and gender instead of
     * the photo and full-name fields.
     */
    public DynamicObject[] getAppFileAllFields(List<Long> appFileIds) {
        QFilter qFilter = new QFilter("id", "in", appFileIds);
        return APPFILESERVICEHELPER.query("id,number,name,status,position,appres,gender", qFilter.toArray());

    }

    /**
     * Splits one arrangement draft into one arrangement per candidate in intvcandate. Candidate i
     * is paired with group i of the first round, so that round must hold at least as many groups
     * as there are candidates, and other rounds are dropped from each copy. Arrangement, round and
     * group ids are generated in three batches of size N up front, one of each per copy. The first
     * copy keeps the draft's number and the rest get fresh numbers in one code-rule call at the
     * end; nothing is saved here.
     */
    public List<DynamicObject> getDynamicObjects(DynamicObject dataEntity, ArgIntvHelper argIntvHelper) {
        DynamicObjectCollection intvcandate = dataEntity.getDynamicObjectCollection("intvcandate");
        int size = intvcandate.size();
        long[] intvIds = ID.genLongIds(size);
        long[] roundIds = ID.genLongIds(size);
        long[] groupIds = ID.genLongIds(size);
        // 构建面试
        List<DynamicObject> argIntvDataEntitys = Lists.newArrayListWithExpectedSize(size);
        DynamicObject argIntvDataEntity;
        DynamicObjectCollection roundCollections;
        DynamicObjectCollection groupEntry;
        for (int i = 0; i < size; i++) {
            long intvId = intvIds[i];
            long roundId = roundIds[i];
            long groupId = groupIds[i];
            argIntvDataEntity = argIntvHelper.generateEmptyDynamicObject();
            // Every copy starts as a full clone of the draft, with all groups and candidates, and
            // is trimmed to one of each below.
            HRDynamicObjectUtils.copy(dataEntity, argIntvDataEntity);
            argIntvDataEntity.set("id", intvId);
            // Only the first copy may reuse the draft's number; clearing it on the others lets
            // injectNumbers fill them after the loop.
            if (i > 0) {
                argIntvDataEntity.set("number", null);
            }
            roundCollections = argIntvDataEntity.getDynamicObjectCollection("tspr_intvroundentry");
            // Only the first round survives in each copy, and it gets a new id so the copies do
            // not share round rows.
            DynamicObject round = roundCollections.get(0);
            round.set("id", roundId);
            groupEntry = round.getDynamicObjectCollection("tspr_intvgroupentry");
            // Group i is read before clear below empties the collection, then re-added as its only
            // entry with a new id.
            DynamicObject group = groupEntry.get(i);
            group.set("id", groupId);
            groupEntry.clear();
            groupEntry.add(0, group);
            round.set("tspr_intvgroupentry", groupEntry);
            roundCollections.clear();
            roundCollections.add(0, round);
            argIntvDataEntity.set("tspr_intvroundentry", roundCollections);
            DynamicObjectCollection dynamicObjectCollection = argIntvDataEntity.getDynamicObjectCollection("intvcandate");
            dynamicObjectCollection.clear();
            // Candidate i comes from the draft's own intvcandate, not the copy's, so the index
            // still matches after the copy's list is cleared.
            DynamicObject groupCandate = intvcandate.get(i);
            dynamicObjectCollection.add(groupCandate);
            argIntvDataEntity.set("intvcandate", dynamicObjectCollection);
            // 标题：候选人姓名 - 原标题，超过100字截断
            String name = groupCandate.getDynamicObject("fbasedataid").getString("name");
            String interviewTitle = argIntvDataEntity.getString("interviewtitle");
            argIntvDataEntity.set("interviewtitle", name + " - " + interviewTitle);
            // Example: a 3-character name, the 3-character separator and a 98-character title give
            // 104 characters, cut to the first 100, so the end of the original title is lost.
            String cutTitle = argIntvDataEntity.getString("interviewtitle");
            if (cutTitle.length() > 100) {
                argIntvDataEntity.set("interviewtitle", cutTitle.substring(0, 100));
            }
            argIntvDataEntitys.add(argIntvDataEntity);
        }
        // With a single candidate no numbers are requested; otherwise copies 1 to N-1 are numbered
        // together under the tspr_argintv code rule.
        if (argIntvDataEntitys.size() > 1) {
            List<DynamicObject> dynamicObjects = argIntvDataEntitys.subList(1, argIntvDataEntitys.size());
            CodeRuleServiceHelper.injectNumbers("tspr_argintv", dynamicObjects);
        }
        return argIntvDataEntitys;
    }

    /**
     * Returns the value stored on the current thread, or null if nothing was stored or it was
     * reset.
     */
    public DynamicObject[] getDeleteOrChangeIntvTasks() {
        return deleteOrChangeIntvTasks.get();
    }

    public void setDeleteOrChangeIntvTasks(DynamicObject[] deleteOrChangeIntvTasks) {
        this.deleteOrChangeIntvTasks.set(deleteOrChangeIntvTasks);
    }

    /**
     * Creates or updates the interviewer tasks, evaluations and applicant tasks for every round
     * and group of a saved arrangement. When isAddNew is false it first diffs the new rounds
     * against the active (status A) tasks, evaluations and applicant tasks already stored, applies
     * deletions and updates, and records the tasks to abandon for arrangeInterviewExecuteTasks.
     * Records are saved per round, after all of that round's groups are processed. Meeting
     * creation and mail are submitted to INTV_THREAD_POOL, while meeting modification runs on the
     * calling thread.
     */
    public void generateFlowOfIntv(DynamicObject dataEntity, boolean isAddNew) {

        // Cleared first so a pooled request thread cannot hand a previous request's tasks to
        // arrangeInterviewExecuteTasks; on the add path it stays null.
        setDeleteOrChangeIntvTasks(null);
        // Only active tasks (status A) take part in the edit diff.
        QFilter qFilterTask = new QFilter("argintv", "=", dataEntity.getLong("id")).and("taskstatus", "=", "A");
        DynamicObject[] intvTasksOld = IntvTaskHelper.getInstance().getIntvTasks(qFilterTask);
        DynamicObject[] intvelDOs = ArgIntvUpdateHelper.getIntvIntvels(dataEntity.getLong("id"));
        DynamicObject[] appfileTaskDOs = ArgIntvUpdateHelper.getAppfileTasks(dataEntity.getLong("id"));
        DynamicObjectCollection roundCollections = dataEntity.getDynamicObjectCollection("tspr_intvroundentry");
        List<ArgIntvUpdateResultEntity> argIntvUpdateResult = new ArrayList<>();
        DynamicObject[] deleteOrChangeIntvTasksParams;
        DynamicObject[] deleteOrChangeIntvels;
        ArgIntvTaskChangeEntity argIntvTaskChange;
        if (!isAddNew) {
            // 编辑更新
            ArgIntvUpdateParamEntity argIntvUpParam = new ArgIntvUpdateParamEntity();
            argIntvUpParam.setArgIntvId(dataEntity.getLong("id"));
            argIntvUpParam.setRoundsNew(roundCollections);
            argIntvUpParam.setIntvTasksOld(intvTasksOld);
            argIntvUpParam.setIntvelsOld(intvelDOs);
            argIntvUpParam.setAppfileTaskDOs(appfileTaskDOs);
            // The diff result drives the rest of the edit path: which tasks and evaluations to
            // drop, which interviewers were added or removed per group, and whether a group's time
            // changed.
            argIntvUpdateResult = ArgIntvUpdateHelper.getIntvChange(argIntvUpParam);
            deleteOrChangeIntvTasksParams = ArgIntvUpdateHelper.getDeleteIntvTask(argIntvUpdateResult);
            deleteOrChangeIntvels = ArgIntvUpdateHelper.getDeleteIntvels(argIntvUpdateResult);
            // 记下待放弃流程的任务
            setDeleteOrChangeIntvTasks(deleteOrChangeIntvTasksParams);
            // 更新面试任务
            argIntvTaskChange = ArgIntvUpdateHelper.getIntvTaskChange(argIntvUpdateResult);
            // Applies the diff's task changes before the loop below generates tasks for the
            // interviewers left after unchanged ones are removed from each group.
            ArgIntvUpdateHelper.updateIntvTasks(argIntvTaskChange);
            // 更新面试评价
            ArgIntvUpdateHelper.updateIntvels(deleteOrChangeIntvels);
            ArgIntvUpdateHelper.resetTask(argIntvUpdateResult);
        }
        for (DynamicObject round : roundCollections) {
            DynamicObjectCollection groupCollections = round.getDynamicObjectCollection("tspr_intvgroupentry");
            List<DynamicObject> intvTaskList = Lists.newArrayList();
            List<DynamicObject> intvevlDynamicObjectLists = Lists.newArrayList();
            List<DynamicObject> appfileTaskLists = Lists.newArrayList();
            // One channel-relation id per group is reserved up front; the asynchronous meeting
            // callbacks below draw from this array.
            long[] channelRelationIds = ID.genLongIds(groupCollections.size());
            // Shared counter for lambdas running on pool threads: each successful meeting creation
            // takes the next index, so ids follow completion order rather than group order but are
            // never reused. A group whose creation returns no meeting id leaves its slot unused.
            AtomicInteger relationIndex = new AtomicInteger(0);
            for (DynamicObject groupAdd : groupCollections) {
                DynamicObject group = new DynamicObject(groupAdd.getDynamicObjectType());
                // 编辑时复制区块并去掉未变化的面试官
                if (!isAddNew) {
                    // On edit the work is done on a new object filled from the group, keeping its
                    // id, and unchanged interviewers are removed from that object before tasks are
                    // generated.
                    HRDynamicObjectUtils.copy(groupAdd, group);
                    group.set("id", groupAdd.getLong("id"));
                    group = ArgIntvUpdateHelper.removeGroupNoChangeInterViewer(group, argIntvUpdateResult);
                } else {
                    // New arrangements use the group as is, so tasks are created for every
                    // interviewer in it.
                    group = groupAdd;
                }
                DynamicObjectCollection groupCandates = group.getDynamicObjectCollection("groupcandate");
                DynamicObjectCollection intverCollections = group.getDynamicObjectCollection("intver");
                // Applicant task ids for this group's candidates by candidate position;
                // generateAppfileTask and generateIntvevl both index into it, so it must be at
                // least as long as groupCandates.
                long[] appfileTaskIds = ArgIntvUpdateHelper.getGroupAppfileTaskIds(appfileTaskDOs, groupCandates, isAddNew);
                // Effectively final alias required by the lambdas, since group is reassigned
                // above.
                DynamicObject finalGroup = group;
                if (isAddNew) {

                    // Builds applicant tasks into appfileTaskLists, saved after the round, and
                    // locks the candidates' application files.
                    generateAppfileTask(dataEntity, round, group, groupCandates, appfileTaskLists, appfileTaskIds);
                    // Meeting creation runs asynchronously; a relation row is written only when a
                    // non-empty meeting id comes back, and without that row later modify calls for
                    // this group return early.
                    INTV_THREAD_POOL.execute(() -> {
                        String meetingId = notifyYzjCreateMeeting(dataEntity, round, finalGroup, intverCollections);
                        logger.info("Yzj -> createMeeting meetingId is {}", meetingId);
                        if (HRStringUtils.isNotEmpty(meetingId)) {
                            generateChannelRelation(dataEntity, round, finalGroup, channelRelationIds[relationIndex.getAndIncrement()], meetingId);
                        }
                    });
                } else {
                    // On edit only the interview time of existing applicant tasks is rewritten,
                    // saved immediately rather than with the round batch, so appfileTaskLists
                    // stays empty on this path.
                    updateAppfileTaskIntvTime(group, groupCandates);
                    // Only the diff entry for this group id matters; the meeting is modified when
                    // interviewers were added or removed or the group's time changed, and left
                    // alone otherwise.
                    argIntvUpdateResult.forEach(argIntvUpdateResultEntity -> {
                        if (argIntvUpdateResultEntity.getGroupId() == finalGroup.getLong("id")) {
                            List<Long> interViewerIdAdd = argIntvUpdateResultEntity.getInterViewerIdAdd();
                            List<Long> interViewerIdDel = argIntvUpdateResultEntity.getInterViewerIdDelete();
                            boolean groupIntvTimeChange = argIntvUpdateResultEntity.isGroupIntvTimeChange();
                            if (CollectionUtils.isNotEmpty(interViewerIdAdd)
                                || CollectionUtils.isNotEmpty(interViewerIdDel)
                                || groupIntvTimeChange) {
                                this.notifyYzjModifyMeeting(dataEntity, round, finalGroup, intverCollections, interViewerIdAdd, interViewerIdDel);
                            }
                        }
                    });
                }
                // Runs on both paths after the branch, using the interviewer list of whichever
                // group object was chosen above.
                generateIntvTasksAndEvls(dataEntity, intvTaskList, intvevlDynamicObjectLists, round, group, intverCollections, appfileTaskIds);
            }
            // Saved once per round with that round's accumulated lists; on the edit path the
            // applicant-task list passed on is empty.
            IntvTaskHelper.getInstance().save(intvTaskList);
            IntvEvlHelper.getInstance().saveIntvevls(intvevlDynamicObjectLists.toArray(new DynamicObject[0]));
            IntvAppfileTaskHelper.getInstance().updateAppfileTaskAndAppfile(appfileTaskLists.toArray(new DynamicObject[0]));
            logger.info("call processMail service begin ");
            // Copied into an effectively final local because argIntvUpdateResult is reassigned on
            // the edit path and cannot be captured by the lambda directly.
            List<ArgIntvUpdateResultEntity> finalArgIntvUpdateResult = argIntvUpdateResult;
            // Mail work is submitted once per round, so an arrangement with two rounds submits two
            // jobs; the log lines around it mark submission, not completion.
            INTV_THREAD_POOL.execute(() -> {
                if (isAddNew) {
                    InterviewNoticeModel interviewNoticeModel =
                        IntvMailCommonHelper.getInstance().getInterviewNoticeModel(dataEntity, InterviewMailType.ADD);
                    IntvMailHelper.getInstance().processAddNew(dataEntity, intvTaskList, appfileTaskLists, true, interviewNoticeModel, null, new InterviewNoticeModel());
                } else {
                    IntvMailEditorHelper.getInstance().processEditor(dataEntity,finalArgIntvUpdateResult);
                }
            });
            logger.info("call processMail service end ");
        }
    }

    /**
     * Second step after generateFlowOfIntv, and it must run on the same thread, since it abandons
     * the flows of the tasks that call left in the ThreadLocal (null after an add). It then binds
     * resumes for the candidates in intvcandate, caches the current org id for this arrangement,
     * starts the workflow and writes an arrange or modify operation record.
     */
    public void arrangeInterviewExecuteTasks(DynamicObject dataEntity) {


        // 废弃更新阶段的任务
        ArgIntvFreeFlowTask.abandon(getDeleteOrChangeIntvTasks());

        logger.info("call bindAppFileResume service begin ");
        // Resume binding covers the arrangement-level intvcandate list, while the operation record
        // below uses the candidates of every group through getCandates.
        DynamicObjectCollection intvCandate = dataEntity.getDynamicObjectCollection("intvcandate");
        List<DynamicObject> appFileObjects = Lists.newArrayListWithCapacity(intvCandate.size());
        for (DynamicObject dynamicObject : intvCandate) {
            appFileObjects.add(dynamicObject.getDynamicObject("fbasedataid"));
        }
        AppFileHelper.bindAppFileResume(appFileObjects.toArray(new DynamicObject[0]));
        logger.info("call bindAppFileResume service end ");

        DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache();
        // Stores the requesting org id under a key per arrangement; a lifetime of
        // Integer.MAX_VALUE days makes the entry effectively permanent.
        cache.put("INTERVIEWARRANGERORGID_" + dataEntity.getLong("id"), RequestContext.get().getOrgId() + "", Integer.MAX_VALUE, TimeUnit.DAYS);

        logger.info("call buildFreeFlowTask begin");
        // 拉起工作流
        ArgIntvFreeFlowTask.buildFreeFlowTask(dataEntity);
        logger.info("call buildFreeFlowTask end");
        // 记录操作日志
        String interviewtitle = dataEntity.getString("interviewtitle");
        DistributeSessionlessCache appCache = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache();
        // Reads a flag that must already be cached under "isAddNew_Intv" plus the id: the string
        // "true" selects the arrange record and any other string the modify record. The entry must
        // be present, since equals is called on it directly.
        String isAddNewIntv = (String) appCache.get("isAddNew_Intv" + dataEntity.getLong("id"));
        List<DynamicObject> candates = getCandates(dataEntity);
        if (isAddNewIntv.equals("true")) {
            IntvOpRecordService.getInstance().intvCommonOR(candates, OpDefEnum.ARG_INTV, ORStructText.ARG_INTV, interviewtitle);
        } else {
            IntvOpRecordService.getInstance().intvCommonOR(candates, OpDefEnum.MODIFY_INTV, ORStructText.MODIFY_INTV, interviewtitle);
        }
    }

    /**
     * 获取各区块候选人的 tspr_appfile 列表
     *
     * @param dataEntity
     * @return
     */
    private List<DynamicObject> getCandates(DynamicObject dataEntity) {
        // Collects candidates from every group of every round; a candidate placed in several
        // groups appears once per group, and 16 is only an initial-size hint.
        List<DynamicObject> candates = Lists.newArrayListWithExpectedSize(16);
        DynamicObject candate;
        DynamicObjectCollection roundCollections = dataEntity.getDynamicObjectCollection("tspr_intvroundentry");
        for (DynamicObject round : roundCollections) {
            DynamicObjectCollection groupCollections = round.getDynamicObjectCollection("tspr_intvgroupentry");
            for (DynamicObject groupAdd : groupCollections) {
                DynamicObjectCollection groupCandates = groupAdd.getDynamicObjectCollection("groupcandate");
                for (DynamicObject groupCandate : groupCandates) {
                    candate = groupCandate.getDynamicObject("fbasedataid");
                    candates.add(candate);
                }
            }
        }
        return candates;
    }

    /**
     * Creates one interviewer task per interviewer in intverCollections and, for each, one
     * evaluation per group candidate, appending them to the caller's lists. Example: 2
     * interviewers and 3 candidates give 2 tasks and 6 evaluations, each task's tspr_intvevlentry
     * gaining 3 rows.
     */
    private void generateIntvTasksAndEvls(DynamicObject dataEntity, List<DynamicObject> intvTaskList, List<DynamicObject> intvevlDynamicObjectLists, DynamicObject round, DynamicObject group, DynamicObjectCollection intverCollections, long[] appfileTaskIds) {
        DynamicObject intver;
        // 查询面试官档案信息
        Object[] fileIds = group.getDynamicObjectCollection("intverfile").stream().map(file -> file.getLong("fbasedataid_id")).toArray();
        // Interviewer files are keyed by their user id so each task can be given its interviewer's
        // file; Collectors.toMap throws IllegalStateException if two files share a user.
        DynamicObject[] userByFileId = IntvFileHelper.getInstance().getUserByFileId(fileIds);
        Map<Long, DynamicObject> intvFileMap = Arrays.stream(userByFileId).collect(Collectors.toMap(file -> file.getDynamicObject("user").getLong("id"), file -> file));
        for (DynamicObject interviewer : intverCollections) {
            intver = interviewer.getDynamicObject("fbasedataid");
            long taskId = ID.genLongId();
            // Task ids come one at a time from ID.genLongId rather than in a batch; the same id is
            // set on each evaluation as its intvtask link.
            DynamicObject intvTaskDynamicObject = generateIntvTask(dataEntity, round, group, intver, taskId, intvFileMap);
            DynamicObjectCollection groupCandateCollections = group.getDynamicObjectCollection("groupcandate");
            DynamicObjectCollection taskIntvevlEntryCollection = intvTaskDynamicObject.getDynamicObjectCollection("tspr_intvevlentry");
            int size = groupCandateCollections.size();
            List<DynamicObject> intvevlDynamicObjects = Lists.newArrayListWithExpectedSize(size);
            // Bundles the per-interviewer context into one object; generateIntvevl appends through
            // it to intvevlDynamicObjects and to the task's entry collection.
            IntvevlEntity intvevlEntity = new IntvevlEntity(dataEntity, round, group, intver, groupCandateCollections, taskIntvevlEntryCollection, intvevlDynamicObjects);
            intvevlEntity.setTaskId(taskId);
            IntStream.range(0, size).forEach(i -> generateIntvevl(intvevlEntity, i, appfileTaskIds));
            intvTaskList.add(intvTaskDynamicObject);
            intvevlDynamicObjectLists.addAll(intvevlDynamicObjects);
        }
    }

    /**
     * Records which external meeting (channel) belongs to this arrangement, round and group;
     * notifyYzjModifyMeeting, cancelMeetingByRound and cancelMeetingByArgIntv find meetings
     * through these rows.
     */
    private void generateChannelRelation(DynamicObject dataEntity, DynamicObject round, DynamicObject group, long channelRelationId, String meetingId) {
        DynamicObject channelRelationObject = ChannelRelationServiceHelper.generateEmptyDynamicObject();
        channelRelationObject.set("id", channelRelationId);
        channelRelationObject.set("argintv", dataEntity);
        channelRelationObject.set("round", round);
        channelRelationObject.set("intvgroup", group);
        channelRelationObject.set("channel", meetingId);
        ChannelRelationServiceHelper.save(channelRelationObject);
    }

    /**
     * 组装云之家会议参数，面试官无 openId 时返回 null
     *
     * @param dataEntity
     * @param round
     * @param group
     * @param intverCollections
     * @return
     */
    private YzjMeetingBean generateYzjMeeting(DynamicObject dataEntity, DynamicObject round, DynamicObject group, DynamicObjectCollection intverCollections) {
        //发起会议者
        long interviewArrangerId = dataEntity.getDynamicObject("interviewarranger").getLong("id");

        // The organizer is the arrangement's arranger, identified by that user's useropenid.
        DynamicObject useropenid = UserServiceHelper.getUserInfoByID(interviewArrangerId, "useropenid");

        String openId = useropenid.getString("useropenid");

        //会议标题
        String interviewTitle = dataEntity.getString("interviewtitle");
        Long interviewMethodId = round.getDynamicObject("interviewmethod").getLong("id");

        String interviewLocation;
        // The meeting place depends on the round's interview method: the group's interviewlocation
        // for KEY_1010, its intvervedioaddress for KEY_1040, and an empty string for any other
        // method.
        if (TSPRPreDataEnum.KEY_1010.getId().equals(interviewMethodId)) {
            //会议地点
            interviewLocation = group.getString("interviewlocation");
        } else if (TSPRPreDataEnum.KEY_1040.getId().equals(interviewMethodId)) {
            interviewLocation = group.getString("intvervedioaddress");
        } else {
            interviewLocation = "";
        }

        Date intvDate = group.getDate("intvdate");
        //会议开始时间
        long startTime = group.getLong("intvstarttime");
        //会议结束时间
        long endTime = group.getLong("intvendtime");
        // The group date is combined with the separate start and end time values by IntvDateUtil
        // into the long values the meeting bean takes.
        long startLong = IntvDateUtil.getLocalDateTimeOfLong(intvDate, startTime);
        long endLong = IntvDateUtil.getLocalDateTimeOfLong(intvDate, endTime);


        // Participants come from the interviewer list passed in, not from the arrangement, so each
        // caller decides who is invited.
        List<Long> interviewerIds = intverCollections.stream().map(intver -> intver.getLong("fbasedataid_id")).collect(Collectors.toList());

        //查询用户
        DynamicObject[] queryOpenIdsByUserIds = BosUserServiceHelper.queryOpenIdsByUserIds(interviewerIds);

        List<String> userOpenIds = Arrays.stream(queryOpenIdsByUserIds).map(userIds -> userIds.getString("useropenid")).collect(Collectors.toList());

        // The null return happens only when the user query finds none of the interviewers; users
        // found with an empty openid still go into the list.
        if (CollectionUtils.isEmpty(userOpenIds)) {
            logger.info("Yzj -> userOpenIds is null");
            return null;
        }
        // 会前提醒时间 默认 15分
        int noticeTime = 15;
        return new YzjMeetingBean(openId, interviewTitle, interviewTitle, interviewLocation, startLong, endLong, "", noticeTime, 1, userOpenIds, false);
    }

    /**
     * Runs on INTV_THREAD_POOL from generateFlowOfIntv; returns null when no meeting bean could be
     * built, otherwise whatever id the create call returns, which the caller checks for emptiness
     * before saving a relation.
     */
    private String notifyYzjCreateMeeting(DynamicObject dataEntity, DynamicObject round, DynamicObject group, DynamicObjectCollection intverCollections) {

        YzjMeetingBean yzjMeetingBean = this.generateYzjMeeting(dataEntity, round, group, intverCollections);
        if (HRObjectUtils.isEmpty(yzjMeetingBean)) {
            logger.info("Yzj -> yzjMeetingBean is null");
            return null;
        }

        YzjCreateMeetingBean yzjCreateMeetingBean = new YzjCreateMeetingBean(yzjMeetingBean, null);
        logger.info("Yzj -> interview createMeeting to yunzhijia params is {}", yzjCreateMeetingBean.toString());
        String meetingId = NotifyYzjOperateHelper.createMeeting(yzjCreateMeetingBean);
        logger.info("Yzj -> interview createMeeting to yunzhijia result meetingId is {}", meetingId);
        return meetingId;
    }

    /**
     * Updates an existing meeting with rebuilt details plus the openids of added and removed
     * interviewers. It returns without doing anything when no bean can be built or no channel
     * relation exists for the group, as when the meeting was never created. Unlike creation, it
     * runs on the caller's thread, both in generateFlowOfIntv and in handOverTo.
     */
    private void notifyYzjModifyMeeting(DynamicObject dataEntity, DynamicObject round, DynamicObject group, DynamicObjectCollection intverCollections
        , List<Long> addList, List<Long> delList) {

        YzjMeetingBean yzjMeetingBean = this.generateYzjMeeting(dataEntity, round, group, intverCollections);
        if (HRObjectUtils.isEmpty(yzjMeetingBean)) {
            logger.info("Yzj -> yzjMeetingBean is null");
            return;
        }
        DynamicObject channelObject = ChannelRelationServiceHelper.queryByGroup(group);
        if (HRObjectUtils.isEmpty(channelObject)) {
            logger.info("Yzj -> channelObject is null");
            return;
        }
        String channelId = channelObject.getString("channel");
        // Ids are converted to openids through the same user query as the participant list; ids
        // with no matching user row drop out of these lists.
        List<String> addActors = Arrays.stream(BosUserServiceHelper.queryOpenIdsByUserIds(addList)).map(mValue -> mValue.getString("useropenid")).collect(Collectors.toList());
        List<String> delActors = Arrays.stream(BosUserServiceHelper.queryOpenIdsByUserIds(delList)).map(mValue -> mValue.getString("useropenid")).collect(Collectors.toList());

        YzjModifyMeetingBean yzjModifyMeetingBean = new YzjModifyMeetingBean(yzjMeetingBean, channelId, addActors, delActors);
        logger.info("Yzj -> interview modifyMeeting to yunzhijia params is {}", yzjModifyMeetingBean.toString());
        NotifyYzjOperateHelper.modifyMeeting(yzjModifyMeetingBean);
        logger.info("Yzj -> interview modifyMeeting to yunzhijia result meetingId ");
    }

    /**
     * Cancels every meeting recorded for the arrangement, acting as its arranger; with no relation
     * rows the loop does nothing. setCancelStatus runs this on INTV_THREAD_POOL.
     */
    public void cancelMeetingByArgIntv(DynamicObject argIntv) {
        long interviewArrangerId = argIntv.getDynamicObject("interviewarranger").getLong("id");
        DynamicObject[] queryByIntvs = ChannelRelationServiceHelper.queryByIntv(argIntv);
        logger.info("Yzj -> start call cancelMeeting , interviewArrangerId is {},queryByIntvs size is {}", interviewArrangerId, queryByIntvs.length);
        for (DynamicObject queryByIntv : queryByIntvs) {
            NotifyYzjOperateHelper.cancelMeeting(queryByIntv.getString("channel"), interviewArrangerId);
        }
        logger.info("Yzj -> end call cancelMeeting  ");
    }

    /**
     * Takes a group object and cancels the single meeting recorded for it; a relation row must
     * exist, since the query result is dereferenced directly. The arranger is read through the
     * relation's argintv reference.
     */
    public void cancelMeetingByRound(DynamicObject group) {
        DynamicObject queryByGroup = ChannelRelationServiceHelper.queryByGroup(group);
        long interviewArrangerId = queryByGroup.getDynamicObject("argintv").getDynamicObject("interviewarranger").getLong("id");
        logger.info("Yzj -> start call cancelMeeting by round ");
        NotifyYzjOperateHelper.cancelMeeting(queryByGroup.getString("channel"), interviewArrangerId);
        logger.info("Yzj -> end call cancelMeeting by round ");
    }

    /**
     * Builds one applicant task per candidate with statuses A and the group's interview time,
     * taking ids from appfileTaskIds by candidate position. The tasks are only added to
     * appfileTaskLists, which the caller saves once the round is done, but the candidates'
     * application files are locked for the current user here, before anything is saved.
     */
    private void generateAppfileTask(DynamicObject dataEntity, DynamicObject round, DynamicObject group, DynamicObjectCollection groupCandates, List<DynamicObject> appfileTaskLists, long[] appfileTaskIds) {
        DynamicObject candate;
        // 生成面试申请人任务
        int i = 0;
        long taskId;
        DynamicObject candateTaskDynamicObject;
        List<Long> appfileLongIds = Lists.newArrayListWithCapacity(groupCandates.size());
        for (DynamicObject groupCandate : groupCandates) {
            candate = groupCandate.getDynamicObject("fbasedataid");
            taskId = appfileTaskIds[i];
            i++;
            candateTaskDynamicObject = IntvAppfileTaskHelper.getInstance().generateEmptyDynamicObject();
            candateTaskDynamicObject.set("id", taskId);
            candateTaskDynamicObject.set("application", candate);
            candateTaskDynamicObject.set("intverstatus", "A");
            candateTaskDynamicObject.set("argintv", dataEntity);
            candateTaskDynamicObject.set("round", round);
            candateTaskDynamicObject.set("intvgroup", group);
            candateTaskDynamicObject.set("signinstatus", "A");
            candateTaskDynamicObject.set("applicationanswer", "A");
            candateTaskDynamicObject.set("taskstatus", "A");
            // The group date combined with its start time, the same value
            // updateAppfileTaskIntvTime writes on edit.
            candateTaskDynamicObject.set("intvtime", IntvDateUtil.getIntvDateTime(group.getDate("intvdate"), group.getLong("intvstarttime")));
            candateTaskDynamicObject.set("enable", "1");
            appfileTaskLists.add(candateTaskDynamicObject);
            appfileLongIds.add(candate.getLong("id"));
        }
        AppFileService.getInstance().lockAppFiles(appfileLongIds, TSCRequestContext.getUserId());
    }

    /**
     * Recomputes the interview time from the group's date and start time and writes it to the
     * stored applicant tasks of this group's candidates, saving them at once.
     */
    private void updateAppfileTaskIntvTime(DynamicObject group, DynamicObjectCollection groupCandates) {
        List<Long> appfileIds = groupCandates.stream().map(groupCandate -> groupCandate.getLong("fbasedataid_id")).collect(Collectors.toList());
        long detailId = group.getLong("id");
        //通过区块id和候选人获取申请人任务
        DynamicObject[] groupIdAndAppfileId = IntvAppfileTaskHelper.getInstance().getAppfileTaskIntvTimeByGroupIdAndAppfileId(appfileIds, detailId);
        //组装修改后的面试时间
        Date intvdate = group.getDate("intvdate");
        Long intvStartTime = group.getLong("intvstarttime");
        Date intvDateTime = IntvDateUtil.getIntvDateTime(intvdate, intvStartTime);

        for (DynamicObject dynamicObject : groupIdAndAppfileId) {
            dynamicObject.set("intvTime", intvDateTime);
        }
        IntvAppfileTaskHelper.getInstance().updateAppfileTaskAndAppfile(groupIdAndAppfileId);
    }

    /**
     * Builds an unsaved interviewer task with statuses A, named after the arrangement title. The
     * title is cut to 100 characters on dataEntity itself, so every later reader of the
     * arrangement sees the shortened title. intverfile is null when the interviewer's user id is
     * not in intvFileMap.
     */
    private DynamicObject generateIntvTask(DynamicObject dataEntity, DynamicObject round, DynamicObject group, DynamicObject intver, long taskId, Map<Long, DynamicObject> intvFileMap) {
        DynamicObject intvTaskDynamicObject = IntvTaskHelper.getInstance().generateEmptyDynamicObject();
        intvTaskDynamicObject.set("id", taskId);
        intvTaskDynamicObject.set("argintv", dataEntity);
        intvTaskDynamicObject.set("round", round);
        intvTaskDynamicObject.set("intvgroup", group);
        intvTaskDynamicObject.set("taskstatus", "A");
        String intvTitle = dataEntity.getString("interviewtitle");
        if (intvTitle.length() > 100) {
            dataEntity.set("interviewtitle", intvTitle.substring(0, 100));
        }
        intvTaskDynamicObject.set("name", dataEntity.get("interviewtitle"));
        intvTaskDynamicObject.set("interviewer", intver);
        intvTaskDynamicObject.set("intverfile", intvFileMap.get(intver.getLong("id")));
        intvTaskDynamicObject.set("enable", "1");
        intvTaskDynamicObject.set("interveranswer", "A");
        return intvTaskDynamicObject;
    }

    /**
     * Builds the evaluation for candidate i and links it both ways: the evaluation holds the task
     * id and appfileTaskIds[i], while a new row in the task's tspr_intvevlentry points back at the
     * evaluation object.
     */
    private void generateIntvevl(IntvevlEntity intvevlEntity, int i, long[] appfileTaskIds) {
        DynamicObject dataEntity = intvevlEntity.getDataEntity();
        DynamicObject round = intvevlEntity.getRound();
        DynamicObject group = intvevlEntity.getGroup();
        DynamicObject intver = intvevlEntity.getIntver();
        long taskId = intvevlEntity.getTaskId();
        DynamicObjectCollection groupCandateCollections = intvevlEntity.getGroupCandateCollections();
        DynamicObjectCollection taskIntvevlEntryCollection = intvevlEntity.getTaskIntvevlEntryCollection();
        List<DynamicObject> intvevlDynamicObjects = intvevlEntity.getIntvevlDynamicObjects();
        DynamicObject intvevlDynamicObject;
        Long intvevlId;
        // The candidate's fbasedataid is the application file, whose appres supplies the resume
        // reference set below.
        DynamicObject groupCandate = groupCandateCollections.get(i).getDynamicObject("fbasedataid");
        intvevlDynamicObject = IntvEvlHelper.getInstance().generateEmptyDynamicObject();
        intvevlId = ID.genLongId();
        intvevlDynamicObject.set("id", intvevlId);
        intvevlDynamicObject.set("argintv", dataEntity);
        intvevlDynamicObject.set("round", round);
        intvevlDynamicObject.set("intvgroup", group);
        intvevlDynamicObject.set("appfiletask", appfileTaskIds[i]);
        intvevlDynamicObject.set("application", groupCandate);
        intvevlDynamicObject.set("resume", groupCandate.getDynamicObject("appres"));
        intvevlDynamicObject.set("intvtask", taskId);
        intvevlDynamicObject.set("interviewer", intver);
        intvevlDynamicObject.set("interviewstatus", "A");
        intvevlDynamicObject.set("handlestatus", "A");
        intvevlDynamicObject.set("enable", "1");
        intvevlDynamicObjects.add(intvevlDynamicObject);
        DynamicObject dynamicObject = taskIntvevlEntryCollection.addNew();
        dynamicObject.set("intvevl", intvevlDynamicObject);
    }

    /**
     * Returns tasks of the arrangement in every status, unlike generateFlowOfIntv, which only
     * looks at status A.
     */
    public static DynamicObject[] findIntvTaskByArgIntvId(Long argIntvId) {
        return IntvTaskHelper.getInstance().getIntvTasks(new QFilter("argintv", "=", argIntvId));
    }

    /**
     * 更新面试安排状态
     *
     * @param argintv 面试安排实体
     * @param status  目标状态
     */
    public Object updateArgintvStatus(DynamicObject argintv, String status) {
        // Mutates the passed object before saving it, so the caller's object already shows the new
        // status.
        argintv.set("interviewstatus", status);
        return ARGINTVSERVICEHELPER.updateOne(argintv);
    }

    /**
     * 更新面试任务状态并放弃其流程任务
     *
     * @param argIntv
     * @return
     */
    public Object[] updateIntvTasks(DynamicObject argIntv, String status) {
        // Covers every task of the arrangement whatever its current status: statuses are set in
        // memory, flows abandoned, then all tasks saved in one call.
        QFilter qFilter = new QFilter("argintv", "=", argIntv.get("id"));
        DynamicObject[] intvTasks = IntvTaskHelper.getInstance().getIntvTasks(qFilter);
        for (DynamicObject intvTask : intvTasks) {
            intvTask.set("taskstatus", status);
        }

        // 取消任务
        ArgIntvFreeFlowTask.abandon(intvTasks);

        return IntvTaskHelper.getInstance().updateTasks(intvTasks);
    }

    /**
     * 查询人员头像
     *
     * @param appFileIds
     * @return
     */
    public List<AppFileUser> getAppFileForIntv(List<Long> appFileIds) {
        // Result order follows appFileIds, not query order; an id with no row is skipped and a
        // repeated id yields a repeated entry. Each id scans the whole array, so cost grows with
        // ids times rows.
        DynamicObject[] appFiles = APPFILESERVICEHELPER.query("id,name,appres.photo,position.name",
            new QFilter[]{
                new QFilter("id", "in", appFileIds)
            });
        List<AppFileUser> appFileUsers = new LinkedList<>();
        appFileIds.forEach(appFileId -> Arrays.stream(appFiles)
            .filter(dynamicObject -> appFileId == dynamicObject.getLong("id"))
            .forEach(dynamicObject -> this.generateAppFileUser(appFileUsers, dynamicObject))
        );
        return appFileUsers;
    }

    /**
     * Copies id, name and appres.photo only; phone and email stay unset here, unlike
     * getOneAppFileForIntv.
     */
    private void generateAppFileUser(List<AppFileUser> appFileUsers, DynamicObject dynamicObject) {
        AppFileUser appFileUser = new AppFileUser();
        appFileUser.setAppFileId(dynamicObject.getLong("id"));
        String dbName = dynamicObject.getString("name");
        appFileUser.setName(dbName);
        appFileUser.setPhoto(dynamicObject.getString("appres.photo"));
        appFileUsers.add(appFileUser);
    }

    public DynamicObject[] getAppFileInfo(List<Long> appFileIds, String properties) {
        // The caller chooses the fields; rows come back for the ids in the list.
        return APPFILESERVICEHELPER.queryOriginalArray(properties,
            new QFilter[]{
                new QFilter("id", "in", appFileIds)
            });
    }

    /**
     * 查询人员头像
     *
     * @param appFileIds
     * @return
     */
    public List<AppFileUser> getOneAppFileForIntv(Long appFileIds) {
        // Looks up one file by id using an in filter with a single value, and wraps the result in
        // a one-element list so callers can treat it like getAppFileForIntv's output.
        DynamicObject dynamicObject = APPFILESERVICEHELPER.queryOne("id,fullname,appres.photo,position.name,appres.email,appres.phone",
            new QFilter[]{
                new QFilter("id", "in", appFileIds)
            });
        AppFileUser appFileUser = new AppFileUser();
        appFileUser.setAppFileId(dynamicObject.getLong("id"));
        String dbName = dynamicObject.getString("name");
        appFileUser.setName(dbName);
        appFileUser.setPhoto(dynamicObject.getString("appres.photo"));
        appFileUser.setPhone(dynamicObject.getString("appres.phone"));
        appFileUser.setEmail(dynamicObject.getString("appres.email"));
        return Lists.newArrayList(appFileUser);
    }

    /**
     * 取消面试
     * 将面试安排、面试任务、申请人任务设为取消或中止状态；
     * 若评价均未处理，则将评价设为已取消并发送消息
     *
     * @param argIntv
     * @return
     */
    public Boolean setCancelStatus(DynamicObject argIntv) {
        // Re-reads the arrangement by id and returns FALSE if it no longer exists. Otherwise
        // statuses are saved in order: arrangement C, interviewer tasks C with flows abandoned,
        // applicant tasks B. These stay saved even when the evaluation check returns FALSE, so
        // FALSE does not mean nothing changed; TRUE comes only after evaluations are cancelled,
        // the message sent and the record written.
        long intvId = argIntv.getLong("id");
        DynamicObject newArgIntv = TsrbsHelper.selectById(intvId,"tspr_argintv");
        if (HRObjectUtils.isEmpty(newArgIntv)){
            return Boolean.FALSE;
        }
        QFilter qFilter = new QFilter("argintv","=", newArgIntv.getLong("id"));
        // Applicant tasks are read before they are set to B below, so the record list excludes
        // only tasks that were already in status B beforehand.
        DynamicObject[] appfileTasks = IntvAppfileTaskHelper.getInstance().getAppfileTasks("id,application,intvtime,taskstatus,intvevlstatus",qFilter);
        // 未取消任务的申请档案，用于记录操作日志
        List<DynamicObject> collect = Arrays.stream(appfileTasks).filter(tasks -> !tasks.getString("taskstatus").equals("B"))
            .map(ta -> ta.getDynamicObject("application")).collect(Collectors.toList());
        // 更新状态：面试安排、面试官任务、面试申请人任务
        this.updateArgintvStatus(newArgIntv, "C");
        // This call receives the caller's argIntv while the others use the reloaded copy; both
        // carry the same id, which is the only field updateIntvTasks reads.
        this.updateIntvTasks(argIntv, "C");
        this.updateAppFileTask(newArgIntv,"B");
        // Meeting cancellation is asynchronous and may still be running when this method returns.
        INTV_THREAD_POOL.execute(() -> {
            cancelMeetingByArgIntv(argIntv);
        });

        QFilter qFilter2 = new QFilter("argintv", "=", intvId);
        List<DynamicObject> evlList = TsrbsHelper.selectByFilter(qFilter2.toArray(), "tspr_intvevl");
        // 若存在处理状态与面试状态都不是 A 的评价，则不再更新评价和发送消息
        boolean flag = evlList.stream().anyMatch(evl -> !"A".equals(evl.getString("handlestatus")) && !"A".equals(evl.getString("interviewstatus")));
        // Example: an evaluation with handlestatus B and interviewstatus B stops the method here,
        // while one with handlestatus B but interviewstatus A does not.
        if (flag){
            return Boolean.FALSE;
        }
        String interviewtitle = argIntv.getString("interviewtitle");
        // Evaluations get status C, then a message is sent for the arrangement and the cancel
        // record is written for the candidates collected earlier.
        IntvDetailUtil.updateIntvEvl(evlList, "C");
        IntvDetailUtil.sendMessage(Collections.singletonList(newArgIntv), null, Boolean.FALSE);

        IntvOpRecordService.getInstance().intvCommonOR(collect, OpDefEnum.CANCEL_INTV, ORStructText.CANCEL_INTV, interviewtitle);
        return Boolean.TRUE;
    }

    /**
     * 更改intvappfiletask的状态
     * @param argIntv
     * @param taskStatus
     */
    private void updateAppFileTask(DynamicObject argIntv, String taskStatus) {
        // Sets every applicant task of the arrangement to taskStatus in memory and saves them
        // together in one updateAppfileTaskAndAppfile call.
        QFilter qFilter = new QFilter("argintv", "=", argIntv.getLong("id"));
        DynamicObject[] appfileTasks = IntvAppfileTaskHelper.getInstance().getAppfileTasks("id,application,intvtime,taskstatus,intvevlstatus",qFilter);
        DynamicObject[] appfileArrays = Arrays.stream(appfileTasks).map(appfile -> setAppFileTaskStatus(appfile, taskStatus)).toArray(size -> new DynamicObject[size]);
        IntvAppfileTaskHelper.getInstance().updateAppfileTaskAndAppfile(appfileArrays);
    }

    private DynamicObject setAppFileTaskStatus(DynamicObject appFileTask, String taskStatus) {
        // Returns the same object it changed so it can serve as a stream map step.
        appFileTask.set("taskstatus",taskStatus);
        return appFileTask;
    }

    public HandOverWorkflowAndMailEntity handOverTo(DynamicObjectCollection intvTasks, DynamicObject passedPerson, DynamicObject intverFile) {
        // Hands each given interviewer task over to passedPerson. For every task the group's
        // interviewer list is reset to passedPerson alone, the meeting is modified (new person
        // added, old interviewer removed), and a copy of the task with a new id, statuses A and
        // the new interviewer and file is built together with copies of its evaluations. New tasks
        // and evaluations are saved; old tasks are not changed here and are passed on so
        // handOverWorkflowAndMail can abandon their flows.
        List<DynamicObject> intvTaskList = Lists.newArrayList();
        DynamicObjectCollection intvTasksNew = new DynamicObjectCollection();
        List<DynamicObject> intvevlDynamicObjectLists = Lists.newArrayList();
        DynamicObject argintv = generateEmptyDynamicObject();
        // Ids are reserved in batches, one per task and one per evaluation entry across all tasks.
        // Example: tasks with 3 and 2 entries get 2 task ids and 5 evaluation ids; countIntvel
        // runs 0 to 4 over both tasks while countIntvelEntry restarts at 0 for each.
        long[] intvTaskNewIds = ID.genLongIds(intvTasks.size());
        long[] intvevlNewIds = ID.genLongIds(getNewIntvelSize(intvTasks));
        int countTask = 0;
        int countIntvel = 0;
        for (DynamicObject intvTask : intvTasks) {
            long intvTaskNewId = intvTaskNewIds[countTask];
            countTask++;
            // Overwritten on each pass, so the entity returned carries the arrangement of the last
            // task; with no tasks it stays the blank object created above.
            argintv = intvTask.getDynamicObject("argintv");
            DynamicObject round = intvTask.getDynamicObject("round");
            DynamicObject group = intvTask.getDynamicObject("intvgroup");
            // 区块面试官重清
            DynamicObjectCollection intvers = group.getDynamicObjectCollection("intver");
            intvers.clear();
            DynamicObject newIntvers = intvers.addNew();
            newIntvers.set("fbasedataid", passedPerson);
            intvers.add(newIntvers);
            List<Long> addList = Lists.newArrayList();
            addList.add(passedPerson.getLong("id"));
            List<Long> delList = Lists.newArrayList();
            delList.add(intvTask.getDynamicObject("interviewer").getLong("id"));
            // Meeting modification runs synchronously for each task, before the new task is built.
            this.notifyYzjModifyMeeting(argintv, round, group, intvers, addList, delList);
            DynamicObject intvTaskNew = IntvTaskHelper.getInstance().generateEmptyDynamicObject();
            HRDynamicObjectUtils.copy(intvTask, intvTaskNew);
            intvTaskNew.set("id", intvTaskNewId);
            intvTaskNew.set("interveranswer", "A");
            intvTaskNew.set("taskstatus", "A");
            intvTaskNew.set("interviewer", passedPerson);
            intvTaskNew.set("intverfile", intverFile);
            // The new task's entry rows come from the copy of the old task, and each row is
            // re-pointed at its copied evaluation by the same position, so both collections must
            // line up.
            DynamicObjectCollection intvTaskNewDynamicObjectCollection = intvTaskNew.getDynamicObjectCollection("tspr_intvevlentry");
            DynamicObjectCollection intvTaskDynamicObjectCollection = intvTask.getDynamicObjectCollection("tspr_intvevlentry");
            int countIntvelEntry = 0;
            for (DynamicObject intvTaskObject : intvTaskDynamicObjectCollection
            ) {
                long intvelIdNew = intvevlNewIds[countIntvel];
                DynamicObject intvevl = intvTaskObject.getDynamicObject("intvevl");
                DynamicObject intvevlNew = IntvEvlHelper.getInstance().generateEmptyDynamicObject();
                HRDynamicObjectUtils.copy(intvevl, intvevlNew);
                intvevlNew.set("id", intvelIdNew);
                intvevlNew.set("intvtask", intvTaskNew);
                intvevlNew.set("handlestatus", "A");
                intvevlNew.set("interviewer", passedPerson);
                intvevlNew.set("enable", "1");
                intvevlDynamicObjectLists.add(intvevlNew);
                DynamicObject intvevlEntryNew = intvTaskNewDynamicObjectCollection.get(countIntvelEntry);
                intvevlEntryNew.set("intvevl", intvevlNew);
                countIntvelEntry++;
                countIntvel++;
            }
            intvTaskNew.set("tspr_intvevlentry", intvTaskNewDynamicObjectCollection);
            // 设置转交人姓名
            DynamicObject passPersionFromDO = UserServiceHelper.getCurrentUser("name");
            intvTaskNew.set("passedpersonfrom", passPersionFromDO);
            intvTaskList.add(intvTaskNew);
            intvTasksNew.add(intvTaskNew);
        }
        IntvTaskHelper.getInstance().save(intvTaskList);
        IntvEvlHelper.getInstance().saveIntvevls(intvevlDynamicObjectLists.toArray(new DynamicObject[]{}));
        HandOverWorkflowAndMailEntity workflowAndMailParam = new HandOverWorkflowAndMailEntity();
        workflowAndMailParam.setIntvTaskListNew(intvTaskList);
        workflowAndMailParam.setIntvTaskCollectiontNew(intvTasksNew);
        workflowAndMailParam.setArgintv(argintv);
        workflowAndMailParam.setPassedPerson(passedPerson);
        workflowAndMailParam.setIntvTasks(intvTasks);
        return workflowAndMailParam;
    }

    /**
     * Sum of evaluation entries over all tasks, used to size the evaluation id batch in
     * handOverTo.
     */
    private int getNewIntvelSize(DynamicObjectCollection intvTasks) {
        int size = 0;
        for (DynamicObject intvTask : intvTasks) {
            DynamicObjectCollection intvTaskDynamicObjectCollection = intvTask.getDynamicObjectCollection("tspr_intvevlentry");
            size += intvTaskDynamicObjectCollection.size();
        }
        return size;
    }

    public void handOverWorkflowAndMail(HandOverWorkflowAndMailEntity workflowAndMailParam) {
        // Takes the result of handOverTo: starts a workflow for each new task with the shared
        // arrangement, then abandons the old tasks' flows, then runs transfer mail processing for
        // the new tasks and passedPerson, so new flows exist before the old ones are dropped.
        for (DynamicObject task : workflowAndMailParam.getIntvTaskListNew()
        ) {
            ArgIntvFreeFlowTask.doBuildFreeFlowTask(task, workflowAndMailParam.getArgintv());
        }
        ArgIntvFreeFlowTask.abandon(workflowAndMailParam.getIntvTasks());
        IntvMailUrgedHelper.getInstance().processTransfer(workflowAndMailParam.getIntvTaskCollectiontNew(), workflowAndMailParam.getPassedPerson());
    }

    public DynamicObject selectPosCat(Long positionId) {
        // Returns null for a null id without querying; otherwise the plain query row of
        // tspr_position with id, recruscene, reccategory and createorg.
        if (positionId == null) {
            return null;
        }
        QFilter qFilter = new QFilter("id", "=", positionId);
        DynamicObject positionData = QueryServiceHelper.queryOne("tspr_position", "id,recruscene,reccategory,createorg", qFilter.toArray());
        return positionData;
    }

    public Long selectPosRecruscene(Long positionId) {
        // Returns null when the id is null, no position row is found or recruscene is empty;
        // otherwise the recruscene value as a Long.
        if (positionId == null) {
            return null;
        }
        QFilter qFilter = new QFilter("id", "=", positionId);
        DynamicObject positionData = QueryServiceHelper.queryOne("tspr_position", "id,recruscene", qFilter.toArray());
        if (positionData != null && positionData.get("recruscene") != null) {
            return positionData.getLong("recruscene");
        }
        return null;
    }

    public boolean isExists(Long pkId) {
        return ARGINTVSERVICEHELPER.isExists(pkId);
    }

    public DynamicObject getArgIntv(QFilter qFilter) {
        return ARGINTVSERVICEHELPER.loadDynamicObject(qFilter);
    }

    public DynamicObject[] getArgIntvs(String fields, QFilter[] qFilters) {
        return ARGINTVSERVICEHELPER.query(fields, qFilters);
    }

}
