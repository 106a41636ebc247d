/*
 * Drives four hire steps on application files (recommendation, job rank, salary and approval) from
 * either a list or a single-record form. Before approval runs on a list, exactly one row must be
 * selected. After any of the four operations, the ids are checked against the matching hire event
 * and the failures are merged into the operation result. On success a batch page (list) or a
 * single-record box (form) opens, registering a close callback whose action id is the operation
 * key. Close events whose id ends in "operateresult" resume the flow with the ids the closed page
 * returns.
 */
package kd.tsc.tspr.business.domain.appfile.operation;

import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.DataEntitySerializer;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.validate.ValidateResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.list.ListView;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tspr.business.domain.appfile.AppFileOpHelper;
import kd.tsc.tspr.business.domain.appfile.AppFileResManagerHelper;
import kd.tsc.tspr.business.domain.appfile.list.AppFileListHelper;
import kd.tsc.tspr.business.domain.hire.jobrank.HireJobRankKDStringHelper;
import kd.tsc.tspr.business.domain.hire.recommend.HireRecommendKDStringHelper;
import kd.tsc.tspr.business.domain.hire.salary.HireSalaryKDStringHelper;
import kd.tsc.tspr.business.domain.hire.service.HireAppFileService;

public class HireOperate implements AppFileOperate {

	private static final Log logger = LogFactory.getLog(HireOperate.class);

	/**
	 * Maps each supported operation key to the event name passed to
	 * HireAppFileService.filterAppFileByEvent; its key set also decides which after-operation and
	 * close-callback events this class accepts.
	 */
	private static final Map<String, String> VALIDATE_KEY_MAP = Maps.newHashMapWithExpectedSize(4);

	static {
		VALIDATE_KEY_MAP.put("hirerecomend", "hireRecommend");
		VALIDATE_KEY_MAP.put("hirejobrank", "hireJobRank");
		VALIDATE_KEY_MAP.put("hiresalary", "hireSalary");
		VALIDATE_KEY_MAP.put("hireapproval", "hireApproval");
	}

	/**
	 * Only approval gets a before-check; the event source is cast to FormOperate, so any other
	 * source type would throw ClassCastException.
	 */
	@Override
	public boolean supportBefore(BeforeDoOperationEventArgs beforeDoOperationEventArgs) {
		FormOperate operate = (FormOperate) beforeDoOperationEventArgs.getSource();
		return "hireapproval".equals(operate.getOperateKey());
	}

	@Override
	public void handleBefore(AbstractFormPlugin plugin, BeforeDoOperationEventArgs args) {
		// On a form the operation passes untouched; on a list, zero or several selected rows
		// cancel it with a tip, since approval on a list opens for just the first id.
		if (plugin.getView() instanceof ListView) {
			// 如果是列表的录用操作（目前只有录用审批），只能录用一个。
			ListView listView = (ListView) plugin.getView();
			ListSelectedRowCollection selectedRows = listView.getSelectedRows();
			if (selectedRows.size() != 1) {
				args.setCancel(true);
				listView.showTipNotification(AppFileResManagerHelper.getOnlySelectOneDesc());
			}
		}
	}

	@Override
	public boolean supportAfter(AfterDoOperationEventArgs afterDoOperationEventArgs) {
		String operateKey = afterDoOperationEventArgs.getOperateKey();
		return VALIDATE_KEY_MAP.containsKey(operateKey);
	}

	@Override
	public void handleAfter(AbstractFormPlugin plugin, AfterDoOperationEventArgs args) {
		logger.info("HireOperate.handleAfter");
		// 按录用事件校验，校验失败的信息并入操作结果
		List<Long> pkIds = AppFileListHelper.getAfterDoOpPkIds(args);
		ValidateResult hireValidateResult = HireAppFileService.filterAppFileByEvent(VALIDATE_KEY_MAP.get(args.getOperateKey()), pkIds);
		// Copying each validation error into the operation result makes isSuccess reflect both the
		// platform operation and the hire-event check.
		for (OperateErrorInfo operateErrorInfo : hireValidateResult.getAllErrorInfo()) {
			args.getOperationResult().addErrorInfo(operateErrorInfo);
		}
		// Any error is shown and no page opens; a successful result with an empty id list opens
		// nothing either.
		if (!args.getOperationResult().isSuccess()) {
			AppFileOpHelper.showOperationResult(plugin, args);
		} else if (!pkIds.isEmpty()) {
			openHirePage(plugin, args.getOperateKey(), pkIds);
		}

	}

