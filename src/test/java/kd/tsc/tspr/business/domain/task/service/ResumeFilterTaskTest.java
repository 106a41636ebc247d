/*
 * Runs the ResumeFilterTask job once over seeded application files and filter tasks, then checks
 * both of its effects: feedback status changes on stale unanswered tasks, and counters and a
 * status list recomputed on the application file. Rows are created with HostTestData.row and
 * addressed by their ids, and the store is reset before each test.
 */
package kd.tsc.tspr.business.domain.task.service;

import static kd.tsc.tspr.business.domain.HostTestData.id;
import static kd.tsc.tspr.business.domain.HostTestData.row;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Date;
import java.util.HashMap;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.store.Store;

class ResumeFilterTaskTest {

    @BeforeEach
    void setUp() {
        Store.reset();
    }

    @Test
    void unansweredFeedbackOlderThanThreeDaysExpiresAndAppFileCountersAreRecomputed() {
        long appFile = id(row("tspr_appfile", "name", "张三", "nofkfilterfknum", 0));
        long other = id(row("tspr_appfile", "name", "李四", "nofkfilterfknum", 0));
        // Four days old is past the three-day limit in the test name; the recent task, one day
        // old, stays inside it.
        Date old = daysAgo(4);
        // Three tasks cover the cases: old and unanswered (status 1) should move to 2, old but
        // answered (status 3, conclusion 1) must stay 3, and recent and unanswered must stay 1.
        long expired = id(row("tspr_resumefilter", "appfile", appFile, "createtime", old, "filterfeedbackstatus", "1"));
        long answered = id(row("tspr_resumefilter", "appfile", appFile, "createtime", old, "filterfeedbackstatus", "3",
                "filterfeedbackconclusion", 1));
        long recent = id(row("tspr_resumefilter", "appfile", other, "createtime", daysAgo(1), "filterfeedbackstatus", "1"));

        // The job is run directly, with the thread's current request context and an empty
        // parameter map.
        new ResumeFilterTask().execute(RequestContext.get(), new HashMap<>());

        assertEquals("2", Store.get("tspr_resumefilter", expired).getString("filterfeedbackstatus"));
        assertEquals("3", Store.get("tspr_resumefilter", answered).getString("filterfeedbackstatus"));
        assertEquals("1", Store.get("tspr_resumefilter", recent).getString("filterfeedbackstatus"));
        DynamicObject counted = Store.get("tspr_appfile", appFile);
        // nofkfilterfknum starts at 0 and is expected to be 1 for the one expired task;
        // suitfilterfknum 1 matches the single task with conclusion 1, and filterstatus is
        // expected as the comma-wrapped list ",1,2,".
        assertEquals(1, counted.getInt("nofkfilterfknum"));
        assertEquals(1, counted.getInt("suitfilterfknum"));
        assertEquals(",1,2,", counted.getString("filterstatus"));
        // The other file's only task is recent, so its counter is expected to stay 0.
        assertEquals(0, Store.get("tspr_appfile", other).getInt("nofkfilterfknum"));
    }

    /**
     * Moves the current local time back by whole days in the system zone, so the expiry check
     * works on wall-clock dates.
     */
    private static Date daysAgo(int days) {
        return Date.from(LocalDateTime.now().minusDays(days).atZone(ZoneId.systemDefault()).toInstant());
    }
}
