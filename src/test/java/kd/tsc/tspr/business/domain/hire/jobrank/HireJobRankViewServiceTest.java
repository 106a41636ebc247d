/*
 * Tests the job-rank forms. Submitting two entries invalidates the done record of the entry whose
 * linkmodifytime matches, and starts a new in-progress job rank, bill, workflow task, flow lock
 * and operation record for it. The other entry is refused with a data-version error in the
 * returned result. Other tests cover filling a batch row from a finished recommendation, the
 * selectable application files and post types, and the probation field tip.
 */
package kd.tsc.tspr.business.domain.hire.jobrank;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.FormShowParameter;
import kd.bos.mq.MQFactory;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;
import kd.bos.store.Store;
import kd.bos.threads.ThreadPools;
import kd.tsc.tspr.business.domain.hire.HireTestData;
import kd.tsc.tspr.common.enums.TSPRPreDataEnum;
import kd.tsc.tsrbs.business.domain.oprecord.service.OprecordMQ;
import kd.tsc.tsrbs.common.entity.oprecord.OprecordMessageModel;
import kd.tsc.tsrbs.common.enums.OpDefEnum;

/**
 * 发起定岗定级任务、定岗定级表单的选择范围与试用期提示
 */
class HireJobRankViewServiceTest {

    @BeforeEach
    void setUp() {
        Store.reset();
        MQFactory.get().clear();
    }

    @Test
    @SuppressWarnings("unchecked")
    void submitEntryInvalidatesTheDoneOneAndStartsATask() {
        DynamicObject handler = HireTestData.user("handler");
        DynamicObject job = HireTestData.row("hbjm_jobhr", "name", "engineer");
        DynamicObject good = HireTestData.appFile("good", "jobrankstatus", "S");
        // A fixed time lets linkmodifytime equal the stored modifytime exactly.
        Date doneTime = new Date(1_000_000L);
        DynamicObject done = HireTestData.row("tspr_jobrank", "appfile", good, "handlestatus", "S",
                "createtime", doneTime, "modifytime", doneTime);
        DynamicObject stale = HireTestData.appFile("stale");
        // Stale also has a done record, but its entry gets no linkmodifytime, so its version check
        // fails.
        HireTestData.row("tspr_jobrank", "appfile", stale, "handlestatus", "S", "createtime", doneTime, "modifytime", doneTime);
        FormView view = new FormView(new FormShowParameter(), new DynamicObject("tssrm_jobrankbatchinit"));
        DynamicObjectCollection entries = view.getModel().getEntryEntity("entryentity");
        for (DynamicObject appFile : new DynamicObject[]{good, stale}) {
            DynamicObject entry = entries.addNew();
            entry.set("appfile", appFile);
            // The entry holds a person; the task participant is expected to be that person's user,
            // the handler.
            entry.set("personhandler", HireTestData.person(handler));
            entry.set("job", job);
        }
        entries.get(0).set("linkmodifytime", doneTime);

        HireJobRankViewService.handleSubmitForEntry(view, view.getModel(), "tspr_jobrankbillmodel");
        // Task building runs on a thread pool, so it must finish before the assertions.
        ThreadPools.awaitAll();

        assertEquals("A", Store.get("tspr_jobrank", done.getPkValue()).getString("handlestatus"));
        List<DynamicObject> started = Store.query("tspr_jobrank", new QFilter("handlestatus", "=", "I"));
        // Only one new in-progress record, because the stale entry created none.
        assertEquals(1, started.size());
        DynamicObject jobRank = started.get(0);
        assertEquals(good.getPkValue(), jobRank.getDynamicObject("appfile").getPkValue());
        assertEquals(job.getPkValue(), jobRank.getDynamicObject("job").getPkValue());
        // Type "S" for records started as tasks, unlike the "D" records saved directly.
        assertEquals("S", jobRank.getString("type"));
        DynamicObject bill = Store.query("tspr_jobrankbillmodel").get(0);
        assertEquals(jobRank.getPkValue(), bill.getDynamicObject("jobrank").getPkValue());
        assertEquals("good" + HireJobRankKDStringHelper.jobRankTaskName(), bill.getString("name"));
        DynamicObject task = Store.get("wf_task", Long.valueOf(bill.getString("flowtasknum")));
        assertEquals("," + handler.getPkValue() + ",", task.getString("participants"));

        DynamicObject appFile = Store.get("tspr_appfile", good.getPkValue());
        assertEquals("I", appFile.getString("jobrankstatus"));
        assertNotNull(appFile.getDate("lasthirejobrankstarttime"));
        // One flow lock row, for the accepted file only.
        assertEquals(1, Store.query("tspr_appfileflowlock").size());
        List<OprecordMessageModel> records = (List<OprecordMessageModel>) MQFactory.get().getPublished(OprecordMQ.QUEUE).get(0);
        assertEquals(OpDefEnum.HIRE_JOB_RANK_INIT.getCode(), records.get(0).getOpnumber());
        // The error message is the file name, a colon and the version-change text.
        assertEquals("stale:" + HireJobRankKDStringHelper.dataVersionChange(),
                HireTestData.returned(view.getReturnData()).getAllErrorInfo().get(0).getMessage());
    }

