/*
 * Guards and completes the "recover" operation on an application file. A toolbar click is
 * cancelled with a warning tip unless AppFileHelper.isOut accepts the current data entity. After
 * the operation, a successful result's message is shown as a success notification, and the page is
 * refreshed in every case.
 */
package kd.tsc.tspr.business.domain.appfile.operation;

import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.tsc.tspr.business.domain.appfile.AppFileHelper;
import kd.tsc.tspr.business.domain.appfile.AppFileResManagerHelper;

public class RecoverOperate implements AppFileOperate {

    private static final Log logger = LogFactory.getLog(RecoverOperate.class);

    @Override
    public boolean supportBeforeItemClick(BeforeItemClickEvent evt) {
        return "recover".equals(evt.getOperationKey());
    }

    @Override
    public void handleBeforeItemClick(AbstractFormPlugin plugin, BeforeItemClickEvent evt) {
        // Precondition: recovery is allowed only for a file that isOut reports as out; otherwise
        // the click never reaches the operation.
        if (!AppFileHelper.isOut(plugin.getView().getModel().getDataEntity())) {
            evt.setCancel(true);
            plugin.getView().showTipNotification(AppFileResManagerHelper.getRecoverOpWarn());
        }
    }

    @Override
    public boolean supportAfter(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        return "recover".equals(afterDoOperationEventArgs.getOperateKey());
    }

    @Override
    public void handleAfter(AbstractFormPlugin plugin, AfterDoOperationEventArgs args) {
        logger.info("RecoverOperate.handleAfter");
        if (args.getOperationResult().isSuccess()) {
            // Turns off the framework's own message so the same text is not shown twice beside the
            // notification below.
            args.getOperationResult().setShowMessage(false);
            plugin.getView().showSuccessNotification(args.getOperationResult().getMessage());
        }

        // Runs on failure too, so the view shows the current state either way.
        refresh(plugin);
    }

}
