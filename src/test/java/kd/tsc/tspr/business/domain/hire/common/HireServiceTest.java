/*
 * Covers several hire services. It checks the operation record published when a job rank is
 * edited, the edit and probation validators, and the filling of a job rank and a salary bill from
 * upstream data. It also covers hire and view permissions and the feedback-result label. setUp
 * clears Store and the message queue, sets current user 1 and creates one application file that
 * each test builds on.
 */
package kd.tsc.tspr.business.domain.hire.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.mq.MQFactory;
import kd.bos.mvc.form.FormView;
import kd.bos.store.Store;
import kd.tsc.tspr.business.domain.hire.HireTestData;
import kd.tsc.tspr.business.domain.hire.jobrank.HireJobRankKDStringHelper;
import kd.tsc.tspr.business.domain.hire.jobrank.HireJobRankService;
import kd.tsc.tspr.business.domain.hire.recommend.HireRecommendKDStringHelper;
import kd.tsc.tspr.business.domain.hire.recommend.HireRecommendService;
import kd.tsc.tspr.common.hire.HireVerifyResult;
import kd.tsc.tsrbs.business.domain.oprecord.service.OprecordMQ;
import kd.tsc.tsrbs.common.entity.oprecord.OprecordMessageModel;
import kd.tsc.tsrbs.common.enums.OpDefEnum;

/**
 * 录用操作记录、校验、上游数据带入、录用权限、反馈结果文本
 */
class HireServiceTest {

    private DynamicObject appFile;

    @BeforeEach
    void setUp() {
        Store.reset();
        MQFactory.get().clear();
        // User 1 is also the handler on the salary records in the validator test.
        RequestContext.get().setCurrUserId(1L);
        appFile = HireTestData.appFile("Li");
    }

    @Test
    @SuppressWarnings("unchecked")
    void editRecordNamesTheChangedKeyFields() {
        RequestContext.get().setUserName("hr");
        DynamicObject jobRank = HireTestData.row("tspr_jobrank", "appfile", appFile, "isprobation", "0");
        // A reloaded copy is changed so the key-field check sees two changes, position set and
        // isprobation from "0" to "1", and both labels appear in the text.
        DynamicObject loaded = Store.get("tspr_jobrank", jobRank.getPkValue());
        loaded.set("position", HireTestData.row("hbpm_positionhr", "name", "dev"));
        loaded.set("isprobation", "1");

        HireService.hireOpRecord(loaded, OpDefEnum.EDIT_HIRE_JOB_RANK_INTS,
                HireHandleKeyFieldChangeService.jobRankHandleKeyFieldChange(loaded));

        // Each published payload is a list of records; this takes the first record of the first
        // payload.
        OprecordMessageModel record = ((List<OprecordMessageModel>) MQFactory.get().getPublished(OprecordMQ.QUEUE).get(0)).get(0);
        assertEquals(OpDefEnum.EDIT_HIRE_JOB_RANK_INTS.getCode(), record.getOpnumber());
        // The text joins the user name, the position name that HireTestData.appFile builds as
        // "position of " plus the name, the candidate name and the changed field labels.
        assertEquals("hr编辑了应聘position of Li的候选人Li的定岗定级，并修改了关键字段：拟入职岗位、是否有试用期。",
                record.getOprtext());
    }

    @Test
    void validatorsPassAndRefuse() {
        DynamicObject direct = HireTestData.row("tspr_hiresalary", "appfile", appFile, "type", "D", "handler", 1L);
        DynamicObject other = HireTestData.appFile("other");
        DynamicObject task = HireTestData.row("tspr_hiresalary", "appfile", other, "type", "S", "handler", 1L);
        // The direct ("D") record's file passes, and the task-type ("S") record's file fails with
        // the edit-operation error.
        HireVerifyResult edit = HireService.editVerify(Arrays.asList((Long) direct.getPkValue(), (Long) task.getPkValue()),
                "tspr_hiresalary");
        assertEquals(Collections.singleton(appFile.getLong("id")), edit.getSuccessAppFileId());
        assertEquals(Collections.singletonList(HireCommonKDStringHelper.editVerifyOperateError()),
                edit.getFailReason().get(other.getLong("id")));

        // Week 24 passes and week 25 fails with the week message; with two successes and two
        // failures in total, exactly one of the day-180 and month-7 cases passes.
        HireVerifyResult probation = HireJobRankService.verifyProbation(Arrays.asList(
                probation(appFile, "W", 24), probation(other, "W", 25),
                probation(HireTestData.appFile("day"), "D", 180), probation(HireTestData.appFile("month"), "M", 7)));
        assertEquals(2, probation.getSuccessAppFileId().size());
        assertEquals(Collections.singletonList(HireJobRankKDStringHelper.probationVerifyWeek()),
                probation.getFailReason().get(other.getLong("id")));
        assertEquals(2, probation.getFailAppFileId().size());
    }

