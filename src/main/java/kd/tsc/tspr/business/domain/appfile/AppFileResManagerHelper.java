/*
 * Supplies localized message texts for the candidate application file features, each static getter
 * returning the text of one resource key scoped by PROJECT_NAME. Most getters return raw templates
 * with %s or %d placeholders that callers must fill with String.format, passing the arguments in
 * placeholder order. Only getLockedWarn and getUnLockWarn format the text themselves. The class
 * holds no state beyond the constant, so calls can come in any order.
 */
package kd.tsc.tspr.business.domain.appfile;

import java.util.Locale;

import kd.bos.dataentity.resource.ResManager;

/**
 * 应聘档案ResManager帮助类
 */

public class AppFileResManagerHelper {


	/**
	 * Passed as the third argument of every loadKDString call, so each key here is looked up
	 * within this project's resources; changing it breaks the link between every key below and its
	 * translations.
	 */
	private static final String PROJECT_NAME = "tsc-tspr-business";
	/**
	 * Throws instead of staying empty, so even a reflective call cannot create an instance.
	 */
	private AppFileResManagerHelper() {
		throw new IllegalStateException("Utility class");
	}


	/**
	 * Returns a template with one %s placeholder, filled by the caller.
	 */
	public static String getOtherAppFileDesc() {
		return ResManager.loadKDString("其他应聘（%s）", "AppFileResManagerHelper_0",
									   PROJECT_NAME);
	}

	/**
	 * 仅流程中状态可操作
	 * @return String
	 */
	public static String getIsInProcessOpWarn() {
		// The single %s stands for the operation name, so the caller formats it with one argument.
		return ResManager.loadKDString("只能对流程中的候选人进行%s", "AppFileResManagerHelper_1",
				PROJECT_NAME);
	}

	/**
	 * 已淘汰状态可恢复
	 * @return String
	 */
	public static String getRecoverOpWarn() {
		return ResManager.loadKDString("只能对已淘汰的候选人进行恢复", "AppFileResManagerHelper_15", PROJECT_NAME);
	}

	/**
	 * 候选人-%s 标签名称
	 * @return String
	 */
	public static String getAppFileTabName() {
		return ResManager.loadKDString("候选人-%s", "AppFileResManagerHelper_2",
									   PROJECT_NAME);
	}

	public static String getOnlySelectOneDesc() {
		return ResManager.loadKDString("只能选择一行数据", "AppFileResManagerHelper_3", PROJECT_NAME);
	}

	/**
	 * 招聘专员角色名称
	 * @return String
	 */
	public static String getRecRoleName() {
		return ResManager.loadKDString("招聘专员", "AppFileResManagerHelper_4", PROJECT_NAME);
	}

	/**
	 * %s %s 将应聘 %s 的%s %s 转移至 %s-%s
	 * @return String 文本变更描述
	 */
	public static String getChangeStatusOpRecordDesc()  {
		// Returns a seven-placeholder template; a caller passing fewer than seven arguments to
		// String.format gets a MissingFormatArgumentException.
		return ResManager.loadKDString("%s %s 将应聘 %s 的%s %s 转移至 %s-%s",
									   "AppFileResManagerHelper_5",
									   PROJECT_NAME);
	}

	/**
	 * %s %s 将应聘 %s 的%s %s 进行 淘汰
	 * @return String 文本变更描述
	 */
	public static String getEliminateOpRecordDesc()  {
		return ResManager.loadKDString("%s %s 将应聘 %s 的%s %s 进行 淘汰",
									   "AppFileResManagerHelper_6",
									   PROJECT_NAME);
	}

	/**
	 * %s %s 将应聘 %s 的%s %s 恢复 至 原状态
	 * @return String 文本变更描述
	 */
	public static String getRecoverOpRecordDesc()  {
		return ResManager.loadKDString("%s %s 将应聘 %s 的%s %s 恢复 至 原状态",
									   "AppFileResManagerHelper_7",
									   PROJECT_NAME);
	}

	/**
	 * %s %s 将应聘 %s 的%s %s 转移到
	 * @return String 文本变更描述
	 */
	public static String getTranPosOpRecordDesc()  {
		// The default text ends in a trailing space, so anything appended after the five filled
		// placeholders stays separated from them.
		return ResManager.loadKDString("%s %s 将应聘 %s 的%s %s 转移到 ",
									   "AppFileResManagerHelper_8",
									   PROJECT_NAME);
	}

