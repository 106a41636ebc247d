/*
 * Runs the checks needed before a hire operation on a batch of application files, choosing them by
 * the scenario string the caller passes: recommend, job rank, salary or approval. Each handler
 * loads the tspr_appfile records for the ids. It then runs several checks, each yielding a
 * HireVerifyResult, and converts the outcome into a platform ValidateResult mapped onto the loaded
 * records. Recommend, job rank and salary merge their separate results through
 * HireService.mergeVerifyAppFileConditionResult. Approval takes a single batch result from
 * AppFileHelper instead and skips the merge.
 */
package kd.tsc.tspr.business.domain.hire.service;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.validate.ValidateResult;
import kd.tsc.tspr.business.domain.appfile.AppFileHelper;
import kd.tsc.tspr.business.domain.hire.common.HireCommonKDStringHelper;
import kd.tsc.tspr.business.domain.hire.common.HireService;
import kd.tsc.tspr.business.domain.hire.jobrank.HireJobRankKDStringHelper;
import kd.tsc.tspr.business.domain.hire.jobrank.HireJobRankService;
import kd.tsc.tspr.business.domain.hire.recommend.HireRecommendKDStringHelper;
import kd.tsc.tspr.business.domain.hire.recommend.HireRecommendService;
import kd.tsc.tspr.business.domain.hire.salary.HireSalaryKDStringHelper;
import kd.tsc.tspr.business.domain.hire.salary.HireSalaryService;
import kd.tsc.tspr.common.constants.hire.HireInitDataConstants;
import kd.tsc.tspr.common.hire.HireVerifyResult;
import kd.tsc.tsrbd.business.domain.common.service.ServiceHelperCache;

/**
 * 招聘附件校验服务
 *
 */
public class HireAppFileService {
    /**
     * 进入职级操作场景
     */
    public static final String EVENT_HIRE_JOBRANK = "hireJobRank";
    /**
     * 进入薪酬操作场景
     */
    public static final String EVENT_HIRE_SALARY = "hireSalary";
    /**
     * 进入审批操作场景
     */
    public static final String EVENT_HIRE_APPROVAL = "hireApproval";

    /**
     * 进入推荐操作场景
     */
    public static final String EVENT_HIRE_RECOMMEND = "hireRecommend";

    /**
     * 按操作场景进行校验
     *
     * @param event
     * @param appFileIds
     * @return
     */
    public static ValidateResult filterAppFileByEvent(String event, List<Long> appFileIds) {
        // A null event throws NullPointerException in a string switch. An unrecognized event runs
        // no check and returns a fresh ValidateResult.
        switch (event) {
            case EVENT_HIRE_RECOMMEND:
                return handleRecommend(appFileIds);
            case EVENT_HIRE_JOBRANK:
                return handleJobRank(appFileIds);
            case EVENT_HIRE_SALARY:
                return handleSalary(appFileIds);
            case EVENT_HIRE_APPROVAL:
                return handleApproval(appFileIds);
            default:
                return new ValidateResult();
        }
    }

    private static ValidateResult handleApproval(List<Long> appFileIds) {
        // The records are loaded here only so the converter can map the results onto them, because
        // the approval check itself works from the ids alone.
        DynamicObject[] appFileDys = ServiceHelperCache.getHrBaseServiceHelper("tspr_appfile").loadDynamicObjectArray(appFileIds.toArray());
        List<DynamicObject> appFileList = Lists.newArrayList(appFileDys);
        HireVerifyResult allVerify =
            AppFileHelper.verifyApprovalBatch(appFileIds);
        return HireService.convertHireVerifyResultToValidateResult(allVerify, appFileList);
    }

    private static ValidateResult handleRecommend(List<Long> appFileIds) {
        // Ids go to the load call as an Object array, and the converter maps results onto the list
        // built from the loaded records.
        DynamicObject[] appFileDys = ServiceHelperCache.getHrBaseServiceHelper("tspr_appfile").loadDynamicObjectArray(appFileIds.toArray());
        List<DynamicObject> appFileList = Lists.newArrayList(appFileDys);
        HireVerifyResult verifyResult = HireRecommendService.verifyRecommendInitStatus(appFileList);
        // The file-status and approval-status checks are shared by recommend, job rank and salary.
        // Each scenario passes its own operate-error message into the approval check.
        HireVerifyResult appFileVerify = HireService.verifyAppFileStatus(appFileList);
        HireVerifyResult approvalVerify = HireService.verifyApprovalStatus(appFileList, HireRecommendKDStringHelper.verifyApprovalStatusOperateError());
        // 合并返回
        HireVerifyResult allVerify =
            HireService.mergeVerifyAppFileConditionResult(verifyResult, appFileVerify, approvalVerify);
        return HireService.convertHireVerifyResultToValidateResult(allVerify, appFileList);
    }

    private static ValidateResult handleJobRank(List<Long> appFileIds) {
        DynamicObject[] appFileDys = ServiceHelperCache.getHrBaseServiceHelper("tspr_appfile").loadDynamicObjectArray(appFileIds.toArray());
        List<DynamicObject> appFileList = Lists.newArrayList(appFileDys);
        // The job rank status check receives the status set from
        // HireInitDataConstants.getUnInprocessStatus and the in-block message as the failure
        // reason.
        HireVerifyResult verifyResult = HireJobRankService.verifyAppFileJobRankStatus(
            appFileList,
            HireInitDataConstants.getUnInprocessStatus(), HireJobRankKDStringHelper.inJobRankBlock());
        HireVerifyResult appFileVerify = HireService.verifyAppFileStatus(appFileList);
        HireVerifyResult approvalVerify = HireService.verifyApprovalStatus(appFileList,
            HireJobRankKDStringHelper.verifyApprovalStatusOperateError());
        // The blacklist check receives the job rank label string from HireCommonKDStringHelper.
        HireVerifyResult blackListVerify = HireService.verifyAppFileBlackList(appFileList, HireCommonKDStringHelper.JobRankStr());


        // 合并返回
        HireVerifyResult allVerify =
            HireService.mergeVerifyAppFileConditionResult(verifyResult, appFileVerify, approvalVerify, blackListVerify);
        return HireService.convertHireVerifyResultToValidateResult(allVerify, appFileList);
    }



    /**
     * Salary runs the same four kinds of check as job rank, with a salary-status check and
     * salary-specific strings in place of the job rank ones.
     */
    private static ValidateResult handleSalary(List<Long> appFileIds) {
        DynamicObject[] appFileDys = ServiceHelperCache.getHrBaseServiceHelper("tspr_appfile")
            .loadDynamicObjectArray(appFileIds.toArray());
        List<DynamicObject> appFileList = Lists.newArrayList(appFileDys);


        HireVerifyResult appFileVerify = HireService.verifyAppFileStatus(appFileList);
        HireVerifyResult salaryVerify = HireSalaryService.verifySalaryStatus(appFileList);

        HireVerifyResult approvalVerify = HireService.verifyApprovalStatus(appFileList,
            HireSalaryKDStringHelper.verifyApprovalStatusOperateError());

        HireVerifyResult blackListVerify = HireService.verifyAppFileBlackList(appFileList, HireCommonKDStringHelper.SalaryStr());

        // 合并返回
        HireVerifyResult allVerify =
            HireService.mergeVerifyAppFileConditionResult(salaryVerify, appFileVerify, approvalVerify, blackListVerify);
        return HireService.convertHireVerifyResultToValidateResult(allVerify, appFileList);

    }

}