    private static DynamicObject probation(DynamicObject appFile, String type, int num) {
        DynamicObject jobRank = new DynamicObject("tspr_jobrank");
        jobRank.set("appfile", appFile);
        jobRank.set("isprobation", "1");
        jobRank.set("probationtype", type);
        jobRank.set("probationnum", num);
        return jobRank;
    }

    @Test
    void prefillFromTheDoneRecommendationAndTheSalaryExpectation() {
        DynamicObject jobScm = HireTestData.row("hbjm_jobscmhr", "name", "tech");
        DynamicObject job = HireTestData.row("hbjm_jobhr", "name", "dev", "jobscm", jobScm);
        DynamicObject dept = HireTestData.row("haos_adminorghr", "name", "rd");
        DynamicObject position = HireTestData.row("hbpm_positionhr", "name", "dev", "job", job, "adminorg", dept);
        // The done recommendation's position is expected to give the department through its
        // adminorg and the job scheme through its job.
        HireTestData.row("tspr_hirerecommendmodel", "appfile", appFile, "handlestatus", "S", "position", position,
                "createtime", new Date());

        DynamicObject recommend = HireRecommendService.readRecommendDataToJobRank(
                Collections.singletonList(appFile.getLong("id"))).get(appFile.getLong("id"));

        assertEquals(dept.getPkValue(), recommend.getDynamicObject("dept").getPkValue());
        assertEquals(jobScm.getPkValue(), recommend.getDynamicObject("jobscm").getPkValue());

        DynamicObject currency = HireTestData.row("bd_currency", "number", "CNY");
        // The expectation's currency should land in salaryexptcur and its amount in expectsalary.
        HireTestData.row("tspr_hiresalaryexpt", "appfile", appFile, "currency", currency, "expectsalary", 30000);
        DynamicObject bill = new DynamicObject("tspr_hiresalarybill");
        bill.set("appfile", appFile);
        HireService.copyHireSalaryExptValToHireDyn(Collections.singletonList(bill), Collections.singleton("id"),
                Collections.emptyMap());
        assertEquals(currency.getPkValue(), bill.getDynamicObject("salaryexptcur").getPkValue());
        assertEquals(30000, bill.getInt("expectsalary"));
    }

    @Test
    void hirePermissionOfAGrantedAndARefusedUser() {
        // Grant for user 7 on app tssrm with empty entity and permission item and org 0; user 8
        // has no grant yet.
        HireTestData.row("perm_grant", "userid", 7L, "app", "tssrm", "entity", "", "permitem", "", "orgid", 0L);
        List<Long> appFileIds = Collections.singletonList(appFile.getLong("id"));

        RequestContext.get().setCurrUserId(7L);
        assertTrue(HireService.verifyHirePerm(appFileIds, "4715a0df000000ac"));
        RequestContext.get().setCurrUserId(8L);
        assertFalse(HireService.verifyHirePerm(appFileIds, "4715a0df000000ac"));

        // User 8, still current, now gets a grant for one permission item, which then allows view
        // but refuses edit.
        HireTestData.row("perm_grant", "userid", 8L, "app", "tssrm", "entity", "", "permitem", "47150e89000000ac", "orgid", 0L);
        Set<String> edit = Collections.singleton("edit");
        Set<String> view = Collections.singleton("view");
        FormView form = new FormView(new FormShowParameter(), new DynamicObject("tssrm_appfile_viewm"));
        assertTrue(HireViewService.verifyPerm("view", appFileIds, form, Collections.emptySet(), edit, view));
        assertFalse(HireViewService.verifyPerm("edit", appFileIds, form, Collections.emptySet(), edit, view));
        // A refused check leaves its message on the form.
        assertEquals(Collections.singletonList(HireCommonKDStringHelper.verifyAppFilePermEdit()), form.getMessages());
        // The single-argument overload uses the current user, still 8, and returns "VIEW".
        assertEquals("VIEW", HireViewService.verifyPerm(appFile.getLong("id")));
    }

    @Test
    void feedbackResultLabels() {
        assertEquals(HireRecommendKDStringHelper.feedBackResultY(), HireDicConvertService.feedbackResultDic("Y"));
        // An unknown code gives an empty label, not null.
        assertEquals("", HireDicConvertService.feedbackResultDic("X"));
    }
}
