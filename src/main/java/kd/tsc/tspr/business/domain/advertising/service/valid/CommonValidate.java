/*
 * Checks an advertisement record held in a DynamicObject for required base fields, range fields
 * (work experience, recruit count, salary, currency, education) and dates. validateCommonInput
 * runs the base, range and date checks in that order. Each failed check appends its quoted
 * localized label, followed by "、", to one notice buffer, and adds FieldTips that mark the
 * offending fields. The buffer is then appended to validResult and the tips are shown on whichever
 * views were passed. The static validators return a message or null and can also be called on
 * their own; wrapperNotice adds the heading once validation is done.
 */
package kd.tsc.tspr.business.domain.advertising.service.valid;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FieldTip;
import kd.bos.form.IFormView;
import kd.bos.form.fieldtip.DeleteRule;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tspr.common.util.CommonUtils;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.tuple.Pair;

/**
 * 广告管理中,校验是否必填的成员变量
 */
public class CommonValidate {

	/**
	 * The record under validation, shared by every instance check; subclasses read it directly.
	 */
	protected DynamicObject dyo;
	/**
	 * Accumulates notices across calls; nothing here clears it, so a second validateCommonInput on
	 * the same instance appends the same labels again.
	 */
	protected StringBuilder validResult = new StringBuilder();
	/**
	 * Prefix for the resource keys, e.g. MODULE + "_13" for the work-experience label.
	 */
	private static final String MODULE = CommonValidate.class.getName();

	public CommonValidate(DynamicObject commonDO) {
		this.dyo = commonDO;
	}

	/**
	 * Either view may be null: with both null the tips are dropped and only validResult carries
	 * the outcome.
	 */
	public CommonValidate validateCommonInput(IFormView childView, IFormView parentView) {
		StringBuilder noticeMsg = new StringBuilder();
		List<FieldTip> fieldTipList = new ArrayList<>();
		// 基本信息
		this.checkBaseData(fieldTipList, noticeMsg);
		// 范围类
		this.checkRangeData(fieldTipList, noticeMsg);
		// 时间校验
		this.checkDateField(fieldTipList, noticeMsg);
		// After this, a record missing a name and work address leaves validResult as
		// "\"广告名称\"、\"工作地点\"、", with a trailing separator that wrapperNotice keeps.
		validResult = validResult.append(noticeMsg);
		this.showFieldTips(childView, parentView, fieldTipList);
		return this;
	}

	/**
	 * Passes null as the channel name, so the messages get no channel prefix.
	 */
	private void checkDateField(List<FieldTip> fieldTipList, StringBuilder noticeMsg) {
		// 生效日期不能晚于截止日期
		String rangeMsg = this.validRangeTime(this.dyo, null);
		if (HRStringUtils.isNotEmpty(rangeMsg)) {
			// 提示使用
			noticeMsg.append("\"").append(rangeMsg).append("\"").append("、");
			// A success tip on the partner field, the pattern FieldValidHelper.clearRangeTip uses
			// to clear earlier tips, comes before the warning on the field that failed.
			FieldTip upFieldTip = new FieldTip(FieldTip.FieldTipsLevel.Info, FieldTip.FieldTipsTypes.others,
					"enddate", null);
			upFieldTip.setSuccess(true);
			fieldTipList.add(upFieldTip);
			fieldTipList.add(this.getFieldTipByProp("startdate", rangeMsg));
		}
		String endDateMsg = this.validEndDate(this.dyo, null);
		if (HRStringUtils.isNotEmpty(endDateMsg)) {
			// 提示使用
			noticeMsg.append("\"").append(endDateMsg).append("\"").append("、");
			FieldTip upFieldTip = new FieldTip(FieldTip.FieldTipsLevel.Info, FieldTip.FieldTipsTypes.others,
					"enddate", null);
			upFieldTip.setSuccess(true);
			fieldTipList.add(upFieldTip);
			fieldTipList.add(this.getFieldTipByProp("enddate", endDateMsg));
		}
	}

