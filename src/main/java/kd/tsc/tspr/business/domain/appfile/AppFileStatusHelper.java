/*
 * Moves talent files between file statuses and writes one status-change record per file into
 * tspr_appfilestatusrec. The statuses handled are invalid, eliminated (out), back in, to be
 * employed, employed and left employment. Each record is created by generateStatusRecord, given an
 * old and a new status by the caller, and saved in one batch through the shared RECORD_HELPER.
 * invalidAppFiles and eliminateAppFile change the file objects, persist them through
 * AppFileHelper, and then add records; eliminateAppFile also locks the files and sends an
 * ELIMINATE operation record. setInductionStatus collects files by target status, then saves
 * records, locks or unlocks files and updates hire or leave data in a fixed order.
 */
package kd.tsc.tspr.business.domain.appfile;

import com.google.common.collect.Lists;

import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.tsc.tspr.business.domain.appfile.service.AppFileOpRecordService;
import kd.tsc.tspr.common.constants.appfile.AppFileConstants;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;
import kd.tsc.tsrbs.common.enums.OpDefEnum;

/**
 * 人才“简历状态”处理工具
 */
public class AppFileStatusHelper {

    private static final Log logger = LogFactory.getLog(AppFileStatusHelper.class);

    private AppFileStatusHelper() {
    }

    /**
     * Shared by every save in this class; generateStatusRecord builds its empty objects from a
     * separate helper for the same entity.
     */
    private static final HRBaseServiceHelper RECORD_HELPER = new HRBaseServiceHelper("tspr_appfilestatusrec");

    /**
     * 将人才设置为“已作废”
     *
     * @param appFiles 需要设置为“已作废”的人才Dys
     */
    public static void invalidAppFiles(DynamicObject[] appFiles) {
        // Taken once before the loop, so every file in the batch gets the same eliminatetime and
        // modifytime.
        Date nowTime = HRDateTimeUtils.localDateTime2Date(LocalDateTime.now());
        for (final DynamicObject appFile : appFiles) {
            appFile.set("filestatus", AppFileConstants.APP_FILE_STATUS_INVALID);
            appFile.set("eliminatetime", nowTime);
            appFile.set("modifytime", nowTime);
            appFile.set("modifier", TSCRequestContext.getUserId());
        }
        // The files are persisted before the status records are written; the ids are read back
        // from the same array, so each file yields one record.
        AppFileHelper.update(appFiles);
        // 添加“人才“简历状态操作记录”表
        addStatusRecordByInvalidOp(Arrays.stream(appFiles).map(dy -> dy.getLong("id")).collect(Collectors.toList()));
    }

    /**
     * “人才简历状态变化记录表”中添加作废操作记录
     *
     * @param appFileIds 人才简历主键集合
     */
    public static void addStatusRecordByInvalidOp(List<Long> appFileIds) {
        // One slot per id, filled in list order; an empty list saves an empty array. Operate type
        // "5" marks invalidation, and the old status is written as APP_FILE_STATUS_IN without
        // reading the file's real previous status.
        DynamicObject[] records = new DynamicObject[appFileIds.size()];
        int index = 0;
        for (Long appFileId : appFileIds) {
            // now() is called per record, so operatetime may differ slightly across one batch,
            // unlike the single timestamp in invalidAppFiles.
            DynamicObject recordDy = generateStatusRecord(appFileId, TSCRequestContext.getUserId(), "5", HRDateTimeUtils.localDateTime2Date(LocalDateTime.now()));
            recordDy.set("reason", null);
            recordDy.set("oldfilestatus", AppFileConstants.APP_FILE_STATUS_IN);
            recordDy.set("newfilestatus", AppFileConstants.APP_FILE_STATUS_INVALID);
            records[index] = recordDy;
            index++;
        }
        RECORD_HELPER.save(records);
    }