	/**
	 * Strips the "operateresult" suffix before the lookup, so "hiresalaryoperateresult" becomes
	 * "hiresalary" and is accepted like the plain key.
	 */
	@Override
	public boolean supportCloseCallBack(ClosedCallBackEvent closeCallBack) {
		String opKey = closeCallBack.getActionId();
		if (opKey.endsWith("operateresult")) {
			opKey = opKey.substring(0, opKey.length() - "operateresult".length());
		}
		return VALIDATE_KEY_MAP.containsKey(opKey);
	}

	@Override
	public void handleCloseCallBack(AbstractFormPlugin plugin, ClosedCallBackEvent closeCallBack) {
		// A suffixed id continues the hire flow with returned ids; a plain key comes from one of
		// the hire pages opened below and shows that page's result.
		String actionId = closeCallBack.getActionId();
		if (actionId.endsWith("operateresult")) {
			continueHireOp(plugin, closeCallBack, actionId);
		} else {
			showHireOpResult(plugin, closeCallBack);
		}
	}

	private void continueHireOp(AbstractFormPlugin plugin, ClosedCallBackEvent closeCallBack, String actionId) {
		String opKey = actionId.substring(0, actionId.length() - "operateresult".length());
		// Each returned element becomes a Long through its string form, so "123" and 123 both give
		// 123L, while a non-numeric element throws NumberFormatException; a null return ends the
		// flow silently.
		@SuppressWarnings("unchecked") List<Object> returnData = (List<Object>) closeCallBack.getReturnData();
		if (returnData != null) {
			List<Long> pkIds = returnData.stream().map(Object::toString).map(Long::valueOf).collect(Collectors.toList());
			openHirePage(plugin, opKey, pkIds);
		}
	}

	private void showHireOpResult(AbstractFormPlugin plugin, ClosedCallBackEvent closeCallBack) {
		// Only plain operation keys reach here, and the returned value must be a serialized
		// OperationResult string or the cast fails; an empty string is skipped.
		if (closeCallBack.getReturnData() != null && VALIDATE_KEY_MAP.containsKey(closeCallBack.getActionId())) {
			String returnData = (String) closeCallBack.getReturnData();
			if (HRStringUtils.isNotEmpty(returnData)) {
				OperationResult operationResult = (OperationResult) DataEntitySerializer
						.deSerializerFromString(returnData, OrmUtils.getDataEntityType(OperationResult.class));
				plugin.getView().showOperationResult(operationResult);
				if (operationResult.isSuccess()) {
					refresh(plugin);
				}
			}
		}
	}