	/**
	 * The work-experience checks are mutually exclusive: validateWorkExp needs workexpup non-zero,
	 * while validateWorkExp2 needs both bounds zero.
	 */
	private void checkRangeData(List<FieldTip> fieldTipList, StringBuilder noticeMsg) {
		// 工作年限<br/>
		String workExpMsg = CommonValidate.validateWorkExp(this.dyo);
		if (HRStringUtils.isNotEmpty(workExpMsg)) {
			// 提示使用
			noticeMsg.append("\"").append(workExpMsg).append("\"").append("、");
			// 下限标红
			FieldTip upFieldTip = new FieldTip(FieldTip.FieldTipsLevel.Info, FieldTip.FieldTipsTypes.others,
					"workexpup", null);
			upFieldTip.setSuccess(true);
			fieldTipList.add(upFieldTip);
			fieldTipList.add(this.getFieldTipByProp("workexpdown", workExpMsg));
		}
		// 校验工作年限上下限为0
		String workExp2 = CommonValidate.validateWorkExp2(this.dyo);
		// validateWorkExp2 only signals failure with a non-empty string, so the label used here is
		// "工作年限" rather than its return value.
		if (HRStringUtils.isNotEmpty(workExp2)) {
			// 提示使用.
			String msg = ResManager.loadKDString("工作年限", MODULE + "_13", "tsc-tspr-business");
			noticeMsg.append("\"").append(msg).append("\"").append("、");
			// 下限标红
			FieldTip upFieldTip = new FieldTip(FieldTip.FieldTipsLevel.Info, FieldTip.FieldTipsTypes.others,
					"workexpup", null);
			upFieldTip.setSuccess(true);
			fieldTipList.add(upFieldTip);
			fieldTipList.add(this.getFieldTipByProp("workexpdown", CommonValidate.getValueNull()));
		}
		// 招聘人数<br/>
		String recNumMsg = CommonValidate.validateRecNum(this.dyo);
		if (HRStringUtils.isNotEmpty(recNumMsg)) {
			// 提示使用
			noticeMsg.append("\"").append(recNumMsg).append("\"").append("、");
			// The notice uses the "招聘人数" label, but the field tip shows the positive-integer hint.
			fieldTipList.add(this.getFieldTipByProp("recruitnum", CommonValidate.getValue0()));
		}
		// 校验薪资<br/>
		Pair<String, String> salaryMsg = CommonValidate.validateSalary(this.dyo);
		// The pair's left side goes into the notice and its right side onto salarydown; the two
		// differ only for the both-zero case.
		if (null != salaryMsg) {
			// 提示使用
			noticeMsg.append("\"").append(salaryMsg.getLeft()).append("\"").append("、");
			FieldTip upFieldTip = new FieldTip(FieldTip.FieldTipsLevel.Info, FieldTip.FieldTipsTypes.others, "salaryup",
					null);
			upFieldTip.setSuccess(true);
			fieldTipList.add(upFieldTip);
			fieldTipList.add(this.getFieldTipByProp("salarydown", salaryMsg.getRight()));
		}
		// 币别<br/>
		DynamicObject salaryType = this.dyo.getDynamicObject("salarytype");
		// Currency becomes required only once a salary type is chosen; with no salary type an
		// empty currency passes.
		if (!HRObjectUtils.isEmpty(salaryType)) {
			DynamicObject currency = this.dyo.getDynamicObject("currency");
			if (HRObjectUtils.isEmpty(currency)) {
				// 币别不能为空
				String msg = ResManager.loadKDString("付薪币别", MODULE + "_10", "tsc-tspr-business");
				noticeMsg.append("\"").append(msg).append("\"").append("、");
				fieldTipList.add(this.getFieldTipByProp("currency"));
			}
		}
		// 学历<br/>
		String eduMsg = CommonValidate.validateEdu(this.dyo);
		if (HRStringUtils.isNotEmpty(eduMsg)) {
			// 提示使用
			noticeMsg.append("\"").append(eduMsg).append("\"").append("、");
			fieldTipList.add(this.getFieldTipByProp("education"));
		}
	}

