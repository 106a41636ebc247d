/*
 * Handles the "filter" operation on application files from start to finish. Before it runs, a list
 * view cancels it when the selection is too large. After a successful run, the recommend-filter
 * bill opens in a new main tab with the affected ids. When that tab closes, any returned messages
 * appear as notifications and the page is refreshed. A "filteroperateresult" form that returns ids
 * reopens the filter bill for those ids. The action id "tssrm_filterrecommend" links the form
 * opened in showFormRecommendFilter to the matching branch of handleCloseCallBack.
 */
package kd.tsc.tspr.business.domain.appfile.operation;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.CloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.tsc.tspr.business.domain.appfile.AppFileOpHelper;
import kd.tsc.tspr.business.domain.appfile.list.AppFileListHelper;
import kd.tsc.tsrbd.common.constants.TSCBaseConstants;

public class RecommendFilterOperate implements AppFileOperate {

    private static final Log logger = LogFactory.getLog(RecommendFilterOperate.class);


    /**
     * Limit passed to AppFileListHelper.handleOutMaxSelectNum; the boolean that helper returns
     * becomes the cancel flag.
     */
    private static final int FILTER_MAX_SELECT_NUM = 200;

    @Override
    public boolean supportBefore(BeforeDoOperationEventArgs beforeDoOperationEventArgs) {
        FormOperate operate = (FormOperate) beforeDoOperationEventArgs.getSource();
        return "filter".equals(operate.getOperateKey());
    }

    @Override
    public void handleBefore(AbstractFormPlugin plugin, BeforeDoOperationEventArgs args) {
        // Only list plugins get the count check; on a single bill form the operation goes ahead
        // unchecked.
        if (plugin instanceof AbstractListPlugin) {
            args.setCancel(AppFileListHelper.handleOutMaxSelectNum(((AbstractListPlugin) plugin), FILTER_MAX_SELECT_NUM));
        }
    }

    @Override
    public boolean supportAfter(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        return "filter".equals(afterDoOperationEventArgs.getOperateKey());
    }

    @Override
    public void handleAfter(AbstractFormPlugin plugin, AfterDoOperationEventArgs args) {
        logger.info("RecommendFilterOperate.handleAfter");
        // A failed run only shows its result through AppFileOpHelper and opens no form.
        if (!args.getOperationResult().isSuccess()) {
            AppFileOpHelper.showOperationResult(plugin, args);
            return;
        }
        List<Long> pkIds = AppFileListHelper.getAfterDoOpPkIds(args);
        showFormRecommendFilter(pkIds, plugin);
    }

    @Override
    public boolean supportCloseCallBack(ClosedCallBackEvent closeCallBack) {
        return "tssrm_filterrecommend".equals(closeCallBack.getActionId()) || "filteroperateresult".equals(closeCallBack.getActionId());
    }

    @Override
    public void handleCloseCallBack(AbstractFormPlugin plugin, ClosedCallBackEvent closeCallBack) {
        if ("tssrm_filterrecommend".equals(closeCallBack.getActionId())) {
            // Return data is read as a String map keyed by outcome; null means the form closed
            // without a result, but the refresh below still runs.
            Map<String, String> returnDataMap = (HashMap<String, String>) closeCallBack.getReturnData();
            if (returnDataMap != null) {
                //显示筛选结果通知
                showRecommendFilterResult(returnDataMap, plugin.getView());
            }
            // 刷新页面
            refresh(plugin);
            return;
        }
        //筛选操作结果表单
        List<Object> returnData = (List<Object>) closeCallBack.getReturnData();
        // Ids arrive as plain objects and are converted with toString then Long.valueOf, so an
        // Integer 42 or a String "42" both become 42L; a non-numeric entry throws
        // NumberFormatException.
        if (returnData != null) {
            List<Long> pkIds = returnData.stream().map(Object::toString).map(Long::valueOf).collect(Collectors.toList());
            showFormRecommendFilter(pkIds, plugin);
        }
    }


    private void showFormRecommendFilter(List<Long> appFileIds, AbstractFormPlugin plugin) {
        logger.info("showFormRecommendFilter.params:{}", appFileIds);
        BillShowParameter formShowParameter = new BillShowParameter();
        formShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        formShowParameter.setFormId("tssrm_filterrecommend");
        // The ids travel to the new form as a JSON string under "appfileids", for example [1, 2]
        // becomes "[1,2]".
        formShowParameter.setCustomParam("appfileids", SerializationUtils.toJsonString(appFileIds));
        // This action id must match the check in supportCloseCallBack, or the closing result would
        // not come back here.
        formShowParameter.setCloseCallBack(new CloseCallBack(plugin, "tssrm_filterrecommend"));
        plugin.getView().showForm(formShowParameter);

    }

    /**
     * Shows one notification per map entry, in the map's iteration order: "success" uses the
     * default success display time, "fail" shows an error, and any other key shows a tip with its
     * value.
     */
    public static void showRecommendFilterResult(Map<String, String> returnDataMap, IFormView view) {
        returnDataMap.entrySet().forEach(f -> {
            switch (f.getKey()) {
                case "success":
                    view.showSuccessNotification(f.getValue(), TSCBaseConstants.SUCCESS_NOTIFICATION_DEFAULT_TIME);
                    break;
                case "fail":
                    view.showErrorNotification(f.getValue());
                    break;
                default:
                    view.showTipNotification(f.getValue());
            }

        });
    }
}
