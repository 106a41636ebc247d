/*
 * Lists interview evaluation records from tspr_intvevl assigned to the current user, always
 * limited to enabled records. listTodayIntvEvl covers today's groups whose handle status is
 * pending or finished. Both listIntvTask overloads also filter on the linked task's status and on
 * the group date. The single-day overload returns display fields, and the range overload returns
 * only resumes.
 */
package kd.tsc.tspr.business.domain.intv.service.home;

import com.google.common.collect.Lists;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsrbd.common.constants.DateFormatConstants;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;
import kd.tsc.tsrbs.common.utils.HrStringBuilder;

import org.apache.commons.lang3.time.DateFormatUtils;

public class IntvEvlServiceImp implements TssrmService {

	// 句柄状态
	public static final String HANDLE_STATUS_PENDING = "A";// 处理中
	/**
	 * Together with HANDLE_STATUS_PENDING these are the handlestatus codes; listTodayIntvEvl
	 * accepts both, while the range overload of listIntvTask keeps only pending.
	 */
	public static final String HANDLE_STATUS_FINISH = "B";// 已处理

	private HRBaseServiceHelper tsrbsIntvEvlServiceHelper = new HRBaseServiceHelper("tspr_intvevl");

	public DynamicObject[] listTodayIntvEvl() {
		List<QFilter> qFilters = Lists.newArrayListWithCapacity(4);
		qFilters.add(new QFilter("enable", "=", "1"));
		qFilters.add(new QFilter("handlestatus", "in", new String[] { HANDLE_STATUS_PENDING, HANDLE_STATUS_FINISH }));
		qFilters.add(new QFilter("interviewer", "=", TSCRequestContext.getUserId()));

		// LocalDate.now() reads today in the JVM's default time zone, so the list turns over at
		// that zone's midnight.
		qFilters.add(new QFilter("intvgroup.intvdate", "=", LocalDate.now()));

		HrStringBuilder selects = new HrStringBuilder(new StringBuilder());
		selects.multAppend("resume", ",");// 简历
		selects.multAppend("application", ",");// 任职申请
		selects.multAppend("interviewstatus", ",");// 面试状态
		selects.multAppend("handlestatus", ",");// 句柄状态
		selects.multAppend("intvevlrslt", ",");// 最终结果
		selects.multAppend("intvgroup", ".", "id", ",");// 面试组Id
		selects.multAppend("intvgroup", ".", "intvstarttime", ",");// 开始时间
		selects.multAppend("intvgroup", ".", "interviewlocation", ",");// 面试地址
		selects.multAppend("intvgroup", ".", "interviewroom", ",");// 面试房间
		selects.multAppend("intvgroup", ".", "interviewmethod", ",");// 面试方式
		selects.multAppend("round", ".", "interviewmethod", ",");// 面试方式
		selects.multAppend("resume", ".", "fullname", ",");// 简历姓名
		selects.multAppend("application", ".", "position", ",");// 任职申请 职位

		// Sorted by group start time, earliest first.
		return tsrbsIntvEvlServiceHelper.query(selects.toString(), qFilters.toArray(new QFilter[0]),
				"intvgroup.intvstarttime asc");
	}

	/**
	 * Either bound may be null and is then left out, so with both null every pending task of any
	 * date is returned. Non-null bounds are inclusive and must parse with NORM_DATE_FORM. Only the
	 * resume field is selected.
	 */
	public DynamicObject[] listIntvTask(String firstDate, String lastDate) {
		List<QFilter> qFilters = new ArrayList();
		qFilters.add(new QFilter("enable", "=", "1"));
		qFilters.add(new QFilter("handlestatus", "=", HANDLE_STATUS_PENDING));
		// Only tasks whose status code is A or B are kept, here and in the single-day overload.
		qFilters.add(new QFilter("intvtask.taskstatus", "in", new String[] {"A", "B"}));
		qFilters.add(new QFilter("interviewer", "=", TSCRequestContext.getUserId()));
		HrStringBuilder intvDateQf = new HrStringBuilder(new StringBuilder());
		intvDateQf.multAppend("intvgroup", ".", "intvdate");
		if (firstDate != null) {
			qFilters.add(
					new QFilter(intvDateQf.toString(), ">=", LocalDate.parse(firstDate, DateFormatConstants.NORM_DATE_FORM)));
		}
		if (lastDate != null) {
			qFilters.add(
					new QFilter(intvDateQf.toString(), "<=", LocalDate.parse(lastDate, DateFormatConstants.NORM_DATE_FORM)));
		}
		return tsrbsIntvEvlServiceHelper.query("resume", qFilters.toArray(new QFilter[0]));
	}

	/**
	 * Unlike the range overload, this one sets no handlestatus filter, so handled evaluations of
	 * that day are listed too. The format-and-parse step drops the date's time of day, and rows
	 * are sorted by group start time.
	 */
	public DynamicObject[] listIntvTask(Date date) {
		List<QFilter> qFilters = new ArrayList();
		qFilters.add(new QFilter("enable", "=", "1"));
		qFilters.add(new QFilter("intvtask.taskstatus", "in", new String[] {"A", "B"}));
		qFilters.add(new QFilter("interviewer", "=", TSCRequestContext.getUserId()));
		qFilters.add(new QFilter("intvgroup.intvdate", "=", LocalDate.parse(DateFormatUtils.format(date, "yyyy-MM-dd"), DateFormatConstants.NORM_DATE_FORM)));

		HrStringBuilder selects = new HrStringBuilder(new StringBuilder());
		selects.multAppend("resume", ",");// 简历
		selects.multAppend("application", ",");// 任职申请
		selects.multAppend("argintv", ".", "interviewtitle", ",");// 面试标题
		selects.multAppend("round", ".", "interviewmethod", ",");// 面试方式
		selects.multAppend("intvgroup", ".", "id", ",");// 面试组Id
		selects.multAppend("intvgroup", ".", "intvstarttime", ",");// 开始时间
		selects.multAppend("intvgroup", ".", "interviewlocation", ",");// 面试地址
		selects.multAppend("intvgroup", ".", "interviewroom", ",");// 面试房间
		selects.multAppend("intvgroup", ".", "intvervedioaddress", ",");// 视频地址
		selects.multAppend("resume", ".", "fullname", ",");// 简历姓名
		selects.multAppend("intvtask", ".", "taskstatus", ",");// 面试任务状态
		selects.multAppend("intvtask", ".", "id");// 面试任务ID
		
		return tsrbsIntvEvlServiceHelper.query(selects.toString(), qFilters.toArray(new QFilter[0]),
				"intvgroup.intvstarttime asc");
	}
}
