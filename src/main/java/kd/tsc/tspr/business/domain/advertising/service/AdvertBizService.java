/*
 * Holds the advert business rules that sit between advert forms or operations and the data
 * helpers. The check methods return a message when an advert or its position blocks an operation,
 * and a null or empty string when it does not. The publish methods work out from start and end
 * dates whether an advert goes live now or waits, then set its status fields. They also push
 * approval bills and snapshots back onto adverts and fill an OperationResult with counted messages
 * and an id parameter for the front end. The form methods show, hide or lock channel-specific
 * fields by channel, operation status and permission.
 */
package kd.tsc.tspr.business.domain.advertising.service;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.interaction.InteractionContext;
import kd.bos.entity.operate.interaction.KDInteractionException;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tspr.business.domain.position.service.PositionDataHelper;
import kd.tsc.tspr.common.constants.advertising.AdvertFieldConstants;
import kd.tsc.tspr.common.entity.advertising.HandlerResult;
import kd.tsc.tspr.common.enums.ChannelFieldEnum;
import kd.tsc.tspr.common.util.CommonUtils;
import kd.tsc.tsrbd.common.constants.ChannelConstants;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang3.tuple.Pair;

/**
 * @ClassName AdvertBizService
 * @Description 广告业务校验服务类
 **/
public class AdvertBizService {

	public static final String ADVERT_CONFIRM_AUDIT = "advert_confirm_audit";
	public static final String ADVERT_CONFIRM_SAVE = "advert_confirm_save";

	public static final String ADVERT_BILL_CONFIRM = "advbill_confirm";

	private final static Log logger = LogFactory.getLog(AdvertBizService.class);
	/**
	 * Prefix for every resource key in this class: each message id is this class name plus a
	 * numeric suffix in the "tsc-tspr-business" project.
	 */
	private final static String MODULE = AdvertBizService.class.getName();

	/**
	 * Both helpers are shared singletons fetched once, when the single service instance is built.
	 */
	private AdvertDetailExDataHelper detailExDataHelper = AdvertDetailExDataHelper.getInstance();

	private AdvertApprovalDataHelper approvalDataHelper = AdvertApprovalDataHelper.getInstance();

	/**
	 * Private, so the only instance is the one held by the nested holder class.
	 */
	private AdvertBizService() {

	}

	private static class AdvertBizServiceHolder {
		/**
		 * Created once, when getInstance first loads the holder class.
		 */
		private static final AdvertBizService HELPER = new AdvertBizService();
	}

	public static AdvertBizService getInstance() {
		return AdvertBizServiceHolder.HELPER;
	}

	// 校验职位和广告的状态
	public String checkAdvPub(DynamicObject advert) {
		// A missing position yields a null status, which the next check treats like status "D", so
		// the advert gets the closed-position tip either way.
		DynamicObject position = advert.getDynamicObject("position");
		String posStatus = HRObjectUtils.isEmpty(position) ? null : position.getString("positionstatus");
		if ("D".equals(posStatus) || HRStringUtils.isEmpty(posStatus)) {
			return posCloseTip();
		}
		// Passing returns null, not an empty string, so callers must test for null or emptiness
		// rather than for "".
		return checkAdvDisable(advert);

	}

	public String posCloseTip() {
		return ResManager.loadKDString("职位已关闭，不允许操作。", MODULE + "_0", "tsc-tspr-business");
	}

	// 校验广告的状态
	public String checkAdvDisable(DynamicObject advert) {
		String errorMsg = null;
		String advertStatus = advert.getString("status");
		// Only status "D" produces a message; any other or null status returns null.
		if (HRStringUtils.equals(advertStatus, "D")) {
			errorMsg = ResManager.loadKDString("广告已停用，请先启用广告。", MODULE + "_2", "tsc-tspr-business");
		}
		return errorMsg;
	}