	private void openHirePage(AbstractFormPlugin plugin, String operateKey, List<Long> pkIds) {
		// On a list every validated id goes to a batch page, except approval, which takes only the
		// first id; an unknown key opens nothing.
		if (plugin.getView() instanceof ListView) {
			switch (operateKey) {
				case "hirerecomend":
					openHireRecommendBatchPage(plugin, pkIds);
					break;
				case "hirejobrank":
					openJobRankBatchPage(plugin, pkIds);
					break;
				case "hiresalary":
					openSalaryBatchPage(plugin, pkIds);
					break;
				case "hireapproval":
					openHireApprovalBox(plugin, pkIds.get(0));
					break;
				default:
					break;
			}
		} else {
			// On a form the passed ids are ignored and the id of the record loaded in the model is
			// used instead.
			DynamicObject appFileObject = plugin.getView().getModel().getDataEntity();
			long appFileId = appFileObject.getLong("id");
			switch (operateKey) {
				case "hirerecomend":
					openRecommendBox(plugin, appFileId);
					break;
				case "hirejobrank":
					openJobRankBox(plugin, appFileId);
					break;
				case "hiresalary":
					openSalaryBox(plugin, appFileId);
					break;
				case "hireapproval":
					openHireApprovalBox(plugin, appFileId);
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Approval opens as a bill in a new main tab rather than a modal; its callback id
	 * "hireapproval" is what showHireOpResult matches on close.
	 */
	private void openHireApprovalBox(AbstractFormPlugin plugin, Long appFileId) {
		BillShowParameter formShowParameter = new BillShowParameter();
		formShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
		formShowParameter.setFormId("tso_hireapprovalsingle");
		formShowParameter.setCloseCallBack(new CloseCallBack(plugin, "hireapproval"));
		formShowParameter.setCustomParam("appFileId", appFileId);
		plugin.getView().showForm(formShowParameter);
	}

	/**
	 * Batch pages receive the whole id list under the same "appFileId" key that single boxes use
	 * for one id, so each receiving form gets a different value shape.
	 */
	private void openHireRecommendBatchPage(AbstractFormPlugin plugin, List<Long> pkIds) {
		FormShowParameter formShowParameter = new FormShowParameter();
		formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
		formShowParameter.setFormId("tssrm_hirerecinitiate");
		formShowParameter.setCloseCallBack(new CloseCallBack(plugin, "hirerecomend"));
		formShowParameter.setCustomParam("appFileId", pkIds);
		formShowParameter.setCaption(HireRecommendKDStringHelper.hireRecommendName());
		plugin.getView().showForm(formShowParameter);
	}

	/**
	 * Shares the "hiresalary" callback id with the batch page, so both close into
	 * showHireOpResult.
	 */
	private static void openSalaryBox(AbstractFormPlugin plugin, long appFileId) {
		FormShowParameter formShowParameter = new FormShowParameter();
		formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
		formShowParameter.setFormId("tssrm_hiresalarybox");
		formShowParameter.setCloseCallBack(new CloseCallBack(plugin, "hiresalary"));
		formShowParameter.setCustomParam("appFileId", appFileId);
		plugin.getView().showForm(formShowParameter);
	}

	private static void openSalaryBatchPage(AbstractFormPlugin plugin, List<Long> pkIds) {
		FormShowParameter formShowParameter = new FormShowParameter();
		formShowParameter.setCaption(HireSalaryKDStringHelper.startSalaryCaption());
		formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
		formShowParameter.setFormId("tssrm_hiresalarybatchinit");
		formShowParameter.setCloseCallBack(new CloseCallBack(plugin, "hiresalary"));
		formShowParameter.setCustomParam("appFileId", pkIds);
		plugin.getView().showForm(formShowParameter);
	}

	private void openRecommendBox(AbstractFormPlugin plugin, Long appFileId) {
		FormShowParameter formShowParameter = new FormShowParameter();
		formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
		formShowParameter.setFormId("tssrm_hirerecinitsingle");
		formShowParameter.setCloseCallBack(new CloseCallBack(plugin, "hirerecomend"));
		formShowParameter.setCustomParam("appFileId", appFileId);
		formShowParameter.setCaption(HireRecommendKDStringHelper.hireRecommendName());
		plugin.getView().showForm(formShowParameter);
	}

	private void openJobRankBox(AbstractFormPlugin plugin, Long appFileId) {
		FormShowParameter formShowParameter = new FormShowParameter();
		formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
		formShowParameter.setFormId("tssrm_hirejobrankbox");
		formShowParameter.setCloseCallBack(new CloseCallBack(plugin, "hirejobrank"));
		formShowParameter.setCustomParam("appFileId", appFileId);
		formShowParameter.setCaption(HireJobRankKDStringHelper.hireJobRank());
		plugin.getView().showForm(formShowParameter);
	}

	private void openJobRankBatchPage(AbstractFormPlugin plugin, List<Long> pkIds) {
		FormShowParameter formShowParameter = new FormShowParameter();
		formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
		formShowParameter.setFormId("tssrm_jobrankbatchinit");
		formShowParameter.setCloseCallBack(new CloseCallBack(plugin, "hirejobrank"));
		formShowParameter.setCustomParam("appFileId", pkIds);
		formShowParameter.setCaption(HireJobRankKDStringHelper.hireJobRank());
		plugin.getView().showForm(formShowParameter);
	}
}