    /**
     * 淘汰人才
     *
     * @param appFiles 操作的人才信息
     * @param type 类型
     * @param reasonId 原因
     * @param detailedReason 描述
     */
    public static void eliminateAppFile(DynamicObject[] appFiles, String type, Long reasonId, Map<String, String> detailedReason) {
        // Logs the full parameter set, including the file objects and the reason map.
        logger.info("eliminateAppFile.params:{},{},{},{}",appFiles,type,reasonId,detailedReason);
        Date nowTime = HRDateTimeUtils.localDateTime2Date(LocalDateTime.now());
        logger.info("eliminate appfile start");
        for (final DynamicObject dataEntity : appFiles) {
            dataEntity.set("filestatus", AppFileConstants.APP_FILE_STATUS_OUT);
            dataEntity.set("eliminatetime", nowTime);
            dataEntity.set("modifytime", nowTime);
            dataEntity.set("modifier", TSCRequestContext.getUserId());
        }
        // Resume binding runs on the modified objects before they are written, so the update in
        // the next step stores both changes.
        AppFileHelper.bindAppFileResume(appFiles);
        AppFileHelper.update(appFiles);
        // These ids feed the status record, which is chosen by type in addStatusRecord.
        List<Long> appFileIds = Arrays.stream(appFiles).map(dyo -> dyo.getLong("id")).collect(Collectors.toList());
        // “简历状态变更记录表”中添加记录
        addStatusRecord(appFileIds, type, reasonId, detailedReason);
        // 设置被“淘汰”的人才不能被修改
        AppFileFlowLockHelper.eliminateAppFiles(appFiles);
        // Builds a second id list equal to appFileIds for the operation record.
        List<Long> appFileIdList = Arrays.stream(appFiles).map( dyo -> dyo.getLong("id")).collect(Collectors.toList());
        // The last argument is passed as null; the role name comes from AppFileResManagerHelper.
        AppFileOpRecordService.getInstance().sendOpRecord(AppFileResManagerHelper.getRecRoleName(), OpDefEnum.ELIMINATE, appFileIdList, null);
        logger.info("eliminate appfile end");
    }

    /**
     * Type "1" writes a reasoned elimination record, while "2", "3" and "6" write transfer-style
     * records with no reason. Any other value writes no record, although the caller has already
     * set the files to out. A null type throws NullPointerException, because the switch is on a
     * String.
     */
    private static void addStatusRecord(List<Long> appFileIds, String type, Long reasonId, Map<String, String> detailedReason) {
        switch (type) {
            case "1":
                addStatusRecordByEliminateOp(appFileIds, reasonId, detailedReason);
                break;
            case "2":
            case "3":
            case "6":
                addStatusRecordByTransferEliminateOp(appFileIds, type);
                break;
            default:
                break;
        }
    }

    /**
     * 操作转移类淘汰时添加记录
     *
     * @param appFileIds 操作的人才主键集合
     * @param type       操作类型
     */
    public static void addStatusRecordByTransferEliminateOp(List<Long> appFileIds, String type) {
        // type is stored unchanged as operatetype. For example, type "3" gives out→out, while "2"
        // or "6" gives in→out.
        DynamicObject[] records = new DynamicObject[appFileIds.size()];
        int index = 0;
        for (Long appFileId : appFileIds) {
            DynamicObject recordDy = generateStatusRecord(appFileId, TSCRequestContext.getUserId(), type, HRDateTimeUtils.localDateTime2Date(LocalDateTime.now()));
            recordDy.set("reason", null);
            // Only type "3" treats the file as already out before the operation.
            if ("3".equals(type)) {
                recordDy.set("oldfilestatus", AppFileConstants.APP_FILE_STATUS_OUT);
            } else {
                recordDy.set("oldfilestatus", AppFileConstants.APP_FILE_STATUS_IN);
            }
            recordDy.set("newfilestatus", AppFileConstants.APP_FILE_STATUS_OUT);
            records[index] = recordDy;
            index++;
        }
        RECORD_HELPER.save(records);
    }