	// 保存或提交校验广告审批状态
	public String checkAdvAuditStatus(DynamicObject advert, boolean isDirectPub) {
		// Zero means the advert has no approval bill, so there is nothing pending and the check
		// passes with "".
		long approvalId = advert.getLong("approvalid");
		if (approvalId == 0L) {
			return "";
		}

		DynamicObject approval = this.approvalDataHelper.getApprovalStatusById(approvalId);
		boolean flag;
		// A direct publish is checked with the publish rule and a save with the edit rule; both
		// are judged on the same loaded approval record.
		if (isDirectPub) {
			// 直接发布时校验
			flag = this.approvalDataHelper.canPubByAdvertId(approval);
		} else {
			// 保存时校验
			flag = this.approvalDataHelper.canEditByAdvertId(approval);
		}

		if (!flag) {
			String billNo = approval.getString("billno");
			String tip = ResManager.loadKDString("当前广告存在未完结的审批单%s，无法提交新的修改广告申请", MODULE + "_1", "tsc-tspr-business");

			// Locale.ROOT keeps the number formatting fixed; the bill number fills the single %s.
			return String.format(Locale.ROOT, tip, billNo);
		}

		return "";
	}

	// 已发布广告变审批流提交时返回给前端区分校验是否有工作流
	public long editAdvertInfoByAudit(DynamicObject advert, OperationResult operationResult) {
		// 根据当前广告生成新的广告发布变更单
		DynamicObject newAdvertBill = AdvBillTplDataHelper.getInstance().genAdvBillByAdvertEdit(advert);
		// The new change bill starts with billstatus "A" and auditstatus "B" before the workflow
		// is triggered.
		newAdvertBill.set("billstatus", "A");
		newAdvertBill.set("auditstatus", "B");
		try {
			// 复用平台工作流
			AdvertTplExCommonHelper.touchOffWorkFlow(newAdvertBill);
		} catch (Exception e) {
			logger.error("广告发布变审批时调用平台工作流失败", e);
			// Any workflow failure is logged and rethrown as a business exception, so the detail
			// status update below does not run for a bill whose workflow never started.
			throw new KDBizException(
					ResManager.loadKDString("广告审批调用平台工作流失败", MODULE + "_5", "tsc-tspr-business"));
		}
		// 更新发布状态为审批中
		detailExDataHelper.updateByNewAdvBill(newAdvertBill, advert.getLong("id"), "B");

		// The message is stored but showMessage is false, so the front end is expected to display
		// it from the interaction context instead.
		String message = String.format(Locale.ROOT, ResManager.loadKDString("已成功提交审批，审批单编号为%s", MODULE + "_4", "tsc-tspr-business"), newAdvertBill.getString("billno"));
		// 显示通知信息
		operationResult.setMessage(message);
		operationResult.setSuccess(true);
		operationResult.setShowMessage(false);
		// 自定传参返回给前端区分有审批流
		InteractionContext interactionContext = new InteractionContext();
		Map<String, String> param = Maps.newHashMapWithExpectedSize(1);
		// The bill id goes back as the "id" parameter; a non-zero id tells the front end an
		// approval flow was started, while reverseSnapToAdvert sends "0".
		long billId = newAdvertBill.getLong("id");
		param.put("id", String.valueOf(billId));
		interactionContext.setCustShowParameter(param);
		operationResult.setInteractionContext(interactionContext);
		return billId;
	}

	public void popConfirmForOp(String popKey, String content, String btnName, OperateOption operateOption) {
		// Builds the custom confirm form "tspr_custconfirm" with button text, a fixed title and
		// the given content as parameters.
		InteractionContext interactionContext = new InteractionContext();
		interactionContext.setCustShowFormId("tspr_custconfirm");
		interactionContext.getCustShowParameter().put("btn_content", btnName);
		String title = ResManager.loadKDString("流程变更提醒", MODULE + "_7", "tsc-tspr-business");
		interactionContext.getCustShowParameter().put("head", title);
		interactionContext.getCustShowParameter().put("message", content);
		// Clears any earlier confirm result before asking again, so a stale answer is not reused.
		operateOption.setVariableValue("interactionconfirmresult", "");
		// Always throws, so this method never returns normally; the thrown exception carries the
		// popKey and the dialog to the client.
		throw new KDInteractionException(popKey, interactionContext);
	}

