/*
 * Handles the submit action for starting hire recommendations, from either a multi-row entry form
 * or a single-record form. Both paths convert the handler from an HR person to a platform user and
 * verify the application files. They build recommendation objects only for the files that passed,
 * then call operateDy. operateDy commits the objects and creates workflow tasks only if the commit
 * succeeded. The per-file outcome is serialized back to the parent view and the form is closed.
 */
package kd.tsc.tspr.business.domain.hire.recommend;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.IFormView;
import kd.hr.hbp.business.history.util.HistoryEntityUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tspr.business.domain.hire.common.HireCommonKDStringHelper;
import kd.tsc.tspr.business.domain.hire.common.HireFreeWorkFlowService;
import kd.tsc.tspr.business.domain.hire.common.HireService;
import kd.tsc.tspr.business.domain.hire.common.HireViewService;
import kd.tsc.tspr.common.hire.HireVerifyResult;

public class HireRecommendViewService {

    private static final String KEY_ENTRYENTITY = "entryentity";

    public static void handleSubmitForEntry(IFormView formView, IDataModel dataModel, String wfEntity) {
        DynamicObjectCollection entryData = dataModel.getEntryEntity(KEY_ENTRYENTITY);
        boolean verifyResult = HireViewService.verifyEntryHandlerVal(formView, entryData);
        // When the row handler check fails, the method returns with the form still open and
        // nothing saved.
        if (!verifyResult) return;
        // 在操作前进行行、附加页签的校验，并将校验成功的行进行操作；
        // -1. 经办人从 person 转换为 user
        HireService.convertHrPersonToBosUser(entryData, "personhandler", "handler");
        // 0. 校验数据
        HireVerifyResult allVerifyResult = beforeOperateDataVerifyResultForEntry(entryData);
        // 1. 初始化 录用推荐单实体
        List<DynamicObject> recommendDys = convertDynCollectionToRecommendDyn(entryData, allVerifyResult);
        // Only rows whose application file passed every check reach here, so the list may be
        // empty.
        HireService.initHireCommonMsg(recommendDys, "tspr_hirerecommendmodel", false);
        // 2. 初始化录用推荐 bill
        OperationResult operationResult = operateDy(allVerifyResult, recommendDys, wfEntity);
        // The summary message is the submit-success text. The per-file failures travel inside the
        // result built from allVerifyResult.
        operationResult.setMessage(HireCommonKDStringHelper.submitSuccess());
        formView.returnDataToParent(HireService.serializerOperationResult(operationResult));
        formView.close();
    }

    public static void handleSubmit(IFormView formView, IDataModel dataModel, String wfEntity) {
        // 在操作前进行行、附加页签的校验，并将校验成功的行进行操作；
        DynamicObject viewDy = dataModel.getDataEntity();
        // When there is no data entity, nothing is verified or saved and the form stays open.
        if (viewDy == null) return;
        // -1. 经办人从 person 转换为 user
        HireService.convertHrPersonToBosUser(Lists.newArrayList(viewDy), "personhandler", "handler");
        // 0. 校验数据
        Long appFileId = (Long) formView.getFormShowParameter().getCustomParam("appFileId");
        HireVerifyResult allVerifyResult = beforeOperateDataVerifyResult(Collections.singletonList(appFileId));
        // 1. 初始化 录用推荐单实体
        List<DynamicObject> recommendDys = Lists.newArrayListWithExpectedSize(1);
        // When the file fails verification, recommendDys stays empty. operateDy still runs so that
        // the failure reasons reach the parent.
        if (!allVerifyResult.getSuccessAppFileId().isEmpty()) {
            // 有可运行的数据
            HRBaseServiceHelper recommendService = new HRBaseServiceHelper("tspr_hirerecommendmodel");
            DynamicObject recommendDy = recommendService.generateEmptyDynamicObject();
            recommendDy.set("appfile", dataModel.getValue("appfile"));
            recommendDy.set("handler", viewDy.getDynamicObject("handler"));
            recommendDys.add(recommendDy);
            HireService.initHireCommonMsg(recommendDys, "tspr_hirerecommendmodel", false);
        }
        // 2. 初始化录用推荐 bill
        OperationResult operationResult = operateDy(allVerifyResult, recommendDys, wfEntity);
        operationResult.setMessage(HireCommonKDStringHelper.submitSuccess());
        formView.returnDataToParent(HireService.serializerOperationResult(operationResult));
        formView.close();
    }

