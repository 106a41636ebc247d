/*
 * Shows live validation tips on a form while the user edits single fields, and formats
 * advertisement values as display text. It keeps the form view and the model taken from it at
 * construction, and each method reads the model's current data entity. The validation methods
 * first clear a field's existing tips with success tips, then, if the value fails, show a Warning
 * backCard tip. That tip carries an "isChange" DeleteRule naming the field or fields involved. The
 * show-text methods read getDataEntity(true) and return an empty string when no case applies.
 */
package kd.tsc.tspr.business.domain.advertising.service.valid;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FieldTip;
import kd.bos.form.IFormView;
import kd.bos.form.fieldtip.DeleteRule;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.tsc.tspr.common.util.CommonUtils;

/**
 * 基本管理字段校验Helper
 * 
 */
public class FieldValidHelper {

	private static final String MODULE = FieldValidHelper.class.getName();

	private IFormView formView;
	private IDataModel dataModel;

	/**
	 * The model is fetched once here, so later calls read whatever that model currently holds.
	 */
	public FieldValidHelper(IFormView formView) {
		this.formView = formView;
		this.dataModel = formView.getModel();
	}

	/**
	 * The field's tip is always cleared first, so a filled field ends up with no warning.
	 */
	public void validField(String field) {
		FieldTip fieldTip = new FieldTip(FieldTip.FieldTipsLevel.Info, FieldTip.FieldTipsTypes.others, field, null);
		fieldTip.setSuccess(true);
		formView.showFieldTip(fieldTip);
		// 清空红色提醒时候的DeleteRule
		DeleteRule deleteRule = new DeleteRule();
		deleteRule.setAction("isChange");
		deleteRule.setFields(Collections.singletonList(field));

		DynamicObject dyo = dataModel.getDataEntity();
		// Reads the field by its property name, so the name passed in must be a property of the
		// main data entity.
		Object fieldValue = dyo.get(field);
		if (HRObjectUtils.isEmpty(fieldValue)) {
			FieldTip newTip = new FieldTip(FieldTip.FieldTipsLevel.Warning, FieldTip.FieldTipsTypes.backCard, field,
					CommonValidate.getValueNull());
			newTip.setDeleteRule(deleteRule);
			formView.showFieldTip(newTip);
		}
	}

	public void validFieldNumber(String field) {
		DynamicObject dyo = dataModel.getDataEntity();
		Integer fieldValue = dyo.getInt(field);
		// Tips are only touched when the value is 0 or negative; a valid number leaves any earlier
		// tip in place.
		if (fieldValue <= 0) {
			FieldTip fieldTip = new FieldTip(FieldTip.FieldTipsLevel.Info, FieldTip.FieldTipsTypes.others, field, null);
			fieldTip.setSuccess(true);
			formView.showFieldTip(fieldTip);
			// 清空红色提醒时候的DeleteRule
			DeleteRule deleteRule = new DeleteRule();
			deleteRule.setAction("isChange");
			deleteRule.setFields(Collections.singletonList(field));
			FieldTip newTip = new FieldTip(FieldTip.FieldTipsLevel.Warning, FieldTip.FieldTipsTypes.backCard, field,
					CommonValidate.getValue0());
			newTip.setDeleteRule(deleteRule);
			formView.showFieldTip(newTip);
		}
	}

	/**
	 * The bounds are read as longs. When the lower bound is not below the upper, for example
	 * 8000/5000 or 5000/5000, the warning goes on propertyName with description as the default
	 * text for key resourceId; an upper bound of 0 counts as open and passes.
	 */
	public void validRangeField(String rangeUpField, String rangeDownField, String propertyName, String resourceId,
			String description) {
		DynamicObject dataEntity = dataModel.getDataEntity();
		long rangeUp = dataEntity.getLong(rangeUpField);
		long rangeDown = dataEntity.getLong(rangeDownField);
		if (rangeDown >= rangeUp && rangeUp != 0L) {
			// 清空其他红色提醒时候的DeleteRule
			DeleteRule deleteRule = this.clearRangeTip(rangeUpField, rangeDownField);
			// isChange条件下才展示在当前输入框中
			FieldTip salaryRangeTip = new FieldTip(FieldTip.FieldTipsLevel.Warning, FieldTip.FieldTipsTypes.backCard,
					propertyName, ResManager.loadKDString(description, resourceId, "tsc-tspr-business"));
			salaryRangeTip.setDeleteRule(deleteRule);
			formView.showFieldTip(salaryRangeTip);
		}
	}

	/**
	 * tipIsStart chooses which date field carries the warning. It returns false only when both
	 * dates exist and dateAfter holds for start against end, so missing dates count as passing.
	 */
	public boolean validRangeDate(String startField, String endField, boolean tipIsStart, String resourceId,
			String description) {
		DynamicObject dynObj = dataModel.getDataEntity();
		Date start = dynObj.getDate(startField);
		Date end = dynObj.getDate(endField);
		FieldTip rangeTip = null;
		boolean pass = true;
		String targetField;
		if (tipIsStart) {
			targetField = startField;
		} else {
			targetField = endField;
		}
		// 开始日期校验结束日期
		if (start != null && end != null && CommonUtils.dateAfter(start, end)) {
			rangeTip = new FieldTip(FieldTip.FieldTipsLevel.Warning, FieldTip.FieldTipsTypes.backCard, targetField,
					ResManager.loadKDString(description, resourceId, "tsc-tspr-business"));
			pass = false;
		}
		// rangeTip is set only in the failing branch, so both fields' tips are cleared only on
		// failure.
		if (null != rangeTip) {
			// 清空其他红色提醒时候的DeleteRule
			DeleteRule deleteRule = this.clearRangeTip(startField, endField);
			// isChange条件下才展示在当前输入框中
			rangeTip.setDeleteRule(deleteRule);
			formView.showFieldTip(rangeTip);
		}
		return pass;
	}

