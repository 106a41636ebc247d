/*
 * Counts tspr_appfile rows, either per recruitment stage for one position, per position for a
 * list, or in total for one position. Each method selects only the grouping field, groups on it
 * with count, and reads the count column from the grouped DataSet. Both DataSets are closed by
 * nested try-with-resources. Null or empty input returns an empty map or 0 without querying.
 */
package kd.tsc.tspr.business.domain.position.service;

import com.google.common.collect.Maps;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class PositionModelAdapter {


    /**
     * Static-only holder; the throwing constructor stops instances from being created.
     */
    private PositionModelAdapter() {
        throw new IllegalStateException("Utility class");
    }


    /**
     * 根据岗位id获取各个招聘阶段人数
     */
    public static Map<Long, Integer> getRecruitmentStageCountByPositionId(Long positionId) {
        if (positionId == null) {
            return Collections.emptyMap();
        }

        /**
         * 招聘阶段id -> count
         */
        Map<Long, Integer> result = Maps.newHashMap();

        // Grouping on recrustg.id gives one row per stage that has files: files in stages S1, S1,
        // S2 give {S1:2, S2:1}, and stages with no files are absent.
        HRBaseServiceHelper dbServiceAppFile = new HRBaseServiceHelper("tspr_appfile");
        try (DataSet dataSet = dbServiceAppFile.queryDataSet("getRecruitmentStageCountByPositionId_0",
                "recrustg.id",
                new QFilter("position.id", "=", positionId).toArray())) {
            try (DataSet groupSet = dataSet.groupBy(new String[]{"recrustg.id"}).count().finish()) {
                for (Row row : groupSet) {
                    row.getLong("count");
                    result.put(row.getLong("recrustg.id"), row.getInteger("count"));
                }
            }
        }

        return result;
    }

    /**
     * 根据岗位id列表获取岗位对应简历数<br/>
     * 列表中没有对应数据的岗位id，在返回值中对应的简历数为0<br/>
     * pattern = "{positionId: count}"
     */
    public static Map<Long, Integer> getCountByPositionId(List<Long> positionIds) {
        if (positionIds == null || positionIds.isEmpty()) {
            return Collections.emptyMap();
        }

        // Every requested id is seeded with 0 first, and the ids found by the query overwrite it:
        // [P1,P2] with three files on P1 gives {P1:3, P2:0}.
        Map<Long, Integer> result = Maps.newHashMap();
        /**
         * 初始化默认值
         */
        positionIds.forEach(positionId -> {
            result.put(positionId, 0);
        });

        HRBaseServiceHelper dbServiceAppFile = new HRBaseServiceHelper("tspr_appfile");
        try (DataSet dataSet = dbServiceAppFile.queryDataSet("getCountByPositionId_0",
                "position.id",
                new QFilter("position.id", "in", positionIds).toArray())) {
            try (DataSet groupSet = dataSet.groupBy(new String[]{"position.id"}).count().finish()) {
                for (Row row : groupSet) {
                    result.put(row.getLong("position.id"), row.getInteger("count"));
                }
            }
        }

        return result;
    }

    /**
     * 岗位单个id获取对应人数
     */
    public static Long getCountBySinglePositionId(Long positionId) {
        if (positionId == null) {
            return 0L;
        }

        // The filter is a single id, so grouping yields at most one row; with no files the loop
        // never runs and the result stays 0L.
        Long result = 0L;

        HRBaseServiceHelper dbServiceAppFile = new HRBaseServiceHelper("tspr_appfile");
        try (DataSet dataSet = dbServiceAppFile.queryDataSet("getCountBySinglePositionId_0",
                "position.id",
                new QFilter("position.id", "=", positionId).toArray())) {
            try (DataSet groupSet = dataSet.groupBy(new String[]{"position.id"}).count().finish()) {
                for (Row row : groupSet) {
                    result = row.getLong("count");
                }
            }
        }

        return result;
    }


}