    @Test
    void batchFormRowTakesTheFinishedRecommendation() {
        DynamicObject dept = HireTestData.row("haos_adminorghr", "name", "R&D");
        DynamicObject job = HireTestData.row("hbjm_jobhr", "name", "engineer");
        DynamicObject position = HireTestData.row("hbpm_positionhr", "name", "developer", "adminorg", dept);
        DynamicObject appFile = HireTestData.appFile("recommended", "empolyfeedbackresult", "Y");
        HireTestData.row("tspr_hirerecommendmodel", "appfile", appFile, "handlestatus", "S", "createtime", new Date(),
                "position", position, "job", job);
        FormShowParameter parameter = new FormShowParameter();
        // Here the appFileId parameter is a list, while the panel form takes a single id.
        parameter.setCustomParam("appFileId", Collections.singletonList(appFile.getLong("id")));
        FormView view = new FormView(parameter, new DynamicObject("tssrm_jobrankbatchinit"));

        HireJobRankViewService.beforeCreateNewDataForEntry(view, view.getModel());

        DynamicObject row = view.getModel().getEntryEntity("entryentity").get(0);
        assertEquals(appFile.getPkValue(), row.getDynamicObject("appfile").getPkValue());
        assertEquals(position.getPkValue(), row.getDynamicObject("position").getPkValue());
        // The department comes from the recommended position's adminorg.
        assertEquals(dept.getPkValue(), row.getDynamicObject("dept").getPkValue());
        assertEquals(job.getPkValue(), row.getDynamicObject("job").getPkValue());
    }

    @Test
    void formFiltersAndProbationTip() {
        DynamicObject good = HireTestData.appFile("good");
        HireTestData.appFile("inJobRank", "jobrankstatus", "I");
        HireTestData.appFile("inApproval", "employapprlsatatus", "D");
        DynamicObject chosen = HireTestData.appFile("chosen");
        // Chosen is excluded as already picked, inJobRank by job-rank status "I" and inApproval by
        // approval status "D", which leaves only good.
        List<QFilter> appFileFilters = HireJobRankViewService.handleAppFileF7(
                Collections.singletonList(chosen.getLong("id")));
        List<DynamicObject> selectable = Store.query("tspr_appfile", appFileFilters.toArray(new QFilter[0]));
        assertEquals(Collections.singletonList(good.getPkValue()),
                selectable.stream().map(DynamicObject::getPkValue).collect(Collectors.toList()));

        DynamicObject fullTime = HireTestData.row("hbss_posttype", "postcategory", TSPRPreDataEnum.POSTCATEGORY_FULLTIME.getId());
        // A post type in another category must not be offered.
        HireTestData.row("hbss_posttype", "postcategory", 1030L);
        assertEquals(Collections.singletonList(fullTime.getPkValue()), Store.query("hbss_posttype",
                HireJobRankViewService.handlePosttypeF7Select().toArray(new QFilter[0])).stream()
                .map(DynamicObject::getPkValue).collect(Collectors.toList()));

        FormView view = new FormView(new FormShowParameter(), new DynamicObject("tssrm_hirejobrankbox"));
        view.getModel().setValue("isprobation", "1");
        view.getModel().setValue("probationtype", "W");
        // 25 weeks is refused with the week tip and 24 weeks is accepted, the same limit the
        // probation validator applies.
        view.getModel().setValue("probationnum", 25);
        assertFalse(HireJobRankViewService.handleProbationChange(view, view.getModel()));
        assertEquals(HireJobRankKDStringHelper.probationErrorW(), view.getFieldTips().get(0).getTip());
        view.getModel().setValue("probationnum", 24);
        assertTrue(HireJobRankViewService.handleProbationChange(view, view.getModel()));
    }
}