	/**
	 * %s %s 应聘 %s 职位
	 * @return String 文本变更描述
	 */
	public static String getCreateOpRecordDesc() {
		// Three placeholders, the third being the position applied for.
		return ResManager.loadKDString("%s %s 应聘 %s 职位", "AppFileResManagerHelper_9",
									   PROJECT_NAME);
	}

	/**
	 * 您暂无该候选人的查看权限
	 */
	public static String getNoViewPermDesc() {
		return ResManager.loadKDString("您暂无该候选人的查看权限",
									   "AppFileResManagerHelper_11",
									   PROJECT_NAME);
	}

	/**
	 * 确定将%s进行锁定？
	 */
	public static String getLockSureDesc() {
		return ResManager.loadKDString("确定将%s进行锁定？",
									   "AppFileResManagerHelper_12",
									   PROJECT_NAME);
	}

	/**
	 * 确定将%s进行解锁？
	 */
	public static String getUnLockSureDesc() {
		return ResManager.loadKDString("确定将%s进行解锁？",
									   "AppFileResManagerHelper_13",
									   PROJECT_NAME);
	}

	/**
	 * %s、%s、%s等%d名候选人
	 */
	public static String getErrorMulTipHeadLocalDesc() {
		// The fourth placeholder is %d, so it needs an integer count; passing a String there
		// throws IllegalFormatConversionException. For example, the arguments "A", "B", "C", 5
		// give three names followed by a total of 5 candidates.
		return ResManager.loadKDString("%s、%s、%s等%d名候选人", "AppFileResManagerHelper_14",
									   PROJECT_NAME);
	}

	/**
	 * 候选人已锁定，无法进行%s
	 *
	 * @param name 操作名称
	 * @return String
	 */
	public static String getLockedWarn(String name) {
		// Fills the loaded text with Locale.ROOT, so the output does not depend on the default
		// locale; a null name is rendered as the text "null".
		return String.format(Locale.ROOT,
							 ResManager.loadKDString("候选人已锁定，无法进行%s", "AppFileResManagerHelper_16", PROJECT_NAME),
							 name);
	}

	/**
	 * 候选人未被锁定，无需解锁
	 *
	 * @return String
	 */
	public static String getUnLockOneWarn() {
		// The single-candidate variant carries no placeholder, unlike getUnLockWarn below.
		return ResManager.loadKDString("候选人未被锁定，无需解锁", "AppFileResManagerHelper_17", PROJECT_NAME);
	}

	/**
	 * 候选人%s未被锁定，无需解锁
	 *
	 * @return String
	 */
	public static String getUnLockWarn(String name) {
		// Formats the loaded text in place with Locale.ROOT, with the candidate name as the only
		// argument.
		return String.format(Locale.ROOT,
				ResManager.loadKDString("候选人%s未被锁定，无需解锁", "AppFileResManagerHelper_18", PROJECT_NAME),
				name);
	}

	public static String getHireRecommendOpRecordDesc() {
		// This getter and the hire, lock and unlock record getters after it share a
		// five-placeholder layout, so callers can fill them with the same five arguments.
		return ResManager.loadKDString("%s %s 对 应聘 %s 的%s %s 发起了 录用推荐", "AppFileResManagerHelper_19",
									   PROJECT_NAME);
	}

	public static String getHireStartRkOpRecordDesc() {
		return ResManager.loadKDString("%s %s 对 应聘 %s 的%s %s 发起了 定岗定级", "AppFileResManagerHelper_20",
									   PROJECT_NAME);
	}

	public static String getHireRkOpRecordDesc() {
		return ResManager.loadKDString("%s %s 对 应聘 %s 的%s %s 进行了 定岗定级",
									   "AppFileResManagerHelper_21",
									   PROJECT_NAME);
	}

	public static String getHireSalOpRecordDesc() {
		return ResManager.loadKDString("%s %s 对 应聘 %s 的%s %s 进行了 定薪",
									   "AppFileResManagerHelper_22",
									   PROJECT_NAME);
	}

	public static String getHireApprovalOpRecordDesc() {
		return ResManager.loadKDString("%s %s 对 应聘 %s 的%s %s 发起了 录用申请",
									   "AppFileResManagerHelper_23",
									   PROJECT_NAME);
	}

