/*
 * Reads and writes interview task records of the tspr_appfiletask entity through one shared base
 * service helper. It also keeps each application file's interview time, progress and evaluation
 * result in line with one chosen task. Most lookups by id, arrangement, group or filter add the
 * enable filter, and getTraceNum counts the current user's tasks in a time window.
 * updateAppfileTaskAndAppfile saves tasks, then picks one task per application file: a task with
 * no interview time, or else the latest one. It copies that task's three fields onto the file when
 * they differ.
 */
package kd.tsc.tspr.business.domain.intv.service;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tspr.business.domain.appfile.AppFileHelper;
import kd.tsc.tsrbd.common.constants.DateFormatConstants;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;

public class IntvAppfileTaskHelper {


    private Log logger = LogFactory.getLog(this.getClass());
    // 面试安排的安排人与创建时间字段
    private static final String ARGINTV_ARRANGER = "argintv.interviewarranger";
    private static final String ARGINTV_CREATETIME = "argintv.createtime";
    // 过滤已禁用数据
    private static final QFilter ENABLE_FILTER = new QFilter("enable", "=", "1");

    /**
     * Single helper bound to the interview task entity, shared by all instances and used by every
     * task lookup and save here; only getPositions reads another entity.
     */
    private static final HRBaseServiceHelper HR_BASE_SERVICE_HELPER = new HRBaseServiceHelper("tspr_appfiletask");

    private IntvAppfileTaskHelper() {
    }

    private static  IntvAppfileTaskHelper intvTaskHelper = null;

    /**
     * Each caller gets a helper whose task access goes through the static service helper and
     * filter, so instances behave alike.
     */
    public static IntvAppfileTaskHelper getInstance() {
        if(HRObjectUtils.isEmpty(intvTaskHelper)) {
            return new IntvAppfileTaskHelper();
        }
        return intvTaskHelper;
    }

    /**
     * 初始化面试任务
     *
     * @return
     */
    public DynamicObject generateEmptyDynamicObject() {

        // Returns a blank, unsaved task object of the tspr_appfiletask entity;
        // getLeastIntvAppfileTaskOrderByIntvTime uses it to build detached copies.
        return HR_BASE_SERVICE_HELPER.generateEmptyDynamicObject();
    }

    /**
     * 保存应聘档案进入面试任务
     *
     * @param dynamicObjects
     */
    public void save(final List<DynamicObject> dynamicObjects) {
        // The whole list is saved in one call; an empty list gives an empty array.
        HR_BASE_SERVICE_HELPER.save(dynamicObjects.toArray(new DynamicObject[0]));
    }

    /**
     * 获取面试任务信息
     *
     * @param appfileTaskId 面试任务id
     * @return
     */
    public DynamicObject queryAppfileTaskById(final Long appfileTaskId) {
        // Loads only the application, arrangement and group fields.
        return queryAppfileTaskById(appfileTaskId, "application,argintv,intvgroup");
    }

    /**
     * 获取面试任务信息
     *
     * @param appfileTaskId  面试任务id
     * @param selectProperties 字段
     * @return
     */
    public DynamicObject queryAppfileTaskById(final Long appfileTaskId, String selectProperties) {
        // Returns a single task by id, without the enable filter that the array lookups add.
        return HR_BASE_SERVICE_HELPER.queryOne(selectProperties, new QFilter("id", "=", appfileTaskId));
    }

    /**
     * 获取面试任务信息
     *
     * @param appfileTaskId 面试任务id
     * @return
     */
    public DynamicObject queryAppTaskInfo(Long appfileTaskId) {
        // Besides application and arrangement, it reads the answer and reason fields, also without
        // the enable filter.
        return HR_BASE_SERVICE_HELPER.queryOne("application,argintv,applicationanswer,recrursn,refusalcause", new QFilter("id", "=", appfileTaskId));
    }