    /**
     * “人才简历状态操作记录”中添加恢复操作记录
     *
     * @param appFileIds 恢复的人才主键集合
     */
    public static void addStatusRecordByRecoverOp(List<Long> appFileIds) {
        // Recovery uses operate type "4" and writes each file as moving from out to in.
        DynamicObject[] records = new DynamicObject[appFileIds.size()];
        int index = 0;
        for (Long appFileId : appFileIds) {
            DynamicObject recordDy = generateStatusRecord(appFileId, TSCRequestContext.getUserId(), "4", HRDateTimeUtils.localDateTime2Date(LocalDateTime.now()));
            recordDy.set("reason", null);
            // The localized text under key AppFileStatusHelper_0 replaces any detailed reason,
            // because recovery carries no reason id.
            recordDy.set("detailedreason", ResManager.loadKDString("系统恢复", "AppFileStatusHelper_0", "tsc-tsrbs-business", new Object[0]));
            recordDy.set("oldfilestatus", AppFileConstants.APP_FILE_STATUS_OUT);
            recordDy.set("newfilestatus", AppFileConstants.APP_FILE_STATUS_IN);
            records[index] = recordDy;
            index++;
        }
        RECORD_HELPER.save(records);
    }

    /**
     * “人才简历状态操作记录”中添加淘汰操作记录
     *
     * @param appFileIds     操作的人才主键集合
     * @param reasonId       原因
     * @param detailedReason 原因描述
     */
    public static void addStatusRecordByEliminateOp(List<Long> appFileIds, Long reasonId, Map<String, String> detailedReason) {
        // Every file in the batch gets the same reasonId and the same detailedReason map. Operate
        // type "1" records the move from in to out.
        DynamicObject[] records = new DynamicObject[appFileIds.size()];
        int index = 0;
        for (Long appFileId : appFileIds) {
            DynamicObject recordDy = generateStatusRecord(appFileId, TSCRequestContext.getUserId(), "1", HRDateTimeUtils.localDateTime2Date(LocalDateTime.now()));
            recordDy.set("reason", reasonId);
            // The map is set straight into the field, so its keys must match what the
            // detailedreason field accepts.
            recordDy.set("detailedreason", detailedReason);
            recordDy.set("oldfilestatus", AppFileConstants.APP_FILE_STATUS_IN);
            recordDy.set("newfilestatus", AppFileConstants.APP_FILE_STATUS_OUT);
            records[index] = recordDy;
            index++;
        }
        RECORD_HELPER.save(records);
    }

    /**
     * 生成一个“人才简历状态操作记录”Dy
     *
     * @param appFileId   人才简历主键
     * @param operatorId  操作人主键
     * @param operateType 操作类型
     * @param operateTime 操作时间
     * @return “人才简历状态操作记录”Dy
     */
    public static DynamicObject generateStatusRecord(Long appFileId, Long operatorId, String operateType, Date operateTime) {
        // The returned object is not saved here; callers add old and new status and save it,
        // usually in a batch. creator is always the current user, even when operatorId differs,
        // and createtime is always now, whatever operateTime says.
        HRBaseServiceHelper helper = new HRBaseServiceHelper("tspr_appfilestatusrec");
        final DynamicObject dynamicObject = helper.generateEmptyDynamicObject();
        dynamicObject.set("appFile", appFileId);
        dynamicObject.set("operator", operatorId);
        dynamicObject.set("operatetype", operateType);
        dynamicObject.set("operatetime", operateTime);
        dynamicObject.set("createtime", HRDateTimeUtils.localDateTime2Date(LocalDateTime.now()));
        dynamicObject.set("creator", TSCRequestContext.getUserId());
        return dynamicObject;
    }
    /**
     * 撤回操作 人才状态由待入职变回APP_FILE_STATUS_IN 附带生成对应的操作记录
     *
     * @param appFiles 需要撤回的人才
     */
    public static void revertInProcess(List<DynamicObject> appFiles){
        // Only the status records are saved here; the filestatus change on the passed objects is
        // left for the caller to persist. Operate type "10" records the move from to-be-employed
        // back to in.
        DynamicObject[] records = new DynamicObject[appFiles.size()];
        int index = 0;
        for (DynamicObject appFile : appFiles ) {
            appFile.set("filestatus",AppFileConstants.APP_FILE_STATUS_IN);
            DynamicObject recordDy = generateStatusRecord(appFile.getLong("id"), TSCRequestContext.getUserId(), "10", HRDateTimeUtils.localDateTime2Date(LocalDateTime.now()));
            recordDy.set("oldfilestatus",AppFileConstants.APP_FILE_STATUS_TBEMP);
            recordDy.set("newfilestatus",AppFileConstants.APP_FILE_STATUS_IN);
            records[index]=recordDy;
            index++;
        }
        RECORD_HELPER.save(records);

    }

