/*
 * Runs ArgIntvHelper end to end on the in-memory Store, MQ and thread pools. An arrangement built
 * with IntvTestData goes through arrange, and the tests read back the candidate tasks, interviewer
 * tasks, evaluations, meetings, messages, workflow instances and operation records it produced.
 * arrange fixes the order of helper calls. arrangeOne leaves the arrangement, its interviewer and
 * its first candidate in public fields, so IntvDetailUtilTest can reuse the same setup. opNumbers
 * reads everything published to the operation-record queue, which is why setUp and some tests
 * clear the MQ first.
 */
package kd.tsc.tspr.business.domain.intv.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.cache.CacheFactory;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.mq.MQFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.store.Store;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.bos.threads.ThreadPools;
import kd.tsc.tspr.business.domain.intv.service.interveranswer.HandOverWorkflowAndMailEntity;
import kd.tsc.tsrbs.business.domain.oprecord.service.OprecordMQ;
import kd.tsc.tsrbs.common.entity.oprecord.OprecordMessageModel;

public class ArgIntvHelperTest {

    /**
     * Set by arrangeOne (argIntv and intver also by splitArrangementPerCandidate) and read by
     * later assertions and by IntvDetailUtilTest; null until one of these runs.
     */
    public DynamicObject intver;
    public DynamicObject appFile;
    public DynamicObject argIntv;

    /**
     * Clearing both Store and MQ keeps rows and op records from an earlier test out of the counts
     * asserted here.
     */
    @BeforeEach
    void setUp() {
        Store.reset();
        MQFactory.get().clear();
    }

    /** 面试安排保存后由操作插件调用：生成任务，再执行后续任务 */
    public static void arrange(DynamicObject argIntv, boolean isAddNew) {
        // Before any helper call, the add-or-edit flag is cached for 60 seconds under
        // "isAddNew_Intv" followed by the arrangement id.
        CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache()
            .put("isAddNew_Intv" + argIntv.getLong("id"), String.valueOf(isAddNew), 60, TimeUnit.SECONDS);
        ArgIntvHelper helper = ArgIntvHelper.getInstance();
        // generateFlowOfIntv runs before the save and arrangeInterviewExecuteTasks after it.
        // eachSaveAbandonsOnlyTheTasksOfItsOwnEdit depends on this split to slip another
        // arrangement in between.
        helper.generateFlowOfIntv(argIntv, isAddNew);
        Store.save(argIntv);
        helper.arrangeInterviewExecuteTasks(argIntv);
        // Waits for the pooled work started by the execute step, so meetings, messages and
        // workflow rows exist when the caller asserts.
        ThreadPools.awaitAll();
    }

    /**
     * Arranges one interviewer with two candidates as a new arrangement on the day plusDays ahead,
     * starting 9 * 3600 = 32,400 seconds into that day. For example, arrangeOne(1) schedules the
     * next day at that offset.
     */
    public DynamicObject arrangeOne(int plusDays) {
        DynamicObject arranger = IntvTestData.arranger();
        intver = IntvTestData.user("alice");
        DynamicObject file = IntvTestData.intverFile(intver);
        appFile = IntvTestData.appFile("bob");
        DynamicObject appFile2 = IntvTestData.appFile("carol");
        argIntv = IntvTestData.argIntv(arranger, IntvTestData.day(plusDays), 9 * 3600, new DynamicObject[]{intver},
            new DynamicObject[]{file}, appFile, appFile2);
        arrange(argIntv, true);
        return argIntv;
    }

    public static List<String> opNumbers() {
        // Each published item on OprecordMQ.QUEUE is a list of OprecordMessageModel, so the lists
        // are flattened and their op numbers kept in publish order.
        return MQFactory.get().getPublished(OprecordMQ.QUEUE).stream().flatMap(list -> ((List<?>) list).stream())
            .map(model -> ((OprecordMessageModel) model).getOpnumber()).collect(Collectors.toList());
    }