	public void reverseSnapToAdvert(DynamicObject dataEntity, OperationResult operationResult) {
		DynamicObjectCollection approvalEntry = dataEntity.getDynamicObjectCollection("entryentity");
		for (DynamicObject advertSnap : approvalEntry) {
			// Every snapshot row is marked not needing audit, so all of them are applied straight
			// to their adverts.
			advertSnap.set("isaudit", Boolean.FALSE);
		}
		DynamicObject fetchAdvertBill = approvalDataHelper.loadApprovalData(dataEntity.getLong("id"));
		List<DynamicObject> newAdvert = AdvertTplExCommonHelper
				.updateAdvertByApproval(new DynamicObject[] { fetchAdvertBill }, true);
		operationResult.setSuccess(true);
		// The message counts the returned adverts as published or waiting by their dates at this
		// moment.
		operationResult.setMessage(getDirectPublishMsg(newAdvert));
		// 删除审批数据
		approvalDataHelper.deleteById(dataEntity.getLong("id"));
		// 自定传参返回给前端区分有审批流
		InteractionContext interactionContext = new InteractionContext();
		Map<String, String> param = Maps.newHashMapWithExpectedSize(1);
		// Sends id "0" so the front end can tell no approval flow was started.
		param.put("id", String.valueOf(0l));
		interactionContext.setCustShowParameter(param);
		operationResult.setInteractionContext(interactionContext);
	}

	public Map<Long, List<DynamicObject>> getPubAdvertByPositionId(List<Long> positionIds, String props) {
		QFilter qSuccess = new QFilter("status", "=", "S");
		QFilter qChannel = new QFilter("channel", "!=", ChannelConstants.INTRECO_CHANNEL_ID);
		// Adverts must have status "S", a channel other than the internal referral channel and
		// reccategory 1020.
		QFilter qReccategory = new QFilter("reccategory", "=", 1020L);
		QFilter and = qSuccess.and(qChannel).and(qReccategory);
		// With a null or empty id list no position filter is added, so matching adverts of every
		// position are returned.
		if (CollectionUtils.isNotEmpty(positionIds)) {
			and.and(new QFilter("position", "in", positionIds));
		}
		DynamicObject[] adverts = this.detailExDataHelper.getAdvertListByFilter(and.toArray(), props);
		// Groups by channel id, e.g. three adverts on channels 5, 5 and 7 give {5=[a,b], 7=[c]}.
		Map<Long, List<DynamicObject>> result = Arrays.stream(adverts).collect(Collectors.groupingBy(
				adv -> adv.getDynamicObject("channel").getLong("id")));
		return result;
	}

	// 校验职位关闭状态
	public boolean checkPositionClose(DynamicObject advertDetail) {
		DynamicObject position = advertDetail.getDynamicObject("position");
		// A missing position counts as closed, the same as status "D".
		if (HRObjectUtils.isEmpty(position)) {
			return true;
		}
		String positionStatus = position.getString("positionstatus");
		if (HRStringUtils.equals(positionStatus, "D")) {
			return true;
		}
		return false;
	}

	public boolean checkPositionClose(Long positionId) {
		// Same rule as the overload above, but the position is loaded by id; an id that finds
		// nothing counts as closed.
		DynamicObject position = PositionDataHelper.queryOneByPositionId(positionId);
		if (HRObjectUtils.isEmpty(position)) {
			return true;
		}
		String positionStatus = position.getString("positionstatus");
		if (HRStringUtils.equals(positionStatus, "D")) {
			return true;
		}
		return false;
	}

	public void beforeSubmit2Flow(DynamicObject dataEntity, OperationResult operationResult) {
		// 状态更新为审批中
		dataEntity.set("billstatus", "B");
		detailExDataHelper.updateApproveStatusByApprovalIdsWhenAgain(Collections.singletonList(dataEntity.getLong("id")),
				"B", "A");

		operationResult.setSuccess(true);
		operationResult.setMessage(ResManager.loadKDString("已成功提交审批。", MODULE + "_8", "tsc-tspr-business"));
	}

