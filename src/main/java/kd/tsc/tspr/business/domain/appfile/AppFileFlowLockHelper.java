/*
 * Tracks a per-resume "flow lock" in the tspr_appfileflowlock entity: one standard resume
 * (stdrsmid) is locked to one application file, with a locker, a lock time and an auto-unlock
 * time. Lock and unlock calls build or update lock rows and pass them to saveLockInfos, which
 * saves them and, in the same transaction, deletes any other row for the same resume. Reads go
 * through getFlowLockDys, which returns only rows whose auto-unlock time is still in the future.
 * Because of that filter, expired locks read as absent without any cleanup. The unlocktype code
 * records why a lock was released: "0" for a plain unlock, "1" for a workbench ignore and "2" for
 * onboarding. recoverAppFile relocks only rows with type "1".
 */
package kd.tsc.tspr.business.domain.appfile;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.text.ParseException;
import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.dtx.util.DynamicObjectSerializeUtil;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.ShowType;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.id.ID;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tspr.common.constants.appfile.AppFileFlowLockConstants;
import kd.tsc.tspr.common.constants.appfile.AppFileFlowLockStatusEnum;
import kd.tsc.tsrbd.business.domain.config.service.ConfigSysCfgParamHelper;
import kd.tsc.tsrbd.common.kdstring.TSCBaseKDString;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;

import org.apache.commons.lang3.tuple.Pair;

/**
 * Stateless static helper. All lock state lives in the entity rows, apart from the legacy cache
 * that only the migration method reads.
 */
public class AppFileFlowLockHelper {

    private static final Log logger = LogFactory.getLog(AppFileFlowLockHelper.class);

    /**
     * 默认锁定时长 5 天
     */
    private static final int LOCK_TIME_DAYS = 5;

    // 锁定时长TTL
    private static final String KEY_FLOWLOCKTTL = "flowlockctl";

    /**
     * Distributed cache region that holds the older lock entries under the "appfileflowlock" key.
     * Only oldDataBase2NewDataBase reads it.
     */
    private static final DistributeSessionlessCache FLOWLOCK_CACHE = CacheFactory.getCommonCacheFactory()
            .getDistributeSessionlessCache("tsc_region");

    /**
     * Data access for the lock entity. Every save, delete and query in this helper goes through
     * it.
     */
    private static final HRBaseServiceHelper FLOW_LOCK_HELPER = new HRBaseServiceHelper("tspr_appfileflowlock");

    /**
     * Fields loaded by every lock query here. Callers read "appfile.id", "locker.id" and
     * "locker.name" from the returned rows, so these fields must stay in the list.
     */
    private static final String SELECT_PROPS = "stdrsmid,appfile,locktime,autounlocktime,locker,islocked,unlocktype";

    private AppFileFlowLockHelper() {
    }

    /**
     * Locks on behalf of the user of the current request context.
     */
    public static void lockAppFile(Long stdRsmId, Long appFileId,
                                   Date lockTime, Date autoUnLockTime) {
        lockAppFile(stdRsmId, appFileId, lockTime, autoUnLockTime,
                TSCRequestContext.getUserId());
    }

    /**
     * Creates a fresh row with a new id and saves it. saveLockInfos then deletes every older row
     * for the same resume, so this replaces both any existing lock and any unlock history for that
     * resume.
     */
    public static void lockAppFile(Long stdRsmId, Long appFileId,
                                   Date lockTime, Date autoUnLockTime, Long lockerId) {
        DynamicObject flowLockDy = genFlowLockInfos(stdRsmId, appFileId, lockTime, autoUnLockTime, lockerId);
        logger.info("lockAppFile.stdRsmId:{},flowLockInfo:{},autoUnLockTime:{}",
                stdRsmId, flowLockDy, autoUnLockTime);
        // genFlowLockInfos leaves islocked unset, so the row only counts as locked from this line
        // on.
        flowLockDy.set("islocked", AppFileFlowLockConstants.STS_LOCKED);
        saveLockInfos(new DynamicObject[]{flowLockDy});
    }