    /**
     * 设置动作节点的接入状态
     *
     * @param appFileIdList       人才主键List
     * @param idDyMaps            人才map
     * @param inductionStatusList 动作所设置的接入状态集合
     */
    public static void setInductionStatus(List<Long> appFileIdList, Map<Long, DynamicObject> idDyMaps, List<Object> inductionStatusList) {
        // appFileIdList and inductionStatusList are read in parallel by index, so
        // inductionStatusList must be at least as long. idDyMaps must hold every id, or the
        // getString below throws on null. Files are grouped into the lock list, the unlock list,
        // and the id and number lists for employed and departed files, and each group is acted on
        // after the loop.
        List<Long> locksAppFileIds = Lists.newArrayListWithExpectedSize(appFileIdList.size());

        // 已入职的人才
        List<DynamicObject> unLockAppFiles = Lists.newArrayListWithExpectedSize(appFileIdList.size());
        List<Long> empedAppFileIds = Lists.newArrayListWithExpectedSize(appFileIdList.size());
        List<String> empedAppFileNumbers = Lists.newArrayListWithExpectedSize(appFileIdList.size());

        // 已离职的人才
        List<Long> endEmpAppFileIds = Lists.newArrayListWithExpectedSize(appFileIdList.size());
        List<String> endEmpAppFileNumbers = Lists.newArrayListWithExpectedSize(appFileIdList.size());

        List<DynamicObject> statusRecordList = Lists.newArrayListWithExpectedSize(appFileIdList.size());
        for (int i = 0; i < appFileIdList.size(); i++) {
            DynamicObject appFile = idDyMaps.get(appFileIdList.get(i));
            // A null status for index i leaves that file unchanged and writes no record for it.
            if (inductionStatusList.get(i) != null) {
                // toString lets either a numeric 1 or the string "1" match the checks below.
                String inductionStatusStr = inductionStatusList.get(i).toString();
                // Read before the set* helpers overwrite filestatus, so the record keeps the real
                // previous status.
                String oldFileStatus = appFile.getString("filestatus");
                // 待入职
                if ("1".equals(inductionStatusStr) && AppFileHelper.isInProcess(appFile)) {
                    setTBEmpData(locksAppFileIds, statusRecordList, appFile, oldFileStatus);
                } else if ("2".equals(inductionStatusStr) && AppFileHelper.isToBeEmployed(appFile)) {
                    // 已入职
                    setEmpedData(unLockAppFiles, empedAppFileIds, empedAppFileNumbers, statusRecordList, appFile, oldFileStatus);
                } else if ("3".equals(inductionStatusStr) && AppFileHelper.isToBeEmployed(appFile)) {
                    // 已离职
                    setEndEmpData(unLockAppFiles, endEmpAppFileIds, endEmpAppFileNumbers, statusRecordList, appFile, oldFileStatus);
                }
            }
        }
        logger.debug("setInductionStatus.statusRecordList:{}", statusRecordList);
        // All records from the loop go in one save; if nothing matched, an empty array is passed.
        RECORD_HELPER.save(statusRecordList.toArray(new DynamicObject[0]));
        // Files moved to be employed are locked, and files moved to employed or departed are
        // unlocked.
        AppFileFlowLockHelper.lockAppFiles(locksAppFileIds, TSCRequestContext.getUserId());
        AppFileFlowLockHelper.unLockEmpedAppFiles(unLockAppFiles);
        // 更新已入职人才的人员性质和入职时间，以及已离职人才的离职时间
        AppFileHelper.setLaborTypeAndHireTime(empedAppFileIds, empedAppFileNumbers,  idDyMaps);
        AppFileHelper.setEndEmpTime(endEmpAppFileIds, endEmpAppFileNumbers,  idDyMaps);
    }

