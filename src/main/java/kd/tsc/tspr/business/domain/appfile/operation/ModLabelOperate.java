/*
 * Lets users add or remove labels on application files: after "addtag" or "removetag" the selected
 * ids go to LabelDataHelper, which opens the matching label page for the application-file object
 * type. When a page with action id "tsrbd_addtag" or "tsrbd_removetag" closes, the helper
 * processes the closed page's data and the view is refreshed.
 */
package kd.tsc.tspr.business.domain.appfile.operation;

import java.util.List;

import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.tsc.tspr.business.domain.appfile.list.AppFileListHelper;
import kd.tsc.tsrbd.business.domain.label.service.LabelDataHelper;
import kd.tsc.tsrbd.common.enums.LabelTagObjTypeEnum;

public class ModLabelOperate implements AppFileOperate {
	private static final Log logger = LogFactory.getLog(ModLabelOperate.class);

	@Override
	public boolean supportAfter(AfterDoOperationEventArgs afterDoOperationEventArgs) {
		return "addtag".equals(afterDoOperationEventArgs.getOperateKey())
				|| "removetag".equals(afterDoOperationEventArgs.getOperateKey());
	}

	@Override
	public void handleAfter(AbstractFormPlugin plugin, AfterDoOperationEventArgs args) {
		List<Long> pkIds = AppFileListHelper.getAfterDoOpPkIds(args);
		// With no ids, no label page is opened and nothing is logged.
		if (pkIds.isEmpty()) {
			return;
		}
		logger.info("appfile.updatetag.opkey:{}", args.getOperateKey());
		if ("addtag".equals(args.getOperateKey())) {
			showAddTagePage(pkIds, plugin);
		} else {
			showRemoveTagePage(pkIds, plugin);
		}
	}

	@Override
	public boolean supportCloseCallBack(ClosedCallBackEvent closeCallBack) {
		return "tsrbd_addtag".equals(closeCallBack.getActionId())
				|| "tsrbd_removetag".equals(closeCallBack.getActionId());
	}

	@Override
	public void handleCloseCallBack(AbstractFormPlugin plugin, ClosedCallBackEvent closeCallBack) {
		// Refresh runs on every accepted close, whether or not any label changed.
		LabelDataHelper.handleCloseCallBack(closeCallBack, plugin.getView());
		refresh(plugin);
	}

	/**
	 * Both pages pass the application-file object type id and the literal "list" to the helper.
	 */
	private void showRemoveTagePage(List<Long> pkIds, AbstractFormPlugin plugin) {
		LabelDataHelper.showRemoveLabelPage(plugin, plugin.getView(), pkIds, LabelTagObjTypeEnum.APPFILE.getId(),
				"list");
	}

	private void showAddTagePage(List<Long> pkIds, AbstractFormPlugin plugin) {
		LabelDataHelper.showAddLabelPage(plugin, plugin.getView(), pkIds, LabelTagObjTypeEnum.APPFILE.getId(), "list");
	}
}
