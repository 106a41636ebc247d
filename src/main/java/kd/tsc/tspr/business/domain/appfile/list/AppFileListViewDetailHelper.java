/*
 * Builds the hover detail shown for an applicant in the list from the applicant's resume. It reads
 * the photo, gender, age, working years and education from tstpm_srrsm, then takes the two most
 * recent work experiences. For each experience it adds the date range and a bracketed duration.
 * The gender code is turned into text through DicConvertHelper.
 */
package kd.tsc.tspr.business.domain.appfile.list;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tspr.business.domain.appfile.list.entity.AppFileListDetailViewVO;
import kd.tsc.tsrbs.business.domain.rsm.service.CandidateSortHelper;
import kd.tsc.tsrbs.business.domain.rsm.service.ResumeAnalysisHelper;
import kd.tsc.tsrbs.common.utils.TSCBaseUtils;

import org.apache.commons.lang3.StringUtils;

public class AppFileListViewDetailHelper {

    /**
     * Months per year, used to split a month count into years and months.
     */
    private static final int YEAR_MONTH = 12;

    private AppFileListViewDetailHelper() {
    }

    /**
     * Returns null for a null or zero id. It returns a VO holding only its constructor defaults
     * when no resume row exists. Age and working years are set only when they are positive, so a
     * zero or missing value leaves those properties unset.
     */
    public static AppFileListDetailViewVO getAppFileListDetailViewVOByAppRsmId(Long appRsmId) {
        if (appRsmId == null || appRsmId == 0) {
            return null;
        }
        AppFileListDetailViewVO appFileListDetailViewVO = new AppFileListDetailViewVO(true);
        String queryColumn = "photo ,gender ,age ,workingyears ,highesteduschool.name ,highestspecialty ," +
                             "highesteducation.name ,workstartdate ,workendingdate ,workcreatetime ," +
                             "positionname ,companyname,lengthofwork,photo";
        HRBaseServiceHelper dbServiceRsm = new HRBaseServiceHelper("tstpm_srrsm");
        DynamicObject resumeDyn = dbServiceRsm.queryOne(queryColumn, appRsmId);
        if (resumeDyn == null) {
            return appFileListDetailViewVO;
        }
        appFileListDetailViewVO.setHeadAddress(resumeDyn.getString("photo"));
        appFileListDetailViewVO.setSex(DicConvertHelper.getResumeGender().get(resumeDyn.getString("gender")));
        if (resumeDyn.getInt("age") > 0) {
            String age = ResManager.loadKDString("%s岁", "AppFileListViewDetailHelper_0", "tsc-tsrbs-business");
            appFileListDetailViewVO.setAge(String.format(Locale.ROOT, age, resumeDyn.getInt("age")));
        }
        if (resumeDyn.getInt("workingyears") > 0) {
            String workExp = ResManager.loadKDString("%s工作经验", "AppFileListViewDetailHelper_1", "tsc-tsrbs-business");
            appFileListDetailViewVO.setWorkYears(String.format(Locale.ROOT, workExp,
                    ResumeAnalysisHelper.getWorkYearShow(resumeDyn.getInt("workingyears"))));
        }
        appFileListDetailViewVO.setSchool(resumeDyn.getString("highesteduschool.name"));
        appFileListDetailViewVO.setMajor(resumeDyn.getString("highestspecialty"));
        appFileListDetailViewVO.setDegree(resumeDyn.getString("highesteducation.name"));

        //查询工作经历
        HRBaseServiceHelper helper = new HRBaseServiceHelper("tstpm_srrsmworkexp");
        // Work experience rows are looked up by the resume's primary key, which is taken from the
        // loaded row.
        DynamicObjectCollection workCollections = helper.queryOriginalCollection(
                TSCBaseUtils.getSelectPropertiesString("positionname",
                        "companyname",
                        "startdate",
                        "endingdate",
                        "createtime"),
                new QFilter[]{new QFilter("rsm", "=", resumeDyn.getPkValue())});
        setWorkExp(appFileListDetailViewVO, workCollections);
        return appFileListDetailViewVO;
    }

