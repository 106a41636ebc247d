/*
 * Starts a new offer for the application file open in the current form. After a successful
 * "addoffer" operation, the user's right to add offers in the file's creating organization is
 * checked, then the stored offer status, then the candidate's phone and email; each failed check
 * shows a message and stops. An offer record is then initialized and an edit lock on it taken
 * before the offer form opens in a new tab. When that form closes, the view is refreshed.
 */
package kd.tsc.tspr.business.domain.appfile.operation;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tspr.business.domain.appfile.AppFileDataHelper;
import kd.tsc.tspr.business.domain.appfile.AppFileHelper;
import kd.tsc.tspr.business.domain.appfile.AppFileOpHelper;
import kd.tsc.tspr.business.domain.appfile.AppFileResManagerHelper;
import kd.tsc.tspr.business.domain.appfile.service.AppFileOfferHelper;
import kd.tsc.tsrbd.business.domain.common.service.TscMutexHelper;

public class OfferOperate implements AppFileOperate {

	private static final Log logger = LogFactory.getLog(OfferOperate.class);

	@Override
	public boolean supportAfter(AfterDoOperationEventArgs afterDoOperationEventArgs) {
		return "addoffer".equals(afterDoOperationEventArgs.getOperateKey());
	}

	@Override
	public void handleAfter(AbstractFormPlugin plugin, AfterDoOperationEventArgs args) {
		// A missing or failed operation result is shown instead of continuing.
		if (args.getOperationResult() == null || !args.getOperationResult().isSuccess()) {
			AppFileOpHelper.showOperationResult(plugin, args);
		} else {
			addOffer(plugin);
		}
	}

	@Override
	public boolean supportCloseCallBack(ClosedCallBackEvent closeCallBack) {
		return "tso_offerbase_info".equals(closeCallBack.getActionId());
	}

	@Override
	public void handleCloseCallBack(AbstractFormPlugin plugin, ClosedCallBackEvent closeCallBack) {
		refresh(plugin);
	}

	private void addOffer(AbstractFormPlugin plugin) {
		logger.info("addOffer.start");
		DynamicObject dataEntity = plugin.getView().getModel().getDataEntity();
		long appFileOrgId = dataEntity.getLong("createorg.id");
		// 是否有新增Offer操作的功能权限
		boolean hasOfferRight = AppFileOfferHelper.hasAddOfferRight(appFileOrgId);
		if (hasOfferRight) {
			// The offer status check uses the file re-read by id, while the phone, email and name
			// checks below use the entity held in the form.
			DynamicObject originAppFile = AppFileHelper.queryOne(dataEntity.getLong("id"));
			if (!AppFileOfferHelper.validateOfferStatus(originAppFile)) {
				plugin.getView().showTipNotification(String.format(Locale.ROOT,
						ResManager.loadKDString("候选人%s的offer状态不是已废弃或没有offer数据", "OfferOperate_0",
								"tsc-tspr-business"), dataEntity.getString("name")));
				return;
			}

			// Phone and email are both required; either one empty stops here with a tip naming the
			// candidate.
			if (HRStringUtils.isEmpty(dataEntity.getString("phone"))
					|| HRStringUtils.isEmpty(dataEntity.getString("email"))) {
				String noPhoneAndEmailTipFmt = AppFileResManagerHelper.getNoPhoneAndEmailTip();
				plugin.getView().showTipNotification(
						String.format(Locale.ROOT, noPhoneAndEmailTipFmt, dataEntity.getString("name")));
				return;
			}

			showAddOfferPage(dataEntity, plugin);
		} else {
			plugin.getView()
					.showErrorNotification(ResManager.loadKDString("您没有'候选人管理'的新增offer操作的功能权限。", "OfferOperate_1", "tsc-tspr-business"));
		}

	}

	private void showAddOfferPage(DynamicObject dataEntity, AbstractFormPlugin plugin) {
		List<Map<String, Object>> maps;
		try {
			// A KDBizException from initialization is logged and shown as a tip instead of
			// propagating; a null or empty result ends silently.
			maps = AppFileDataHelper.offerInit(new DynamicObject[]{dataEntity});
		} catch (KDBizException kdBizException) {
			logger.error("showAddOfferPage.error", kdBizException);
			plugin.getView().showTipNotification(kdBizException.getMessage());
			return;
		}
		if (maps == null || maps.isEmpty()) {
			return;
		}
		// Only the first map is read, since a single application file was passed in.
		Object offerId = maps.get(0).get("offerId");
		StringBuilder mutexTip = new StringBuilder();
		// The edit lock must be granted before the form opens; mutexTip is handed to the helper
		// and its contents shown when the lock is refused.
		boolean requireMutex = TscMutexHelper.requireMutex("tso_offerbase", offerId,
				"edit", mutexTip);
		if (requireMutex) {
			showAddOfferInfoPage(offerId, dataEntity, plugin);
		} else {
			plugin.getView().showTipNotification(mutexTip.toString());
		}
	}

	private void showAddOfferInfoPage(Object offerPk, DynamicObject appfile, AbstractFormPlugin plugin) {
		BillShowParameter offerFormShowParam = new BillShowParameter();
		offerFormShowParam.setFormId("tso_offerbase_info");
		offerFormShowParam.setStatus(OperationStatus.EDIT);
		offerFormShowParam.setCustomParam("offerPageStatus", OperationStatus.EDIT);
		offerFormShowParam.setCustomParam("add_offer", "1");
		offerFormShowParam.getOpenStyle().setShowType(ShowType.MainNewTabPage);
		offerFormShowParam.setCaption("offer-" + appfile.getString("name"));
		offerFormShowParam.setPkId(offerPk);
		// The page id joins the current page id, the form id and the offer key, e.g. page "p1" and
		// offer 100 give "p1tso_offerbase_info100".
		offerFormShowParam.setPageId(plugin.getView().getPageId() + "tso_offerbase_info" + offerPk);
		// This is the callback id supportCloseCallBack accepts, which triggers the refresh.
		offerFormShowParam.setCloseCallBack(new CloseCallBack(plugin, "tso_offerbase_info"));
		plugin.getView().showForm(offerFormShowParam);
	}
}