	// 只保存并发布，或保存并提交审批
	public void auditAndPubAdvert(DynamicObject dataEntity, List<Long> notAuditList, OperationResult operationResult) {
		DynamicObjectCollection approvalEntry = dataEntity.getDynamicObjectCollection("entryentity");
		// A snapshot whose channel id is in notAuditList is published without audit; every other
		// channel is sent for approval.
		for (DynamicObject advertSnap : approvalEntry) {
			long channelId = advertSnap.getDynamicObject("channel").getLong("id");
			if (notAuditList.contains(channelId)) {
				advertSnap.set("isaudit", Boolean.FALSE);
			} else {
				advertSnap.set("isaudit", Boolean.TRUE);
			}
		}

		int channelNum = approvalEntry.size();
		// 状态更新为审批中
		dataEntity.set("billstatus", "B");
		// The detail records are moved to status "B" from the snapshots before the approval is
		// reloaded and applied.
		detailExDataHelper.updateApproveStatusByAuditSnap(approvalEntry, "B");

		DynamicObject fetchAdvertBill = approvalDataHelper.loadApprovalData(dataEntity.getLong("id"));
		List<DynamicObject> directAdverts = AdvertTplExCommonHelper
				.updateAdvertByApproval(new DynamicObject[] { fetchAdvertBill }, true);
		// The reloaded approval is saved back after updateAdvertByApproval has run on it.
		approvalDataHelper.saveByList(Collections.singletonList(fetchAdvertBill));

		operationResult.setSuccess(true);
		int directNum = 0;
		int waitNum = 0;
		for (DynamicObject advert : directAdverts) {
			Date startDate = advert.getDate("startdate");
			Date endDate = advert.getDate("enddate");
			// Each returned advert is classed as live now or waiting, judged by its dates against
			// today's start.
			if (advIsDirectPub(startDate, endDate, new Date())) {
				directNum++;
			} else {
				waitNum++;
			}
		}
		String returnMsg;
		// Example: 5 snapshot rows, 2 channels in notAuditList, all returned adverts live: "5
		// channels, 2 published, 3 submitted for approval". The first two branches use
		// notAuditList size as the published or waiting count.
		if (directNum > 0 && waitNum == 0) {
			returnMsg = String
					.format(ResManager.loadKDString("共%d个渠道，广告发布成功%d条，提交审批%d条。", MODULE + "_9", "tsc-tspr-business"), channelNum,
							notAuditList.size(), channelNum - notAuditList.size());
		} else if (waitNum > 0 && directNum == 0) {
			returnMsg = String
					.format(ResManager.loadKDString("共%d个渠道，广告保存成功，待生效%d条，提交审批%d条。", MODULE + "_23",
							"tsc-tspr-business"), channelNum, notAuditList.size(), channelNum - notAuditList.size());
		} else {
			// Mixed case: waiting and published come from the date counts, while the approval
			// count stays rows minus notAuditList size.
			returnMsg = String
					.format(ResManager.loadKDString("共%d个渠道，广告保存成功，待生效%d条，发布成功%d条，提交审批%d条。", MODULE + "_24",
									"tsc-tspr-business"), channelNum, waitNum, directNum,
							channelNum - notAuditList.size());
		}
		operationResult.setMessage(returnMsg);
	}

	public void setAdvFullName(DynamicObject advert) {
		// When the position-code flag is set, each locale's name gets the position number appended
		// in full-width brackets, e.g. "Java开发" with number "P01" becomes "Java开发（P01）"; the
		// position must then be present.
		boolean isDisPosCode = advert.getBoolean("isdisposcode");
		OrmLocaleValue advName = (OrmLocaleValue) advert.get("name");
		if (isDisPosCode) {
			LocaleString fullName = new LocaleString();
			DynamicObject position = advert.getDynamicObject("position");
			String posNumber = position.getString("number");
			advName.forEach((key, value) -> {
				fullName.put(key, value + "（" + posNumber + "）");
			});
			advert.set("fullname", fullName);
		} else {
			// Without the flag the name value itself becomes the full name.
			advert.set("fullname", advName);
		}
	}

	// 更新职位的已发布广告数
	public void updateOnePosAdvCount(List<DynamicObject> adverts) {
		if (CollectionUtils.isEmpty(adverts)) {
			return;
		}
		// Only the first advert's position is read, so adverts of other positions in the list are
		// not recounted.
		long positionId = adverts.get(0).getDynamicObject("position").getLong("id");
		List<Long> positionIds = Collections.singletonList(positionId);
		Map<Long, HandlerResult> positionAdvCounts = AdvertTplExDataHelper.getInstance().countAdvert(positionIds);
		// The count map from countAdvert is written back onto that one position.
		PositionDataHelper.updatePubCountByPositionId(positionAdvCounts, positionIds);
	}

