/*
 * Checks and converts hire salary records that are linked to applicant offer files (appfile). The
 * two beforeOperate methods collect each salary's appfile id and link modify time. They then run
 * version, appfile status, salary status, approval and blacklist checks and merge the results into
 * one HireVerifyResult. convertSalaryToSalaryBill builds new salary bills from salaries, and
 * supplementSalaryBillInfoForComplete stamps handling fields on the bills and fills job rank and
 * salary expectation values. setSalaryBySalaryBill then copies the finished bill values back onto
 * the stored salaries. The other methods load and save salaries, send cancel or complete messages
 * through HireService, and set default fee values.
 */
package kd.tsc.tspr.business.domain.hire.salary;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.hr.hbp.business.history.util.HistoryEntityUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.tsc.tspr.business.domain.hire.common.HireCommonKDStringHelper;
import kd.tsc.tspr.business.domain.hire.common.HireDataHelper;
import kd.tsc.tspr.business.domain.hire.common.HireService;
import kd.tsc.tspr.business.domain.hire.jobrank.HireJobRankService;
import kd.tsc.tspr.common.constants.hire.HireInitDataConstants;
import kd.tsc.tspr.common.constants.hire.HireSalaryInitDataConstants;
import kd.tsc.tspr.common.hire.HireVerifyResult;
import kd.tsc.tsrbd.business.domain.common.service.ServiceHelperCache;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;

public class HireSalaryService {

    private static final Log LOG = LogFactory.getLog(HireSalaryService.class);
    /**
     * Written by setDefaultFeeValue into the traffic and restaurant fee company fields; VALUE_M
     * goes into the communication, rent and housing ones.
     */
    private static final String VALUE_D ="D";
    private static final String VALUE_M ="M";
    /**
     * Field key translation map passed to HireJobRankService when job rank values are copied onto
     * salary bills; the static block gives it one entry and nothing else changes it.
     */
    private static final Map<String, String> JOBRANK_SALARY_TRANS_KEY = Maps.newHashMap();

    static {
        JOBRANK_SALARY_TRANS_KEY.put("createorg", "jobscmorg");
    }

    /**
     * 获取操作结果，判断编辑操作
     */
    public static HireVerifyResult beforeOperateDataVerifyResultForEdit(DynamicObject[] salaryArr) {
        LOG.info("HireSalaryService.beforeOperateDataVerifyResultForEdit");
        // Empty here and filled as a side effect of getAppFileIdAndLinkDate, so it must exist
        // before that call and hold the ids before the appfiles are loaded.
        List<Long> appFileIds = Lists.newArrayListWithExpectedSize(salaryArr.length);
        Map<Long, Date> appFileIdAndLinkDate = getAppFileIdAndLinkDate(salaryArr, appFileIds);
        // The version check compares each salary's link time with the newest stored salary, so an
        // edit on stale data fails even when the appfile and approval checks pass.
        HireVerifyResult versionVerify = verifyAppFileLinkSalaryVersion(appFileIdAndLinkDate, appFileIds);

        List<DynamicObject> fullAppFileDys = HireService.getAppFileInfo(appFileIds);
        HireVerifyResult appFileVerify = HireService.verifyAppFileStatus(fullAppFileDys);
        HireVerifyResult approvalVerify = HireService.verifyApprovalStatusForEdit(fullAppFileDys,
                HireSalaryKDStringHelper.verifyApprovalStatusForEditOperateError());

        return HireService.mergeVerifyAppFileConditionResult(versionVerify, appFileVerify, approvalVerify);
    }

