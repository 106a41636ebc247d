/*
 * Drives hire bills through the free workflow. setUp creates a handler, a creator, an application
 * file with salary status "I", an in-progress salary record and a salary bill, builds the bill's
 * workflow task and reloads the bill. The completion tests call the steps in sequence: complete
 * the task, fill in the bills, update the base records, save, then for the salary bill send the
 * message. They then check the task, the bill, the base record, the application file and any
 * message. The cancel test abandons the task, marks the bill cancelled and expects a message to
 * the handler.
 */
package kd.tsc.tspr.business.domain.hire.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.store.Store;
import kd.bos.threads.ThreadPools;
import kd.tsc.tspr.business.domain.hire.HireTestData;
import kd.tsc.tspr.business.domain.hire.jobrank.HireJobRankService;
import kd.tsc.tspr.business.domain.hire.recommend.HireRecommendService;
import kd.tsc.tspr.business.domain.hire.salary.HireSalaryKDStringHelper;
import kd.tsc.tspr.business.domain.hire.salary.HireSalaryService;

/**
 * 完成定薪、定岗定级、录用推荐任务并定稿、撤销定薪任务
 */
class HireFreeWorkFlowServiceTest {

    /**
     * Fixtures rebuilt in setUp; JUnit makes a new instance per test, so tests do not share them.
     */
    private DynamicObject handler;

    private DynamicObject appFile;

    private DynamicObject salary;

    private DynamicObject bill;

    @BeforeEach
    void setUp() {
        Store.reset();
        handler = HireTestData.user("handler");
        DynamicObject creator = HireTestData.user("creator");
        appFile = HireTestData.appFile("Li", "setsalarystatus", "I");
        salary = HireTestData.row("tspr_hiresalary", "appfile", appFile, "handler", handler, "handlestatus", "I",
                "type", "S", "createtime", new Date());
        DynamicObject started = HireTestData.row("tspr_hiresalarybill", "appfile", appFile, "handler", handler,
                "creator", creator, "handlestatus", "I", "salary", salary, "billno", "B1", "name", "Li定薪");
        // Task building runs on a thread pool, so awaitAll must precede the reload; the reloaded
        // bill carries flowtasknum, which the tests use to find the wf_task row.
        HireFreeWorkFlowService.buildHireTask(new DynamicObject[]{started}, "tspr_hiresalarybill");
        ThreadPools.awaitAll();
        // Reloaded so the tests see what buildHireTask stored on the bill.
        bill = Store.get("tspr_hiresalarybill", started.getPkValue());
    }

    @Test
    void completeFinalisesTheBillAndTheAppFile() {
        DynamicObject position = HireTestData.row("hbpm_positionhr", "name", "dev");
        // A done job rank with a position and creating organisation; completion is expected to
        // copy the position, and that organisation as jobscmorg, into the salary bill.
        HireTestData.row("tspr_jobrank", "appfile", appFile, "handlestatus", "S", "position", position,
                "createorg", appFile.getDynamicObject("createorg"), "createtime", new Date());
        // Completion acts as the current user, set to the handler who owns the task.
        RequestContext.get().setCurrUserId((Long) handler.getPkValue());

        HireFreeWorkFlowService.completeTaskByHireId(Collections.singletonList((Long) bill.getPkValue()),
                "tspr_hiresalarybill");
        DynamicObject[] bills = {bill};
        // Fills position and jobscmorg into the bill before setSalaryBySalaryBill maps the bill
        // onto salary records.
        HireSalaryService.supplementSalaryBillInfoForComplete(bills);
        DynamicObject[] salaries = HireSalaryService.setSalaryBySalaryBill(bills);
        HireDataHelper.saveHireData("tspr_hiresalary", null, salaries);
        HireSalaryService.sendHireCompleteMessage(bills);

        // flowtasknum holds the wf_task id as a String.
        assertEquals("completed", Store.get("wf_task", Long.valueOf(bill.getString("flowtasknum"))).getString("status"));
        assertEquals("S", bill.getString("handlestatus"));
        assertEquals(position.getPkValue(), bill.getDynamicObject("position").getPkValue());
        assertEquals(appFile.getDynamicObject("createorg").getPkValue(), bill.getDynamicObject("jobscmorg").getPkValue());
        assertEquals("S", Store.get("tspr_hiresalary", salary.getPkValue()).getString("handlestatus"));
        assertEquals("S", Store.get("tspr_appfile", appFile.getPkValue()).getString("setsalarystatus"));
        DynamicObject message = Store.query("msg_message").get(0);
        // The title is the candidate name followed by the completion text.
        assertEquals("Li" + HireSalaryKDStringHelper.completeSalary(), message.getString("title"));
        // userids is wrapped in commas, e.g. ",5,"; on completion it names the bill's creator,
        // while on cancel it names the handler.
        assertEquals("," + bill.getDynamicObject("creator").getPkValue() + ",", message.getString("userids"));
    }

