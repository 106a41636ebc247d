/*
 * Prepares and checks hire recommendation records. It stamps new bills with generated numbers and
 * defaults, and decides which application files may start a recommendation from their employment
 * feedback result. It reloads each file's latest completed recommendation with its position and
 * job data converted. It also marks records as completed when their task finishes. Records marked
 * "S" by handleRecInfoForCompleteTask are the only ones readRecommendDataToJobRank returns.
 */
package kd.tsc.tspr.business.domain.hire.recommend;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.time.LocalDateTime;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.ORM;
import kd.hr.hbp.business.history.util.HistoryEntityUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tspr.business.domain.hire.common.HireDataHelper;
import kd.tsc.tspr.business.domain.hire.common.HireService;
import kd.tsc.tspr.business.domain.hire.jobrank.HireJobRankService;
import kd.tsc.tspr.common.hire.HireVerifyResult;

public class HireRecommendService {

    public static void initRecommendBillMsg(List<DynamicObject> recommendDys) {
        // One ID is generated per record in a single call, and index i pairs record i with ID i,
        // so the array length always matches the list. Each record's appfile must already be set,
        // because the file name is read from it.
        long[] genLongIds = ORM.create().genLongIds("tspr_hirerecommendmodel", recommendDys.size());
        for (int i = 0; i < recommendDys.size(); i++) {
            DynamicObject hireDy = recommendDys.get(i);
            hireDy.set("billno", genLongIds[i]);
            hireDy.set("isexistsworkflow", Boolean.TRUE);
            String billName = HireRecommendKDStringHelper.recommendTaskName();
            DynamicObject appFileDyn = hireDy.getDynamicObject("appfile");
            // The bill name is the application file's name followed by the recommendTaskName
            // suffix.
            hireDy.set("name", appFileDyn.getString("name") + billName);
            // "U" marks the bill as not yet fed back.
            hireDy.set("feedbackresult", "U");
        }
    }

    /**
     * A file passes only when its empolyfeedbackresult is empty or "W". Any other value fails the
     * file with the unEmptyAndNotWaitError reason. For example, results "", "W" and "Y" on files
     * 1, 2 and 3 give success {1, 2} and fail {3}.
     */
    public static HireVerifyResult verifyRecommendInitStatus(List<DynamicObject> appFileDyns) {
        HireVerifyResult appFileResult = new HireVerifyResult();
        List<Long> appFileIds = Lists.newArrayListWithExpectedSize(appFileDyns.size());
        appFileDyns.forEach(appFileDyn -> {
            appFileIds.add(appFileDyn.getLong("id"));
        });
        for (DynamicObject appFileDyn : appFileDyns) {
            String feedbackResult = appFileDyn.getString("empolyfeedbackresult");
            Long appFileId = appFileDyn.getLong("id");
            if (!HRStringUtils.isEmpty(feedbackResult) && !"W".equals(feedbackResult)) {
                appFileResult.getFailAppFileId().add(appFileId);
                appFileResult.getFailReason().put(appFileId, Lists.newArrayList(HireRecommendKDStringHelper.unEmptyAndNotWaitError()));
                continue;
            }
            appFileResult.getSuccessAppFileId().add(appFileId);
        }
        return appFileResult;
    }

    /**
     * 批量读取最新录用推荐数据，并转换出岗位信息
     *
     * @param appFileIds 申请档案id
     * @return 申请档案id：录用推荐数据
     */
    public static Map<Long, DynamicObject> readRecommendDataToJobRank(List<Long> appFileIds) {
        // A null or empty input returns an empty map without querying.
        if (appFileIds == null || appFileIds.isEmpty()) {
            return Collections.emptyMap();
        }
        List<String> queryColumn = Lists.newArrayListWithExpectedSize(1);
        queryColumn.add("id");
        queryColumn.add("handlestatus");
        // Only id and handlestatus are read here, for the latest recommendation of each
        // application file.
        Map<Long, DynamicObject> hireRecommends = HireDataHelper.getLatestHireHireDynByAppFileId("tspr_hirerecommendmodel", appFileIds, queryColumn);
        List<Long> pkIds = Lists.newArrayListWithExpectedSize(appFileIds.size());
        hireRecommends.forEach((appFile, recDy) -> {
            // A file whose latest recommendation is not in status "S" is left out of the result.
            if ("S".equals(recDy.getString("handlestatus"))) {
                pkIds.add(recDy.getLong("id"));
            }
        });
        HRBaseServiceHelper dbService = new HRBaseServiceHelper("tspr_hirerecommendmodel");
        // 重新读取一次录用推荐, 并转换岗位字段数据;
        DynamicObject[] fullColumnRecDy = dbService.loadDynamicObjectArray(pkIds.toArray(new Long[0]));
        // 名称--->实体
        HireJobRankService.initPositionAndJobInfoModelByHireDyn(Lists.newArrayList(fullColumnRecDy));
        Map<Long, DynamicObject> resultData = Maps.newHashMapWithExpectedSize(appFileIds.size());
        for (DynamicObject dynamicObject : fullColumnRecDy) {
            // The key is the appfile ID taken from each reloaded record, so the map is keyed by
            // application file ID as the caller expects.
            Long id = HistoryEntityUtils.getDynamicObjectFieldId(dynamicObject, "appfile");
            resultData.put(id, dynamicObject);
        }
        return resultData;

    }

    public static void handleRecInfoForCompleteTask(DynamicObject[] recommendDys) {
        // All records in the batch get the same timestamp. Status "S" makes them visible to
        // readRecommendDataToJobRank.
        Date nowTime = HRDateTimeUtils.localDateTime2Date(LocalDateTime.now());
        for (DynamicObject recommendDy : recommendDys) {
            recommendDy.set("handletime", nowTime);
            recommendDy.set("handlestatus", "S");
            HireJobRankService.convertPositionAndJobValSave(recommendDy);
        }
    }

    public static boolean existenceHireRecommend(long appFileId) {
        return HireService.existenceHireData(appFileId, "tspr_hirerecommendmodel");
    }
}