    /**
     * 获取操作结果，判断其他操作
     */
    public static HireVerifyResult beforeOperateDataVerifyResult(DynamicObject[] salaryArr, boolean isInProcess) {
        LOG.info("HireSalaryService.beforeOperateDataVerifyResult");
        List<Long> appFileIds = Lists.newArrayListWithExpectedSize(salaryArr.length);
        Map<Long, Date> appFileIdAndLinkDate = getAppFileIdAndLinkDate(salaryArr, appFileIds);
        List<DynamicObject> fullAppFileDys = HireService.getAppFileInfo(appFileIds);
        HireVerifyResult appFileVerify = HireService.verifyAppFileStatus(fullAppFileDys);
        HireVerifyResult salaryVerify = new HireVerifyResult();
        // While a process is running, the salary status check is skipped and an empty result goes
        // into the merge in its place.
        if (!isInProcess) {
            salaryVerify = verifySalaryStatus(fullAppFileDys);
        }
        HireVerifyResult versionVerify = verifyAppFileLinkSalaryVersion(appFileIdAndLinkDate, appFileIds);
        HireVerifyResult approvalVerify = HireService.verifyApprovalStatus(fullAppFileDys,
                HireSalaryKDStringHelper.verifyApprovalStatusOperateError());
        HireVerifyResult blackListVerify = HireService.verifyAppFileBlackList(fullAppFileDys,
                HireCommonKDStringHelper.SalaryStr(), HireCommonKDStringHelper.AppfileBlackListStr2());
        return HireService.mergeVerifyAppFileConditionResult(appFileVerify, salaryVerify, versionVerify, approvalVerify, blackListVerify);
    }


    /**
     * 获取人offer id 和对应的关联薪酬修改时间（跳过id为0的数据）
     */
    private static Map<Long, Date> getAppFileIdAndLinkDate(DynamicObject[] salaryArr, List<Long> appFileIds) {
        LOG.info("HireSalaryViewService.getAppFileIdAndLinkDate");
        Map<Long, Date> appFileIdAndLinkDate = Maps.newHashMapWithExpectedSize(salaryArr.length);
        for (DynamicObject dy : salaryArr) {
            Long appFileId = HistoryEntityUtils.getDynamicObjectFieldId(dy, "appfile");
            // A salary whose appfile id is 0 goes into neither the list nor the map, so no check
            // covers it. If two salaries share an appfile, the list holds the id twice but the map
            // keeps only the later salary's link time.
            if (!appFileId.equals(0L)) {
                appFileIds.add(appFileId);
                appFileIdAndLinkDate.put(appFileId, dy.getDate("linkmodifytime"));
            }
        }
        return appFileIdAndLinkDate;
    }

    /**
     * 薪酬状态为I的人offer校验不通过
     */
    public static HireVerifyResult verifySalaryStatus(List<DynamicObject> appFileDyns) {
        LOG.info("HireSalaryService.verifySalaryStatus: appFileDyns:{} ", appFileDyns);
        return verifySalaryStatus(appFileDyns,HireSalaryKDStringHelper.inSalary());
    }

    /**
     * 薪酬状态为I的人offer校验不通过
     */
    public static HireVerifyResult verifySalaryStatus(List<DynamicObject> appFileDyns, String notifyMsg) {
        LOG.info("HireSalaryService.verifySalaryStatus: appFileDyns:{} ", appFileDyns);
        HireVerifyResult appFileResult = new HireVerifyResult();
        for (DynamicObject appFileDyn : appFileDyns) {
            String salaryStatus = appFileDyn.getString("setsalarystatus");
            Long appFileId = appFileDyn.getLong("id");
            // Only the exact status "I" fails; any other value, null included, counts as a success
            // for that appfile id.
            if ("I".equals(salaryStatus)) {
                appFileResult.getFailAppFileId().add(appFileId);
                appFileResult.getFailReason().put(appFileId, Lists.newArrayList(notifyMsg));
            } else {
                appFileResult.getSuccessAppFileId().add(appFileId);
            }
        }

        return appFileResult;
    }

    /**
     * 薪酬状态不为I的人offer校验不通过
     */
    public static HireVerifyResult verifySalaryStatusInProcess(List<DynamicObject> appFileDyns, String message) {
        LOG.info("HireSalaryService.verifySalaryStatusInProcess: appFileDyns:{} ", appFileDyns);
        HireVerifyResult appFileResult = new HireVerifyResult();
        for (DynamicObject appFileDyn : appFileDyns) {
            String salaryStatus = appFileDyn.getString("setsalarystatus");
            Long appFileId = appFileDyn.getLong("id");
            // This is the reverse of verifySalaryStatus: every status other than "I" fails,
            // including null, and each failure carries the caller's message.
            if (!"I".equals(salaryStatus)) {
                appFileResult.getFailAppFileId().add(appFileId);
                appFileResult.getFailReason().put(appFileId, Lists.newArrayList(message));
            } else {
                appFileResult.getSuccessAppFileId().add(appFileId);
            }
        }

        return appFileResult;
    }

