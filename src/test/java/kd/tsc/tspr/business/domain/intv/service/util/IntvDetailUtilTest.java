/*
 * Exercises IntvDetailUtil on interviews set up through an ArgIntvHelperTest instance. The tests
 * cover cancelling a whole arrangement or one candidate, refusing to cancel an evaluated
 * candidate, recording sign-in, reply and overall result, and cancelling the meeting of one group.
 * Each test arranges first, calls the util, awaits the thread pools where async work follows, then
 * reads rows back from Store. The instance's public fields carry the arrangement, interviewer and
 * first candidate from arrangeOne to the assertions.
 */
package kd.tsc.tspr.business.domain.intv.service.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.mq.MQFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.store.Store;
import kd.bos.threads.ThreadPools;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.tsc.tspr.business.domain.intv.service.IntvTestData;
import kd.tsc.tspr.business.domain.intv.service.ArgIntvHelperTest;

class IntvDetailUtilTest {

    /**
     * A plain instance that JUnit does not run here; its fields are filled only when arrangeOne is
     * called.
     */
    private final ArgIntvHelperTest arranged = new ArgIntvHelperTest();

    @BeforeEach
    void setUp() {
        Store.reset();
        MQFactory.get().clear();
    }

    /**
     * Returns the rows of an entity for the current arrangement; it works only after arrangeOne
     * has set argIntv.
     */
    private List<DynamicObject> rows(String entity) {
        return Store.query(entity, new QFilter("argintv", "=", arranged.argIntv.getLong("id")));
    }

    /**
     * Returns the first candidate task of the given application file.
     */
    private DynamicObject task(DynamicObject appFile) {
        return Store.query("tspr_appfiletask", new QFilter("application", "=", appFile.getLong("id"))).get(0);
    }

    @Test
    void cancelWholeInterview() {
        arranged.arrangeOne(1);
        // Clearing after arranging leaves only the cancel records for the opNumbers check.
        MQFactory.get().clear();

        // The whole arrangement is passed with no candidate tasks and false, and the call returns
        // true.
        assertTrue(IntvDetailUtil.cancelIntv(List.of(arranged.argIntv), null, false));
        ThreadPools.awaitAll();

        // After a full cancel, the arrangement, interviewer tasks and evaluations end at C and the
        // candidate tasks at B. The meeting also moves to C and the process is abandoned.
        assertEquals("C", Store.get("tspr_argintv", arranged.argIntv.getPkValue()).getString("interviewstatus"));
        assertTrue(rows("tspr_intvtask").stream().allMatch(task -> "C".equals(task.getString("taskstatus"))));
        assertTrue(rows("tspr_appfiletask").stream().allMatch(task -> "B".equals(task.getString("taskstatus"))));
        assertTrue(rows("tspr_intvevl").stream().allMatch(evl -> "C".equals(evl.getString("handlestatus"))));
        assertEquals("C", Store.rows("yzj_meeting").get(0).getString("status"));
        assertEquals("abandoned", Store.rows("wf_processinstance").get(0).getString("status"));
        List<DynamicObject> cancels = Store.query("msg_message", new QFilter("title", "=", "取消面试通知"));
        // Three cancel emails, plus a notice whose userids hold the interviewer id wrapped in
        // commas, for example ",42,".
        assertEquals(3, cancels.stream().filter(mail -> "email".equals(mail.getString("notifytype"))).count());
        assertTrue(cancels.stream().anyMatch(notice -> ("," + arranged.intver.getLong("id") + ",").equals(notice.getString("userids"))));
        assertEquals(List.of("cancel_intv", "cancel_intv"), ArgIntvHelperTest.opNumbers());
    }

    @Test
    void cancelOneCandidate() {
        // The MQ is not cleared here, so opNumbers still holds the two arg_intv records and the
        // cancel record comes third.
        arranged.arrangeOne(1);
        DynamicObject bobTask = task(arranged.appFile);

        // Cancelling one candidate passes only that task, with true.
        assertTrue(IntvDetailUtil.cancelIntv(null, Collections.singletonList(bobTask), true));
        ThreadPools.awaitAll();

        assertEquals("B", task(arranged.appFile).getString("taskstatus"));
        // Only the first candidate's task moves to B. The other candidate task, the interviewer
        // task and the arrangement stay at A.
        assertEquals(1, rows("tspr_appfiletask").stream().filter(task -> "A".equals(task.getString("taskstatus"))).count());
        assertEquals("C", Store.query("tspr_intvevl", new QFilter("appfiletask", "=", bobTask.getLong("id"))).get(0).getString("handlestatus"));
        assertEquals("A", rows("tspr_intvtask").get(0).getString("taskstatus"));
        assertEquals("A", Store.get("tspr_argintv", arranged.argIntv.getPkValue()).getString("interviewstatus"));
        List<DynamicObject> cancels = Store.query("msg_message", new QFilter("title", "=", "取消面试通知"));
        // Two cancel messages for the single candidate, one of them sent to that candidate.
        assertEquals(2, cancels.size());
        assertTrue(cancels.stream().anyMatch(mail -> mail.getString("params").contains("bob@mail.example.com")));
        assertEquals(List.of("cancel_intv"), ArgIntvHelperTest.opNumbers().subList(2, 3));
    }

    @Test
    void evaluatedCandidateCannotBeCancelled() {
        arranged.arrangeOne(1);
        DynamicObject bobTask = task(arranged.appFile);
        DynamicObject evl = Store.query("tspr_intvevl", new QFilter("appfiletask", "=", bobTask.getLong("id"))).get(0);
        // Both statuses of the evaluation are set to B before the cancel is attempted.
        evl.set("handlestatus", "B");
        evl.set("interviewstatus", "B");
        Store.save(evl);

        // cancelIntv then returns false and leaves the candidate task at A.
        assertFalse(IntvDetailUtil.cancelIntv(null, Collections.singletonList(bobTask), true));
        assertEquals("A", task(arranged.appFile).getString("taskstatus"));
    }

