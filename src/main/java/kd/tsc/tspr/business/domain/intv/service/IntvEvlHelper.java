package kd.tsc.tspr.business.domain.intv.service;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Maps;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.id.ID;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.bos.servicehelper.workflow.MessageCenterServiceHelper;
import kd.bos.workflow.engine.msg.info.MessageInfo;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tspr.business.domain.intv.service.task.ArgIntvFreeFlowTask;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;

/**
 *  面试评价Helper类
 *
 */
public class IntvEvlHelper {
    /**
     * Shared filters: active records only (enable = 1), and records whose handle status is not C.
     */
    private static QFilter enableFilter = new QFilter("enable", "=", "1");
    private static QFilter handlerstatusFilter = new QFilter("handlestatus", "!=", "C");
    private static final Log log = LogFactory.getLog(IntvEvlHelper.class);
    /**
     * Service helper for the evaluation entity, used by every query and save wrapper below.
     */
    private static HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("tspr_intvevl");
    private static IntvEvlHelper intvEvlHelper = null;

    private IntvEvlHelper() {
    }

    /**
     * Returns the stored instance if the field is set, otherwise a new one; the class has no
     * instance fields, so any instance behaves the same.
     */
    public static IntvEvlHelper getInstance() {
        if (HRObjectUtils.isEmpty(intvEvlHelper)) {
            return new IntvEvlHelper();
        }
        return intvEvlHelper;
    }

    /**
     * 查询结果Map
     *
     * @param dataEntity
     * @return
     */
    public Map<Object, Integer> getAllIntvEvlStatus(DynamicObject dataEntity) {
        log.info("IntvEvlHelper.updateArgIntvData.start  ");
        // Looks up every active evaluation of the same arrangement whose handle status is not C,
        // not only the one being submitted.
        Long argintvId = dataEntity.getDynamicObject("argintv").getLong("id");
        final String fields = String.join(","
                , "interviewstatus"
                , "intvevlrslt"
                , "intvtask"
                , "argintv"
                , "appfiletask"
                , "handlestatus");
        final QFilter qFilter = new QFilter("argintv", "=", argintvId).and(enableFilter).and(handlerstatusFilter);
        final DynamicObject[] queryDynamicObjects = queryIntvEvl(fields, qFilter, null);
        final Map<Object, Integer> map = getObjectIntegerMap(queryDynamicObjects, dataEntity);
        // "count" holds the total number of matching evaluations and sits next to the id keys and
        // result keys in the same map.
        map.put("count", queryDynamicObjects.length);
        log.info("IntvEvlHelper.updateArgIntvData.map : {}", JSON.toJSONString(map));
        log.info("IntvEvlHelper.updateArgIntvData.end  ");

        return map;
    }

    /**
     * Builds a counter map with two kinds of key. Long ids (application task, interview task,
     * arrangement) are counted once for each evaluation that is still in status A. String keys
     * count the results, but only for evaluations that share dataEntity's application task.
     * Example: two evaluations on the same task, one with result "A", one with result " " and
     * interview status "A", give {taskIds:1, "A":1, effectivecount:1, resultcount:2}.
     */
    private Map<Object, Integer> getObjectIntegerMap(DynamicObject[] queryDynamicObjects, DynamicObject dataEntity) {
        // 判断有效评价
        Map<Object, Integer> map = Maps.newHashMapWithExpectedSize(3 * queryDynamicObjects.length + 1);
        for (DynamicObject dyObj : queryDynamicObjects) {
            String status = dyObj.getString("interviewstatus");
            String handleStatus = dyObj.getString("handlestatus");
            // An evaluation counts as still pending when either its interview status or its handle
            // status is A; the update methods read the presence of an id key as "work left under
            // that parent".
            if (HRStringUtils.equals(status, "A") || HRStringUtils.equals(handleStatus, "A")) {
                putMap(map, dyObj.getLong("appfiletask.id"));
                putMap(map, dyObj.getLong("intvtask.id"));
                putMap(map, dyObj.getLong("argintv.id"));
            }
            String result = dyObj.getString("intvevlrslt");
            // Result tallies are limited to the submitting evaluation's own application task, so
            // resultcount is the number of evaluations for that task.
            if (dataEntity.getLong("appfiletask.id") == dyObj.getLong("appfiletask.id")) {
                // A result of a single space counts as no result: it adds to resultcount but not
                // to effectivecount or to any result key.
                if (!HRStringUtils.equals(result, " ")) {
                    putMap(map, result);
                    putMap(map, "effectivecount");
                }
                putMap(map, "resultcount");
            }
        }
        return map;
    }

