/*
 * Queries, updates and classifies appfile records through one shared service helper bound to
 * tspr_appfile, and opens the pages and operations that appfile forms use. Queries take a QFilter
 * array or build an id filter, and the list overload reorders its results to follow the given ids.
 * Status checks compare the filestatus field with the AppFileConstants values. The time setters
 * change objects in memory only and leave saving to the caller. The approval check runs five
 * separate checks on one loaded list and merges their results.
 */
package kd.tsc.tspr.business.domain.appfile;

import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.tsc.tspr.business.domain.hire.common.HireService;
import kd.tsc.tspr.business.domain.hire.jobrank.HireJobRankKDStringHelper;
import kd.tsc.tspr.business.domain.hire.jobrank.HireJobRankService;
import kd.tsc.tspr.business.domain.hire.salary.HireSalaryKDStringHelper;
import kd.tsc.tspr.business.domain.hire.salary.HireSalaryService;
import kd.tsc.tspr.common.constants.appfile.AppFileConstants;
import kd.tsc.tspr.common.constants.appfile.AppFileOperateEnum;
import kd.tsc.tspr.common.constants.hire.HireInitDataConstants;
import kd.tsc.tspr.common.hire.HireVerifyResult;

import org.apache.commons.lang3.tuple.Pair;

/**
 * 人才（应聘档案）数据与状态工具
 */
public class AppFileHelper {

    private static final Log logger = LogFactory.getLog(AppFileHelper.class);

    /**
     * Every query and update in this class goes through this one helper against tspr_appfile.
     */
    private static final HRBaseServiceHelper APP_FILE_HELPER = new HRBaseServiceHelper("tspr_appfile");

    private AppFileHelper() {
    }

    /**
     * 按主键查询人才，结果顺序与主键顺序一致
     *
     * @param appFileIds  人才主键
     * @param selectProps 查询字段
     */
    public static DynamicObject[] queryAppFiles(List<Long> appFileIds, String selectProps) {
        DynamicObject[] appFiles = queryAppFiles(selectProps, new QFilter[]{new QFilter("id", "in", appFileIds)});
        // Rows come back in no promised order, so they are sorted by each id's position in
        // appFileIds: for ids [30, 10, 20] the rows come out 30, 10, 20. A duplicated id sorts by
        // its first position, and an id with no record simply has no row.
        Arrays.sort(appFiles, Comparator.comparingInt(appFile -> appFileIds.indexOf(appFile.getLong("id"))));
        return appFiles;
    }

    public static DynamicObject[] queryAppFiles(String selectProps, QFilter[] filters) {
        return APP_FILE_HELPER.query(selectProps, filters);
    }

    public static DynamicObject queryOne(Object appFileId) {
        return APP_FILE_HELPER.queryOne(appFileId);
    }

    public static DynamicObject queryOne(Long appFileId, String selectProps) {
        return APP_FILE_HELPER.queryOne(selectProps, appFileId);
    }

    /**
     * 发起录用审批前的批量校验：人才状态与锁定、定岗定级与定薪不在进行中、录用审批状态、黑名单
     *
     * @param appFileIds 人才主键
     */
    public static HireVerifyResult verifyApprovalBatch(List<Long> appFileIds) {
        // The appfiles are loaded once and the same list goes to every check below, so all checks
        // see the same snapshot.
        List<DynamicObject> appFiles = HireService.getAppFileInfo(appFileIds);
        HireVerifyResult appFileVerify = HireService.verifyAppFileStatus(appFiles);
        HireVerifyResult jobRankVerify = HireJobRankService.verifyAppFileJobRankStatus(appFiles,
                HireInitDataConstants.getUnInprocessStatus(), HireJobRankKDStringHelper.jobRankInProcessForApproval());
        HireVerifyResult salaryVerify = HireSalaryService.verifySalaryStatus(appFiles,
                HireSalaryKDStringHelper.salaryInProcessForApproval());
        HireVerifyResult approvalVerify = HireService.verifyApprovalStatusForEdit(appFiles);
        HireVerifyResult blackListVerify = HireService.verifyAppFileBlackList(appFiles,
                AppFileOperateEnum.HIREAPPROVAL.getOpName().loadKDString());
        // The five results are merged in this order. Each check has already run by this point,
        // even when an earlier one failed.
        return HireService.mergeVerifyAppFileConditionResult(appFileVerify, jobRankVerify, salaryVerify,
                approvalVerify, blackListVerify);
    }