    /**
     * Saves the given rows, then deletes the other rows of their resumes, all inside one required
     * transaction. Unlock, merge and recover all reuse the existing row ids, so those rows survive
     * the delete. With an empty array the id sets are empty.
     */
    public static void saveLockInfos(DynamicObject[] lockInfos) {
        try (TXHandle tx = TX.required()) {
            try {
                logger.info("lockAppFiles:{},{}", lockInfos, lockInfos.length);
                FLOW_LOCK_HELPER.save(lockInfos);

                // The resume and id sets define what to keep. Example: saving row 11 for resume 5
                // deletes rows 7 and 9 of resume 5 but leaves other resumes untouched.
                Set<Long> stdRsmIdSet = Arrays.stream(lockInfos)
                        .map(dyo -> dyo.getLong("stdrsmid"))
                        .collect(Collectors.toSet());
                Set<Long> lockIdSet = Arrays.stream(lockInfos)
                        .map(dyo -> dyo.getLong("id"))
                        .collect(Collectors.toSet());

                // 删除旧的流程锁数据
                QFilter oldLockInfoFilter = new QFilter("stdrsmid", "in", stdRsmIdSet);
                // Excluding the ids just saved stops the delete from removing the rows this call
                // has only now written.
                oldLockInfoFilter.and("id", "not in", lockIdSet);
                FLOW_LOCK_HELPER.deleteByFilter(oldLockInfoFilter.toArray());

            } catch (Exception e) {
                // The save and the delete roll back together, so a failure cannot leave a resume
                // with two rows or with none.
                tx.markRollback();
                logger.error("lockAppFiles.error", e);
                throw e;
            }
        }
    }

    /**
     * Locks the resume of the given application file to that file. The auto-unlock time comes from
     * getAutoUnLockTime, measured from now.
     */
    public static void lockAppFile(DynamicObject appFile) {
        Date lockTime = HRDateTimeUtils.localDateTime2Date(LocalDateTime.now());
        Date autoUnLockTime = getAutoUnLockTime(lockTime);

        lockAppFile(appFile.getLong("stdrsm.id"),
                appFile.getLong("id"),
                lockTime,
                autoUnLockTime);
    }

    /**
     * Bulk lock for the given locker. Each application file gets one shared lock time, and resumes
     * that already hold an active lock are skipped, so an existing lock is never moved to another
     * file.
     */
    public static void lockAppFiles(List<Long> appFileIds, Long lockerId) {
        if (appFileIds.isEmpty()) {
            return;
        }
        DynamicObject[] appFiles = AppFileHelper.queryAppFiles(appFileIds, "stdrsm.id");
        List<Long> stdRsmIds = Arrays.stream(appFiles)
                .map(dyo -> dyo.getLong("stdrsm.id"))
                .collect(Collectors.toList());
        Date lockTime = HRDateTimeUtils.localDateTime2Date(LocalDateTime.now());
        Map<Long, DynamicObject> flowLockInfos = getFlowLockInfosByStdRsmId(stdRsmIds);

        for (DynamicObject appFile : appFiles) {
            Long stdRsmId = appFile.getLong("stdrsm.id");
            DynamicObject lockInfo = flowLockInfos.get(stdRsmId);
            // No active lock for this resume, so a new one is created. Each lock is saved in its
            // own saveLockInfos call.
            if (lockInfo == null) {
                Date autoUnLockTime = getAutoUnLockTime(lockTime);

                lockAppFile(appFile.getLong("stdrsm.id"),
                        appFile.getLong("id"),
                        lockTime,
                        autoUnLockTime, lockerId);
            }
        }
    }

    /**
     * 解锁操作
     */
    public static void unLockAppFile(List<Long> stdRsmIdList) {
        // Plain unlock, recorded with type "0".
        unLockAppFile(stdRsmIdList, "0");
    }