	/**
	 * Every required base field is checked independently, so one call can report all of them at
	 * once.
	 */
	private void checkBaseData(List<FieldTip> fieldTipList, StringBuilder noticeMsg) {
		// 检查入参校验 -->><br/>
		// 名称<br/>
		if (HRObjectUtils.isEmpty(this.dyo.getLocaleString("name"))) {
			// 提示使用
			String msg = ResManager.loadKDString("广告名称", MODULE + "_1", "tsc-tspr-business");
			noticeMsg.append("\"").append(msg).append("\"").append("、");
			fieldTipList.add(this.getFieldTipByProp("name"));
		}
		// 招聘场景<br/>
		if (HRObjectUtils.isEmpty(this.dyo.get("recruscene"))) {
			// 提示使用
			String msg = ResManager.loadKDString("招聘场景", MODULE + "_2", "tsc-tspr-business");
			noticeMsg.append("\"").append(msg).append("\"").append("、");
			fieldTipList.add(this.getFieldTipByProp("recruscene"));
		}
		// 招聘职位类别
		if (HRObjectUtils.isEmpty(this.dyo.get("poscategory"))) {
			// 提示使用
			String msg = ResManager.loadKDString("招聘职位类别", MODULE + "_3", "tsc-tspr-business");
			noticeMsg.append("\"").append(msg).append("\"").append("、");
			fieldTipList.add(this.getFieldTipByProp("poscategory"));
		}
		// 工作地点<br/>
		DynamicObjectCollection workAddrs = this.dyo.getDynamicObjectCollection("workaddr");
		// The work address is a collection, so it counts as missing when the collection is null or
		// has no rows.
		if (CollectionUtils.isEmpty(workAddrs)) {
			// 提示使用
			String msg = ResManager.loadKDString("工作地点", MODULE + "_4", "tsc-tspr-business");
			noticeMsg.append("\"").append(msg).append("\"").append("、");
			fieldTipList.add(this.getFieldTipByProp("workaddr"));
		}
		// 工作职责
		if (HRObjectUtils.isEmpty(this.dyo.get("posrespon"))) {
			// 提示使用
			String msg = ResManager.loadKDString("工作职责", MODULE + "_5", "tsc-tspr-business");
			noticeMsg.append("\"").append(msg).append("\"").append("、");
			fieldTipList.add(this.getFieldTipByProp("posrespon"));
		}
		// 任职要求
		if (HRObjectUtils.isEmpty(this.dyo.get("posqual"))) {
			// 提示使用
			String msg = ResManager.loadKDString("任职要求", MODULE + "_6", "tsc-tspr-business");
			noticeMsg.append("\"").append(msg).append("\"").append("、");
			fieldTipList.add(this.getFieldTipByProp("posqual"));
		}
	}

	/**
	 * 截止日期
	 */
	protected String validEndDate(DynamicObject dynObj, String channelName) {
		// Only an end date that is present is checked; a null end date passes.
		Date end = dynObj.getDate("enddate");
		// 结束日期校验当前日期
		if (null != end && CommonUtils.dateAfter(CommonUtils.getBeginDate(new Date()), end)) {
			String msg = ResManager.loadKDString("截止日期需晚于当前日期", MODULE + "_14", "tsc-tspr-business");
			// A non-empty channelName yields "channel:message"; null or empty returns the bare
			// message.
			if (HRStringUtils.isNotEmpty(channelName)) {
				msg = channelName + ":" + msg;
			}
			return msg;
		}
		return null;
	}

	/**
	 * 生效日期不能晚于截止日期
	 */
	protected String validRangeTime(DynamicObject dynObj, String channelName) {
		Date start = dynObj.getDate("startdate");
		Date end = dynObj.getDate("enddate");
		// 开始日期校验结束日期
		if (start != null && null != end && CommonUtils.dateAfter(start, end)) {
			String msg = ResManager.loadKDString("生效日期需早于截止日期", MODULE + "_15", "tsc-tspr-business");
			if (HRStringUtils.isNotEmpty(channelName)) {
				msg = channelName + ":" + msg;
			}
			return msg;
		}
		return null;
	}

	/**
	 * 展示
	 */
	protected void showFieldTips(IFormView childView, IFormView parentView, List<FieldTip> fieldTipList) {
		// With both views present, the child shows the tips and sendFormAction pushes the child's
		// pending actions through the parent, but only when there is at least one tip.
		if (childView != null && parentView != null) {
			// 子页面,本身提示
			if (CollectionUtils.isNotEmpty(fieldTipList)) {
				childView.showFieldTips(fieldTipList);
				// 更新父页面
				parentView.sendFormAction(childView);
			}
		} else if (childView != null && parentView == null) {
			childView.showFieldTips(fieldTipList);
		} else if (childView == null && null != parentView) {
			parentView.showFieldTips(fieldTipList);
		}
	}

	/**
	 * Education is required unless isedulimit marks it unrestricted.
	 */
	public static String validateEdu(DynamicObject dyo) {
		Object edu = dyo.get("education");
		Boolean isEduLimit = dyo.getBoolean("isedulimit");
		if (!isEduLimit && HRObjectUtils.isEmpty(edu)) {
			// 提示使用
			String msg = ResManager.loadKDString("最低学历", MODULE + "_9", "tsc-tspr-business");
			return msg;
		}
		return null;
	}