    /**
     * 判断结果set到map
     *
     * @param map
     * @param object
     */
    private void putMap(Map<Object, Integer> map, Object object) {
        // Increments the counter for the key, starting at 1 when the key is absent.
        map.put(object, map.get(object) == null ? 1 : (map.get(object) + 1));
    }

    /**
     * 校验面试安排申请任务状态
     *
     * @param map
     * @param appfileTaskDynObj 面试安排申请任务
     */
    public void updateAppfileTaskData(Map<Object, Integer> map, DynamicObject appfileTaskDynObj) {
        log.info("IntvEvlHelper.updateAppfileTaskData.start");
        final long appfileTaskID = appfileTaskDynObj.getLong("id");
        final DynamicObject[] queryAppfiletasks = IntvAppfileTaskHelper.getInstance().getAppfileTasks(
                String.join(",",
                        "id",
                        "application",
                        "intvtime",
                        "taskstatus",
                        "intvevlstatus",
                        "intverstatus",
                        "modifytime",
                        "argintv"), new QFilter("id", "=", appfileTaskID));
        final DynamicObject queryAppfiletask = queryAppfiletasks[0];
        Date now = HRDateTimeUtils.localDateTime2Date(LocalDateTime.now());
        // The long id is autoboxed to Long, which matches the Long keys stored by
        // getObjectIntegerMap.
        if (map.get(appfileTaskID) == null) {
            queryAppfiletask.set("intverstatus", "B");
            queryAppfiletask.set("modifytime", now);
            updateAppfileTask(map, queryAppfiletask);
            log.info("IntvEvlHelper.updateAppfileTaskData  update all success");
        } else {
            queryAppfiletask.set("intverstatus", "C");
            queryAppfiletask.set("modifytime", now);
            log.info("IntvEvlHelper.updateArgIntvData  update part success");
        }
        DynamicObject[] appfileTasks = {queryAppfiletask};
        // Persists through the application task helper, which also updates the related application
        // file.
        IntvAppfileTaskHelper.getInstance().updateAppfileTaskAndAppfile(appfileTasks);
        log.info("IntvEvlHelper.updateAppfileTaskData.end");
    }

    /**
     * 当面试评价全部处理完成，修改面试安排申请任务状态
     *
     * @param map
     * @param appfiletask
     */
    private void updateAppfileTask(Map<Object, Integer> map, DynamicObject appfiletask) {
        Integer resultcount = map.get("resultcount");
        String intvevlstatus;
        if (resultcount.equals(map.get("A"))) {
            intvevlstatus = "A";
        } else if (resultcount.equals(map.get("B"))) {
            intvevlstatus = "B";
        } else {
            intvevlstatus = "C";
        }
        appfiletask.set("intvevlstatus", intvevlstatus);
        appfiletask.set("taskstatus", "C");
    }