	public void judgeFieldShow(final IFormView formView, final long channelId,
								OperationStatus operationStatus, boolean isDetailPage) {
		String[] fieldsByChannels = ChannelFieldEnum.getFieldsByChannel(channelId);
		// A channel with no configured fields hides every channel field, since a null status makes
		// hiddenFields hide them all, and the internal referral rule is skipped.
		if (ArrayUtils.isEmpty(fieldsByChannels)) {
			hiddenFields(formView, ChannelFieldEnum.ALL.getFields(), null, isDetailPage);
		} else {
			hiddenFields(formView, fieldsByChannels, operationStatus, isDetailPage);
			intrecoChannelRule(formView, channelId);
		}
	}

	//是否展示内推组建相关信息
	private void intrecoChannelRule(final IFormView formView,final long channelId){
		// Applies only to the internal referral channel; for other channels nothing changes here.
		if(channelId == ChannelConstants.INTRECO_CHANNEL_ID.longValue()){
			Long rewardRule = (Long)formView.getFormShowParameter().getCustomParam("rewardrule");
			Long detailRewardRuleId = formView.getModel().getDataEntity().getLong("rewardrule.id");
			// A reward rule from the page parameter or from the loaded data, when non-zero, locks
			// the rule field; && binds tighter than ||, so each side is a null-and-non-zero test.
			if(null != rewardRule && rewardRule != 0L || null != detailRewardRuleId && detailRewardRuleId != 0L){
				formView.setEnable(Boolean.FALSE,new String[]{"rewardrule"});
			}else{
				// Without any reward rule the reward fields and the flex amount panel are hidden.
				formView.setVisible(Boolean.FALSE, new String[]{"reward","rewardrule","rewardpoint","rewardruledesc"});
				formView.setVisible(Boolean.FALSE, new String[]{"rewardamountflex"});
			}
			// These two fields are hidden for this channel whether or not a rule exists.
			formView.setVisible(Boolean.FALSE,new String[]{"isreward","rewardcurrency"});
		}
	}


	private void hiddenFields(final IFormView formView, final String[] fields,
							  OperationStatus operationStatus, boolean isDetailPage) {

		for (String field : fields) {

			// Each field is first made visible, so the branches below only hide, disable or enable
			// it.
			formView.setVisible(Boolean.TRUE, new String[]{field});

			// A null status hides the field unless this is a detail page and the field is public
			// for detail pages.
			if (operationStatus == null) {
				if (!isDetailPage || !ChannelFieldEnum.isPublicForDetail(field)) {
					formView.setVisible(Boolean.FALSE, new String[]{field});
				}
			} else if (operationStatus.getValue() == OperationStatus.VIEW.getValue()) {
				// View status keeps the field visible but read-only.
				formView.setEnable(Boolean.FALSE, new String[]{field});
			} else {
				// 编辑态下，置顶、加急字段按权限控制是否可编辑
				formView.setEnable(Boolean.TRUE, new String[]{field});
				hasOpPerm(field, formView);
				hasOpPerm(field, formView);
			}
		}

	}

	private void hasOpPerm(String field, IFormView formView) {
		// Only "istop" and "isurgent" are permission-controlled; other fields stay enabled.
		if (HRStringUtils.equals(field, "istop") || HRStringUtils.equals(field, "isurgent")) {
			boolean hasPerm = AdvertPermHelper.getInstance().verifyHasAdvertPerm(field);
			formView.setEnable(hasPerm, new String[]{field});
		}
	}

	public boolean pubOrWaitByStart(DynamicObject advertEntity) {
		Date pubDate = new Date();
		// Date checks compare against the start of today, while the publish and refresh times use
		// the exact current time.
		Date now = CommonUtils.getBeginDate(pubDate);
		Date startDate = advertEntity.getDate("startdate");
		Date endDate = advertEntity.getDate("enddate");
		String pubStatus = advertEntity.getString("status");
		boolean isDirectPub = false;
		// An end date before today sets status "A" and returns false.
		if (null != endDate && CommonUtils.dateAfter(now, endDate)) {
			advertEntity.set("status", "A");
		} else if (null != startDate && !CommonUtils.equalLessDate(startDate, now)) {
			if (null != startDate && CommonUtils.dateAfter(startDate, now)
					&& HRStringUtils.equals("S", pubStatus)) {
				advertEntity.set("status", "A");
			}
		} else {
			// Reached when the dates allow publishing now, including when both dates are null.
			advertEntity.set("pubtime", pubDate);
			advertEntity.set("refreshtime", pubDate);
			advertEntity.set("status", "S");
			isDirectPub = true;
		}
		// Every branch ends with approvestatus "Z".
		advertEntity.set("approvestatus", "Z");
		return isDirectPub;
	}

