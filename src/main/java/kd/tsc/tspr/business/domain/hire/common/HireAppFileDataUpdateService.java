/*
 * Copies selected fields from hire records (recommendation, job rank, salary) onto the
 * application-file records they point to. Each public update method names its source fields and
 * passes a source-to-target field map to updateAppFileMsg. That method gathers application-file
 * ids, loads the updatable application files through AppFileDataHelper, pairs each with its hire
 * record, writes the values and saves them in one batch. Status codes are translated through
 * APPFILEKEY_HIREVAL_APPFILEVAL in convertVal. The static maps are filled once in the static
 * initializer and only read afterwards.
 */
package kd.tsc.tspr.business.domain.hire.common;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.history.util.HistoryEntityUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tspr.business.domain.appfile.AppFileDataHelper;

/**
 * HIRE服务改变时，从HIRE到招聘申请的所有相关数据更新
 **/
public class HireAppFileDataUpdateService {

    /**
     * 简历数据更新对应关系map<hire entity key,简历 entity key>
     */
    private static final Map<String, String> RECOMMEND_APPFILE_UPDATEMAP = Maps.newHashMap();


    /**
     * 简历数据更新对应关系map<hire entity key,简历 entity key>
     */
    private static final Map<String, String> JOBRANK_APPFILE_UPDATEMAP = Maps.newHashMap();
    /**
     * 简历数据更新对应关系map<hire entity key,简历 entity key>
     */
    private static final Map<String, String> SALARY_APPFILE_UPDATEMAP = Maps.newHashMap();
    /**
     * hire的字段值对应简历对应字段值
     */
    private static final Map<String, Map<Object, Object>> APPFILEKEY_HIREVAL_APPFILEVAL = Maps.newHashMap();

    static {
        // 推荐更新
        RECOMMEND_APPFILE_UPDATEMAP.put("createtime", "employrecomnewesttime");
        RECOMMEND_APPFILE_UPDATEMAP.put("feedbackresult", "empolyfeedbackresult");
        // 调级
        JOBRANK_APPFILE_UPDATEMAP.put("createtime", "lasthirejobrankstarttime");
        JOBRANK_APPFILE_UPDATEMAP.put("handlestatus", "jobrankstatus");
        // 调级 值对应
        Map<Object, Object> jobRankMap = Maps.newHashMapWithExpectedSize(4);
        jobRankMap.put("I", "I");
        jobRankMap.put("S", "S");
        jobRankMap.put("A", "W");
        jobRankMap.put("C", "W");
        // Keyed by the application-file field name, because convertVal is given the target column.
        APPFILEKEY_HIREVAL_APPFILEVAL.put("jobrankstatus", jobRankMap);
        // 定薪
        SALARY_APPFILE_UPDATEMAP.put("createtime", "lasthiresalarystartime");
        SALARY_APPFILE_UPDATEMAP.put("handlestatus", "setsalarystatus");
        // 定薪 值对应
        Map<Object, Object> salaryMap = Maps.newHashMapWithExpectedSize(4);
        salaryMap.put("I", "I");
        salaryMap.put("S", "S");
        salaryMap.put("A", "W");
        salaryMap.put("C", "W");
        APPFILEKEY_HIREVAL_APPFILEVAL.put("setsalarystatus", salaryMap);
    }


    /**
     * A null or empty list does nothing; each listed column is used only if the update map has an
     * entry for it.
     */
    public static void updateRecommend(List<DynamicObject> recommendDyns) {
        List<String> updateColumn = Lists.newArrayListWithExpectedSize(2);
        updateColumn.add("createtime");
        updateColumn.add("feedbackresult");
        updateAppFileMsg(recommendDyns, updateColumn, "appfile", RECOMMEND_APPFILE_UPDATEMAP);
    }

    public static void updateJobRank(List<DynamicObject> jobRankDyns) {
        List<String> updateColumn = Lists.newArrayListWithExpectedSize(2);
        updateColumn.add("createtime");
        updateColumn.add("handlestatus");
        updateAppFileMsg(jobRankDyns, updateColumn, "appfile", JOBRANK_APPFILE_UPDATEMAP);
    }