    /**
     * 当所有面试记录都处理完了， 更新intvtask表
     *
     * @param map
     * @param intvTaskDynObj
     */
    public void updateIntvtaskData(Map<Object, Integer> map, DynamicObject intvTaskDynObj) {
        log.info("IntvEvlHelper.updateIntvtaskData.start");
        // An intvtask id key in the map means some evaluation under this task is still pending, so
        // the task is left unchanged.
        if (map.get(intvTaskDynObj.get("id")) != null) {
            return;
        }

        HRBaseServiceHelper hrServiceHelper = new HRBaseServiceHelper("tspr_intvtask");
        QFilter qf = new QFilter("id", "=", intvTaskDynObj.get("id")).and(enableFilter);
        String fields = String.join(",", "taskstatus", "modifytime");
        // Reloads only the needed fields of the active task and sets its status to B with a fresh
        // modify time.
        DynamicObject query = hrServiceHelper.queryOne(fields, new QFilter[]{qf});
        query.set("taskstatus", "B");
        Date now = HRDateTimeUtils.localDateTime2Date(LocalDateTime.now());
        query.set("modifytime", now);
        hrServiceHelper.updateOne(query);
        log.info("IntvEvlHelper.updateIntvtaskData  update all success");
        log.info("IntvEvlHelper.updateIntvtaskData.end");
    }

    /**
     * 当所有面试记录都处理完成， 更新argintv表
     *
     * @param map
     * @param dynamicObject
     */
    public void updateArgIntvData(Map<Object, Integer> map, DynamicObject dynamicObject) {
        log.info("IntvEvlHelper.updateArgIntvData.start");
        HRBaseServiceHelper hrServiceHelper = new HRBaseServiceHelper("tspr_argintv");
        long argID = dynamicObject.getLong("id");
        QFilter qf = new QFilter("id", "=", argID);
        String fields = String.join(",", "interviewstatus", "intvevlsts", "modifytime");
        DynamicObject query = hrServiceHelper.queryOne(fields, new QFilter[]{qf});
        Date now = HRDateTimeUtils.localDateTime2Date(LocalDateTime.now());
        if (map.get(argID) == null) {
            query.set("interviewstatus", "B");
            query.set("intvevlsts", "B");
            query.set("modifytime", now);
            log.info("IntvEvlHelper.updateArgIntvData  update all success");
        } else {
            query.set("intvevlsts", "C");
            query.set("modifytime", now);
            log.info("IntvEvlHelper.updateArgIntvData  update part success");
        }
        hrServiceHelper.updateOne(query);
        log.info("IntvEvlHelper.updateArgIntvData.end");
    }

    /**
     * 提交成功后发送消息
     *
     * @param dynamicObject
     * @param argintvDynObj
     */
    public Long sendMessage(DynamicObject dynamicObject, DynamicObject argintvDynObj) {
        log.info("IntvEvlHelper.sendMessage.start");
        DynamicObject interviewer = dynamicObject.getDynamicObject("interviewer");
        Long receiverId = interviewer.getLong("id");
        // receiverId is unboxed here, so this is a numeric comparison of the two user ids.
        if (UserServiceHelper.getCurrentUserId() == receiverId) {
            return null;
        }
        String title = argintvDynObj.getString("interviewtitle");
        MessageInfo message = new MessageInfo();
        message.setType("notice");
        message.setTitle(ResManager.loadKDString("面试评价状态更新", "IntvEvlHelper_1", "tsc-tspr-business", new Object[0]));
        List<Long> receivers = new ArrayList<>();
        receivers.add(receiverId);
        message.setUserIds(receivers);
        message.setSenderName(RequestContext.get().getUserName());
        message.setSenderId(UserServiceHelper.getCurrentUserId());
        message.setTag(ResManager.loadKDString("面试评价", "IntvEvlHelper_2", "tsc-tspr-business", new Object[0]));
        // Content is the arrangement title, then the localized "by", then the current user's name,
        // then the localized "completed".
        message.setContent(title + ResManager.loadKDString("已由", "IntvEvlHelper_3", "tsc-tspr-business", new Object[0])
                + RequestContext.get().getUserName() + ResManager.loadKDString("代评价完成。", "IntvEvlHelper_4", "tsc-tspr-business", new Object[0]));
        long result = MessageCenterServiceHelper.sendMessage(message);
        log.info("IntvEvlHelper.sendMessage.end");
        return result;
    }