	public boolean advPubStatusByRangeDate(DynamicObject advertDetail, Date passDate) {
		Date startDate = advertDetail.getDate("startdate");
		Date endDate = advertDetail.getDate("enddate");
		boolean isDirectPub = advIsDirectPub(startDate, endDate, passDate);
		// Publishing now sets only the times and leaves the status to the caller; waiting sets
		// status "A".
		if (isDirectPub) {
			advertDetail.set("pubtime", passDate);
			advertDetail.set("refreshtime", passDate);
		} else {
			advertDetail.set("status", "A");
		}
		return isDirectPub;
	}

	private boolean advIsDirectPub(Date startDate, Date endDate, Date passDate) {
		// passDate is cut to the start of its day, so any time on the end date still counts as
		// inside the range.
		Date nowDate = CommonUtils.getBeginDate(passDate);
		boolean isDirectPub = true;
		// Not live if the start date is dateAfter that day start, or that day start is dateAfter
		// the end date; null dates never block.
		if (null != startDate && CommonUtils.dateAfter(startDate, nowDate)) {
			isDirectPub = false;
		} else if (null != endDate && CommonUtils.dateAfter(nowDate, endDate)) {
			isDirectPub = false;
		}
		return isDirectPub;
	}

	public Pair<String, List<String>> getPublishMsg(List<DynamicObject> needApprovalAdverts,
													List<DynamicObject> directPubList, List<DynamicObject> waitPubList,
													List<IOperateInfo> notConfChannels, List<IOperateInfo> errorList, boolean isEnable) {
		String opName = getPubName();
		if (isEnable) {
			opName = getEnableName();
		}
		// The total across all five lists decides whether one summary line fits or a counted title
		// plus per-advert lines are needed.
		int size = needApprovalAdverts.size() + directPubList.size() + waitPubList.size()
				+ notConfChannels.size() + errorList.size();
		List<String> resultMsg = Lists.newArrayListWithExpectedSize(size);
		String title = "";
		int auditNum = needApprovalAdverts.size();
		int pubNum = directPubList.size();
		int waitPubNum = waitPubList.size();
		int noConfNum = notConfChannels.size();
		int errorNum = errorList.size();

		// When every item is in one list, a single message with an empty title is returned; with
		// all lists empty the size is 0, so this first branch answers.
		if (size == needApprovalAdverts.size()) {
			resultMsg.add(ResManager.loadKDString("已成功提交审批。", MODULE + "_10", "tsc-tspr-business"));
			return Pair.of(title, resultMsg);
		}

		if (size == directPubList.size()) {
			resultMsg.add(String.format(Locale.ROOT,
					ResManager.loadKDString("广告%s成功。", MODULE + "_11", "tsc-tspr-business"), opName));
			return Pair.of(title, resultMsg);
		}

		if (size == waitPubList.size()) {
			resultMsg.add(ResManager.loadKDString("广告保存成功，待发布。", MODULE + "_12", "tsc-tspr-business"));
			return Pair.of(title, resultMsg);
		}

		if (size == notConfChannels.size()) {
			resultMsg.add(AdvertFieldConstants.notHasWorkFlow());
			// Only the all-unconfigured case is marked "fail" in the title.
			return Pair.of("fail", resultMsg);
		}

		// Example: 1 waiting, 2 published, 1 error give "共4条单据，广告保存成功，待发布1条，发布成功2条，失败1条，"; the
		// trailing comma is then swapped for "。".
		title += String
				.format(Locale.ROOT, ResManager.loadKDString("共%d条单据，", MODULE + "_3", "tsc-tspr-business"), size);
		if (waitPubNum > 0) {
			title += String.format(Locale.ROOT,
					ResManager.loadKDString("广告保存成功，待发布%d条，", MODULE + "_13", "tsc-tspr-business"), waitPubNum);
		}
		if (pubNum > 0) {
			title += String.format(Locale.ROOT,
					ResManager.loadKDString("%s成功%d条，", MODULE + "_14", "tsc-tspr-business"), opName, pubNum);
		}
		if (auditNum > 0) {
			title += String.format(Locale.ROOT,
					ResManager.loadKDString("提交审批%d条，", MODULE + "_15", "tsc-tspr-business"), auditNum);
		}
		if (noConfNum + errorNum > 0) {
			title += String.format(Locale.ROOT,
					ResManager.loadKDString("失败%d条，", MODULE + "_16", "tsc-tspr-business"), noConfNum + errorNum);
		}

		// The title is never empty here, so its last character, the full-width comma, is always
		// replaced.
		if (HRStringUtils.isNotEmpty(title)) {
			title = title.substring(0, title.length() - 1) + "。";
		}

		// Per-advert lines follow in a fixed order: approval, published, waiting, then failure
		// messages as given.
		for (DynamicObject needApprovalAdvert : needApprovalAdverts) {
			String channelName = needApprovalAdvert.getDynamicObject("channel").getString("name");
			resultMsg
					.add(needApprovalAdvert.get("number") + ":\"" + channelName + "\"" + ResManager
							.loadKDString("渠道广告已成功提交审批。", MODULE + "_17", "tsc-tspr-business"));
		}

		for (DynamicObject directPub : directPubList) {
			String channelName = directPub.getDynamicObject("channel").getString("name");
			resultMsg
					.add(directPub.get("number") + ":\"" + channelName + "\"" + String.format(Locale.ROOT,
							ResManager.loadKDString("渠道广告%s成功。", MODULE + "_18", "tsc-tspr-business"), opName));
		}

		for (DynamicObject waitPub : waitPubList) {
			String channelName = waitPub.getDynamicObject("channel").getString("name");
			resultMsg
					.add(waitPub.get("number") + ":\"" + channelName + "\"" + ResManager
							.loadKDString("渠道广告保存成功，待发布。", MODULE + "_19", "tsc-tspr-business"));
		}

		for (IOperateInfo iOperateInfo : notConfChannels) {
			resultMsg.add(iOperateInfo.getMessage());
		}

		for (IOperateInfo errInfo : errorList) {
			resultMsg.add(errInfo.getMessage());
		}
		return Pair.of(title, resultMsg);
	}

