/*
 * Handles two transfer keys. After "transferpos", the page is only refreshed. After
 * "transferposright", a position selection list opens if at least one record succeeded. When that
 * list closes, its chosen rows and the view are passed to AppFileHelper.invokeTransferPosOp, which
 * performs the transfer.
 */
package kd.tsc.tspr.business.domain.appfile.operation;

import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.CloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.tsc.tspr.business.domain.appfile.AppFileHelper;

public class TransferPositionOperate implements AppFileOperate {

    private static final Log logger = LogFactory.getLog(TransferPositionOperate.class);

    @Override
    public boolean supportAfter(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        return "transferpos".equals(afterDoOperationEventArgs.getOperateKey()) || "transferposright".equals(afterDoOperationEventArgs.getOperateKey());
    }

    @Override
    public void handleAfter(AbstractFormPlugin plugin, AfterDoOperationEventArgs args) {
        logger.info("AppFileOperate.TransferPositionOperate");
        if ("transferpos".equals(args.getOperateKey())) {
            // 转移至其他职位：
            refresh(plugin);

            return;
        }

        // With zero successful primary keys no selection list opens, so the close callback never
        // fires.
        if (!args.getOperationResult().getSuccessPkIds().isEmpty()) {
            // The action id here matches supportCloseCallBack, which routes the list's result back
            // to handleCloseCallBack.
            showPositionF7Page(plugin.getView(), new CloseCallBack(plugin, "transferposright"));
        }
    }

    @Override
    public boolean supportCloseCallBack(ClosedCallBackEvent closeCallBack) {
        return "transferposright".equals(closeCallBack.getActionId());
    }

    @Override
    public void handleCloseCallBack(AbstractFormPlugin plugin, ClosedCallBackEvent closeCallBack) {
        // The rows chosen in the list opened by showPositionF7Page arrive here as a
        // ListSelectedRowCollection.
        AppFileHelper.invokeTransferPosOp((ListSelectedRowCollection) closeCallBack.getReturnData(), plugin.getView());

    }

    /**
     * Static so that other code can open the same position picker with its own callback.
     */
    public static void showPositionF7Page(IFormView formView, CloseCallBack closeCallBack) {

        ListShowParameter positionF7PageParameter =
                ShowFormHelper.createShowListForm("tssrm_position_add", false, 0, true);
        positionF7PageParameter.setCloseCallBack(closeCallBack);
        // Replaces the form id the parameter was created with, so the transfer list form is shown
        // in its place.
        positionF7PageParameter.setFormId("tssrm_transferposlistf7");
        formView.showForm(positionF7PageParameter);
    }


}