    public static void updateSalary(List<DynamicObject> salaryDyns) {
        List<String> updateColumn = Lists.newArrayListWithExpectedSize(2);
        updateColumn.add("createtime");
        updateColumn.add("handlestatus");
        updateAppFileMsg(salaryDyns, updateColumn, "appfile", SALARY_APPFILE_UPDATEMAP);
    }


    /**
     * 更新简历
     *
     * @param dynamicObjects      HIRE实体数据
     * @param updateColumns       需要从HIRE实体快照同步的字段
     * @param appFileKey          关联到简历实体的字段key
     * @param dynAppFileUpdateMap hire实体字段key - 简历实体字段key，从HIRE实体快照同步简历实体字段
     */
    private static void updateAppFileMsg(List<DynamicObject> dynamicObjects, List<String> updateColumns,
                                         String appFileKey, Map<String, String> dynAppFileUpdateMap) {
        if (dynamicObjects == null || dynamicObjects.isEmpty()) {
            return;
        }
        // 简历ID集合
        List<Long> appFileIds = getAppFileIdByDyn(dynamicObjects, appFileKey);
        // 可以更新信息的简历实体数据
        DynamicObject[] appFileDyns = AppFileDataHelper.queryHireInfoAppFile(appFileIds);
        // Returns without saving when queryHireInfoAppFile finds none of the ids updatable.
        if (appFileDyns.length == 0) {
            return;
        }
        // key 简历id - value hire数据
        Map<Long, DynamicObject> appFileIdAndDyn = Maps.newHashMapWithExpectedSize(appFileDyns.length);
        // Pairs are keyed by the hire record's "appfile" field; when several hire records point to
        // the same application file, the last one in the list wins.
        for (DynamicObject dynamicObject : dynamicObjects) {
            Long appFileIdFromHire = HistoryEntityUtils.getDynamicObjectFieldId(dynamicObject, "appfile");
            appFileIdAndDyn.put(appFileIdFromHire, dynamicObject);
        }

        for (DynamicObject appFileDyn : appFileDyns) {
            Long appFileId = appFileDyn.getLong("id");
            // The hire record paired with this application file supplies the new values.
            DynamicObject dynamicObject = appFileIdAndDyn.get(appFileId);
            for (String updateColumn : updateColumns) {
                // 简历实体字段key
                String columnForAppFile = dynAppFileUpdateMap.get(updateColumn);
                // Columns without a target mapping are skipped.
                if (HRStringUtils.isEmpty(columnForAppFile)) {
                    continue;
                }
                // The raw hire value is written through convertVal, so status columns get their
                // translated code.
                Object updateVal = dynamicObject.get(updateColumn);
                // 设置简历新值，部分有取值范围的需要进行值的映射
                appFileDyn.set(columnForAppFile, convertVal(columnForAppFile, updateVal));
            }
        }
        // A single batch save after every loaded application file has been updated.
        AppFileDataHelper.updateHireInfoAppFile(appFileDyns);

    }


    /**
     * 从HIRE实体中获取简历ID集合
     *
     * @param dynamicObjects HIRE实体数据
     * @param appFileKey     hire实体关联简历实体的字段key
     */
    private static List<Long> getAppFileIdByDyn(List<DynamicObject> dynamicObjects, String appFileKey) {
        List<Long> appFileIds = Lists.newArrayListWithExpectedSize(dynamicObjects.size());
        for (DynamicObject dynamicObject : dynamicObjects) {
            // Ids keep the input order and may repeat.
            Long appFileIdFromHire = HistoryEntityUtils.getDynamicObjectFieldId(dynamicObject, appFileKey);
            appFileIds.add(appFileIdFromHire);
        }
        return appFileIds;
    }


    /**
     * 设置简历新值，部分有取值范围的需要进行值的映射
     */
    private static Object convertVal(String hireKey, Object updateVal) {
        // Unmapped columns pass the value through unchanged. For a mapped column, a code not
        // listed yields null; for example, "X" for setsalarystatus becomes null.
        Map<Object, Object> dyValAndAppFileVal = APPFILEKEY_HIREVAL_APPFILEVAL.get(hireKey);
        if (dyValAndAppFileVal == null) {
            return updateVal;
        }
        return dyValAndAppFileVal.get(updateVal);
    }


}