    /**
     * Turns every active locked row of the listed resumes into an unlocked row carrying the given
     * reason, and keeps it as history. Expired rows are not returned by the query, so they are
     * left as they are. The log line here only adds the resume ids before the exception is thrown
     * again.
     */
    public static void unLockAppFile(List<Long> stdRsmIdList, String unLockType) {
        logger.info("unLockAppFile.stdRsmId:{},{}", stdRsmIdList, unLockType);
        try {
            // Only rows whose auto-unlock time is still in the future and that are still locked.
            DynamicObject[] flowLockInfos = getFlowLockDys(stdRsmIdList, AppFileFlowLockConstants.STS_LOCKED);
            if (flowLockInfos.length > 0) {
                for (DynamicObject flowLockInfo : flowLockInfos) {
                    flowLockInfo.set("islocked", AppFileFlowLockConstants.STS_UNLOCKED);
                    flowLockInfo.set("unlocktype", unLockType);
                }
                saveLockInfos(flowLockInfos);
            }

        } catch (RuntimeException ex) {
            logger.error("unLockAppFile.error:{}", stdRsmIdList, ex);
            throw ex;
        }

    }

    /**
     * Builds an unsaved row with a newly generated id. islocked and unlocktype are not set here,
     * so callers must set the state themselves.
     */
    private static DynamicObject genFlowLockInfos(Long stdRsmId,
                                                  Long appFileId, Date lockTime,
                                                  Date autoUnLockTime, Long lockerId) {
        DynamicObject flowLockDy = FLOW_LOCK_HELPER.generateEmptyDynamicObject();
        flowLockDy.set("id", ID.genLongId());
        flowLockDy.set("stdrsmid", stdRsmId);
        flowLockDy.set("appfile", appFileId);
        flowLockDy.set("locktime", lockTime);
        flowLockDy.set("autounlocktime", autoUnLockTime);
        flowLockDy.set("locker", lockerId);

        return flowLockDy;
    }

    /**
     * 获取工作台枚举状态
     */
    public static Map<Long, String> getFlowLockData(List<DynamicObject> appFiles) {
        // Status calculation that takes the application file's process state into account.
        return getFlowLockData(appFiles, false);
    }

    /**
     * 获取工作台枚举状态
     */
    public static Map<Long, String> getFlowLockData(List<DynamicObject> appFiles,
                                                    boolean ignoreAppFileStatus) {
        // Maps each application file id to a workbench status. UNLOCK means no active lock, or the
        // file is filtered out by its status. BLUE_LOCK means this file holds its resume's lock.
        // GRAY_LOCK means another file of the same resume holds it. Input rows must carry "id" and
        // "stdrsm.id".
        Map<Long, String> result = Maps.newHashMap();

        logger.info("getFlowLockData.params:{}", appFiles.stream().map(dyo -> dyo.getLong("id")).toArray());
        // A resume id of 0 is left out of the query. Such rows find no lock in the map and
        // therefore come out as UNLOCK.
        List<Long> stdRsmIds = appFiles.stream().map(dyo -> dyo.getLong("stdrsm.id"))
                .filter(id -> id != 0).collect(Collectors.toList());

        Map<Long, DynamicObject> flowLockInfos = getFlowLockInfosByStdRsmId(stdRsmIds);

        for (DynamicObject row : appFiles) {
            long appFileId = row.getLong("id");
            long stdRsmId = row.getLong("stdrsm.id");
            DynamicObject lockInfo = flowLockInfos.get(stdRsmId);
            // 不在流程中且未入职的应聘档案显示为未锁定
            boolean status = !ignoreAppFileStatus && !AppFileHelper.isInProcessOrEmp(row);
            // With ignoreAppFileStatus false, a file that is neither in process nor onboarded
            // shows as UNLOCK even when a lock exists. eliminateAppFiles passes true, so status is
            // judged by the lock row alone.
            if (lockInfo == null || status) {
                result.put(appFileId, AppFileFlowLockStatusEnum.UNLOCK.getStatus());
            } else if (HRObjectUtils.equals(lockInfo.getLong("appfile.id"), appFileId)) {
                result.put(appFileId, AppFileFlowLockStatusEnum.BLUE_LOCK.getStatus());
            } else {
                result.put(appFileId, AppFileFlowLockStatusEnum.GRAY_LOCK.getStatus());
            }
        }

        logger.info("getFlowLockData.res:{}", result);
        return result;
    }