    @Test
    void arrangeNewInterview() {
        arrangeOne(1);

        QFilter byIntv = new QFilter("argintv", "=", argIntv.getLong("id"));
        List<DynamicObject> appfileTasks = Store.query("tspr_appfiletask", byIntv);
        // One candidate task per candidate, so two for the two candidates of arrangeOne.
        assertEquals(2, appfileTasks.size());
        assertEquals("A", appfileTasks.get(0).getString("taskstatus"));
        assertEquals("A", appfileTasks.get(0).getString("applicationanswer"));
        // The stored interview time is the day plus the start offset in milliseconds: 32,400 s ×
        // 1000 = 32,400,000 ms.
        assertEquals(IntvTestData.day(1).getTime() + 9 * 3600 * 1000L, Store.get("tspr_appfile", appFile.getPkValue()).getDate("interviewtime").getTime());
        List<DynamicObject> intvTasks = Store.query("tspr_intvtask", byIntv);
        // One interviewer task for the single interviewer, with one evaluation per candidate under
        // it, hence two evaluations pointing at that task.
        assertEquals(1, intvTasks.size());
        assertEquals(intver.getLong("id"), intvTasks.get(0).getLong("interviewer.id"));
        List<DynamicObject> evls = Store.query("tspr_intvevl", byIntv);
        assertEquals(2, evls.size());
        assertEquals(intvTasks.get(0).getLong("id"), evls.get(0).getLong("intvtask.id"));
        // The flow locks of both candidates are saved as locked.
        assertEquals(2, Store.query("tspr_appfileflowlock", new QFilter("islocked", "=", true)).size());
        // 云之家会议及渠道关系
        DynamicObject meeting = Store.rows("yzj_meeting").get(0);
        // The first meeting row lists the interviewer's open id as its actor, and the
        // arrangement's channel relation stores that meeting's id as a string.
        assertEquals("open-alice", meeting.getDynamicObjectCollection("actors").get(0).getString("openid"));
        assertEquals(String.valueOf(meeting.getLong("id")), Store.query("tspr_channelrelation", byIntv).get(0).getString("channel"));
        // 邮件：面试官一封、候选人各一封；短信同样
        List<DynamicObject> mails = Store.query("msg_message", new QFilter("notifytype", "=", "email"));
        // Three emails, one to the interviewer and one to each candidate. The content checks tie
        // each mail to its recipient and, for the candidate, to the room.
        assertEquals(3, mails.size());
        assertTrue(mails.stream().anyMatch(mail -> mail.getString("params").contains("alice@example.com")
            && mail.getString("content").contains("alice，请于2")));
        assertTrue(mails.stream().anyMatch(mail -> mail.getString("params").contains("bob@mail.example.com")
            && mail.getString("content").contains("bob，您好") && mail.getString("content").contains("ShenzhenRoom 1-301")));
        assertEquals(3, Store.rows("msg_sms").size());
        // 每个面试官任务一条流程
        assertEquals(1, Store.query("wf_processinstance", new QFilter("businesskey", "=", String.valueOf(intvTasks.get(0).getLong("id")))).size());
        // Two arg_intv records are published for this arrangement.
        assertEquals(List.of("arg_intv", "arg_intv"), opNumbers());
    }

