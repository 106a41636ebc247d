/*
 * Reads arranged-interview records from tspr_argintv for the current user. Both listArgIntv
 * overloads build the same base filters: enabled records first, then an optional owner filter
 * chosen by type, then a test on the interview date held in each group entry. They differ in how
 * the date is tested, which fields come back and the ordering.
 */
package kd.tsc.tspr.business.domain.intv.service.home;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsrbd.common.constants.DateFormatConstants;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;
import kd.tsc.tsrbs.common.utils.HrStringBuilder;

import org.apache.commons.lang3.time.DateFormatUtils;

public class ArgIntvServiceImp implements TssrmService {

	private HRBaseServiceHelper tsrbsArgIntvServiceHelper = new HRBaseServiceHelper("tspr_argintv");

	/**
	 * type "myarrange" keeps records the current user arranged, "myresponsible" keeps those where
	 * the user is among a group's interviewers, and any other value adds no owner filter.
	 */
	public DynamicObjectCollection listArgIntv(String type, Date date) {
		List<QFilter> qFilters = new ArrayList();
		qFilters.add(new QFilter("enable", "=", "1"));
		if (HRStringUtils.equals(type, "myarrange")) {// 我安排的
			qFilters.add(new QFilter("interviewarranger", "=", TSCRequestContext.getUserId()));
		}
		if (HRStringUtils.equals(type, "myresponsible")) {// 我负责的
			qFilters.add(new QFilter("tspr_intvroundentry.tspr_intvgroupentry.intver.fbasedataid", "=",
					TSCRequestContext.getUserId()));
		}

		HrStringBuilder intvDate = new HrStringBuilder(new StringBuilder());
		intvDate.multAppend("tspr_intvroundentry", ".", "tspr_intvgroupentry", ".", "intvdate");
		// Formatting to yyyy-MM-dd and parsing back drops the time of day, so any moment on a date
		// matches that whole date.
		qFilters.add(new QFilter(intvDate.toString(), "=",
				LocalDate.parse(DateFormatUtils.format(date, "yyyy-MM-dd"), DateFormatConstants.NORM_DATE_FORM)));

		HrStringBuilder selects = new HrStringBuilder(new StringBuilder());
		selects.multAppend("id", ",");
		selects.multAppend("createtime", ",");

		selects.multAppend("interviewarranger", ",");// 安排人
		selects.multAppend("interviewarranger.name", ",");// 安排人姓名

		selects.multAppend("interviewtitle", ",");// 面试申请标题
		selects.multAppend("intvorgfrm", ",");// 面试组织
		selects.multAppend("intvevlsts", ",");// 反馈状态
		selects.multAppend("interviewstatus", ",");// 面试状态
		selects.multAppend("tspr_intvroundentry", ".", "interviewmethod.name", ",");// 面试方式名称
		selects.multAppend("tspr_intvroundentry", ".", "interviewtheme.name", ",");// 面试议题
		selects.multAppend("tspr_intvroundentry", ".", "tspr_intvgroupentry", ".", "id", ",");// 面试组ID
		selects.multAppend("tspr_intvroundentry", ".", "tspr_intvgroupentry", ".", "intvstarttime", ",");// 面试开始时间
		// The last selected field takes no trailing comma, so the field list ends cleanly.
		selects.multAppend("tspr_intvroundentry", ".", "tspr_intvgroupentry", ".", "intver", ".", "fbasedataid", ".",
				"name");// 面试官

		// 排序
		HrStringBuilder orderBys = new HrStringBuilder(new StringBuilder());
		// Earliest group start comes first, with ties broken by creation time.
		orderBys.multAppend("tspr_intvroundentry", ".", "tspr_intvgroupentry", ".", "intvstarttime", " asc", ",");
		orderBys.multAppend("createtime", " asc");

		return tsrbsArgIntvServiceHelper.queryOriginalCollection(selects.toString(), qFilters.toArray(new QFilter[0]),
				orderBys.toString());
	}

	/**
	 * Uses the same owner filters but matches group dates in the inclusive range firstDate to
	 * lastDay. Both strings must parse with NORM_DATE_FORM, or LocalDate.parse throws. Only
	 * intvdate is selected, and no order is set.
	 */
	public DynamicObject[] listArgIntv(String type, String firstDate, String lastDay) {
		List<QFilter> qFilters = new ArrayList();
		qFilters.add(new QFilter("enable", "=", "1"));
		if (HRStringUtils.equals(type, "myarrange")) {// 我安排的
			qFilters.add(new QFilter("interviewarranger", "=", TSCRequestContext.getUserId()));
		}
		if (HRStringUtils.equals(type, "myresponsible")) {// 我负责的
			qFilters.add(new QFilter("tspr_intvroundentry.tspr_intvgroupentry.intver.fbasedataid", "=",
					TSCRequestContext.getUserId()));
		}

		HrStringBuilder intvDate = new HrStringBuilder(new StringBuilder());
		intvDate.multAppend("tspr_intvroundentry", ".", "tspr_intvgroupentry", ".", "intvdate");
		qFilters.add(new QFilter(intvDate.toString(), ">=",
				LocalDate.parse(firstDate, DateFormatConstants.NORM_DATE_FORM)));
		qFilters.add(
				new QFilter(intvDate.toString(), "<=", LocalDate.parse(lastDay, DateFormatConstants.NORM_DATE_FORM)));

		return tsrbsArgIntvServiceHelper.query("intvdate", qFilters.toArray(new QFilter[0]), null);
	}

}
