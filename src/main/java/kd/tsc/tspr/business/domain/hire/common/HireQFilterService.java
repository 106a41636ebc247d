/*
 * Builds lists of ORM query conditions (QFilter) that narrow records by position category, labour
 * relation type, position, job grade, job level, the hbss_socarea entity, job and administrative
 * organisation. Several methods first read the application file (tspr_appfile) to find the
 * organisation to filter by. When the needed data is missing, they return a single id = 0
 * condition that is meant to match nothing rather than an empty list, because an empty list adds
 * no restriction at all.
 */
package kd.tsc.tspr.business.domain.hire.common;

import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.history.util.HistoryEntityUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tspr.business.domain.position.service.HbssJobAdapter;
import kd.tsc.tspr.common.enums.TSPRPreDataEnum;
import kd.tsc.tsrbd.business.application.external.auth.TSCBizDataPermService;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;
import kd.tsc.tsrbs.business.domain.common.service.ControlledDataCommonHelper;

public class HireQFilterService {
    /**
     * 职位类别
     */
    public static List<QFilter> getPosttypeFilter() {
        // Keeps only the full-time and part-time position categories, identified by their preset
        // ids.
        List<QFilter> filters = Lists.newArrayListWithExpectedSize(1);
        filters.add(new QFilter("postcategory", QCP.in, Lists.newArrayList(TSPRPreDataEnum.POSTCATEGORY_FULLTIME.getId(), TSPRPreDataEnum.POSTCATEGORY_PARTTIME.getId())));
        return filters;
    }

    /**
     * 劳动关系类别
     */
    public static List<QFilter> getLaborrelTypeClsFilter() {
        List<QFilter> filters = Lists.newArrayListWithExpectedSize(3);

        // Only records whose enable field equals "1" qualify, and this is the sole condition
        // added.
        QFilter enableQFilter = new QFilter("enable", QCP.equals, "1");

        filters.add(enableQFilter);
        return filters;
    }

    /**
     * 职位,对应行政组织中所有启用的职位
     */
    public static List<QFilter> getPositionFilter(Long appFileId) {
        HRBaseServiceHelper appFileService = new HRBaseServiceHelper("tspr_appfile");
        // Loads just the adminorg field of the application file. If no file is found, the method
        // returns the no-match condition.
        DynamicObject appFileDyn = appFileService.queryOne("adminorg", appFileId);
        if (appFileDyn == null) {
            return Collections.singletonList(new QFilter("id", QCP.equals, 0));
        }
        Long adminOrgId = HistoryEntityUtils.getDynamicObjectFieldId(appFileDyn, "adminorg");
        List<QFilter> filters = Lists.newArrayListWithExpectedSize(3);
        // A zero organisation id yields the no-match condition instead of letting every position
        // through.
        if (adminOrgId.equals(0L)) {
            filters.add(new QFilter("id", QCP.equals, 0L));
            return filters;
        }
        // Otherwise a position must belong to that organisation, have status "C" and be enabled,
        // and all three conditions go into the list.
        filters.add(new QFilter("adminorg", QCP.equals, adminOrgId));
        filters.add(new QFilter("status", QCP.equals, "C"));
        filters.add(new QFilter("enable", QCP.equals, "1"));
        return filters;
    }

    public static List<QFilter> getGradeFilter(DynamicObject job) {
        List<QFilter> returnQFilters = Lists.newArrayList();

        // Reads the job's grade bounds. For example, low id 5 with high id 0 fails the check
        // below, so the method returns the no-match condition without calling the adapter.
        Long low = HistoryEntityUtils.getDynamicObjectFieldId(job, "lowjobgrade");
        Long height = HistoryEntityUtils.getDynamicObjectFieldId(job, "highjobgrade");
        // 职等上下限未全部设置时不匹配任何数据
        if (low.equals(0L) || height.equals(0L)) {
            QFilter unMatchQFilter = new QFilter("id", QCP.equals, 0L);
            returnQFilters.add(unMatchQFilter);
            return returnQFilters;
        }
        // The allowed grade ids come from the adapter, keyed by the job's id. A null or empty
        // range also gives the no-match condition; otherwise the method returns an id-in condition
        // over the returned ids.
        List<Long> gradeRangeByGradeId = HbssJobAdapter.getJobGradeRangeByGradeId(job.getLong("id"));
        if (gradeRangeByGradeId == null || gradeRangeByGradeId.isEmpty()) {
            returnQFilters.add(new QFilter("id", QCP.equals, 0L));
        } else {
            returnQFilters.add(new QFilter("id", QCP.in, gradeRangeByGradeId));
        }
        return returnQFilters;
    }

    public static List<QFilter> getLevelFilter(DynamicObject job) {
        List<QFilter> returnQFilters = Lists.newArrayList();

        // Follows the same scheme as getGradeFilter, but uses the job's level bounds and the
        // adapter's level range.
        Long low = HistoryEntityUtils.getDynamicObjectFieldId(job, "lowjoblevel");
        Long height = HistoryEntityUtils.getDynamicObjectFieldId(job, "highjoblevel");
        // 职级上下限未全部设置时不匹配任何数据
        if (low.equals(0L) || height.equals(0L)) {
            QFilter unMatchQFilter = new QFilter("id", QCP.equals, 0L);
            returnQFilters.add(unMatchQFilter);
            return returnQFilters;
        }
        List<Long> jobLevelRangeByLevelId = HbssJobAdapter.getJobLevelRangeByLevelId(job.getLong("id"));
        if (jobLevelRangeByLevelId == null || jobLevelRangeByLevelId.isEmpty()) {
            returnQFilters.add(new QFilter("id", QCP.equals, 0L));
        } else {
            returnQFilters.add(new QFilter("id", QCP.in, jobLevelRangeByLevelId));
        }
        return returnQFilters;
    }


    public static List<QFilter> getSocAreaFilter(Long appFileId) {
        HRBaseServiceHelper appFileService = new HRBaseServiceHelper("tspr_appfile");
        // Reads createorg from the application file and delegates to the shared helper, which
        // returns conditions for enabled, pass-status hbss_socarea records under that
        // organisation. If no file is found, the method returns the no-match condition.
        DynamicObject appFileDyn = appFileService.queryOne("createorg", appFileId);
        if (appFileDyn != null) {
            return ControlledDataCommonHelper.getEnableAndPassStatusQFilter("hbpm", "hbss_socarea", appFileDyn.getLong("createorg.id"));
        }
        return Collections.singletonList(new QFilter("id", QCP.equals, 0));
    }

    //岗位类型
    public static List<QFilter> getJobScmFilter(Long appFileId) {

        return Collections.emptyList();
    }

    public static List<QFilter> getJobFilter(Long jobScmId) {
        // Restricts results to records whose jobscm equals jobScmId.
        QFilter qFilter = new QFilter("jobscm", QCP.equals, jobScmId);
        return Lists.newArrayList(qFilter);
    }

    public static List<QFilter> getJobRankAdminOrgFilter(String appId, String entityNumber) {
        // Builds the current user's permitted administrative organisations for the given app and
        // entity, checks them against the adminorg field with a fixed permission item, and returns
        // ids. When the service returns null, the method adds no condition and the returned list
        // is empty.
        QFilter userAdminOrgFilter = TSCBizDataPermService.getUserAdminOrgsQFilter(TSCRequestContext.getUserId(), appId, entityNumber, "47150e89000000ac", "adminorg", Collections.emptyMap(), "id");
        return userAdminOrgFilter == null ? Collections.emptyList() : Collections.singletonList(userAdminOrgFilter);
    }

}
