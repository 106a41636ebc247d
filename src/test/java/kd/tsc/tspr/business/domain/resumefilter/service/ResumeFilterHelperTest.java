/*
 * Seeds two tstpm_rsm rows, one application file and three tspr_resumefilter tasks in the
 * in-memory store, then reads them back through ResumeFilterHelper in three ways: one task by
 * primary key, a chosen subset by id list with named fields, and the candidate map built from a
 * task array. setUp resets the store before the test, so ids and counts start from an empty store.
 */
package kd.tsc.tspr.business.domain.resumefilter.service;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.store.Store;

class ResumeFilterHelperTest {

    @BeforeEach
    void setUp() {
        Store.reset();
    }

    @Test
    void filterTasksAndTheirCandidates() {
        long zhang = saveRsm("张三");
        long li = saveRsm("李四");
        long appFile = (Long) Store.save(new DynamicObject("tspr_appfile")).getPkValue();
        // Tasks 1 and 3 point at the same candidate, so the three tasks name only two distinct
        // candidates, which the map size check below relies on.
        long task1 = saveTask(appFile, zhang);
        long task2 = saveTask(appFile, li);
        long task3 = saveTask(appFile, zhang);

        DynamicObject one = ResumeFilterHelper.queryOneResumeFilterTaskByPk(task2);
        // The application file is read back through the dotted field appfile.id rather than the
        // plain appfile field.
        assertEquals(appFile, one.getLong("appfile.id"));
        assertEquals(li, one.getLong("candidate"));
        DynamicObject[] tasks = ResumeFilterHelper.queryResumeFilterTasks(Arrays.asList(task1, task3), "id", "candidate");
        assertEquals(2, tasks.length);

        // Three tasks but two distinct candidates give a map of size 2 keyed by candidate id, each
        // value a tstpm_rsm row that still carries fullname.
        Map<Long, DynamicObject> candidates = ResumeFilterHelper.getInstance().getCandidateMap(
                ResumeFilterHelper.queryResumeFilterTasks(Arrays.asList(task1, task2, task3), "candidate"));
        assertEquals(2, candidates.size());
        assertEquals("李四", candidates.get(li).getString("fullname"));
    }

    private static long saveRsm(String name) {
        DynamicObject rsm = new DynamicObject("tstpm_rsm");
        rsm.set("fullname", name);
        return (Long) Store.save(rsm).getPkValue();
    }

    /**
     * Every task gets filterfeedbackstatus "1" and only appfile and candidate vary, so lookups can
     * tell tasks apart only by those two fields.
     */
    private static long saveTask(long appFileId, long candidate) {
        DynamicObject task = new DynamicObject("tspr_resumefilter");
        task.set("appfile", appFileId);
        task.set("candidate", candidate);
        task.set("filterfeedbackstatus", "1");
        return (Long) Store.save(task).getPkValue();
    }
}