    /**
     * Active locked rows keyed by resume id.
     */
    public static Map<Long, DynamicObject> getFlowLockInfosByStdRsmId(
            List<Long> stdRsmIdList) {
        return getFlowLockInfos(stdRsmIdList, AppFileFlowLockConstants.STS_LOCKED);
    }

    public static Map<Long, DynamicObject> getFlowLockInfos(
            List<Long> stdRsmIdList, Boolean isLocked) {
        Map<Long, DynamicObject> result = Maps.newHashMap();
        // An empty list skips the query and returns an empty map. If a resume had more than one
        // matching row, the last one returned would win.
        if (!stdRsmIdList.isEmpty()) {
            DynamicObject[] flowLockInfos = getFlowLockDys(stdRsmIdList, isLocked);
            for (DynamicObject flowLockInfo : flowLockInfos) {
                result.put(flowLockInfo.getLong("stdrsmid"), flowLockInfo);
            }
        }

        logger.info("getFlowLockInfos.result:{}", result);
        return result;
    }

    /**
     * "Now" is taken at query time, so a row stops being visible once its auto-unlock time has
     * passed, whatever its islocked value is.
     */
    private static DynamicObject[] getFlowLockDys(List<Long> stdRsmIdList, Boolean isLocked) {
        Date nowTime = HRDateTimeUtils.localDateTime2Date(LocalDateTime.now());
        QFilter[] qFilters = {getLockedQFilter(stdRsmIdList, nowTime, isLocked)};
        return FLOW_LOCK_HELPER.query(SELECT_PROPS, qFilters);
    }

    /**
     * The active locked row of one resume, or null when there is none or it has expired.
     */
    public static DynamicObject getFlowLockInfo(Long stdRsmId) {
        Map<Long, DynamicObject> flowLockInfos = getFlowLockInfos(
                Collections.singletonList(stdRsmId), AppFileFlowLockConstants.STS_LOCKED);

        logger.info("getFlowLockInfo.stdRsmId:{},flowLockInfo:{}",
                stdRsmId, flowLockInfos.get(stdRsmId));
        return flowLockInfos.get(stdRsmId);
    }

    /**
     * A row matches only when its auto-unlock time is after currDate, its islocked equals the
     * requested value and its resume is in the list. Unlocked history rows therefore also drop out
     * once their original auto-unlock time passes.
     */
    public static QFilter getLockedQFilter(List<Long> stdRsmIdList, Date currDate, boolean isLocked) {
        QFilter qFilter = new QFilter("autounlocktime", ">", currDate);
        qFilter.and("islocked", "=", isLocked);
        qFilter.and("stdrsmid", "in", stdRsmIdList);

        return qFilter;
    }

    /**
     * 获取自动解锁日期
     */
    public static Date getAutoUnLockTime(Date lockTime) {
        // The system parameter gives the lock duration in minutes. A value that is not numeric
        // makes parseLong throw.
        Object flowLockTTLObj = ConfigSysCfgParamHelper.getTSRBDSystemParameter(KEY_FLOWLOCKTTL);
        if (flowLockTTLObj != null) {
            long flowLockTTL = Long.parseLong(flowLockTTLObj.toString());
            // Example: with lockTime 10:00 and a parameter of 30, the result is 10:30. With 0, a
            // negative value or no parameter, control falls through to the 5-day default.
            if (flowLockTTL > 0) {
                return HRDateTimeUtils.addMinute(lockTime, flowLockTTL);
            }
        }
        return HRDateTimeUtils.addDay(lockTime, LOCK_TIME_DAYS);
    }

