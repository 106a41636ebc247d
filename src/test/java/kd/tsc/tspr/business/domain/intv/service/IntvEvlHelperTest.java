/*
 * Replays an evaluation-form submit through IntvEvlHelper. It checks how statuses roll up from an
 * evaluation to the application-file task, the interviewer task and the arrangement. The submit
 * method runs the steps in a fixed order: status check, field values, saving answers, computing
 * one status map, three roll-ups, message, to-do completion and operation record. The single test
 * submits one evaluation as the interviewer and the other as the arranger. tearDown puts the
 * shared RequestContext user back afterwards.
 */
package kd.tsc.tspr.business.domain.intv.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.mq.MQFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.store.Store;
import kd.tsc.tspr.business.domain.intv.service.oprecord.IntvOpRecordService;

class IntvEvlHelperTest {

    private final ArgIntvHelperTest arranged = new ArgIntvHelperTest();

    @BeforeEach
    void setUp() {
        Store.reset();
        MQFactory.get().clear();
    }

    /** 评价表单提交：保存评价与答案，逐级汇总状态，完成待办 */
    private void submit(DynamicObject evl, String result) {
        IntvEvlHelper helper = IntvEvlHelper.getInstance();
        // Before submitting, the check must return null; afterwards it returns the
        // already-evaluated message, as the last assertion shows.
        assertNull(helper.checkIntvEvlStatus(evl));
        helper.setObjValue(evl, "B");
        evl.set("intvevlrslt", result);
        evl.set("interviewcontent", "comment " + result);
        helper.updateIntvevls(new DynamicObject[]{evl});
        // The answer JSON holds a single evalResult item with an answer, a comment and three ids,
        // and one answer row is expected per submit.
        helper.saveIntvevlans(evl, "B", "{\"evalResult\":[{\"subAnswer\":\"4\",\"comment\":\"ok\",\"inspectDimid\":\"11\","
            + "\"inspectQuid\":\"12\",\"suboptionId\":\"13\"}]}");
        // The status map is computed once after saving and reused for all three roll-ups, so every
        // level sees the same counts.
        Map<Object, Integer> map = helper.getAllIntvEvlStatus(evl);
        helper.updateAppfileTaskData(map, evl.getDynamicObject("appfiletask"));
        helper.updateIntvtaskData(map, evl.getDynamicObject("intvtask"));
        helper.updateArgIntvData(map, evl.getDynamicObject("argintv"));
        helper.sendMessage(evl, evl.getDynamicObject("argintv"));
        helper.updateIntvTodoTask(String.valueOf(evl.getLong("intvtask.id")), evl);
        IntvOpRecordService.getInstance().intvOp(List.of(evl));
    }

    @AfterEach
    void tearDown() {
        // Sets the current user back to ARRANGER, so a later test does not start out as the
        // interviewer.
        RequestContext.get().setCurrUserId(IntvTestData.ARRANGER);
    }

    @Test
    void evaluateSelfThenByAgent() {
        arranged.arrangeOne(1);
        // The queue is cleared after arranging, so only the two evaluations' operation records are
        // counted.
        MQFactory.get().clear();
        List<DynamicObject> evls = Store.query("tspr_intvevl", new QFilter("argintv", "=", arranged.argIntv.getLong("id")));
        long intvTaskId = evls.get(0).getLong("intvtask.id");

        // The first evaluation is submitted by alice herself, as the interviewer.
        RequestContext.get().setCurrUserId(arranged.intver.getLong("id"));
        submit(IntvEvlHelper.getInstance().findById(evls.get(0).getPkValue()), "A");
        DynamicObject appfileTask = Store.get("tspr_appfiletask", evls.get(0).getLong("appfiletask.id"));
        // After one of two evaluations, the application-file task is expected at "C", while the
        // interviewer task is still at "A".
        assertEquals("C", appfileTask.getString("taskstatus"));
        assertEquals("A", appfileTask.getString("intvevlstatus"));
        assertEquals("A", Store.get("tspr_intvtask", intvTaskId).getString("taskstatus"));
        assertEquals("C", Store.get("tspr_argintv", arranged.argIntv.getPkValue()).getString("intvevlsts"));
        assertEquals(1, Store.query("tspr_intvevlans", new QFilter("intvevl", "=", evls.get(0).getLong("id"))).size());

        // The second evaluation is submitted by the arranger, who is not the interviewer, and the
        // workflow decision is expected as agentEvaluate.
        RequestContext.get().setCurrUserId(IntvTestData.ARRANGER);
        submit(IntvEvlHelper.getInstance().findById(evls.get(1).getPkValue()), "B");
        assertEquals("C", Store.get("tspr_intvevl", evls.get(1).getPkValue()).getString("interviewstatus"));
        assertEquals("B", Store.get("tspr_appfiletask", evls.get(1).getLong("appfiletask.id")).getString("intvevlstatus"));
        assertEquals("B", Store.get("tspr_intvtask", intvTaskId).getString("taskstatus"));
        DynamicObject argIntv = Store.get("tspr_argintv", arranged.argIntv.getPkValue());
        assertEquals("B", argIntv.getString("interviewstatus"));
        assertEquals("B", argIntv.getString("intvevlsts"));
        // The expected workflow task is the completed task of this interviewer task that has a
        // decision set.
        DynamicObject wfTask = Store.query("wf_task", new QFilter("businesskey", "=", String.valueOf(intvTaskId)),
            new QFilter("status", "=", "completed"), new QFilter("decision", "!=", null)).get(0);
        assertEquals("agentEvaluate", wfTask.getString("decision"));
        assertEquals(1, Store.query("msg_message", new QFilter("title", "=", "面试评价状态更新")).size());
        assertEquals(List.of("evaluate_intv", "evaluate_intv"), ArgIntvHelperTest.opNumbers());
        // Checking the first evaluation again now returns the already-evaluated message instead of
        // null.
        assertEquals("面试信息“已被评价”。", IntvEvlHelper.getInstance().checkIntvEvlStatus(evls.get(0)));
    }
}
