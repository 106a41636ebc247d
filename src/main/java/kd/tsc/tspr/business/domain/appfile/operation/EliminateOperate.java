/*
 * Eliminates candidates in two steps. A successful "eliminateright" with at least one successful
 * key opens the modal "tssrm_appfile_elimination" form with close action "eliminate". When that
 * form closes returning an object, the object goes to AppFileHelper.invokeEliminateOp against the
 * host view. The "eliminate" operation's after-event then refreshes. The string "eliminate" serves
 * both as an operation key and as the close-callback action id.
 */
package kd.tsc.tspr.business.domain.appfile.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.tsc.tspr.business.domain.appfile.AppFileHelper;

/**
 * @Description 候选人淘汰操作
 */
public class EliminateOperate implements AppFileOperate {

    private static final Log logger = LogFactory.getLog(EliminateOperate.class);


    @Override
    public boolean supportAfter(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        return "eliminate".equals(afterDoOperationEventArgs.getOperateKey())
                || "eliminateright".equals(afterDoOperationEventArgs.getOperateKey());
    }

    /**
     * 淘汰后刷新，或打开淘汰页面
     */
    @Override
    public void handleAfter(AbstractFormPlugin plugin, AfterDoOperationEventArgs args) {
        logger.info("AppFileOperate.Eliminate.handleAfter");
        if ("eliminate".equals(args.getOperateKey())) {
            refresh(plugin);
        } else {
            // With no successful keys the page is not opened, and no result is shown either.
            if (!args.getOperationResult().getSuccessPkIds().isEmpty()) {
                showEliminatePage(plugin.getView(), new CloseCallBack(plugin, "eliminate"));
            }
        }
    }

    @Override
    public boolean supportCloseCallBack(ClosedCallBackEvent closeCallBack) {
        return "eliminate".equals(closeCallBack.getActionId());
    }

    @Override
    public void handleCloseCallBack(AbstractFormPlugin plugin, ClosedCallBackEvent closeCallBack) {
        // The instanceof test also screens out a null return from the form closed without
        // confirming.
        if (closeCallBack.getReturnData() instanceof DynamicObject) {
            DynamicObject eliminateModel = (DynamicObject) closeCallBack.getReturnData();
            AppFileHelper.invokeEliminateOp(eliminateModel, plugin.getView());
        }
    }

    /**
     * 打开淘汰页面
     *
     * @param view 面板
     * @param closeCallBack 弹窗关闭回调的参数
     */
    public static void showEliminatePage(IFormView view, CloseCallBack closeCallBack) {
        // No custom parameters are set, so the form gets nothing from this method beyond its id
        // and callback; the method is static so other callers can supply their own callback.
        FormShowParameter eliminateParam = new FormShowParameter();
        eliminateParam.setFormId("tssrm_appfile_elimination");
        eliminateParam.getOpenStyle().setShowType(ShowType.Modal);
        eliminateParam.setCloseCallBack(closeCallBack);
        view.showForm(eliminateParam);
    }
}