	public String getDirectPublishMsg(List<DynamicObject> adverts) {
		int directNum = 0;
		int waitNum = 0;
		for (DynamicObject advert : adverts) {
			Date startDate = advert.getDate("startdate");
			Date endDate = advert.getDate("enddate");
			// Each advert is judged live or waiting against today's start.
			if (advIsDirectPub(startDate, endDate, new Date())) {
				directNum++;
			} else {
				waitNum++;
			}
		}
		String returnMsg;
		// An empty list leaves both counts at zero and falls to the last branch, reporting 0
		// waiting and 0 published.
		if (directNum > 0 && waitNum == 0) {
			returnMsg = AdvertFieldConstants.successPub();
		} else if (waitNum > 0 && directNum == 0) {
			returnMsg = ResManager.loadKDString("广告保存成功，待生效。", MODULE + "_6", "tsc-tspr-business");
		} else {
			returnMsg = String.format(ResManager
					.loadKDString("广告保存成功，待生效%d条，发布成功%d条。", MODULE + "_22", "tsc-tspr-business"), waitNum, directNum);
		}
		return returnMsg;
	}

	private String getPubName() {
		return ResManager.loadKDString("发布", MODULE + "_20", "tsc-tspr-business");
	}

	private String getEnableName() {
		return ResManager.loadKDString("启用", MODULE + "_21", "tsc-tspr-business");
	}

	/**
	 * A null end date always passes with an empty string.
	 */
	public String checkAdvEndDate(Date endDate) {
		if (null != endDate) {
			String opName = getEnableName();
			Date now = CommonUtils.getBeginDate(new Date());
			if (CommonUtils.dateAfter(now, endDate)) {
				// This message comes from a key in the "tsc-tspr-opplugin" project and always
				// names the enable operation.
				return String.format(Locale.ROOT, ResManager
								.loadKDString("截止日期早于当前日期，不允许%s。", "AdvertOpValidator_14", "tsc-tspr-opplugin"),
						opName);
			}
		}
		return "";
	}
}