    /**
     * 操作前人和薪酬关联的信息有无改变
     */
    public static HireVerifyResult verifyAppFileLinkSalaryVersion(Map<Long, Date> appFileIdAndSalaryModifyDate, List<Long> appFileIds) {
        LOG.info("HireSalaryService.verifyAppFileLinkSalaryVersion: appFileIdAndSalaryModifyDate:{} ", appFileIdAndSalaryModifyDate);
        // A null map is treated as empty, which gives a result with no successes and no failures.
        if (appFileIdAndSalaryModifyDate == null) {
            appFileIdAndSalaryModifyDate = Collections.emptyMap();
        }
        HireVerifyResult appFileResult = new HireVerifyResult();
        List<String> column = Lists.newArrayListWithExpectedSize(4);
        column.add("modifytime");
        // Loads the newest salary per appfile id, fetching only the modifytime column, because
        // that is all the comparison below reads.
        Map<Long, DynamicObject> appFileIdAndSalaryDyn = HireDataHelper.getLatestHireHireDynByAppFileId("tspr_hiresalary", appFileIds, column);

        for (Iterator<Map.Entry<Long, Date>> it = appFileIdAndSalaryModifyDate.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<Long, Date> entry = it.next();
            Date verifyDate = entry.getValue();
            Long appFileId = entry.getKey();
            DynamicObject salaryDyn = appFileIdAndSalaryDyn.get(appFileId);
            // 人关联薪酬校验时间和最新的薪酬时间都为null，说明没有版本变化
            if (salaryDyn == null && verifyDate == null) {
                appFileResult.getSuccessAppFileId().add(appFileId);
                continue;
            }

            // A missing date or missing salary counts as timestamp 0, so both times are compared
            // in milliseconds. For example, if the link time is null but a salary exists with
            // modifytime T, then 0 differs from T and the appfile fails. If the link time equals
            // T, it passes.
            Long verifyTimestamp = verifyDate == null ? 0L : verifyDate.getTime();
            Long newestSalaryModifyTime = salaryDyn == null ? 0L : salaryDyn.getDate("modifytime").getTime();
            if (!verifyTimestamp.equals(newestSalaryModifyTime)) {
                appFileResult.getFailAppFileId().add(appFileId);
                appFileResult.getFailReason().put(appFileId, Lists.newArrayList(HireSalaryKDStringHelper.dataVersionChange()));
            } else {
                appFileResult.getSuccessAppFileId().add(appFileId);
            }
        }

        return appFileResult;
    }

    /**
     * 将薪酬转化为薪酬定稿
     */
    public static List<DynamicObject> convertSalaryToSalaryBill(List<DynamicObject> salaryDys) {
        LOG.info("HireSalaryService.convertSalaryToSalaryBill");
        // Null or empty input returns an immutable empty list with no id generation.
        if (salaryDys == null || salaryDys.isEmpty()) {
            return Collections.emptyList();
        }
        List<DynamicObject> salaryBills = Lists.newArrayListWithExpectedSize(salaryDys.size());
        HRBaseServiceHelper salaryBillService = new HRBaseServiceHelper("tspr_hiresalarybill");
        // Two separate batches of ids are drawn, one for the primary keys and one for bill
        // numbers, so a bill's billno is not its id; index i pairs salary i with both.
        long[] genLongIds = ORM.create().genLongIds("tspr_hiresalarybill", salaryDys.size());
        long[] genLongIdsForBillNo = ORM.create().genLongIds("tspr_hiresalarybill", salaryDys.size());
        for (int i = 0; i < salaryDys.size(); i++) {
            DynamicObject salary = salaryDys.get(i);
            DynamicObject salaryBill = salaryBillService.generateEmptyDynamicObject();
            // The copy runs first, so the salary, id and billno set below override whatever was
            // copied from the salary.
            HRDynamicObjectUtils.copy(salary, salaryBill);
            salaryBill.set("salary", salary.getPkValue());
            salaryBill.set("id", genLongIds[i]);
            salaryBill.set("billno", genLongIdsForBillNo[i]);
            salaryBill.set("isexistsworkflow", Boolean.TRUE);
            String billName = HireSalaryKDStringHelper.salaryTaskName();
            DynamicObject appFileDyn = salary.getDynamicObject("appfile");
            // The bill name is the applicant's name followed by the salary task name, so the
            // salary's appfile reference must be loaded with its name.
            salaryBill.set("name",appFileDyn.getString("name")+billName);
            salaryBills.add(salaryBill);
        }
        return salaryBills;
    }