    /**
     * 根据面试信息id获取面试任务
     *
     * @param appfiletaskIds
     * @return
     */
    public DynamicObject[] getAppfileTasks(List<Long> appfiletaskIds) {
        QFilter qFilter = new QFilter("id", "in", appfiletaskIds);
        // loadDynamicObjectArray loads full task objects, limited to enabled rows whose id is in
        // the list.
        return HR_BASE_SERVICE_HELPER.loadDynamicObjectArray(new QFilter[]{ENABLE_FILTER, qFilter});
    }
    /**
     * 根据qFilter获取面试信息
     * @param qFilter
     * @return
    */
    public DynamicObject[] getAppfileTasks(QFilter qFilter){
        return HR_BASE_SERVICE_HELPER.loadDynamicObjectArray(new QFilter[]{ENABLE_FILTER, qFilter});
    }
    public DynamicObject[] getAppfileTasks(String selectProperties,QFilter qFilter){
        // query reads only the named properties, still limited to enabled tasks.
        return HR_BASE_SERVICE_HELPER.query(selectProperties,new QFilter[]{ENABLE_FILTER, qFilter});
    }
    /**
     * 根据面试安排表id查询面试任务
     *
     * @param argIntvId
     * @return
     */
    public DynamicObject[] findCandidateTaskByArgIntvId(Long argIntvId) {
        // Returns all enabled tasks that belong to one interview arrangement.
        return HR_BASE_SERVICE_HELPER.loadDynamicObjectArray(new QFilter[]{ENABLE_FILTER, new QFilter("argintv", "=", argIntvId)});

    }

    /**
     * 根据岗位id获取岗位信息
     *
     * @param positionIds
     * @return
     */
    public DynamicObject[] getPositions(List<Long> positionIds) {

        QFilter qFilter = new QFilter("id", "in", positionIds);
        // Reads the tssrm_position_add entity with a new service helper per call, and the same
        // enable filter applies there.
        return new HRBaseServiceHelper("tssrm_position_add").loadDynamicObjectArray(new QFilter[]{ENABLE_FILTER, qFilter});
    }

    public Object[] updateTasks(final DynamicObject[] dynamicObjects) {
        return HR_BASE_SERVICE_HELPER.update(dynamicObjects);
    }

    public void updateAppfileTaskAndAppfile(DynamicObject[] appfileTasks){
        // Each task must carry a loaded application reference; the ids are collected before saving
        // so the matching application files can be refreshed.
        List<Long> appfileIds = Arrays.stream(appfileTasks).map(appfileTask -> appfileTask.getDynamicObject("application").getLong("id")).collect(Collectors.toList());
        // Tasks are saved first, so the stored-task query inside updateAppfileIntvInfo already
        // sees the new values.
        HR_BASE_SERVICE_HELPER.update(appfileTasks);
        updateAppfileIntvInfo(appfileIds,appfileTasks);

    };

    public void updateTasks(DynamicObject dynamicObject) {
        HR_BASE_SERVICE_HELPER.updateOne(dynamicObject);
    }

    //根据开始时间，结束时间，求区间跟进量
    public int getTraceNum(String startTime, String endTime) {

        // The filters combine with AND: the arranger is the current user, the status is A,
        // optional inclusive bounds apply to the arrangement's create time, and the task is
        // enabled.
        List<QFilter> qFilters = new ArrayList<>();
        qFilters.add(new QFilter(ARGINTV_ARRANGER, "=", TSCRequestContext.getUserId()));
        // 状态为"进入面试"
        qFilters.add(new QFilter("taskstatus", "=", "A"));
        if (HRStringUtils.isNotEmpty(startTime)) {
            // Bounds are parsed with the shared date-time format; an empty string skips the bound,
            // and a string that does not match throws DateTimeParseException.
            qFilters.add(new QFilter(ARGINTV_CREATETIME, ">=", LocalDateTime.parse(startTime, DateFormatConstants.NORM_DATETIME_FORM)));
        }
        if (HRStringUtils.isNotEmpty(endTime)) {
            qFilters.add(new QFilter(ARGINTV_CREATETIME, "<=", LocalDateTime.parse(endTime, DateFormatConstants.NORM_DATETIME_FORM)));
        }
        qFilters.add(ENABLE_FILTER);

        // Only ids are read, since just the count and the id list for logging are needed.
        DynamicObject[] dynamicObjects = HR_BASE_SERVICE_HELPER.query("id", qFilters.toArray(new QFilter[0]));
        StringBuilder ids = new StringBuilder();
        for (DynamicObject dynamicObject : dynamicObjects) {
            // Ids are joined with a trailing dash, so ids 11 and 12 log as 11-12-.
            ids.append(dynamicObject.getString("id")).append('-');
        }
        logger.info("IntvAppfileTaskHelper.dynamicObject is {}", ids.toString());
        int traceNum = dynamicObjects.length;
        logger.info("IntvAppfileTaskHelper.ARGINTV_ARRANGER is {} and startTime is {} and endTime is {} and traceNum is {} and dynamicObjects is {}", TSCRequestContext.getUserId(), startTime, endTime, traceNum, dynamicObjects);
        return traceNum;
    }

