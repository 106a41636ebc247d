/*
 * After a successful "qacheckright" operation, opens the "tspr_qacheckpop" form as a modal for the
 * application file loaded in the current form; a failed operation only shows its result.
 */
package kd.tsc.tspr.business.domain.appfile.operation;

import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.tsc.tspr.business.domain.appfile.AppFileOpHelper;

/**
 * 安排质检
 */
public class QACheckOperate implements AppFileOperate {
	private static final Log LOG = LogFactory.getLog(QACheckOperate.class);

	@Override
	public boolean supportAfter(AfterDoOperationEventArgs afterDoOperationEventArgs) {
		return "qacheckright".equals(afterDoOperationEventArgs.getOperateKey());
	}

	@Override
	public void handleAfter(AbstractFormPlugin plugin, AfterDoOperationEventArgs args) {
		if (!args.getOperationResult().isSuccess()) {
			AppFileOpHelper.showOperationResult(plugin, args);
			return;
		}
		LOG.info("QACheckOperate.begin:{}", args.getOperationResult().getSuccessPkIds());
		// The id comes from the form's model, not from the operation's success ids, which are only
		// logged; it is passed on as a string.
		Long appFileId = plugin.getView().getModel().getDataEntity().getLong("id");
		FormShowParameter qaCheckerPopShowParams = new FormShowParameter();
		qaCheckerPopShowParams.setCustomParam("appFileId", String.valueOf(appFileId));
		qaCheckerPopShowParams.setFormId("tspr_qacheckpop");
		qaCheckerPopShowParams.getOpenStyle().setShowType(ShowType.Modal);
		// No close callback is set, so closing the pop-up never comes back to this class.
		plugin.getView().showForm(qaCheckerPopShowParams);
	}
}