    /**
     * Sorts the experiences by start date, end date and create time, then takes the first two
     * entries as the latest. A null or empty collection leaves all work-experience properties
     * unset.
     */
    private static void setWorkExp(AppFileListDetailViewVO appFileListDetailViewVO, DynamicObjectCollection workCollections) {
        if (appFileListDetailViewVO == null) {
            return;
        }
        //对工作经历排序，取最近的两条
        DynamicObject latestWorkExpFirst = null;
        DynamicObject latestWorkExpSecond = null;
        if (workCollections != null && !workCollections.isEmpty()) {
            DynamicObject[] dynamicObjectArr = new DynamicObject[workCollections.size()];
            workCollections.toArray(dynamicObjectArr);
            List<DynamicObject> objects = CandidateSortHelper.sortExperience(dynamicObjectArr, "startdate",
                    "endingdate", "createtime");
            if (objects.size() > 0) {
                latestWorkExpFirst = objects.get(0);
            }
            if (objects.size() > 1) {
                latestWorkExpSecond = objects.get(1);
            }
        }
        if (latestWorkExpFirst != null) {
            appFileListDetailViewVO.setPositionFirst(latestWorkExpFirst.getString("positionname"));
            appFileListDetailViewVO.setCompanyNameFirst(latestWorkExpFirst.getString("companyname"));
            Date startDate = latestWorkExpFirst.getDate("startdate");
            Date endDate = latestWorkExpFirst.getDate("endingdate");
            appFileListDetailViewVO.setWorkTimeFirst(formatBetweenTwoDate(startDate, endDate));
            //计算工作时长
            int workTime = ResumeAnalysisHelper.calculateDuration(startDate, endDate);
            String lengthOfWork = ResumeAnalysisHelper.conversionDuration(workTime);
            if (HRStringUtils.isEmpty(lengthOfWork)) {
                lengthOfWork = "";
            } else {
                lengthOfWork = "(" + lengthOfWork + ")";
            }
            appFileListDetailViewVO.setWorkTimeCountFirst(lengthOfWork);
        }
        if (latestWorkExpSecond != null) {
            appFileListDetailViewVO.setPositionSecond(latestWorkExpSecond.getString("positionname"));
            appFileListDetailViewVO.setCompanyNameSecond(latestWorkExpSecond.getString("companyname"));
            Date startDate = latestWorkExpSecond.getDate("startdate");
            Date endDate = latestWorkExpSecond.getDate("endingdate");
            appFileListDetailViewVO.setWorkTimeSecond(formatBetweenTwoDate(startDate, endDate));
            //计算工作时长
            int workTime = ResumeAnalysisHelper.calculateDuration(startDate, endDate);
            String lengthOfWork = ResumeAnalysisHelper.conversionDuration(workTime);
            if (StringUtils.isBlank(lengthOfWork)) {
                lengthOfWork = "";
            } else {
                lengthOfWork = "(" + lengthOfWork + ")";
            }
            appFileListDetailViewVO.setWorkTimeCountSecond(lengthOfWork);
        }
    }

    /**
     * Formats both dates as yyyy-MM-dd and joins them with "~". A null date becomes an empty side,
     * so a missing end date yields text ending in "~".
     */
    private static String formatBetweenTwoDate(Date startDate, Date endDate) {
        SimpleDateFormat yearMonthFormat = new SimpleDateFormat("yyyy-MM-dd");
        String startYear = "";
        String endYear = "";
        if (startDate != null) {
            startYear = yearMonthFormat.format(startDate);
        }
        if (endDate != null) {
            endYear = yearMonthFormat.format(endDate);
        }
        return String.format("%s~%s", startYear, endYear);
    }

    /**
     * 将月份转换为年月
     *
     * @param totalMonth 月份
     */
    public static String conversionDuration(int totalMonth) {
        if (totalMonth <= 0) {
            return "";
        }
        String yearStr = "";
        String monthStr = "";
        int year = totalMonth / YEAR_MONTH;
        int month = totalMonth % YEAR_MONTH;
        if (year > 0) {
            String kdYearStr = ResManager.loadKDString("年", "AppFileListViewDetailHelper_2", "tsc-tsrbs-business");
            yearStr = year + kdYearStr;
        }
        if (month > 0) {
            String kdMonthStr = ResManager.loadKDString("个月", "AppFileListViewDetailHelper_3", "tsc-tsrbs-business");
            monthStr = month + kdMonthStr;
        }
        if (HRStringUtils.isNotEmpty(yearStr) || HRStringUtils.isNotEmpty(monthStr)) {
            return "(" + yearStr + monthStr + ")";
        }
        return "";
    }
}