    public static void update(DynamicObject[] appFiles) {
        APP_FILE_HELPER.update(appFiles);
    }

    /**
     * 人才已被处理（安排面试、淘汰等），绑定投递记录
     */
    public static void bindAppFileResume(DynamicObject[] appFiles) {
        for (DynamicObject appFile : appFiles) {
            // The caller's objects are marked in memory only, which keeps them in step with what
            // is saved below.
            appFile.set("isbinddelyrec", "1");
        }
        // Fresh copies are loaded with only isbinddelyrec selected, and update saves these copies,
        // not the objects passed in; ids with no stored record are skipped.
        DynamicObject[] storedAppFiles = queryAppFiles(Arrays.stream(appFiles).map(dy -> dy.getLong("id"))
                .collect(Collectors.toList()), "isbinddelyrec");
        for (DynamicObject appFile : storedAppFiles) {
            appFile.set("isbinddelyrec", "1");
        }
        update(storedAppFiles);
    }

    public static DynamicObject findAppFileByRsmId(long rsmId) {
        // Matches on appres, not stdrsm, and selects only id, so the result carries just the
        // primary key.
        return APP_FILE_HELPER.queryOne("id", new QFilter[]{new QFilter("appres", "=", rsmId)});
    }

    /**
     * 候选人在该职位上流程中的人才
     */
    public static QFilter getInAppFileQFilter(Long stdRsmId, Long positionId) {
        // The three conditions are joined with and: same candidate, same position, and filestatus
        // in process.
        QFilter qFilter = new QFilter("stdrsm", "=", stdRsmId);
        qFilter.and("position", "=", positionId);
        qFilter.and("filestatus", "=", AppFileConstants.APP_FILE_STATUS_IN);
        return qFilter;
    }

    /**
     * @return left 职位主键，right 所处阶段主键
     */
    public static Pair<Long, Long> getPositionAndStageByAppFileId(Long appFileId) {
        // Only position and recrustg are read, and the pair is built from their ids.
        DynamicObject appFile = queryOne(appFileId, "position,recrustg");
        return Pair.of(appFile.getLong("position.id"), appFile.getLong("recrustg.id"));
    }

    /**
     * Each status check calls equals on the constant, so a null filestatus gives false rather than
     * an exception.
     */
    public static boolean isOut(String fileStatus) {
        return AppFileConstants.APP_FILE_STATUS_OUT.equals(fileStatus);
    }

    public static boolean isOut(DynamicObject appFile) {
        return isOut(appFile.getString("filestatus"));
    }

    public static boolean isInvalid(String fileStatus) {
        return AppFileConstants.APP_FILE_STATUS_INVALID.equals(fileStatus);
    }

    public static boolean isInProcess(String fileStatus) {
        return AppFileConstants.APP_FILE_STATUS_IN.equals(fileStatus);
    }

    public static boolean isInProcess(DynamicObject appFile) {
        return isInProcess(appFile.getString("filestatus"));
    }

    public static boolean isToBeEmployed(String fileStatus) {
        return AppFileConstants.APP_FILE_STATUS_TBEMP.equals(fileStatus);
    }

    public static boolean isToBeEmployed(DynamicObject appFile) {
        return isToBeEmployed(appFile.getString("filestatus"));
    }

    public static boolean isEmployed(String fileStatus) {
        return AppFileConstants.APP_FILE_STATUS_EMPED.equals(fileStatus);
    }