	/**
	 * Negotiable salary skips both checks. Worked values: 0/0 fails with the empty-value hint on
	 * salarydown; 5000/3000 and 3000/3000 fail with the order message on both sides; 5000/0 passes
	 * because an upper bound of 0 means open-ended.
	 */
	public static Pair<String, String> validateSalary(DynamicObject dyo) {
		Long salaryDown = dyo.getLong("salarydown");
		Long salaryUp = dyo.getLong("salaryup");
		boolean isSalaryNego = dyo.getBoolean("issalarynego");
		if (!isSalaryNego && salaryDown == 0L && salaryUp == 0L) {
			String msg = ResManager.loadKDString("薪资范围", MODULE + "_12", "tsc-tspr-business");
			return Pair.of(msg, CommonValidate.getValueNull());
		} else if (!isSalaryNego && salaryDown >= salaryUp && salaryUp != 0L) {
			// 薪资下限必须小于薪资上限
			String msg = ResManager.loadKDString("薪资下限必须小于薪资上限", MODULE + "_8", "tsc-tspr-business");
			return Pair.of(msg, msg);
		}
		return null;
	}

	public static String validateRecNum(DynamicObject dyo) {
		boolean isRecnumLimit = dyo.getBoolean("isrecnumlimit");
		int recruitNum = dyo.getInt("recruitnum");
		// Unless isrecnumlimit is set, the count must be at least 1, so 0 and negative values both
		// fail.
		if (!isRecnumLimit && recruitNum <= 0) {
			String msg = ResManager.loadKDString("招聘人数", MODULE + "_7", "tsc-tspr-business");
			return msg;
		}
		return null;
	}

	/**
	 * A lower bound equal to or above the upper bound fails, e.g. 5/3 or 3/3; 3/0 passes because
	 * an upper bound of 0 means open-ended.
	 */
	public static String validateWorkExp(DynamicObject dyo) {
		boolean isWorkExpLimit = dyo.getBoolean("isworkexplimit");
		int workExpDown = dyo.getInt("workexpdown");
		int workExpUp = dyo.getInt("workexpup");
		if (!isWorkExpLimit && workExpDown >= workExpUp && workExpUp != 0L) {
			// 工作年限下限必须小于工作年限上限
			String msg = ResManager.loadKDString("工作年限下限必须小于工作年限上限", MODULE + "_16", "tsc-tspr-business");
			return msg;
		}
		return null;
	}

	/**
	 * 工作年限校验
	 */
	public static String validateWorkExp2(DynamicObject dyo) {
		boolean isWorkExpLimit = dyo.getBoolean("isworkexplimit");
		int workExpDown = dyo.getInt("workexpdown");
		int workExpUp = dyo.getInt("workexpup");
		// Returns the empty-value text only as a non-null failure marker; callers supply their own
		// label.
		if (!isWorkExpLimit && workExpDown == 0 && workExpUp == 0L) {
			return CommonValidate.getValueNull();
		}
		return null;
	}

	public CommonValidate validateCommonInput() {
		return this.validateCommonInput(null, null);
	}

	public CommonValidate validateCommonInput(IFormView formView) {
		return this.validateCommonInput(formView, null);
	}

	/**
	 * Prefixes the heading only when something failed and replaces validResult with the prefixed
	 * builder, so each further call on a non-empty result prepends the heading again.
	 */
	public StringBuilder wrapperNotice() {
		// 检查提示信息<br/>
		if (validResult.length() > 0) {
			String msg = ResManager.loadKDString("请按要求填写 ", MODULE + "_11", "tsc-tspr-business");
			validResult = new StringBuilder(msg).append(validResult);
		}
		return validResult;
	}

	public StringBuilder getValidResult() {
		return this.validResult;
	}

	protected FieldTip getFieldTipByProp(String propName) {
		return this.getFieldTipByProp(propName, CommonValidate.getValueNull());
	}

	/**
	 * Builds a Warning tip of type backCard whose DeleteRule names only this field under action
	 * "isChange".
	 */
	protected FieldTip getFieldTipByProp(String propName, String msg) {
		// 就用-backCard
		FieldTip tip = new FieldTip(FieldTip.FieldTipsLevel.Warning, FieldTip.FieldTipsTypes.backCard, propName, msg);
		DeleteRule deleteRule = new DeleteRule();
		deleteRule.setAction("isChange");
		deleteRule.setFields(Collections.singletonList(propName));
		tip.setDeleteRule(deleteRule);
		return tip;
	}

	/**
	 * Shared localized hints, also used by FieldValidHelper for its per-field tips.
	 */
	public static String getValue0() {
		return ResManager.loadKDString("请填写正整数", MODULE + "_0", "tsc-tspr-business");
	}

	public static String getValueNull() {
		return ResManager.loadKDString("值不能为空", MODULE + "_NULL", "tsc-tspr-business");
	}
}