    /**
     * 更新待办任务，将待办任务未完成状态改为完成状态
     * @param taskId
     * @param dataEntity
     */
    public void updateIntvTodoTask(String taskId, DynamicObject dataEntity) {
        log.info("IntvEvlHelper.updateIntvTodoTask.start");
        Long interviewId = dataEntity.getDynamicObject("interviewer").getLong("id");
        String evlCont = dataEntity.getString("interviewcontent");
        String status = dataEntity.getString("interviewstatus");
        ArgIntvFreeFlowTask.completeTask(taskId, interviewId, evlCont, status);
        log.info("IntvEvlHelper.updateIntvTodoTask.end");
    }

    /**
     * 根据面试轮次id查询面试评价数据
     *
     * @param id
     * @return {@link DynamicObject[]}
     */
    public DynamicObject[] findIntvEvaluationByRoundId(final Object id) {
        final QFilter filters = new QFilter("interviewevaluator", "=", id).and(enableFilter);
        final String fields = String.join(",", "id", "number"
                , "createtime", "interviewstatus", "interviewevaluator"
                , "interviewer", "interviewevaluationtime", "interviewcontent"
                , "intvevlrslt");
        return this.queryIntvEvl(fields, filters, "interviewevaluationtime ASC");
    }

    /**
     * 根据轮次安排id和申请id获取评价记录
     *
     * @param groupId 轮次安排id
     * @param applicationId 申请id
     * @return 评价记录
     */
    public List<DynamicObject> selectIntvEvaluationByGroupIdAndApplicationId(Long groupId, Long applicationId) {
        final QFilter filters = new QFilter("intvgroup", "=", groupId).and("application"
                , "=", applicationId).and(enableFilter);
        final String fields = String.join(",", "id", "number"
                , "application.id", "createtime", "interviewstatus", "interviewevaluator"
                , "interviewer", "interviewevaluationtime", "interviewcontent"
                , "intvevlrslt", "round", "handlestatus"
                , "appfiletask", "intvgroup");
        final DynamicObject[] dynamicObjects = this.queryIntvEvl(fields, filters, null);
        // A null or empty query result gives an immutable empty list.
        if (ArrayUtils.isEmpty(dynamicObjects)) {
            return Collections.emptyList();
        }
        List<DynamicObject> list = new ArrayList<>(dynamicObjects.length);
        // addAll returns true whenever the array is non-empty, so the mutable list is returned at
        // this point.
        if (Collections.addAll(list, dynamicObjects)) {
            return list;
        }
        return Collections.emptyList();
    }

    /**
     * 面试评价单据实体查询
     *
     * @param queryfields 查询字段
     * @param filters     过滤条件
     * @param orderBys    排序
     * @return 数组
     */
    public DynamicObject[] queryIntvEvl(String queryfields, QFilter filters, String orderBys) {
        filters = filters == null ? enableFilter : filters.and(enableFilter);
        queryfields = queryfields == null ? "id" : queryfields;
        return hrBaseServiceHelper.query(queryfields, filters.toArray(), orderBys);
    }

    public Object[] updateIntvevls(DynamicObject[] dynamicObjects) {
        return hrBaseServiceHelper.update(dynamicObjects);
    }

    public Object[] saveIntvevls(DynamicObject[] dynamicObjects) {
        return hrBaseServiceHelper.save(dynamicObjects);
    }

    public DynamicObject[] getIntvEvls(QFilter qFilter) {
        // Loads full objects for active records that match qFilter.
        return hrBaseServiceHelper.loadDynamicObjectArray(new QFilter[]{enableFilter, qFilter});
    }

    public DynamicObject generateEmptyDynamicObject() {
        return hrBaseServiceHelper.generateEmptyDynamicObject();
    }

