/*
 * Singleton facade over the application-file helpers, giving other modules one entry point. It
 * validates whether files are in a recruitment process or locked, locks files through one of two
 * lock helpers, ends a file by changing its status, and fetches a file's resume through a remote
 * service call. Each method logs its input and delegates, and only getResumeInfoByAppFileId adds
 * handling of its own.
 */
package kd.tsc.tspr.business.domain.appfile.service;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.validate.ValidateResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.tsc.tspr.business.domain.appfile.AppFileDataHelper;
import kd.tsc.tspr.business.domain.appfile.AppFileFlowLockHelper;
import kd.tsc.tspr.business.domain.appfile.AppFileOpHelper;
import kd.tsc.tspr.common.constants.appfile.AppFileOperateEnum;
import kd.tsc.tspr.common.constants.appfile.AppFileStatusEnum;

public class AppFileService {

    private static final Log logger = LogFactory.getLog(AppFileService.class);

    /**
     * Created eagerly when the class loads, so getInstance always returns this one instance.
     */
    private static final AppFileService appFileService = new AppFileService();

    public static AppFileService getInstance() {
        return appFileService;
    }

    private AppFileService() {
    }

    /**
     * 人才是否在招聘流程中
     */
    public ValidateResult validateAppFileInProcessAndLocked(List<Long> appFileIdList) {
        logger.info("validateAppFileInProcessAndLocked.appFileIds:{}", appFileIdList);
        // No operation name is given, and ignoreNumber defaults to true, as in the two-argument
        // overload.
        return AppFileOpHelper.validateAppFiles(appFileIdList, null, true);
    }

    /**
     * 人才是否在招聘流程中
     */
    public ValidateResult validateAppFileInProcessAndLocked(List<Long> appFileIdList, String operationName) {
        logger.info("validateAppFileInProcessAndLocked.appFileIds:{}，with operationName", appFileIdList);
        return AppFileOpHelper.validateAppFiles(appFileIdList, operationName, true);
    }

    public ValidateResult validateAppFileInProcessAndLocked(List<Long> appFileIdList, String operationName, boolean ignoreNumber) {
        logger.info("validateAppFileInProcessAndLocked.appFileIds:{}", appFileIdList);
        // The caller controls ignoreNumber here, unlike the two shorter overloads, which pass
        // true.
        return AppFileOpHelper.validateAppFiles(appFileIdList, operationName, ignoreNumber);
    }

    /**
     * 申请表锁定
     */
    public void lockAppFiles(List<Long> appFileIdList, Long lockerId) {
        logger.info("lockAppFiles.appFileIds:{},{}", appFileIdList, lockerId);
        // Uses AppFileFlowLockHelper, while the four-argument overload uses
        // AppFileFlowLockControlHelper with an operation type and a direct-lock flag.
        AppFileFlowLockHelper.lockAppFiles(appFileIdList, lockerId);
    }

    /**
     * 申请表锁定，操作类型与是否直接锁定由外部传入
     */
    public void lockAppFiles(List<Long> appFileIdList, Long lockerId, AppFileOperateEnum appFileOperateEnum, boolean directLock) {
        logger.info("lockAppFiles.appFileIds:{},{},{},{}", appFileIdList, lockerId, appFileOperateEnum, directLock);
        AppFileFlowLockControlHelper.lockAppFiles(appFileIdList, lockerId, appFileOperateEnum, directLock);
    }

    /**
     * 拆分人才
     *
     * @param appFileId
     */
    public void breakupAppFile(Long appFileId) {
        Map<String, Object> updateAppFileFieldMap = new HashMap<>(1);
        // Breaking up a file only sets its file status to ENDEMP. No other field of the file is
        // changed.
        updateAppFileFieldMap.put("filestatus", AppFileStatusEnum.ENDEMP.getValue());
        AppFileDataHelper.updateAppFileById(appFileId, updateAppFileFieldMap);
    }

    /**
     * 根据附件id获取简历信息
     * @param appFileId //附件主键id
     * @return 简历信息
     */
    public Map<String,DynamicObject> getResumeInfoByAppFileId(Long appFileId) {
        Map<String,DynamicObject> resultMap = null;
        try {
            DynamicObject appFileDy = AppFileDataHelper.queryAppFileById(appFileId);
            // A missing file gives resume id 0, and the remote query still runs with that id.
            Long resumeId = Optional.ofNullable(appFileDy).map(dy -> dy.getDynamicObject("appres").getLong("id")).orElse(0L);
            // Calls queryResumeById of "rsmServiceApi" in the "tstpm" app of the "tsc" cloud and
            // casts its result to a map without a type check.
            resultMap = (Map<String,DynamicObject>) DispatchServiceHelper.invokeBizService("tsc", "tstpm", "rsmServiceApi",
                    "queryResumeById", new Object[]{resumeId});
        }
        catch (Exception ex) {
            // Any failure is logged and swallowed, so callers receive null and must handle it.
            logger.error("AppFileService=>tsc.tstpm.rsmServiceApi.queryResumeById error", ex);
        }

        return resultMap;
    }
}