    public DynamicObject[] getAppfileTaskIntvTimeByGroupIdAndAppfileId(List<Long> appfileIds, long gounpId) {
        // Returns enabled tasks of the given application files within one interview group.
        QFilter qFilter = new QFilter("application", "in", appfileIds)
                .and("intvgroup", "=", gounpId)
                .and(ENABLE_FILTER);
        return HR_BASE_SERVICE_HELPER.query("id,application,intvtime,taskstatus,intvevlstatus", new QFilter[]{qFilter});

    }

    /**
     * 按应聘档案分组，取每组排序后第一个面试任务（无面试时间的优先，其次面试时间最晚的）组织为map
     *
     * @param appfileIds
     * @param appfileTasks
     * @return
     */
    public LinkedHashMap<Long, DynamicObject> getLeastIntvAppfileTaskOrderByIntvTime(List<Long> appfileIds,DynamicObject[] appfileTasks) {
        // Stored tasks with an interview time for the given files; tasks passed in are added
        // separately, so only they can contribute a task without a time.
        QFilter qFilter = new QFilter("application", "in", appfileIds)
                .and("intvTime","!=",null)
                .and(ENABLE_FILTER);
        DynamicObject[] appfileTask = HR_BASE_SERVICE_HELPER.query("id,application,intvtime,taskstatus,intvevlstatus", new QFilter[]{qFilter});
        List<DynamicObject> allAppfileTasks = Lists.newArrayListWithExpectedSize(appfileTask.length + appfileTasks.length);
        // Each passed-in task is copied into a fresh blank task holding just the five fields that
        // the comparator and updateAppfileIntvInfo read, so the caller's objects are not changed.
        for (DynamicObject newAppfileTask : appfileTasks) {
            DynamicObject newAppfile = generateEmptyDynamicObject();
            newAppfile.set("id",newAppfileTask.getLong("id"));
            newAppfile.set("application",newAppfileTask.getDynamicObject("application"));
            newAppfile.set("intvTime",newAppfileTask.getDate("intvTime"));
            newAppfile.set("taskstatus",newAppfileTask.getString("taskstatus"));
            newAppfile.set("intvevlstatus",newAppfileTask.getString("intvevlstatus"));
            allAppfileTasks.add(newAppfile);
        }
        // Copies go in before stored rows; because the sort is stable, a passed-in copy wins over
        // a stored row with the same time.
        allAppfileTasks.addAll(Arrays.asList(appfileTask));
        LinkedHashMap<Long, DynamicObject> map = Maps.newLinkedHashMapWithExpectedSize(appfileIds.size());
        // The list is sorted by the comparator below and grouped by application file id; each
        // group keeps sorted order, so get(0) is that file's chosen task. Example: file 7 with
        // stored tasks at times T1 < T2 yields the T2 task, but adding a passed-in task with no
        // time yields that one instead. Files with no task get no entry.
        allAppfileTasks.stream().sorted(comparator).collect(Collectors.groupingBy(dynamicObject -> dynamicObject.getDynamicObject("application").getLong("id"))).
                forEach((key, val) -> map.put(key,val.get(0)));
        return map;
    }

    /**
     * Orders tasks with no interview time first, then by interview time from latest to earliest;
     * two untimed tasks compare equal.
     */
    Comparator<DynamicObject> comparator = (o1, o2) -> {
        Date o1Date = o1.getDate("intvTime");
        Date o2Date = o2.getDate("intvTime");
        if(Objects.isNull(o1Date)&& Objects.isNull(o2Date)){
            return 0;
        }
        if(Objects.isNull(o1Date)){
            return -1;
        }
        if(Objects.isNull(o2Date)){
            return 1;
        }
        return o2Date.compareTo(o1Date);
    };