    public DynamicObjectCollection queryOriginalCollection(Long taskId, List<String> queryColumnList) {
        QFilter qFilter = new QFilter("intvtask", "=", taskId).and(enableFilter);
        // The column names are joined with commas and Java escape sequences are unescaped before
        // the string is used as the select list.
        String queryColumnStr = StringEscapeUtils.unescapeJava(StringUtils.join(queryColumnList, ","));
        return hrBaseServiceHelper.queryOriginalCollection(queryColumnStr, qFilter.toArray());
    }

    public static DynamicObject[] selectAllColumn(String queryColumn) {
        return selectAllColumnList(Collections.singletonList(queryColumn));
    }

    /**
     * Queries the given columns over all active evaluations, with no further filter.
     */
    public static DynamicObject[] selectAllColumnList(List<String> queryColumnList) {
        String queryColumnStr = StringEscapeUtils.unescapeJava(StringUtils.join(queryColumnList, ","));
        return hrBaseServiceHelper.query(queryColumnStr, enableFilter.toArray());
    }

    public DynamicObject findById(Object id) {
        return hrBaseServiceHelper.loadSingle(id);
    }

    /**
     * 保存面试评价结果表
     * @param dynamicObject 面试关系表
     * @param status 状态
     */
    public void saveIntvevlans(DynamicObject dynamicObject, String status, String customlabeldata) {
        log.info("IntvEvlHelper.saveIntvevlans.start");
        HRBaseServiceHelper intvServiceHelper = IntvevlansHelper.getInstance().getIntvevlansServiceHelper();
        log.info("IntvEvlHelper.saveIntvevlans.customlabeldata :{}", customlabeldata);
        Gson gson = new Gson();
        Map<String, Object> evlResData = gson.fromJson(customlabeldata, Map.class);
        final String evalResult = gson.toJson(evlResData.get("evalResult"));
        List<LinkedTreeMap<String, String>> evlResList = gson.fromJson(evalResult, List.class);
        DynamicObject[] dynamicObjects = IntvevlansHelper.getInstance().bacthSaveIntvevlans(dynamicObject, status, evlResList);
        intvServiceHelper.save(dynamicObjects);
        log.info("IntvEvlHelper.saveIntvevlans.end");
    }

    /**
     * 批量保存面试评估结果明细
     * @param dynamicObject 面试关系表
     * @param status 状态
     * @param intvServiceHelper
     * @param evlResList
     * @return
     */
    public DynamicObject[] bacthSaveIntvevlans(DynamicObject dynamicObject, String status,
                                               HRBaseServiceHelper intvServiceHelper,
                                               List<LinkedTreeMap<String, String>> evlResList) {
        // Ids are generated in one call, one for each answer entry; an empty list yields an empty
        // array.
        long[] longIDs = ID.genLongIds(evlResList.size());
        DynamicObject[] dynamicObjects = new DynamicObject[evlResList.size()];
        for (int i = 0; i < evlResList.size(); i++) {
            DynamicObject intvRslt = intvServiceHelper.generateEmptyDynamicObject();
            intvRslt.set("id", longIDs[i]);
            setValue(intvRslt, dynamicObject, evlResList.get(i));
            intvRslt.set("status", status);
            dynamicObjects[i] = intvRslt;
        }
        return dynamicObjects;
    }

    /**
     * 批量更新面试评价结果表
     * @param queryIntvevlans
     * @param dynamicObject
     * @param status
     * @param evlResList
     * @return
     */
    public DynamicObject[] bacthUpdateIntvevlans(DynamicObject[] queryIntvevlans,
                                                 DynamicObject dynamicObject, String status, List<LinkedTreeMap<String, String>> evlResList){
        // Rows are paired with evlResList by index, so evlResList must hold at least as many
        // entries as queryIntvevlans.
        for (int i = 0; i < queryIntvevlans.length; i++) {
            setValue(queryIntvevlans[i], dynamicObject, evlResList.get(i));
            queryIntvevlans[i].set("status", status);
        }
        return queryIntvevlans;
    }