    @Test
    void completeFinalisesTheJobRankAndRecommendBills() {
        DynamicObject job = HireTestData.row("hbjm_jobhr", "name", "dev");
        DynamicObject position = HireTestData.row("hbpm_positionhr", "name", "dev", "job", job);
        // The job-rank base starts in progress ("I") and is linked from the bill below.
        DynamicObject jobRank = HireTestData.row("tspr_jobrank", "appfile", appFile, "handlestatus", "I", "createtime", new Date());
        // The bill sets job and probation fields, yet the base is later expected to hold no job
        // and no probation number.
        DynamicObject jobRankBill = HireTestData.row("tspr_jobrankbillmodel", "appfile", appFile, "handler", handler,
                "handlestatus", "I", "jobrank", jobRank, "billno", "B2", "name", "Li", "position", position, "job", job,
                "isprobation", "0", "probationnum", 3);
        // Feedback result "Y" on the recommendation is expected to reach the application file's
        // empolyfeedbackresult.
        DynamicObject recommend = HireTestData.row("tspr_hirerecommendmodel", "appfile", appFile, "handler", handler,
                "handlestatus", "I", "billno", "B3", "name", "Li", "feedbackresult", "Y", "createtime", new Date());
        HireFreeWorkFlowService.buildHireTask(new DynamicObject[]{jobRankBill}, "tspr_jobrankbillmodel");
        HireFreeWorkFlowService.buildHireTask(new DynamicObject[]{recommend}, "tspr_hirerecommendmodel");
        // Both tasks are built on the thread pool and must finish before completion.
        ThreadPools.awaitAll();
        RequestContext.get().setCurrUserId((Long) handler.getPkValue());

        HireFreeWorkFlowService.completeTaskByHireId(Collections.singletonList((Long) jobRankBill.getPkValue()),
                "tspr_jobrankbillmodel");
        HireFreeWorkFlowService.completeTaskByHireId(Collections.singletonList((Long) recommend.getPkValue()),
                "tspr_hirerecommendmodel");
        // Read again from Store so the bills carry the flowtasknum that buildHireTask saved.
        DynamicObject[] jobRankBills = {Store.get("tspr_jobrankbillmodel", jobRankBill.getPkValue())};
        HireJobRankService.updateJobRankBillInfoForComplete(jobRankBills);
        HireDataHelper.saveHireData("tspr_jobrank", null, HireJobRankService.getUpdateJobRankBaseByJobRankBill(
                jobRankBills, new HashSet<>(Arrays.asList("billno", "name", "flowtasknum", "jobrank")), Collections.emptyMap()));
        DynamicObject[] recommends = {Store.get("tspr_hirerecommendmodel", recommend.getPkValue())};
        HireRecommendService.handleRecInfoForCompleteTask(recommends);
        HireDataHelper.saveHireData("tspr_hirerecommendmodel", null, recommends);
        // Pushes the recommendation result onto the application file.
        HireAppFileDataUpdateService.updateRecommend(Arrays.asList(recommends));

        for (DynamicObject done : new DynamicObject[]{jobRankBills[0], recommends[0]}) {
            assertEquals("S", done.getString("handlestatus"));
            assertEquals("completed", Store.get("wf_task", Long.valueOf(done.getString("flowtasknum"))).getString("status"));
        }
        DynamicObject base = Store.get("tspr_jobrank", jobRank.getPkValue());
        assertEquals("S", base.getString("handlestatus"));
        assertNull(base.get("job"));
        assertNull(base.get("probationnum"));
        assertEquals("S", Store.get("tspr_hirerecommendmodel", recommend.getPkValue()).getString("handlestatus"));
        DynamicObject file = Store.get("tspr_appfile", appFile.getPkValue());
        assertEquals("S", file.getString("jobrankstatus"));
        assertEquals("Y", file.getString("empolyfeedbackresult"));
    }

    @Test
    void cancelAbandonsTheFlowAndTellsTheHandler() {
        HireFreeWorkFlowService.cancelTaskByHireId(Collections.singletonList((Long) bill.getPkValue()),
                "tspr_hiresalarybill");
        DynamicObject[] bills = {bill};
        HireService.changeDyToCancelStatus(bills);
        HireSalaryService.sendHireCancelMessage(bills);

        // businesskey is the bill id as a String; exactly one abandoned task must match.
        List<DynamicObject> tasks = Store.query("wf_task", new QFilter("businesskey", "=", bill.getString("id")),
                new QFilter("status", "=", "abandoned"));
        assertEquals(1, tasks.size());
        assertEquals("C", bill.getString("handlestatus"));
        DynamicObject message = Store.query("msg_message").get(0);
        assertEquals("Li" + HireSalaryKDStringHelper.cancelSalary(), message.getString("title"));
        assertEquals("," + handler.getPkValue() + ",", message.getString("userids"));
    }
}