    /**
     * 补充薪酬定稿信息（同意完成操作时）
     */
    public static void supplementSalaryBillInfoForComplete(DynamicObject[] salaryBills) {
        // One timestamp and one user are taken before the loop, so every bill gets the same
        // handletime and modifytime.
        Date now = HRDateTimeUtils.localDateTime2Date(LocalDateTime.now());
        Long userId = TSCRequestContext.getUserId();
        for (DynamicObject dy : salaryBills) {
            dy.set("handler", userId);
            dy.set("handletime", now);
            dy.set("modifytime", now);
            dy.set("modifier", userId);
            dy.set("handlestatus","S");
        }
        //获取岗位信息to薪酬定稿
        setSalaryBillValue(salaryBills);
        //获取薪酬信息to薪酬定稿
        setSalaryBillValueOfSalaryExp(salaryBills);
    }

    /** 获取岗位信息to薪酬定稿*/
    public static Map<Long,Boolean> setSalaryBillValue(DynamicObject[] salaryBills) {
        List<DynamicObject> salaryBillList = Arrays.asList(salaryBills);
        // Delegates to the job rank service with the salary bills as targets, the job rank fields
        // that must not be copied, and the key translation map.
        Map<Long, Boolean> existJobRank = HireJobRankService.getSuccessJobRankForHireDomain(salaryBillList,
                HireInitDataConstants.getJobrankbaseUnCopyVal(), JOBRANK_SALARY_TRANS_KEY);
        return existJobRank;
    }

    /** 获取薪酬信息to薪酬定稿*/
    public static void setSalaryBillValueOfSalaryExp(DynamicObject[] salaryBills) {
        List<DynamicObject> salaryBillList = Arrays.asList(salaryBills);
        // The bills are copied into a new ArrayList, and an empty key translation map is passed
        // for the salary expectation copy.
        HireService.copyHireSalaryExptValToHireDyn(Lists.newArrayList(salaryBillList),
                HireInitDataConstants.getSalaryexptUnCopyVal(), Collections.emptyMap());
    }

    /**
     * 根据薪酬定稿补充薪酬
     */
    public static DynamicObject[] setSalaryBySalaryBill(DynamicObject[] salaryBills) {
        Long[] salaryIds = new Long[salaryBills.length];
        Map<Long, DynamicObject> map = Maps.newHashMapWithExpectedSize(salaryBills.length);
        // Builds the salary id array for one batch load and a map from salary id to bill; if two
        // bills name the same salary, the later bill is the one copied.
        for (int i = 0; i < salaryBills.length; i++) {
            DynamicObject salaryBill = salaryBills[i];
            Long salaryId = HistoryEntityUtils.getDynamicObjectFieldId(salaryBill, "salary");
            salaryIds[i] = salaryId;
            map.put(salaryId, salaryBill);
        }
        // Loads all referenced salaries in one call; the loaded order need not match the bill
        // order, which is why the map is used for lookup.
        DynamicObject[] salaryDys = ServiceHelperCache.getHrBaseServiceHelper("tspr_hiresalary").loadDynamicObjectArray(salaryIds);
        for (DynamicObject salaryDy : salaryDys) {
            Long salaryId = HistoryEntityUtils.getDynamicObjectFieldId(salaryDy, "id");
            DynamicObject salaryBill = map.get(salaryId);
            // A loaded salary with no matching bill is returned unchanged; for the others, every
            // field except those in SALARYBILL_UN_COPY_VAL is overwritten from the bill.
            if (salaryBill != null) {
                HRDynamicObjectUtils.copy(salaryBill, salaryDy, HireSalaryInitDataConstants.SALARYBILL_UN_COPY_VAL, Maps.newHashMap());
            }
        }
        return salaryDys;
    }