    /**
     * 封装面试评价结果表明细值
     * @param intvevlansdynamicObject
     * @param intvevldynamicObject
     * @param linkedTreeMap
     */
    public void setValue(DynamicObject intvevlansdynamicObject,
                          DynamicObject intvevldynamicObject,
                          LinkedTreeMap<String, String> linkedTreeMap) {
        intvevlansdynamicObject.set("subanswer", linkedTreeMap.get("subAnswer"));
        intvevlansdynamicObject.set("comment", linkedTreeMap.get("comment"));
        intvevlansdynamicObject.set("intvevlqunr", intvevldynamicObject.getLong("intvevlqunrID"));
        intvevlansdynamicObject.set("intvevl", intvevldynamicObject.getLong("id"));
        intvevlansdynamicObject.set("inspectdim", Long.valueOf(linkedTreeMap.get("inspectDimid")));
        intvevlansdynamicObject.set("inspectqu", Long.valueOf(linkedTreeMap.get("inspectQuid")));
        intvevlansdynamicObject.set("suboption", linkedTreeMap.get("suboptionId"));
    }

    /**
     * Stamps evaluation time and handle status. When the current user is the interviewer,
     * interview status becomes B with the interviewer as evaluator. Otherwise it becomes C and the
     * current user is recorded as the evaluator acting on the interviewer's behalf.
     */
    public void setObjValue(DynamicObject intvObj, String status) {
        Date now = HRDateTimeUtils.localDateTime2Date(LocalDateTime.now());
        intvObj.set("interviewevaluationtime", now);
        intvObj.set("handlestatus", status);
        DynamicObject dynamicObject = intvObj.getDynamicObject("interviewer");
        long interviewerId = dynamicObject.getLong("id");
        long userId = UserServiceHelper.getCurrentUserId();
        if (interviewerId == userId) {
            intvObj.set("interviewevaluator", interviewerId);
            intvObj.set("interviewstatus", "B");
        } else {
            intvObj.set("interviewevaluator", userId);
            intvObj.set("interviewstatus", "C");
        }
    }

    /**
     *
     * @param intvObj 面试评价实体
     * @return 错误消息 null 正常
     */
    public String checkIntvEvlStatus(DynamicObject intvObj) {
        DynamicObject byId = IntvEvlHelper.getInstance().findById(intvObj.getLong("id"));
        String message = checkIntvEvlStatusAndEnable(byId);
        if (message != null) {
            return message;
        }
        long aLong = byId.getDynamicObject("argintv").getLong("id");
        DynamicObject dynamicObject = ArgIntvHelper.selectById(aLong, "tspr_argintv");
        if (dynamicObject == null) {
            return ResManager.loadKDString("面试安排不存在。", "IntvEvlBaseEdit_6", "tsc-tspr-business", new Object[0]);
        }
        return getErrorString(dynamicObject.getString("interviewstatus"));
    }

    /**
     * Maps status C to "cancelled" and B to "already evaluated"; any other value, including null,
     * returns null.
     */
    public String getErrorString(String param) {
        if (HRStringUtils.equals(param, "C")) {
            return ResManager.loadKDString("面试信息“已被取消”。", "IntvEvlBaseEdit_7", "tsc-tspr-business", new Object[0]);
        }
        if (HRStringUtils.equals(param, "B")) {
            return ResManager.loadKDString("面试信息“已被评价”。", "IntvEvlBaseEdit_5", "tsc-tspr-business", new Object[0]);
        }
        return null;
    }

    /**
     * A record whose enable is not "1" has been modified since it was loaded; otherwise its handle
     * status is checked by getErrorString.
     */
    public String checkIntvEvlStatusAndEnable(DynamicObject intvObj) {
        String enable = intvObj.getString("enable");
        String handlestatus = intvObj.getString("handlestatus");
        if (!HRStringUtils.equals(enable, "1")) {
            return ResManager.loadKDString("面试信息“已被修改”，重新刷新页面再评价。",
                    "IntvEvlBaseEdit_4", "tsc-tspr-business", new Object[0]);
        }
        return getErrorString(handlestatus);
    }
}