    /**
     * Opens the lock detail form as a modal, passing the serialized active lock row as the "data"
     * parameter. If the lock has been released or has expired in the meantime, it shows the
     * data-changed tip instead.
     */
    public static void showFlowLockInfoPage(Long appFileId, IFormView view) {
        DynamicObject appFile = AppFileHelper.queryOne(appFileId);
        Long stdRsmId = appFile.getLong("stdrsm.id");
        DynamicObject flowLockInfo = AppFileFlowLockHelper.getFlowLockInfo(stdRsmId);
        if (flowLockInfo != null) {
            FormShowParameter showParameter = new FormShowParameter();
            showParameter.setFormId("tspr_appfileflowlockinfo");
            showParameter.getOpenStyle().setShowType(ShowType.Modal);
            showParameter.setCustomParam("data", DynamicObjectSerializeUtil.serialize(new DynamicObject[]{flowLockInfo}, flowLockInfo.getDynamicObjectType()));

            view.showForm(showParameter);
        } else {
            view.showTipNotification(TSCBaseKDString.dataChangedTip());
        }
    }

    public static void showLockConfirm(AbstractFormPlugin plugin,
                                       List<Pair<String, String>> numberNamePairList) {
        // The callback id "lock" is what the plugin's confirm callback must match to carry out the
        // lock after OK.
        ConfirmCallBackListener confirmCallBackListener = new ConfirmCallBackListener("lock", plugin);
        String name = AppFileOpHelper.getErrorMulTipHead(numberNamePairList, false);

        // The localized template gets the candidate names built from the number/name pairs.
        String confirmMessage = String.format(Locale.ROOT, AppFileResManagerHelper.getLockSureDesc(), name);
        plugin.getView().showConfirm(confirmMessage, MessageBoxOptions.OKCancel, confirmCallBackListener);
    }

    public static void showUnLockConfirm(AbstractFormPlugin plugin,
                                         List<Pair<String, String>> numberNamePairList) {
        // The callback id "unlock" must be matched by the plugin's confirm handler.
        ConfirmCallBackListener confirmCallBackListener = new ConfirmCallBackListener("unlock", plugin);
        String name = AppFileOpHelper.getErrorMulTipHead(numberNamePairList, false);

        String confirmMessage = String.format(Locale.ROOT, AppFileResManagerHelper.getUnLockSureDesc(), name);
        plugin.getView().showConfirm(confirmMessage, MessageBoxOptions.OKCancel, confirmCallBackListener);
    }

    /**
     * Moves the sub candidate's active lock onto the main candidate when two resumes merge.
     * Nothing happens if the sub resume has no lock. If the main resume is already locked, the sub
     * lock is released with type "0" and the main lock is kept.
     */
    public static void mergeCandidate(Long mainId, Long subId) {
        try (TXHandle tx = TX.required()) {

            try {
                DynamicObject subStdFlowLockInfo = getFlowLockInfo(subId);
                logger.info("mergeCandidate.subFlowLockInfo:{}", subStdFlowLockInfo);
                if (subStdFlowLockInfo == null) {
                    return;
                }

                // The main resume's own lock decides which of the two branches below runs.
                DynamicObject mainStdFlowLockInfo = getFlowLockInfo(mainId);
                logger.info("mergeCandidate.mainFlowLockInfo:{}", mainStdFlowLockInfo);

                // 主候选人没有锁定流程直接挂载即可
                if (mainStdFlowLockInfo == null) {
                    // Looks up the main resume's application file for the same position as the
                    // locked sub file. If one is found, the lock points at it; if not, the row
                    // keeps the sub file id.
                    long lockAppFileId = subStdFlowLockInfo.getLong("appfile.id");
                    DynamicObject lockAppFile = AppFileHelper.queryOne(lockAppFileId);
                    Long positionId = lockAppFile.getLong("position.id");
                    DynamicObject[] mainAppFiles = AppFileHelper.queryAppFiles("id",
                            new QFilter[]{AppFileHelper.getInAppFileQFilter(mainId, positionId)});
                    if (mainAppFiles.length > 0) {
                        subStdFlowLockInfo.set("appfile", mainAppFiles[0].getLong("id"));
                    }
                    // Re-keying the existing row to the main resume keeps its id, locker and
                    // times.
                    subStdFlowLockInfo.set("stdrsmid", mainId);
                    logger.info("mergeCandidate.to.mainFlowLockInfo:{},mainAppFiles:{}", subStdFlowLockInfo, mainAppFiles);
                    // The delete step in saveLockInfos now runs for the main resume, so any
                    // unlocked history rows the main resume had are removed.
                    saveLockInfos(new DynamicObject[]{subStdFlowLockInfo});
                } else {
                    // 主候选人已锁定，副候选人的流程锁直接解锁
                    unLockAppFile(Collections.singletonList(subId));
                }

            } catch (Exception ex) {
                // The outer transaction also covers the saves and unlocks made inside the helper
                // calls, so the whole merge rolls back as one unit.
                tx.markRollback();
                logger.error("mergeCandidate.error", ex);
                throw ex;
            }

        }
    }