    @Test
    void signInReplyAndTotalResult() {
        arranged.arrangeOne(1);
        // The MQ is cleared so the four op numbers asserted at the end come only from these
        // updates.
        MQFactory.get().clear();
        DynamicObject bobTask = task(arranged.appFile);

        IntvDetailUtil.updateSignInStatus(bobTask, "B");
        // Later calls reread the task from Store so each one sees the row as saved by the call
        // before it.
        IntvDetailUtil.updateReplyStatus(task(arranged.appFile), "B");
        assertEquals("B", task(arranged.appFile).getString("signinstatus"));
        assertEquals("B", task(arranged.appFile).getString("applicationanswer"));

        // 找不到面试评价时保存失败，报错并回滚
        DynamicObject bobEvl = Store.query("tspr_intvevl", new QFilter("appfiletask", "=", bobTask.getLong("id"))).get(0);
        // With the evaluation deleted, updateTotalResult throws and the task stays at A.
        Store.delete("tspr_intvevl", bobEvl.getPkValue());
        assertThrows(RuntimeException.class, () -> IntvDetailUtil.updateTotalResult(task(arranged.appFile), "A"));
        assertEquals("A", task(arranged.appFile).getString("taskstatus"));
        // Saving the held evaluation back restores it, so the same call then succeeds.
        Store.save(bobEvl);
        IntvDetailUtil.updateTotalResult(task(arranged.appFile), "A");
        DynamicObject done = task(arranged.appFile);
        // The task reaches C with evaluation status A, and the evaluation's handle status becomes
        // B. The arrangement stays at A while the other candidate is still at A.
        assertEquals("C", done.getString("taskstatus"));
        assertEquals("A", done.getString("intvevlstatus"));
        assertEquals("B", Store.query("tspr_intvevl", new QFilter("appfiletask", "=", done.getLong("id"))).get(0).getString("handlestatus"));
        assertEquals("A", Store.get("tspr_argintv", arranged.argIntv.getPkValue()).getString("interviewstatus"));

        // The remaining task at A belongs to the other candidate. Its result B moves both the
        // arrangement and the interviewer task to B.
        DynamicObject carolTask = rows("tspr_appfiletask").stream().filter(task -> "A".equals(task.getString("taskstatus"))).findFirst().get();
        IntvDetailUtil.updateTotalResult(carolTask, "B");
        assertEquals("B", Store.get("tspr_argintv", arranged.argIntv.getPkValue()).getString("interviewstatus"));
        assertEquals("B", rows("tspr_intvtask").get(0).getString("taskstatus"));
        // 已完成的任务不再修改
        assertEquals(null, IntvDetailUtil.updateSignInStatus(task(arranged.appFile), "C"));
        // Sign-in, reply and the two successful result updates each publish one record, in call
        // order. The failed call and the null call add none.
        assertEquals(List.of("sign_in_intv", "reply_intv", "general_eva_intv", "general_eva_intv"), ArgIntvHelperTest.opNumbers());
    }

    @Test
    void cancelCandidatesOfOneGroupCancelsItsMeeting() {
        DynamicObject intver = IntvTestData.user("alice");
        DynamicObject bob = IntvTestData.appFile("bob");
        DynamicObject carol = IntvTestData.appFile("carol");
        DynamicObject argIntv = IntvTestData.argIntv(IntvTestData.arranger(), IntvTestData.day(1), 9 * 3600,
            new DynamicObject[]{intver}, new DynamicObject[]{IntvTestData.intverFile(intver)}, bob, carol);
        DynamicObjectCollection groups = IntvTestData.groups(argIntv);
        DynamicObject second = groups.addNew();
        // The second group copies the first. Resetting id to 0 keeps the copy from carrying the
        // first group's id, and the copy starts at 14:00 (50,400 s).
        HRDynamicObjectUtils.copy(groups.get(0), second);
        second.set("id", 0L);
        second.set("intvstarttime", 14 * 3600);
        // Removing candidate 1 from the first group and candidate 0 from the second leaves one
        // candidate per group.
        groups.get(0).getDynamicObjectCollection("groupcandate").remove(1);
        second.getDynamicObjectCollection("groupcandate").remove(0);
        // The arrangement is saved first, and the object returned by Store.save is what gets
        // arranged.
        ArgIntvHelperTest.arrange(Store.save(argIntv), true);
        DynamicObject bobTask = Store.query("tspr_appfiletask", new QFilter("application", "=", bob.getLong("id"))).get(0);

        assertTrue(IntvDetailUtil.cancelIntv(null, Collections.singletonList(bobTask), true));
        ThreadPools.awaitAll();

        // The cancelled candidate's group is found through its channel relation, whose channel
        // holds the meeting id as a string.
        DynamicObject bobGroupRelation = Store.query("tspr_channelrelation", new QFilter("intvgroup", "=", bobTask.getLong("intvgroup.id"))).get(0);
        assertEquals("C", Store.get("yzj_meeting", Long.valueOf(bobGroupRelation.getString("channel"))).getString("status"));
        // Only that group's meeting moves to C and the other stays at A. Of the two interviewer
        // tasks, in store order, the first is C and the second A.
        assertEquals(1, Store.rows("yzj_meeting").stream().filter(meeting -> "A".equals(meeting.getString("status"))).count());
        assertEquals(List.of("C", "A"), Store.rows("tspr_intvtask").stream().map(task -> task.getString("taskstatus")).collect(Collectors.toList()));
    }
}
