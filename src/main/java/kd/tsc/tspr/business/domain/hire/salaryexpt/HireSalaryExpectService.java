/*
 * Reads the latest modify time of salary-expectation records for application files and compares it
 * with times a caller captured earlier, so that work based on stale data can be rejected. Both
 * methods query the tspr_hiresalaryexpt entity through HireDataHelper for the given application
 * file ids and ask only for modifytime. The verify method walks the caller's id-to-date map, not
 * the id list. It places each id in either the success or the fail bucket of one HireVerifyResult,
 * and a failure also gets the version-changed message as its reason.
 */
package kd.tsc.tspr.business.domain.hire.salaryexpt;

import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.tsc.tspr.business.domain.hire.common.HireDataHelper;
import kd.tsc.tspr.common.hire.HireVerifyResult;

public class HireSalaryExpectService {

    private static final Log LOG = LogFactory.getLog(HireSalaryExpectService.class);

    /**
     * 获取指定附件单据上期望薪资最后的变更日期
     *
     * @param appFileIds
     * @return
     */
    public static Map<Long, DynamicObject> getAppFileModifyTime(List<Long> appFileIds) {
        LOG.info("HireSalaryViewService.getAppFileModifyTime appFileIds={}", appFileIds);
        // Only modifytime is requested, so callers can read nothing else from the returned
        // records.
        List<String> queryColumn = Lists.newArrayListWithExpectedSize(1);
        queryColumn.add("modifytime");
        return HireDataHelper.getLatestHireHireDynByAppFileId("tspr_hiresalaryexpt", appFileIds,
            queryColumn);
    }

    /**
     * 校验期望薪资修改时间是否对应
     *
     * @param appFileIdAndSalaryExpectModifyDate
     * @param appFileIds
     * @return
     */
    public static HireVerifyResult verifyAppFileLinkSalaryExpectVersion(
        Map<Long, Date> appFileIdAndSalaryExpectModifyDate, List<Long> appFileIds) {
        LOG.info("HireSalaryExpectService.verifyAppFileLinkSalaryExpectVersion: :{} ",
            appFileIdAndSalaryExpectModifyDate);
        // A null map becomes empty, so the loop below runs zero times and an empty result is
        // returned.
        if (appFileIdAndSalaryExpectModifyDate == null) {
            appFileIdAndSalaryExpectModifyDate = Collections.emptyMap();
        }
        List<String> column = Lists.newArrayListWithExpectedSize(4);
        column.add("modifytime");
        // The returned map is looked up by application file id in the loop below.
        Map<Long, DynamicObject> appFileIdAndSalaryExpectDyn =
            HireDataHelper.getLatestHireHireDynByAppFileId(
                "tspr_hiresalaryexpt", appFileIds, column);
        // Only ids that are keys of the caller's map are judged, so an id in appFileIds with no
        // entry in the map lands in neither bucket.
        Iterator<Map.Entry<Long, Date>> it = appFileIdAndSalaryExpectModifyDate.entrySet().iterator();
        HireVerifyResult appFileResult = new HireVerifyResult();
        while (it.hasNext()) {
            Map.Entry<Long, Date> entry = it.next();
            Date verifyDate = entry.getValue();
            Long appFileId = entry.getKey();
            DynamicObject salaryExpectDyn = appFileIdAndSalaryExpectDyn.get(appFileId);
            LOG.info("HireSalaryExpectService.verifyAppFileLinkSalaryExpectVersion verify appFileId,verifyDate,{},{}", appFileId, verifyDate);
            // If there is no record and no captured date, neither side has a version, and this
            // counts as a match.
            if (salaryExpectDyn == null && verifyDate == null) {
                appFileResult.getSuccessAppFileId().add(appFileId);
                continue;
            }
            // A missing side becomes 0. If the caller captured null but a record now exists with
            // modifytime 1000, the comparison is 0 against 1000, which fails.
            Long newestSalaryExpectModifyTime =
                salaryExpectDyn == null ? 0L :
                    salaryExpectDyn.getDate("modifytime").getTime();
            Long verifyTimestamp = verifyDate == null ? 0L : verifyDate.getTime();
            LOG.info("HireSalaryExpectService.verifyAppFileLinkSalaryExpectVersion  verifyTimestamp , newestSalaryExpectModifyTime:{},{}", verifyTimestamp, newestSalaryExpectModifyTime);
            // The two Long values are compared with equals, so the times must match to the
            // millisecond.
            if (!verifyTimestamp.equals(newestSalaryExpectModifyTime)) {
                // Each failing id gets a single-element list holding the version-changed message.
                appFileResult.getFailReason().put(appFileId,
                    Lists.newArrayList(HireSalaryExpectKDStringHelper.dataVersionChange()));
                appFileResult.getFailAppFileId().add(appFileId);
            } else {
                appFileResult.getSuccessAppFileId().add(appFileId);
            }
        }

        return appFileResult;

    }

}
