/*
 * Moves talent files to a new recruitment stage and status and records each move. saveStageTrace
 * compares each file's current stage and status with the target. For each file that differs, it
 * builds a trace row and a process-instance row filled with in and out stage, status, reason and
 * audit fields, and saves both through the tspr_appfiletrace helper. It then sets the target stage
 * and status on every file in memory. saveStageTraceUpdateAppFile also persists the files, while
 * saveStageTraceNoUpdateAppFile leaves that to the caller. The other methods are read-only lookups
 * of status reasons, process stages, users, and stages or statuses by id.
 */
package kd.tsc.tspr.business.domain.appfile;

import java.time.LocalDateTime;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.tsc.tspr.business.domain.intreco.service.IntrecoBusinessHelper;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;

/**
 * 变更人才阶段状态工具类
 *
 */
public class ChangeStageStatusHelper {
    private ChangeStageStatusHelper() {
    }

    /**
     * 根据招聘状态主键查询原因集合
     *
     * @param statusId 招聘状态主键
     * @return 原因分录集合
     */
    public static DynamicObjectCollection queryReasonCollection(long statusId) {
        // Only the reason entry fields are loaded, ordered by entry seq. Entries from every
        // returned row are merged into one collection, and an unknown id yields an empty one.
        HRBaseServiceHelper baseServiceHelper = new HRBaseServiceHelper("tsrbd_recrustatnew");
        QFilter filter = new QFilter("id", "=", statusId);
        String queryField = "rsnselrecru.id,rsnselrecru.entryid,rsnselrecru.sel,rsnselrecru.reasonnumber";
        DynamicObject[] dynamicObjects = baseServiceHelper.query(queryField, filter.toArray(), "rsnselrecru.seq asc");
        DynamicObjectCollection collection = new DynamicObjectCollection();
        for (DynamicObject dynamicObject : dynamicObjects) {
            DynamicObjectCollection reasonCollection = dynamicObject.getDynamicObjectCollection("rsnselrecru");
            collection.addAll(reasonCollection);
        }
        return collection;
    }

    /**
     * 保存人才转阶
     *
     * @param stageId  招聘阶段主键
     * @param statusId 招聘状态主键
     * @param appFiles 人才dys
     */
    public static void saveStageTrace(long stageId, long statusId, long reasonId, DynamicObject[] appFiles) {
        HRBaseServiceHelper traceServiceHelper = new HRBaseServiceHelper("tspr_appfiletrace");
        DynamicObjectCollection saveObjectCollection = new DynamicObjectCollection();
        DynamicObjectCollection saveProcInstCollection = new DynamicObjectCollection();
        long userId = TSCRequestContext.getUserId();
        // One user id and one timestamp serve every row built in this call.
        Date nowTime = HRDateTimeUtils.localDateTime2Date(LocalDateTime.now());
        for (DynamicObject appFileObject : appFiles) {
            //人才当前招聘阶段
            long oldStageId = appFileObject.getLong("recrustg.id");
            //人才当前招聘阶段状态
            long oldStatusId = appFileObject.getLong("recrustat.id");
            //比较新的阶段状态与人才当前的阶段状态
            if (stageId != oldStageId || statusId != oldStatusId) {
                long appFileId = appFileObject.getLong("id");
                //设置人才转阶表
                DynamicObject saveObject = traceServiceHelper.generateEmptyDynamicObject();
                saveObject.set("appfile", appFileId);
                setProcRecord(stageId, statusId, reasonId, saveObject, nowTime, oldStageId, oldStatusId);
                setProcRecordOfSys(saveObject, userId, nowTime);
                saveObjectCollection.add(saveObject);
                // The recommendation date is updated at once for each changed file, before the
                // trace rows are saved.
                IntrecoBusinessHelper.updateRecommendStatusDate(appFileId, nowTime);
                //生成流程实例
                Object procObj = appFileObject.get("recruproc");
                // recruproc may be loaded as a reference object or as a bare id. A null value
                // fails on unboxing, and any other type fails the cast.
                long procId;
                if (procObj instanceof DynamicObject) {
                    procId = ((DynamicObject) procObj).getLong("id");
                } else {
                    procId = (Long) procObj;
                }
                // The instance is built for the file, then given the target stage and status and
                // the same in and out fields as the trace row.
                DynamicObject saveProcInst = ProcessInstHelper.genProcessInst(procId, "tspr_appfile", appFileId);
                saveProcInst.set("bizfid", appFileId);
                saveProcInst.set("recrustg", stageId);
                saveProcInst.set("recrustat", statusId);
                setProcRecord(stageId, statusId, reasonId, saveProcInst, nowTime, oldStageId, oldStatusId);
                setProcRecordOfSys(saveProcInst, userId, nowTime);
                saveProcInstCollection.add(saveProcInst);
            }
        }
        //更新人才招聘阶段和招聘状态
        updateAppFileStage(stageId, statusId, appFiles);
        // Empty collections are skipped, so a batch with no real changes saves nothing.
        if (!saveObjectCollection.isEmpty()) {
            traceServiceHelper.save(saveObjectCollection);
        }
        if (!saveProcInstCollection.isEmpty()) {
            // The process instances are saved through the same helper as the trace rows.
            traceServiceHelper.save(saveProcInstCollection);
        }
    }