    /**
     * 工作台忽略时，清理流程锁候选人数据
     */
    public static void eliminateAppFiles(DynamicObject[] appFiles) {
        // ignoreAppFileStatus is true, so only files that hold their resume's lock (BLUE_LOCK) are
        // released; files that merely share a locked resume keep the lock.
        Map<Long, String> flowLockData = getFlowLockData(Lists.newArrayList(appFiles), true);
        List<Long> stdRsmIdList = Arrays.stream(appFiles)
                .filter(appFile -> AppFileFlowLockStatusEnum.BLUE_LOCK.getStatus()
                        .equals(flowLockData.get(appFile.getLong("id"))))
                .map(dyo -> dyo.getLong("stdrsm.id"))
                .collect(Collectors.toList());
        // Type "1" marks the release as caused by an ignore, which is what recoverAppFile looks
        // for.
        unLockAppFile(stdRsmIdList, "1");
    }

    /**
     * 工作台忽略的候选人恢复时，再把流程锁恢复了
     */
    public static void recoverAppFile(DynamicObject[] appFiles) {
        // Relocks resumes whose lock was released by an ignore, but only while the original
        // auto-unlock time has not yet passed.
        List<Long> stdRsmIdList = Arrays.stream(appFiles)
                .map(dyo -> dyo.getLong("stdrsm.id"))
                .collect(Collectors.toList());
        logger.info("recoverAppFile.stdRsmIdList{},appFiles:{}", stdRsmIdList, appFiles);
        // Unlocked rows that have not expired, keyed by resume. Only the history row kept by
        // saveLockInfos can be found here.
        Map<Long, DynamicObject> flowLockInfosHis = getFlowLockInfos(stdRsmIdList, AppFileFlowLockConstants.STS_UNLOCKED);
        List<DynamicObject> updateFlowLockDyLists = Lists.newArrayListWithExpectedSize(flowLockInfosHis.size());
        for (DynamicObject appFile : appFiles) {
            Long stdRsmId = appFile.getLong("stdrsm.id");
            Long appFileId = appFile.getLong("id");
            DynamicObject flowLockInfoHis = flowLockInfosHis.get(stdRsmId);
            // 仅恢复因忽略而解锁的流程锁
            if (flowLockInfoHis != null && "1".equals
                    (flowLockInfoHis.getString("unlocktype"))) {
                Long lockedAppFileId = flowLockInfoHis.getLong("appfile.id");
                // The lock is restored only for the same application file it was released from, so
                // recovering a sibling file does not take over the lock.
                if (appFileId.equals(lockedAppFileId)) {
                    flowLockInfoHis.set("islocked", AppFileFlowLockConstants.STS_LOCKED);
                    // The reason code is reset to a single space once the row is locked again.
                    flowLockInfoHis.set("unlocktype", " ");
                    updateFlowLockDyLists.add(flowLockInfoHis);
                }
            }
        }
        // The restored rows keep their original auto-unlock time, so the TTL is not extended.
        saveLockInfos(updateFlowLockDyLists.toArray(new DynamicObject[0]));
    }