    public static boolean isEndEmployed(String fileStatus) {
        return AppFileConstants.APP_FILE_STATUS_ENDEMP.equals(fileStatus);
    }

    /**
     * 流程中、待入职或已入职
     */
    public static boolean isInProcessOrEmp(DynamicObject appFile) {
        String fileStatus = appFile.getString("filestatus");
        // Out, invalid and end-employed statuses, and any other value, give false.
        return isInProcess(fileStatus) || isToBeEmployed(fileStatus) || isEmployed(fileStatus);
    }

    /**
     * 已入职人才记录入职时间
     */
    public static void setLaborTypeAndHireTime(List<Long> appFileIds, List<String> appFileNumbers, Map<Long, DynamicObject> idDyMaps) {
        // Only emptime is stamped here; appFileNumbers is used just for the log line.
        logger.info("setLaborTypeAndHireTime.appFiles:{},{}", appFileIds, appFileNumbers);
        setNowTime(appFileIds, idDyMaps, "emptime");
    }

    /**
     * 已离职人才记录劳动关系变动时间
     */
    public static void setEndEmpTime(List<Long> appFileIds, List<String> appFileNumbers, Map<Long, DynamicObject> idDyMaps) {
        // Stamps laborreltime; appFileNumbers again appears only in the log.
        logger.info("setEndEmpTime.appFiles:{},{}", appFileIds, appFileNumbers);
        setNowTime(appFileIds, idDyMaps, "laborreltime");
    }

    private static void setNowTime(List<Long> appFileIds, Map<Long, DynamicObject> idDyMaps, String timeField) {
        // One timestamp is taken before the loop, so every appfile in the batch gets exactly the
        // same time.
        Date nowTime = HRDateTimeUtils.localDateTime2Date(LocalDateTime.now());
        for (Long appFileId : appFileIds) {
            // Every id in appFileIds needs an entry in idDyMaps. Values change in memory only, and
            // saving them is left to the caller.
            idDyMaps.get(appFileId).set(timeField, nowTime);
        }
    }

    /**
     * 按淘汰页面返回的原因执行淘汰操作
     *
     * @param eliminateModel 淘汰原因（reason、detailedreason）
     * @param view           当前页面
     */
    public static void invokeEliminateOp(DynamicObject eliminateModel, IFormView view) {
        OperateOption option = OperateOption.create();
        // The reason is passed as the text of its id, so id 123 becomes "123", next to the
        // free-text detailed reason.
        option.setVariableValue("reason", String.valueOf(eliminateModel.getLong("reason.id")));
        option.setVariableValue("detailedreason", eliminateModel.getString("detailedreason"));
        view.invokeOperation("eliminate", option);
    }

    /**
     * 转移至选中的职位
     *
     * @param positions 职位F7返回的选中行
     * @param view      当前页面
     */
    public static void invokeTransferPosOp(ListSelectedRowCollection positions, IFormView view) {
        // A null or empty selection returns without invoking any operation.
        if (positions == null || positions.isEmpty()) {
            return;
        }
        OperateOption option = OperateOption.create();
        // Only the first selected row is used, even if several positions were picked.
        option.setVariableValue("position", String.valueOf(positions.get(0).getPrimaryKeyValue()));
        view.invokeOperation("transferpos", option);
    }

    /**
     * 打开手工录入候选人页面
     */
    public static void showFillAddCandidatePage(IFormView view) {
        // Opens the manual candidate entry form in add mode on a new main tab, with a localized
        // caption.
        BillShowParameter showParameter = new BillShowParameter();
        showParameter.setFormId("tstpm_srrsm");
        showParameter.setStatus(OperationStatus.ADDNEW);
        showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        showParameter.setCaption(ResManager.loadKDString("手工录入候选人", "AppFileHelper_0", "tsc-tspr-business"));
        view.showForm(showParameter);
    }
}