    public void updateAppfileIntvInfo(List<Long> appfileIds,DynamicObject[] appfileTasks) {
        List<DynamicObject> appfileNeedUpdate = Lists.newArrayListWithCapacity(appfileIds.size());
        LinkedHashMap<Long, DynamicObject> leastIntvAppfileTaskOrderByIntvTime = getLeastIntvAppfileTaskOrderByIntvTime(appfileIds,appfileTasks);
        // Reads the current stored values of the three interview fields for comparison.
        DynamicObject[] appFiles = AppFileHelper.queryAppFiles(appfileIds, "id,interviewtime,intvprogress,intvevalresult");
        Arrays.stream(appFiles).forEach(appFile -> {
            long appfileId = appFile.getLong("id");
            // Scans the map for this file's entry, and a file without a chosen task is left
            // unchanged.
            leastIntvAppfileTaskOrderByIntvTime.forEach((key, value) -> {
                if(appfileId == key.longValue()){
                    AppfileIntvInfo appfileIntvInfo = new AppfileIntvInfo(appFile);
                    AppfileIntvInfo appfileIntvInfoOfTask = new AppfileIntvInfo(value,0);
                    // Writes only when time, progress or evaluation result differs; the task's
                    // taskstatus goes to intvprogress and intvevlstatus goes to intvevalresult.
                    if(!appfileIntvInfo.equals(appfileIntvInfoOfTask)){
                        appFile.set("interviewtime",appfileIntvInfoOfTask.getIntvTime());
                        appFile.set("intvevalresult",appfileIntvInfoOfTask.getIntvevlStatus());
                        appFile.set("intvprogress",appfileIntvInfoOfTask.getTaskStatus());
                        appfileNeedUpdate.add(appFile);
                    }
                }
            });
        });
        // All changed files are updated in one batch, which may be empty.
        AppFileHelper.update(appfileNeedUpdate.toArray(new DynamicObject[0]));
    }

    /**
     * Holds the three interview fields, built from either an application file or a task, so the
     * two can be compared field by field.
     */
    static class AppfileIntvInfo {
        private Date intvTime;
        private String taskStatus;
        private String intvevlStatus;

        public AppfileIntvInfo(){}

        public AppfileIntvInfo(DynamicObject appfile) {
            this.intvTime = appfile.getDate("interviewtime");
            this.taskStatus = appfile.getString("intvprogress");
            this.intvevlStatus = appfile.getString("intvevalresult");
        }

        /**
         * The int argument selects this overload, which reads the task field names instead of the
         * application file names.
         */
        public AppfileIntvInfo(DynamicObject appfileTask,int taskTlag) {
            this.intvTime = appfileTask.getDate("intvTime");
            this.taskStatus = appfileTask.getString("taskstatus");
            this.intvevlStatus = appfileTask.getString("intvevlstatus");
        }

        public Date getIntvTime() {
            return intvTime;
        }

        public void setIntvTime(Date intvTime) {
            this.intvTime = intvTime;
        }

        public String getTaskStatus() {
            return taskStatus;
        }

        public void setTaskStatus(String taskStatus) {
            this.taskStatus = taskStatus;
        }

        public String getIntvevlStatus() {
            return intvevlStatus;
        }

        public void setIntvevlStatus(String intvevlStatus) {
            this.intvevlStatus = intvevlStatus;
        }

        @Override
        public boolean equals(Object obj) {
            if(this == obj){
                return true;
            }
            if(obj == null || this.getClass() != obj.getClass()){
                return false;
            }
            AppfileIntvInfo that = (AppfileIntvInfo)obj;
            // Equal when all three fields match, with two nulls counted as matching; hashCode uses
            // the same fields.
            return Objects.equals(this.intvTime, that.intvTime) && Objects.equals(this.taskStatus, that.taskStatus) && Objects.equals(this.intvevlStatus, that.intvevlStatus);
        }

        @Override
        public int hashCode() {
            return Objects.hash(intvTime,taskStatus,intvevlStatus);
        }
    }
}