    /**
     * 根据字符串转化为Date
     */
    public static Date getDate(String dateStr) {
        // Returns null both for null or empty input and for text that cannot be parsed. Parse
        // failures are logged rather than thrown.
        if (HRStringUtils.isNotEmpty(dateStr)) {
            try {
                return HRDateTimeUtils.parseDate(dateStr);
            } catch (ParseException e) {
                logger.error("AppFileFlowLockHelper.parseDateError", e);
                return null;
            }
        }
        return null;
    }

    /**
     * 获取锁定的标准简历ID
     */
    public static List<Long> getLockKeys() {
        //  锁的条件是在有效期里才算
        QFilter qFilter = new QFilter("autounlocktime", ">", LocalDateTime.now());
        // No resume filter, so this loads every active lock in the entity, and the result can be
        // large.
        qFilter.and("islocked", "=", AppFileFlowLockConstants.STS_LOCKED);
        DynamicObject[] flowLockDys = FLOW_LOCK_HELPER.query(SELECT_PROPS, qFilter.toArray());
        return Arrays.stream(flowLockDys).map(dy -> dy.getLong("stdrsmid")).collect(Collectors.toList());
    }

    //获取被流程锁定的应聘档案ID列表
    public static List<Long> getLockedAppFileIdList() {
        // Re-queries the locks by the keys found above and maps each one to its locked application
        // file id.
        Map<Long, DynamicObject> lockedInfoMap = getFlowLockInfosByStdRsmId(getLockKeys());
        return lockedInfoMap.values().stream().map(lockInfo -> lockInfo.getLong("appfile.id")).collect(Collectors.toList());
    }

    /**
     * 判断是否被锁定
     */
    public static boolean isLocked(DynamicObject appFile) {
        // True when the file's resume has any active lock, even one held by a different
        // application file of the same resume.
        Long stdRsmId = appFile.getLong("stdrsm.id");
        DynamicObject flowLockInfo = getFlowLockInfo(stdRsmId);
        return flowLockInfo != null;
    }

    // 将旧缓存中仍有效的流程锁数据迁移到数据库
    public static void oldDataBase2NewDataBase() {
        // Copies the still-valid legacy cache entries into the entity. Each cache value is a JSON
        // map of strings.
        Map<String, String> oldDataMap = FLOWLOCK_CACHE.getAll("appfileflowlock");
        DynamicObjectCollection flowLockDyList = new DynamicObjectCollection();
        for (Map.Entry<String, String> oldEntry : oldDataMap.entrySet()) {
            Map<String, String> flowLockInfo = SerializationUtils.fromJsonString(oldEntry.getValue(), Map.class);
            // A missing or non-numeric id field makes Long.valueOf throw, which stops the whole
            // migration. Only date parse errors are caught per entry.
            Long appFileId = Long.valueOf(flowLockInfo.get("appfile"));
            Long stdRsmId = Long.valueOf(flowLockInfo.get("stdrsm"));
            String lockTimeStr = flowLockInfo.get("locktime");
            String autoUnLockTimeStr = flowLockInfo.get("autounlocktime");
            Long lockerId = Long.valueOf(flowLockInfo.get("lockerid"));
            try {
                Date lockTime = HRDateTimeUtils.parseDate(lockTimeStr);
                Date autoUnLockTime = HRDateTimeUtils.parseDate(autoUnLockTimeStr);
                Date now = HRDateTimeUtils.localDateTime2Date(LocalDateTime.now());
                // Entries whose auto-unlock time has already passed are dropped, not migrated.
                if (now.before(autoUnLockTime)) {
                    // The same resume, file and lock time already present counts as migrated, so
                    // running this again does not add duplicates.
                    if (!FLOW_LOCK_HELPER.isExists(new QFilter("stdrsmid", "=", stdRsmId)
                            .and(new QFilter("appfile", "=", appFileId))
                            .and(new QFilter("locktime", "=", lockTime)))) {
                        DynamicObject flowLockDy = FLOW_LOCK_HELPER.generateEmptyDynamicObject();
                        flowLockDy.set("id", ID.genLongId());
                        flowLockDy.set("stdrsmid", stdRsmId);
                        flowLockDy.set("appfile", appFileId);
                        flowLockDy.set("locktime", lockTime);
                        flowLockDy.set("autounlocktime", autoUnLockTime);
                        flowLockDy.set("locker", lockerId);
                        flowLockDy.set("islocked", true);
                        flowLockDyList.add(flowLockDy);
                    }
                }
            } catch (ParseException e) {
                logger.error(e);
            }
        }
        if (!flowLockDyList.isEmpty()) {
            // Saved directly rather than through saveLockInfos, so existing rows of the same
            // resumes are not deleted.
            FLOW_LOCK_HELPER.save(flowLockDyList);
        }
    }