    /**
     * 获取人和 薪酬 的成功数据，key为人offerId
     */
    public static Map<Long, DynamicObject> getSuccessHireDynMap(List<DynamicObject> approvalDys) {
        List<Long> appFileIdList = Lists.newArrayListWithExpectedSize(approvalDys.size());
        for (DynamicObject dy : approvalDys) {
            // Unlike getAppFileIdAndLinkDate, ids of 0 are not filtered out here and are passed on
            // to the lookup.
            appFileIdList.add(HistoryEntityUtils.getDynamicObjectFieldId(dy, "appfile"));
        }
        return HireDataHelper.getSuccessHireDyn("tspr_hiresalary", appFileIdList);
    }

    /**
     * 通过薪酬IdList获取薪酬信息
     */
    public static DynamicObject[] getHireSalaryData(List<Long> idList){
        HRBaseServiceHelper serviceHelper =  ServiceHelperCache.getHrBaseServiceHelper("tspr_hiresalary");
        // Loads full salary records for the given ids with the cached service helper; the list
        // must not be null.
        return serviceHelper.loadDynamicObjectArray(idList.toArray(new Long[idList.size()]));
    }

    /**
     * 保存薪酬
     */
    public static void saveHireSalaryData(List<DynamicObject> saveList, List<DynamicObject> editList){
        HRBaseServiceHelper hireSalaryServiceHelper = new HRBaseServiceHelper("tspr_hiresalary");
        // New records are saved and existing ones updated as two separate calls; both lists must
        // be non-null, though either may be empty.
        hireSalaryServiceHelper.save(saveList.toArray(new DynamicObject[saveList.size()]));
        hireSalaryServiceHelper.update(editList.toArray(new DynamicObject[editList.size()]));
    }

    /**
     * 作废薪酬 发送消息
     */
    public static void sendHireCancelMessage(DynamicObject[] salaryBillDys){
        String tag = HireSalaryKDStringHelper.cancelSalaryTag();
        String MessageContentStr = HireSalaryKDStringHelper.cancelSalaryMessageContent();
        // Sends the cancel notice for salary bills through the shared HireService sender, naming
        // the bill entity and passing the cancel title, tag and content text.
        HireService.sendHireCancelMessage(salaryBillDys, "tspr_hiresalarybill", HireSalaryKDStringHelper.cancelSalary(), tag, MessageContentStr);
    }

    /**
     * 完成建账 发送消息
     */
    public static void sendHireCompleteMessage(DynamicObject[] salaryBillDys){
        String tag = HireSalaryKDStringHelper.completeSalaryTag();
        String MessageContentStr = HireSalaryKDStringHelper.completeSalaryMessageContent();
        // Sends the completion notice for the salary bills through the shared sender with the
        // salary-specific tag and content text.
        HireService.sendHireCompleteMessage(salaryBillDys, "tspr_hiresalarybill", HireSalaryKDStringHelper.completeSalary(), tag, MessageContentStr);
    }

    /**
     * 默认数据--交通、就餐、通讯、租房、住房(名称)
     */
    public static void setDefaultFeeValue(DynamicObject salaryDy){
        // Only the five fee company fields are set; the object is not saved here, so the caller
        // has to persist it.
        salaryDy.set("trafficfeecompany",VALUE_D );
        salaryDy.set("restaurantfeecompany",VALUE_D );
        salaryDy.set("communicafeecompany",VALUE_M );
        salaryDy.set("rentfeecompany",VALUE_M );
        salaryDy.set("housingfeecompany",VALUE_M );
    }
}