    @Test
    void editInterviewTimeAndInterviewer() {
        arrangeOne(1);
        // The old task id is kept before the edit so its status and process can be checked after
        // it is replaced.
        long oldTaskId = Store.rows("tspr_intvtask").get(0).getLong("id");
        DynamicObject dave = IntvTestData.user("dave");
        DynamicObject daveFile = IntvTestData.intverFile(dave);
        // Clearing the MQ here leaves only the edit's records for the final opNumbers check.
        MQFactory.get().clear();

        DynamicObject edited = Store.get("tspr_argintv", argIntv.getPkValue());
        DynamicObject group = IntvTestData.groups(edited).get(0);
        // The time moves to 10:00–11:00 (36,000 to 39,600 seconds). The interviewer and file lists
        // are emptied and refilled, so time and interviewer both change in one save.
        group.set("intvstarttime", 10 * 3600);
        group.set("intvendtime", 11 * 3600);
        DynamicObjectCollection intvers = group.getDynamicObjectCollection("intver");
        intvers.clear();
        intvers.addNew().set("fbasedataid", dave);
        DynamicObjectCollection files = group.getDynamicObjectCollection("intverfile");
        files.clear();
        files.addNew().set("fbasedataid", daveFile);
        // false makes this an edit of the stored arrangement rather than a new one.
        arrange(edited, false);

        DynamicObject oldTask = Store.get("tspr_intvtask", oldTaskId);
        // The replaced task gets status C and enable "0", which keeps it out of the enable = "1"
        // query for new tasks.
        assertEquals("C", oldTask.getString("taskstatus"));
        assertEquals("0", oldTask.getString("enable"));
        List<DynamicObject> newTasks = Store.query("tspr_intvtask", new QFilter("argintv", "=", argIntv.getLong("id")), new QFilter("enable", "=", "1"));
        assertEquals(1, newTasks.size());
        assertEquals(dave.getLong("id"), newTasks.get(0).getLong("interviewer.id"));
        // The new task gets its own two evaluations, while every evaluation of the old task ends
        // in handle status C.
        assertEquals(2, Store.query("tspr_intvevl", new QFilter("intvtask", "=", newTasks.get(0).getLong("id"))).size());
        assertTrue(Store.query("tspr_intvevl", new QFilter("intvtask", "=", oldTaskId)).stream().allMatch(evl -> "C".equals(evl.getString("handlestatus"))));
        // The candidate task time follows the new start: day plus 36,000,000 ms.
        assertEquals(IntvTestData.day(1).getTime() + 10 * 3600 * 1000L,
            Store.query("tspr_appfiletask", new QFilter("application", "=", appFile.getLong("id"))).get(0).getDate("intvtime").getTime());
        // The existing first meeting row now has the new interviewer as actor, and a start date
        // matching the new time.
        DynamicObject meeting = Store.rows("yzj_meeting").get(0);
        assertEquals("open-dave", meeting.getDynamicObjectCollection("actors").get(0).getString("openid"));
        assertEquals(IntvTestData.day(1).getTime() + 10 * 3600 * 1000L, meeting.getLong("startdate"));
        // The old task's process is abandoned, and the edit publishes two modify_intv records.
        assertEquals("abandoned", Store.query("wf_processinstance", new QFilter("businesskey", "=", String.valueOf(oldTaskId))).get(0).getString("status"));
        assertEquals(List.of("modify_intv", "modify_intv"), opNumbers());
    }

    @Test
    void eachSaveAbandonsOnlyTheTasksOfItsOwnEdit() throws InterruptedException {
        arrangeOne(1);
        // The first interviewer's task id is the business key of the process this test watches.
        String aliceTask = String.valueOf(Store.rows("tspr_intvtask").get(0).getLong("id"));
        ArgIntvHelper helper = ArgIntvHelper.getInstance();
        // 编辑保存回滚后，随后的新安排不放弃该编辑记下的任务
        try (TXHandle tx = TX.required()) {
            helper.generateFlowOfIntv(movedToTen(), false);
            tx.markRollback();
        }
        // A later, unrelated new arrangement must leave the first interviewer's process running.
        arrange(otherArrangement("dave", "erin"), true);
        assertEquals("running", processStatus(aliceTask));

        // 编辑保存期间另一用户新安排面试，编辑仍放弃自己的任务
        DynamicObject edited = movedToTen();
        // Second case: the edit's generate step runs, then another thread arranges a new interview
        // before the edit is saved and executed.
        helper.generateFlowOfIntv(edited, false);
        Thread otherUser = new Thread(() -> arrange(otherArrangement("frank", "grace"), true));
        otherUser.start();
        // join lets the other arrangement finish completely between the two halves of the edit,
        // which gives a fixed interleaving.
        otherUser.join();
        Store.save(edited);
        helper.arrangeInterviewExecuteTasks(edited);
        ThreadPools.awaitAll();
        // Despite the interleaved arrangement, the edit still abandons the process of its own
        // earlier task.
        assertEquals("abandoned", processStatus(aliceTask));
    }