    /**
     * The steps run in this order: fill bill fields, commit, convert all successes to failures if
     * the commit fails, build the result, and create tasks only after a successful commit. The
     * tasks are therefore built only for saved bills.
     */
    private static OperationResult operateDy(HireVerifyResult allVerifyResult, List<DynamicObject> recommendDys, String wfEntity) {
        HireRecommendService.initRecommendBillMsg(recommendDys);
        // 2. 生成录用推荐单
        boolean commitResult = HireRecommendDataHelper.commitRecommendDataForTypeSend(recommendDys);
        if (!commitResult) {
            // 操作数据库异常，则更改 verifyResult 结果
            Set<Long> appFileNeedHandle = allVerifyResult.getSuccessAppFileId();
            // For example, success {1, 2} and fail {3} become fail {1, 2, 3} with a database-error
            // reason for 1 and 2. That reason replaces any earlier reasons for those IDs.
            allVerifyResult.getFailAppFileId().addAll(appFileNeedHandle);
            for (Long aLong : appFileNeedHandle) {
                allVerifyResult.getFailReason().put(aLong, Lists.newArrayList(HireCommonKDStringHelper.dataBaseOperateError()));
            }
            // Removing the set from itself empties it, so the result reports no successes.
            allVerifyResult.getSuccessAppFileId().removeAll(allVerifyResult.getSuccessAppFileId());
        }
        OperationResult operationResult = HireService.getOperationResult(allVerifyResult);
        // 3. 生成录用推荐任务
        if (commitResult) {
            HireFreeWorkFlowService.buildHireTask(recommendDys.toArray(new DynamicObject[0]), wfEntity);
        }
        return operationResult;
    }


    /**
     * Rows whose appfile ID is 0, meaning no file is selected, are skipped before verification.
     */
    private static HireVerifyResult beforeOperateDataVerifyResultForEntry(DynamicObjectCollection entryData) {
        List<Long> appFileIds = Lists.newArrayListWithExpectedSize(entryData.size());
        entryData.forEach(entry -> {
            Long appFileId = HistoryEntityUtils.getDynamicObjectFieldId(entry, "appfile");
            if (!appFileId.equals(0L)) {
                appFileIds.add(appFileId);
            }
        });
        HireVerifyResult allVerify = beforeOperateDataVerifyResult(appFileIds);
        return allVerify;
    }

    private static HireVerifyResult beforeOperateDataVerifyResult(List<Long> appFileIds) {
        HRBaseServiceHelper appFileService = new HRBaseServiceHelper("tspr_appfile");
        // The full application file records are loaded once and shared by the three checks below.
        DynamicObject[] appFilesArr = appFileService.loadDynamicObjectArray(appFileIds.toArray());
        List<DynamicObject> fullAppFileDyns = Arrays.asList(appFilesArr);
        // 申请档案状态校验规则
        HireVerifyResult appFileVerify = HireService.verifyAppFileStatusWithMsg(fullAppFileDyns, HireRecommendKDStringHelper.hireRecommendName());
        // 录用推荐 可以发起录用推荐的申请档案
        HireVerifyResult recommendVerify = HireRecommendService.verifyRecommendInitStatus(fullAppFileDyns);
        // 黑名单校验
        HireVerifyResult hireVerifyResult = HireService.verifyAppFileBlackList(
                fullAppFileDyns, HireCommonKDStringHelper.HireConfirmStr(), HireCommonKDStringHelper.AppfileBlackListStr2());
        // The status, feedback-result and blacklist results are combined into one result that
        // drives both object creation and the returned operation result.
        return HireService.mergeVerifyAppFileConditionResult(appFileVerify, recommendVerify, hireVerifyResult);
    }

    private static List<DynamicObject> convertDynCollectionToRecommendDyn(DynamicObjectCollection entryData, HireVerifyResult verifyResult) {
        // 0. 基础校验
        if (entryData == null) return Collections.emptyList();
        // 1. 数据转换
        HRBaseServiceHelper recommendService = new HRBaseServiceHelper("tspr_hirerecommendmodel");
        List<DynamicObject> recommendDys = Lists.newArrayListWithExpectedSize(entryData.size());
        for (DynamicObject entryDatum : entryData) {
            DynamicObject appFileDyn = entryDatum.getDynamicObject("appfile");
            // An object is created only for rows whose application file is in the success set. The
            // handler copied here is the user already converted from the person field in
            // handleSubmitForEntry.
            if (appFileDyn != null && verifyResult.getSuccessAppFileId().contains(appFileDyn.getLong("id"))) {
                DynamicObject recommendDy = recommendService.generateEmptyDynamicObject();
                recommendDy.set("appfile", appFileDyn);
                recommendDy.set("handler", entryDatum.getDynamicObject("handler"));
                recommendDys.add(recommendDy);
            }
        }
        return recommendDys;
    }


}
