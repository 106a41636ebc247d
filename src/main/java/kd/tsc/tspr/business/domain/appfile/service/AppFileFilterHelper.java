/*
 * Turns resume-filter feedback into counters on application files. updateAppFileFilterFeedBackData
 * groups "tspr_resumefilter" rows by file, feedback status and conclusion. It folds the group
 * counts into a five-slot int array per file and hands the map to updateFilterStatus. That method
 * loads the files, writes the five counters and a "filterstatus" summary for each file found in
 * the map, and saves all files in one update.
 */
package kd.tsc.tspr.business.domain.appfile.service;

import com.google.common.collect.Maps;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tspr.business.domain.appfile.AppFileHelper;
import kd.tsc.tspr.business.domain.resumefilter.service.ResumeFilterHelper;
import kd.tsc.tsrbs.common.utils.TSCBaseUtils;

public class AppFileFilterHelper {
    private static final Log logger = LogFactory.getLog(AppFileFilterHelper.class);
    private static final String KEY_FILTERFEEDBACKSTATUS = "filterfeedbackstatus";
    private static final String KEY_FILTERFEEDBACKCONCLUSION = "filterfeedbackconclusion";
    /**
     * Array slots follow this order: slot 0 holds files without feedback, and slots 1 to 4 hold
     * the conclusion values used as indexes.
     */
    private static final String[] FILTER_KEYS = new String[]{"nofkfilterfknum", "suitfilterfknum", "nosuitfilterfknum", "tfposfilterfknum", "pendfilterfknum"};

    private AppFileFilterHelper() {
    }

    /**
     * @description 判断当前档案是否已存在筛选记录
     * @param appFileId 档案id
     * @return boolean
     */
    public static boolean isExistFilterTaskByAppFileId(Long appFileId) {
        logger.info("AppFileFilterHelper.isExistFilterTaskByAppFileId {}", appFileId);
        HRBaseServiceHelper helper = new HRBaseServiceHelper("tspr_resumefilter");
        return helper.isExists(new QFilter[]{new QFilter("appfile", "=", appFileId)});
    }

    public static void updateAppFileFilterFeedBackData(List<Long> appFileIdList) {
        logger.info("updateAppFileFilterFeedBackData {}", appFileIdList);
        HRBaseServiceHelper helper = new HRBaseServiceHelper("tspr_resumefilter");
        try (DataSet dataSet = helper.queryDataSet("AppFileList.updateAppFileFilterFeedBackData", "appfile" + ',' + KEY_FILTERFEEDBACKSTATUS + ',' + KEY_FILTERFEEDBACKCONCLUSION, (new QFilter("appfile", "in", appFileIdList)).toArray())) {
            DataSet finish = dataSet.groupBy(new String[]{"appfile", KEY_FILTERFEEDBACKSTATUS, KEY_FILTERFEEDBACKCONCLUSION}).count().finish();
            Iterator<Row> iterator = finish.iterator();
            Map<Long, int[]> dataMap = Maps.newHashMapWithExpectedSize(appFileIdList.size());

            while(iterator.hasNext()) {
                Row rs = iterator.next();
                Long appfileId = rs.getLong("appfile");
                // Each file gets one array of five slots, matching FILTER_KEYS, the first time one
                // of its groups appears.
                int[] arr = dataMap.computeIfAbsent(appfileId, (pk) -> {
                    return new int[5];
                });
                String status = rs.getString(KEY_FILTERFEEDBACKSTATUS);
                Integer count = rs.getInteger("count");
                // 已反馈的按结论计数，其余计入未反馈
                if ("3".equals(status)) {
                    // Only status "3" counts by conclusion, and the conclusion is used directly as
                    // the slot index, so it must lie between 1 and 4. groupBy makes each (file,
                    // status, conclusion) group unique, so plain assignment is enough.
                    arr[rs.getInteger(KEY_FILTERFEEDBACKCONCLUSION)] = count;
                } else {
                    // Every other status, null included, is added into slot 0. Status "1" with
                    // count 2 and status "2" with count 1 give arr[0] = 3.
                    arr[0] += count;
                }
            }

            updateFilterStatus(appFileIdList, dataMap);
        }

    }

    public static void updateFilterStatus(List<Long> appFileIdList, Map<Long, int[]> dataMap) {
        DynamicObject[] appFiles = AppFileHelper.queryAppFiles(appFileIdList, TSCBaseUtils.getSelectPropertiesString(FILTER_KEYS[0], FILTER_KEYS[1], FILTER_KEYS[2], FILTER_KEYS[4], FILTER_KEYS[3], "filterstatus"));

        for (DynamicObject appFile : appFiles) {
            // Files without resume-filter rows have no map entry and keep their values, although
            // they are still passed to update.
            setAppFileFilterField(dataMap, appFile);
        }

        AppFileHelper.update(appFiles);
    }

    private static void setAppFileFilterField(Map<Long, int[]> dataMap, DynamicObject appFile) {
        int[] arr = dataMap.get(appFile.getLong("id"));
        if (arr != null) {
            // All five counters are written, zeros included, so an older count does not remain
            // once its group is gone.
            for(int i = 0; i < FILTER_KEYS.length; ++i) {
                appFile.set(FILTER_KEYS[i], arr[i]);
            }

            // filterstatus lists the 1-based numbers of slots with a positive count, wrapped in
            // commas: {2,0,1,0,0} gives ",1,3,", and all zeros give ",".
            StringBuilder filterStatusSb = new StringBuilder(",");

            for(int i = 0; i < arr.length; ++i) {
                if (arr[i] > 0) {
                    filterStatusSb.append(i + 1).append(",");
                }
            }

            appFile.set("filterstatus", filterStatusSb.toString());
        }

    }

    public static DynamicObject queryOneResumeFilterTaskByPk(Object resumeFilterTasksPk) {
        return ResumeFilterHelper.queryOneResumeFilterTaskByPk(resumeFilterTasksPk);
    }
}