    /**
     * Reloads the stored arrangement and moves its first group to 10:00–11:00 without saving;
     * callers decide when to save.
     */
    private DynamicObject movedToTen() {
        DynamicObject edited = Store.get("tspr_argintv", argIntv.getPkValue());
        IntvTestData.groups(edited).get(0).set("intvstarttime", 10 * 3600);
        IntvTestData.groups(edited).get(0).set("intvendtime", 11 * 3600);
        return edited;
    }

    /**
     * Builds a separate arrangement two days ahead at 09:00, with its own interviewer, file and
     * one candidate.
     */
    private static DynamicObject otherArrangement(String intverName, String candidate) {
        DynamicObject otherIntver = IntvTestData.user(intverName);
        return IntvTestData.argIntv(IntvTestData.arranger(), IntvTestData.day(2), 9 * 3600, new DynamicObject[]{otherIntver},
            new DynamicObject[]{IntvTestData.intverFile(otherIntver)}, IntvTestData.appFile(candidate));
    }

    /**
     * Returns the status of the first workflow instance whose business key matches; get(0) throws
     * if no instance exists.
     */
    private static String processStatus(String businessKey) {
        return Store.query("wf_processinstance", new QFilter("businesskey", "=", businessKey)).get(0).getString("status");
    }

    @Test
    void editAddingInterviewerKeepsTheOthersProcess() {
        arrangeOne(1);
        // Adding a second interviewer must leave the first interviewer's task at status A, with
        // its single process.
        long aliceTaskId = Store.rows("tspr_intvtask").get(0).getLong("id");
        DynamicObject dave = IntvTestData.user("dave");
        DynamicObject edited = Store.get("tspr_argintv", argIntv.getPkValue());
        DynamicObject group = IntvTestData.groups(edited).get(0);
        group.getDynamicObjectCollection("intver").addNew().set("fbasedataid", dave);
        group.getDynamicObjectCollection("intverfile").addNew().set("fbasedataid", IntvTestData.intverFile(dave));
        arrange(edited, false);

        assertEquals("A", Store.get("tspr_intvtask", aliceTaskId).getString("taskstatus"));
        assertEquals(1, Store.query("wf_processinstance", new QFilter("businesskey", "=", String.valueOf(aliceTaskId))).size());
        // Two enabled tasks now exist, and the meeting lists both actors in order. Exactly one
        // message goes to the added interviewer.
        assertEquals(2, Store.query("tspr_intvtask", new QFilter("enable", "=", "1")).size());
        assertEquals(List.of("open-alice", "open-dave"), Store.rows("yzj_meeting").get(0).getDynamicObjectCollection("actors").stream()
            .map(actor -> actor.getString("openid")).collect(Collectors.toList()));
        assertEquals(1, Store.query("msg_message", new QFilter("params", "like", "%dave@example.com%")).size());
    }

