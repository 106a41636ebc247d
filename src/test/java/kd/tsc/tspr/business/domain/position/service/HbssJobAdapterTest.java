/*
 * Checks that HbssJobAdapter reports a job's level and grade ranges as row ids, and that
 * PositionDataHelper turns the same job into filters limiting a position's level and grade choices
 * to those ranges. Levels and grades are ordered by their seq fields, and the job's low and high
 * references mark the bounds.
 */
package kd.tsc.tspr.business.domain.position.service;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.store.Store;

/**
 * 职位的职级、职等范围及职位表单的职级、职等过滤
 */
class HbssJobAdapterTest {

    @BeforeEach
    void setUp() {
        Store.reset();
    }

    /**
     * Returns the ids of the rows matched by the filter, in query order.
     */
    private static List<Long> ids(String entity, QFilter filter) {
        return Store.query(entity, filter).stream().map(row -> row.getLong("id")).collect(Collectors.toList());
    }

    @Test
    void jobLevelAndGradeRanges() {
        // Four levels get seq 1 to 4 and three grades get seq 1 to 3.
        long[] levels = new long[4];
        for (int i = 0; i < levels.length; i++) {
            levels[i] = PositionTestData.save("hbjm_joblevelhr", "joblevelseq", i + 1).getLong("id");
        }
        long[] grades = new long[3];
        for (int i = 0; i < grades.length; i++) {
            grades[i] = PositionTestData.save("hbjm_jobgradehr", "jobgradeseq", i + 1).getLong("id");
        }
        // The job spans levels of seq 2 to 3 and grades of seq 1 to 2, so each range holds exactly
        // two ids.
        long jobId = PositionTestData.save("hbjm_jobhr", "lowjoblevel", levels[1], "highjoblevel", levels[2],
                "lowjobgrade", grades[0], "highjobgrade", grades[1]).getLong("id");

        assertEquals(Arrays.asList(levels[1], levels[2]), HbssJobAdapter.getJobLevelRangeByLevelId(jobId));
        assertEquals(Arrays.asList(grades[0], grades[1]), HbssJobAdapter.getJobGradeRangeByGradeId(jobId));

        DynamicObject job = HbssJobAdapter.queryJobDymById(jobId);
        HashMap<String, QFilter> filters = new HashMap<>(4);
        DynamicObject position = new DynamicObject("tspr_position");
        // The filters are stored under the position field names, so each field can be looked up
        // and checked against its own range.
        PositionDataHelper.putJobLevelFilter(position, filters, job);
        PositionDataHelper.putJobGradeFilter(position, filters, job);
        assertEquals(Arrays.asList(levels[1], levels[2]), ids("hbjm_joblevelhr", filters.get("lowjoblevel")));
        // Both level filters give the same seq 2 to 3 rows, so the low and the high field offer
        // the same choices.
        assertEquals(Arrays.asList(levels[1], levels[2]), ids("hbjm_joblevelhr", filters.get("highjoblevel")));
        assertEquals(Arrays.asList(grades[0], grades[1]), ids("hbjm_jobgradehr", filters.get("highjobgrade")));
    }
}