    /**
     * "in" holds the target and "out" holds the previous value, and both entry times share one
     * timestamp.
     */
    private static void setProcRecord(long stageId, long statusId, long reasonId, DynamicObject saveObject, Date nowTime, long oldStageId, long oldStatusId) {
        saveObject.set("inrecrustg", stageId);
        saveObject.set("outrecrustg", oldStageId);
        saveObject.set("inrecrustat", statusId);
        saveObject.set("outrecrustat", oldStatusId);
        saveObject.set("recrursn", reasonId);
        saveObject.set("inctlinktime", nowTime);
        saveObject.set("inctstatustime", nowTime);
    }

    private static void setProcRecordOfSys(DynamicObject saveObject, long userId, Date nowTime) {
        saveObject.set("creator", userId);
        saveObject.set("createtime", nowTime);
        saveObject.set("modifier", userId);
        saveObject.set("modifytime", nowTime);
    }

    /**
     * 保存人才转阶并更新人才当前招聘阶段和招聘状态
     *
     * @param stageId  招聘阶段主键
     * @param statusId 招聘状态主键
     * @param appFiles 人才dys
     */
    public static void saveStageTraceUpdateAppFile(long stageId, long statusId, long reasonId, DynamicObject[] appFiles) {
        //保存人才转阶记录
        saveStageTrace(stageId, statusId, reasonId, appFiles);
        //更新人才招聘阶段和招聘状态
        AppFileHelper.update(appFiles);
    }

    /**
     * 保存人才转阶
     *
     * @param stageId  招聘阶段主键
     * @param statusId 招聘状态主键
     * @param appFiles 人才dys
     */
    public static void saveStageTraceNoUpdateAppFile(long stageId, long statusId, long reasonId, DynamicObject[] appFiles) {
        // Same as saveStageTrace; the stage fields it sets on the files stay unsaved unless the
        // caller persists them.
        saveStageTrace(stageId, statusId, reasonId, appFiles);
    }

    private static void updateAppFileStage(long stageId, long statusId, DynamicObject[] appFiles) {
        // Taken separately from saveStageTrace's timestamp, so enterlinktime may differ slightly
        // from the trace times.
        Date nowTime = HRDateTimeUtils.localDateTime2Date(LocalDateTime.now());
        for (DynamicObject appFile : appFiles) {
            appFile.set("recrustg", stageId);
            appFile.set("recrustat", statusId);
            appFile.set("enterlinktime", nowTime);
        }
    }

    /**
     * 查询转阶的招聘流程阶段集合
     *
     * @param processId 招聘流程主键
     * @return 流程阶段分录集合
     */
    public static DynamicObjectCollection queryProcessEntryStage(long processId) {
        HRBaseServiceHelper baseServiceHelper = new HRBaseServiceHelper("tsrbd_rqmtproc");
        // Loads each process stage row with its sub-entries, which carry jobstatus.
        String queryField = "entryentity.id,entryentity.rqmtstg,entryentity.entryid,entryentity.seq,subentryentity.jobstatus,entryentity.subentryentity";
        QFilter qFilter = new QFilter("id", "=", processId);
        // Sorted by stage seq and then by sub-entry seq, so stages come back in process order.
        DynamicObject[] processObjects = baseServiceHelper.query(queryField, qFilter.toArray(), "entryentity.seq asc,entryentity.subentryentity.seq asc");
        DynamicObjectCollection stageCollection = new DynamicObjectCollection();
        for (DynamicObject processObject : processObjects) {
            DynamicObjectCollection entryObjectCollection = processObject.getDynamicObjectCollection("entryentity");
            stageCollection.addAll(entryObjectCollection);
        }
        return stageCollection;
    }

    /**
     * 根据id查询用户集合
     *
     * @param userId 用户主键集合
     * @return 用户集合
     */
    public static DynamicObject[] queryUser(List<Long> userId) {
        HRBaseServiceHelper baseServiceHelper = new HRBaseServiceHelper("bos_user");
        // Matches any id in the list and returns only name and phone, sorted by id.
        QFilter qFilter = new QFilter("id", "in", userId);
        return baseServiceHelper.query("name,phone", qFilter.toArray(), "id asc");
    }

    /**
     * 根据主键获取阶段实体
     *
     * @param stageId 阶段主键
     * @return 阶段实体
     */
    public static DynamicObject getStageById(long stageId) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("tsrbd_recrustgnew");
        // Loads the full stage object by primary key.
        return serviceHelper.queryOne(stageId);
    }

    /**
     * 根据主键获取状态实体
     *
     * @param statusId 状态主键
     * @return 状态实体
     */
    public static DynamicObject getStatusById(long statusId) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("tsrbd_recrustatnew");
        // Loads the full status object from the same entity that queryReasonCollection reads.
        return serviceHelper.queryOne(statusId);
    }
}