    @Test
    void handOverToAnotherInterviewer() {
        arrangeOne(1);
        DynamicObject dave = IntvTestData.user("dave");
        DynamicObject daveFile = IntvTestData.intverFile(dave);
        DynamicObject oldTask = Store.rows("tspr_intvtask").get(0);
        // handOverTo takes a collection of tasks loaded through HRBaseServiceHelper.
        DynamicObjectCollection tasks = new DynamicObjectCollection();
        tasks.add(new HRBaseServiceHelper("tspr_intvtask").loadSingle(oldTask.getPkValue()));

        ArgIntvHelper helper = new ArgIntvHelper();
        // handOverTo only prepares the handover and returns it; the workflow and mail step runs
        // later, in handOverWorkflowAndMail.
        HandOverWorkflowAndMailEntity handOver = helper.handOverTo(tasks, dave, daveFile);
        // 转交页面同时把面试安排中的面试官换为转交人
        DynamicObject stored = Store.get("tspr_argintv", argIntv.getPkValue());
        DynamicObjectCollection intvers = IntvTestData.groups(stored).get(0).getDynamicObjectCollection("intver");
        intvers.clear();
        intvers.addNew().set("fbasedataid", dave);
        Store.save(stored);
        // Runs only after the arrangement has been saved with the new interviewer.
        helper.handOverWorkflowAndMail(handOver);

        DynamicObject newTask = Store.query("tspr_intvtask", new QFilter("interviewer", "=", dave.getLong("id"))).get(0);
        assertEquals("A", newTask.getString("taskstatus"));
        // The new task records the arranger as the person it was passed from, and the new
        // interviewer gets two evaluations on it.
        assertEquals(IntvTestData.ARRANGER, newTask.getLong("passedpersonfrom.id"));
        assertEquals(2, Store.query("tspr_intvevl", new QFilter("intvtask", "=", newTask.getLong("id")), new QFilter("interviewer", "=", dave.getLong("id"))).size());
        // The new interviewer replaces the meeting's actors rather than being added to them. The
        // old process is abandoned, and the new task gets one process.
        DynamicObject meeting = Store.rows("yzj_meeting").get(0);
        assertEquals(List.of("open-dave"), meeting.getDynamicObjectCollection("actors").stream().map(actor -> actor.getString("openid")).collect(Collectors.toList()));
        assertEquals("abandoned", Store.query("wf_processinstance", new QFilter("businesskey", "=", String.valueOf(oldTask.getLong("id")))).get(0).getString("status"));
        assertEquals(1, Store.query("wf_processinstance", new QFilter("businesskey", "=", String.valueOf(newTask.getLong("id")))).size());
        // The handover notice title includes the round name of the interview.
        DynamicObject mail = Store.query("msg_message", new QFilter("title", "=", "转交面试通知：First round")).get(0);
        assertTrue(mail.getString("params").contains("dave@example.com"));
    }

    @Test
    void splitArrangementPerCandidate() {
        // This arrangement is neither saved nor arranged; getDynamicObjects only splits the object
        // in memory.
        DynamicObject arranger = IntvTestData.arranger();
        intver = IntvTestData.user("alice");
        DynamicObject file = IntvTestData.intverFile(intver);
        argIntv = IntvTestData.argIntv(arranger, IntvTestData.day(1), 9 * 3600, new DynamicObject[]{intver},
            new DynamicObject[]{file}, IntvTestData.appFile("bob"), IntvTestData.appFile("carol"));
        DynamicObjectCollection groups = IntvTestData.groups(argIntv);
        // A second group on day 2, starting at 14 * 3600 = 50,400 seconds.
        DynamicObject second = groups.addNew();
        second.set("intvdate", IntvTestData.day(2));
        second.set("intvstarttime", 14 * 3600);

        ArgIntvHelper helper = new ArgIntvHelper();
        // Splits the arrangement into one copy per candidate, each titled with the candidate name,
        // " - ", and the round name.
        List<DynamicObject> split = helper.getDynamicObjects(argIntv, helper);

        assertEquals(2, split.size());
        assertEquals("bob - First round", split.get(0).getString("interviewtitle"));
        assertEquals("carol - First round", split.get(1).getString("interviewtitle"));
        // The first copy keeps the original number, and the second gets a new, non-empty one.
        assertEquals(argIntv.getString("number"), split.get(0).getString("number"));
        assertTrue(split.get(1).getString("number").length() > 0);
        // The second candidate's copy holds a single group, the one starting at 14:00, and lists
        // only that candidate.
        DynamicObjectCollection carolGroups = IntvTestData.groups(split.get(1));
        assertEquals(1, carolGroups.size());
        assertEquals(14 * 3600, carolGroups.get(0).getLong("intvstarttime"));
        assertEquals("carol", split.get(1).getDynamicObjectCollection("intvcandate").get(0).getString("fbasedataid.name"));
        // Each copy's id differs from the original and from the other copy.
        assertTrue(split.get(0).getLong("id") != argIntv.getLong("id") && split.get(0).getLong("id") != split.get(1).getLong("id"));
    }
}