	public static String getUpdateRsmOpRecordDesc() {

		// Also five placeholders; the last one is followed directly by the resume text with no
		// space between them.
		return ResManager.loadKDString("%s %s 更新了 应聘 %s 的%s %s的简历", "AppFileResManagerHelper_24",
									   PROJECT_NAME);
	}

	public static String getHireInitSalOpRecordDesc() {
		return ResManager.loadKDString("%s %s 对 应聘 %s 的%s %s 发起了 定薪",
									   "AppFileResManagerHelper_25",
									   PROJECT_NAME);
	}

	public static String getLockOpRecordDesc() {
		return ResManager.loadKDString("%s %s 对 应聘 %s 的%s %s 进行了 锁定",
									   "AppFileResManagerHelper_26",
									   PROJECT_NAME);
	}

	public static String getUnLockOpRecordDesc() {

		return ResManager.loadKDString("%s %s 对 应聘 %s 的%s %s 进行了 解锁",
									   "AppFileResManagerHelper_27",
									   PROJECT_NAME);
	}


	public static String getInviteUpdateRsmOpRecordDesc() {
		// Four placeholders, unlike the five of the other record texts.
		return ResManager.loadKDString("%s %s 邀请 %s %s 更新简历",
									   "AppFileResManagerHelper_28",
									   PROJECT_NAME);
	}

	public static String getSaveTalentOpRecordDesc() {
		// Five placeholders; the last one follows the talent pool word.
		return ResManager.loadKDString("%s %s 将 %s %s 储备到 人才库 %s",
									   "AppFileResManagerHelper_29",
									   PROJECT_NAME);
	}

	public static String getNoPhoneAndEmailTip() {
		// One placeholder for the candidate, placed before the phone and email requirement.
		return ResManager.loadKDString("候选人%s手机号和邮箱不能为空",
									   "AppFileResManagerHelper_30",
									   PROJECT_NAME);
	}

	public static String getErrorTipBySameCandidate(){
		// The %s receives the candidate text that a single recruitment process is limited to.
		return ResManager.loadKDString("%s为同一个候选人，只能推进一个招聘流程", "AppFileResManagerHelper_31",
				PROJECT_NAME);
	}

	public static String getPrintDownOpRecordDesc() {
		// Uses key 38 although it sits between keys 31 and 32; keys are matched by value, so their
		// order in the file does not matter, but each key must stay unique.
		return ResManager.loadKDString("%s %s 下载/打印了 %s %s 的应聘档案",
				"AppFileResManagerHelper_38",
				PROJECT_NAME);
	}

	/**
	 * 最多可选择%s条数据执行。
	 * @return String
	 */
	public static String getMaxNumSelectTip() {
		// The %s receives the maximum number of rows allowed.
		return ResManager.loadKDString("最多可选择%s条数据执行。", "AppFileResManagerHelper_32",
				PROJECT_NAME);
	}

	/**
	 * 数据已发生变化，请刷新后重试。
	 *
	 * @return String
	 */
	public static String getDataChangedTip() {
		return ResManager.loadKDString("数据已发生变化，请刷新后重试。", "AppFileResManagerHelper_33",
				PROJECT_NAME);
	}

	/**
	 * 候选人%s已在%s状态，无法进行%s
	 *
	 * @return String
	 */
	public static String getFileStatusErrorTip() {
		// Three placeholders in order: the candidate, the current status, then the operation.
		return ResManager.loadKDString("候选人%s已在%s状态，无法进行%s",
										"AppFileResManagerHelper_34",
										PROJECT_NAME);
	}

	/**
	 * 仅流程中和待入职状态可操作
	 * @return String
	 */
	public static String getIsInProcessOrTBEmpOpWarn() {
		return ResManager.loadKDString("只能对流程中、待入职的候选人进行%s", "AppFileResManagerHelper_35",
				PROJECT_NAME);
	}


	/**
	 * A plain word with no placeholder, so it can be returned as is.
	 */
	public static String getSubmitDesc() {
		return ResManager.loadKDString("提交", "AppFileResManagerHelper_36", PROJECT_NAME);
	}

	public static String getBlacklistTip() {
		// Two placeholders: the blacklisted subject first, then the operation that cannot be
		// executed.
		return ResManager.loadKDString("%s已被加入黑名单，无法执行%s", "AppFileResManagerHelper_37", PROJECT_NAME);
	}
}
