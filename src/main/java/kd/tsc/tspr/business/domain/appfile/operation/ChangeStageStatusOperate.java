/*
 * Moves application files to another recruitment stage and status in two steps. The
 * "changestageright" operation, after success, checks that the resulting ids share one recruitment
 * process, then opens the modal "tssrm_changestagestatus" form with those ids. When that form
 * closes under the same action id with a returned object, its stage, status and reason become
 * option variables for invoking "changestagestatus" on the view. A successful "changestagestatus"
 * after-event then refreshes the host. The shared string "changestageright" ties the opened form
 * back to handleCloseCallBack.
 */
package kd.tsc.tspr.business.domain.appfile.operation;

import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.tsc.tspr.business.domain.appfile.AppFileOpHelper;
import kd.tsc.tspr.business.domain.appfile.list.AppFileListHelper;

/**
 * @Description 转移招聘环节处理
 */
public class ChangeStageStatusOperate implements AppFileOperate {

    private static final Log logger = LogFactory.getLog(ChangeStageStatusOperate.class);

    @Override
    public boolean supportAfter(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        return "changestagestatus".equals(afterDoOperationEventArgs.getOperateKey())
                || "changestageright".equals(afterDoOperationEventArgs.getOperateKey());
    }

    @Override
    public void handleAfter(AbstractFormPlugin plugin, AfterDoOperationEventArgs args) {
        // This check covers both keys: with no successful keys, the result is shown and neither
        // the refresh nor the form runs.
        if (args.getOperationResult().getSuccessPkIds().isEmpty()) {
            AppFileOpHelper.showOperationResult(plugin, args);
            return;
        }

        logger.info("ChangeStageStatusOperate.handleAfter");
        if ("changestagestatus".equals(args.getOperateKey())) {
            refresh(plugin);
        } else {
            List<Long> pkIds = AppFileListHelper.getAfterDoOpPkIds(args);
            // An empty key list returns quietly, without any notification.
            if (pkIds.isEmpty()) {
                return;
            }
            // A false result already showed the error notification inside the wrapper, so the form
            // is not opened.
            if (verifySameRecruitmentProcess(pkIds, plugin.getView())) {
                showFormChangeStageStatus(pkIds, plugin);
            }
        }
    }

    @Override
    public boolean supportCloseCallBack(ClosedCallBackEvent closeCallBack) {
        return "changestageright".equals(closeCallBack.getActionId());
    }

    @Override
    public void handleCloseCallBack(AbstractFormPlugin plugin, ClosedCallBackEvent closeCallBack) {
        DynamicObject returnData = (DynamicObject) closeCallBack.getReturnData();
        // A null return, from the form closed without confirming, invokes nothing.
        if (returnData != null) {
            doChangeStageAndStatusOp(returnData, plugin.getView());
        }
    }

    /**
     * 校验同流程
     *
     * @param appFileIdList 流程信息id列表
     * @param view          视图
     * @return boolean
     */
    private boolean verifySameRecruitmentProcess(List<Long> appFileIdList, IFormView view) {
        // The comparison itself is delegated to the list helper; this wrapper only adds the
        // localized error message and turns the check into a show-or-stop decision.
        if (!AppFileListHelper.verifySameRecruitmentProcess(appFileIdList)) {
            String msg = ResManager.loadKDString("只能对相同流程下的候选人进行转移环节状态", "ChangeStageStatusOperate_0", "tsc-tspr-business", new Object[0]);
            view.showErrorNotification(msg);
            return false;
        }
        return true;
    }

    /**
     * 打开转移环节与状态信息页面
     *
     * @param appFileIdList 流程信息id列表
     * @param plugin        列表插件
     */
    public void showFormChangeStageStatus(List<Long> appFileIdList, AbstractFormPlugin plugin) {
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        formShowParameter.setFormId("tssrm_changestagestatus");
        // The action id must match supportCloseCallBack so that the form's return is routed to
        // handleCloseCallBack.
        formShowParameter.setCloseCallBack(new CloseCallBack(plugin, "changestageright"));
        formShowParameter.setCustomParam("appFileIdList", appFileIdList);
        plugin.getView().showForm(formShowParameter);
    }

    /**
     * 执行转移环节与状态操作
     *
     * @param returnData 转移页面返回的数据
     * @param view       视图
     */
    public static void doChangeStageAndStatusOp(DynamicObject returnData, IFormView view) {
        OperateOption operateOption = OperateOption.create();
        // The three values are read as strings from the returned object and stored under the same
        // names as option variables for the invoked operation.
        operateOption.setVariableValue("recruitmentstage", returnData.getString("recruitmentstage"));
        operateOption.setVariableValue("recruitmentstatus", returnData.getString("recruitmentstatus"));
        operateOption.setVariableValue("reason", returnData.getString("reason"));
        OperationResult operationResult = view.invokeOperation("changestagestatus", operateOption);
        // Only success produces feedback here, the operation's own message; a failed result is not
        // displayed by this method.
        if (operationResult.isSuccess()) {
            view.showSuccessNotification(operationResult.getMessage());
        }
    }
}