    /**
     * <p>校验流程锁</p>
     */
    public static List<Pair<ExtendedDataEntity, String>> getValidateFlowLockStatusTipList(
            Collection<ExtendedDataEntity> dataEntities) {
        // Builds one error tip for each entity that may not be eliminated. Entities that pass get
        // no entry.
        List<Long> stdRsmIdList = dataEntities.stream()
                .map(dyo -> dyo.getDataEntity().getLong("stdrsm.id"))
                .collect(Collectors.toList());
        Map<Long, DynamicObject> lockInfoMap = AppFileFlowLockHelper.getFlowLockInfosByStdRsmId(stdRsmIdList);
        List<Pair<ExtendedDataEntity, String>> tipList = Lists.newArrayListWithExpectedSize(dataEntities.size());
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject appFile = dataEntity.getDataEntity();
            Long stdRsmId = appFile.getLong("stdrsm.id");
            DynamicObject lockInfo = lockInfoMap.get(stdRsmId);
            // 被他人锁定在当前流程的候选人不能淘汰
            if (lockInfo != null && (appFile.getLong("id") == lockInfo.getLong("appfile.id"))
                    && !String.valueOf(TSCRequestContext.getUserId()).equals(lockInfo.getString("locker.id"))) {
                // Blocked only when the active lock is held on this very application file and by a
                // user other than the current one. The locker may eliminate their own locked
                // candidate.
                String errorTip = String.format(ResManager
                                .loadKDString("候选人%s已被%s锁定，不能进行淘汰", "OutCandidateValidator_4", "tsc-tspr-opplugin"),
                        appFile.getString("name"), lockInfo.getString("locker.name"));
                tipList.add(Pair.of(dataEntity, errorTip));
            }
        }
        return tipList;
    }

    /**
     * 候选人入职时自动解锁
     */
    public static void unLockEmpedAppFiles(List<DynamicObject> appFiles) {
        // Releases the lock when a candidate is onboarded. An empty input returns before any query
        // is made.
        if (appFiles.isEmpty()) {
            return;
        }
        List<Long> unLockStdRsmIds = Lists.newArrayListWithExpectedSize(appFiles.size());
        // Resume ids of 0 are left out of the query, so those files find no lock and are not
        // released.
        List<Long> stdRsmIds = appFiles.stream().map(dyo -> dyo.getLong("stdrsm.id"))
                .filter(id -> id != 0).collect(Collectors.toList());

        Map<Long, DynamicObject> flowLockInfos = getFlowLockInfosByStdRsmId(stdRsmIds);

        for (DynamicObject appFile : appFiles) {
            long appFileId = appFile.getLong("id");
            long stdRsmId = appFile.getLong("stdrsm.id");

            DynamicObject lockInfo = flowLockInfos.get(stdRsmId);

            // 仅当入职的应聘档案与流程锁记录的档案一致时才解锁
            if (lockInfo != null && HRObjectUtils.equals(lockInfo.getLong("appfile.id"), appFileId)) {
                // A resume locked to a different application file stays locked when a sibling file
                // is onboarded.
                unLockStdRsmIds.add(stdRsmId);
            }
        }
        // Type "2" marks the release as caused by onboarding, so recoverAppFile will not restore
        // it.
        unLockAppFile(unLockStdRsmIds, "2");
    }

}