    /**
     * Departure uses operate type "9"; the file is unlocked and its id and number are kept for
     * setEndEmpTime.
     */
    private static void setEndEmpData(List<DynamicObject> unLockAppFiles, List<Long> endEmpAppFileIds, List<String> endEmpAppFileNumbers, List<DynamicObject> statusRecordList, DynamicObject appFile, String oldFileStatus) {
        appFile.set("filestatus", AppFileConstants.APP_FILE_STATUS_ENDEMP);
        unLockAppFiles.add(appFile);
        DynamicObject recordDy = generateStatusRecord(appFile.getLong("id"), TSCRequestContext.getUserId(), "9", HRDateTimeUtils.localDateTime2Date(LocalDateTime.now()));
        recordDy.set("oldfilestatus", oldFileStatus);
        recordDy.set("newfilestatus", AppFileConstants.APP_FILE_STATUS_ENDEMP);
        statusRecordList.add(recordDy);
        endEmpAppFileIds.add(appFile.getLong("id"));
        endEmpAppFileNumbers.add(appFile.getString("number"));
    }

    /**
     * Employment uses operate type "8"; the id and number lists stay index-aligned for
     * setLaborTypeAndHireTime.
     */
    private static void setEmpedData(List<DynamicObject> unLockAppFiles, List<Long> empedAppFileIds, List<String> empedAppFileNumbers, List<DynamicObject> statusRecordList, DynamicObject appFile, String oldFileStatus) {
        appFile.set("filestatus", AppFileConstants.APP_FILE_STATUS_EMPED);
        unLockAppFiles.add(appFile);
        empedAppFileIds.add(appFile.getLong("id"));
        empedAppFileNumbers.add(appFile.getString("number"));
        DynamicObject recordDy = generateStatusRecord(appFile.getLong("id"), TSCRequestContext.getUserId(), "8", HRDateTimeUtils.localDateTime2Date(LocalDateTime.now()));
        recordDy.set("oldfilestatus", oldFileStatus);
        recordDy.set("newfilestatus", AppFileConstants.APP_FILE_STATUS_EMPED);
        statusRecordList.add(recordDy);
    }

    /**
     * To-be-employed uses operate type "7"; only the id is collected, for lockAppFiles.
     */
    private static void setTBEmpData(List<Long> locksAppFileIds, List<DynamicObject> statusRecordList, DynamicObject appFile, String oldFileStatus) {
        appFile.set("filestatus", AppFileConstants.APP_FILE_STATUS_TBEMP);
        locksAppFileIds.add(appFile.getLong("id"));
        DynamicObject recordDy = generateStatusRecord(appFile.getLong("id"), TSCRequestContext.getUserId(), "7", HRDateTimeUtils.localDateTime2Date(LocalDateTime.now()));
        recordDy.set("oldfilestatus", oldFileStatus);
        recordDy.set("newfilestatus", AppFileConstants.APP_FILE_STATUS_TBEMP);
        statusRecordList.add(recordDy);
    }
}