	/**
	 * Clears both fields with success tips, then returns a DeleteRule that names both, so editing
	 * either field can remove the range warning.
	 */
	private DeleteRule clearRangeTip(String rangeUpField, String rangeDownField) {
		// 清除上下限字段已有的提示
		FieldTip upFieldTip = new FieldTip(FieldTip.FieldTipsLevel.Info, FieldTip.FieldTipsTypes.others, rangeUpField,
				null);
		FieldTip downFieldTip = new FieldTip(FieldTip.FieldTipsLevel.Info, FieldTip.FieldTipsTypes.others,
				rangeDownField, null);
		upFieldTip.setSuccess(true);
		downFieldTip.setSuccess(true);
		formView.showFieldTip(upFieldTip);
		formView.showFieldTip(downFieldTip);
		// 清空红色提醒时候的DeleteRule
		DeleteRule deleteRule = new DeleteRule();
		deleteRule.setAction("isChange");
		deleteRule.setFields(Arrays.asList(rangeUpField, rangeDownField));
		return deleteRule;
	}

	public String getRecruitNumShowText() {
		DynamicObject dataEntity = dataModel.getDataEntity(true);
		Boolean isRecnumLimit = dataEntity.getBoolean("isrecnumlimit");
		// "若干" replaces the number when isrecnumlimit is set; otherwise the count is shown as
		// plain text, e.g. 3 gives "3".
		if (isRecnumLimit) {
			String msg = ResManager.loadKDString("若干", MODULE + "_0", "tsc-tspr-business");
			return msg;
		}
		Integer recruitNum = dataEntity.getInt("recruitnum");
		return String.valueOf(recruitNum);
	}

	public String getEducationShowText() {
		DynamicObject dataEntity = dataModel.getDataEntity(true);
		Boolean isEduLimit = dataEntity.getBoolean("isedulimit");
		if (isEduLimit) {
			String msg = ResManager.loadKDString("不限", MODULE + "_1", "tsc-tspr-business");
			return msg;
		}
		// When education is restricted, the display text is the name of the referenced education
		// record.
		DynamicObject education = dataEntity.getDynamicObject("education");
		String eduName = education.getString("name");
		return eduName;
	}

	public String getWorkexpShowText() {
		DynamicObject dataEntity = dataModel.getDataEntity(true);
		Integer workexpDown = dataEntity.getInt("workexpdown");
		Integer workexpUp = dataEntity.getInt("workexpup");
		Boolean isWorkexpLimit = dataEntity.getBoolean("isworkexplimit");
		String result = "";
		// Worked values: 3/0 gives "3年以上", 0/5 gives "5年以下", 3/5 gives "3-5年", and 0/0 without the
		// unlimited flag gives "".
		if (isWorkexpLimit) {
			String msg = ResManager.loadKDString("不限", MODULE + "_2", "tsc-tspr-business");
			result = msg;
		} else if (workexpDown > 0 && workexpUp == 0) {
			String msg = ResManager.loadKDString("年以上", MODULE + "_3", "tsc-tspr-business");
			result = workexpDown + msg;
		} else if (workexpUp > 0 && workexpDown == 0) {
			String msg = ResManager.loadKDString("年以下", MODULE + "_4", "tsc-tspr-business");
			result = workexpUp + msg;
		} else if (workexpDown > 0 && workexpUp > 0) {
			String msg = ResManager.loadKDString("年", MODULE + "_8", "tsc-tspr-business");
			result = workexpDown + "-" + workexpUp + msg;
		}
		return result;
	}

	public String getSalaryShowText() {
		DynamicObject dataEntity = dataModel.getDataEntity(true);
		Long salaryDown = dataEntity.getLong("salarydown");
		Long salaryUp = dataEntity.getLong("salaryup");
		Boolean isSalaryNego = dataEntity.getBoolean("issalarynego");
		String result = "";
		// Like the work-experience text, but with no unit: 5000/0 gives "5000以上", 0/8000 gives
		// "8000以下", 3000/8000 gives "3000-8000", and 0/0 gives "".
		if (isSalaryNego) {
			String msg = ResManager.loadKDString("面议", MODULE + "_5", "tsc-tspr-business");
			result = msg;
		} else if (salaryDown > 0 && salaryUp == 0) {
			String msg = ResManager.loadKDString("以上", MODULE + "_6", "tsc-tspr-business");
			result = salaryDown + msg;
		} else if (salaryDown == 0 && salaryUp > 0) {
			String msg = ResManager.loadKDString("以下", MODULE + "_7", "tsc-tspr-business");
			result = salaryUp + msg;
		} else if (salaryDown > 0 && salaryUp > 0) {
			result = salaryDown + "-" + salaryUp;
		}
		return result;
	}

}
