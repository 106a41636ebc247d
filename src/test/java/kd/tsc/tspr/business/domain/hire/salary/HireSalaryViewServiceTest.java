/*
 * Tests the hire salary services: starting salary tasks from the batch form, refusing a single
 * form without a handler, fixing a salary directly with no task, and working out monthly and
 * probation pay on the salary form. Store and MQ are cleared before each test, and the current
 * user id is set to 1, which the direct path records as the handler. Task-starting tests call a
 * submit method, wait for pooled threads, and then check the salary row, the bill linked to it,
 * the workflow task, the app file status, the flow lock and the operation record.
 */
package kd.tsc.tspr.business.domain.hire.salary;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.mq.MQFactory;
import kd.bos.mvc.form.FormView;
import kd.bos.store.Store;
import kd.bos.threads.ThreadPools;
import kd.tsc.tspr.business.domain.hire.HireTestData;
import kd.tsc.tsrbs.business.domain.oprecord.service.OprecordMQ;
import kd.tsc.tsrbs.common.entity.oprecord.OprecordMessageModel;
import kd.tsc.tsrbs.common.enums.OpDefEnum;

/**
 * 发起定薪任务、直接定薪、定薪表单计算月薪与试用期月薪
 */
class HireSalaryViewServiceTest {

    @BeforeEach
    void setUp() {
        Store.reset();
        MQFactory.get().clear();
        // The direct salary test expects handler.id 1, which comes from this current user id.
        RequestContext.get().setCurrUserId(1L);
    }

    @Test
    @SuppressWarnings("unchecked")
    void batchSubmitStartsTasksInThePositionCurrency() {
        DynamicObject handler = HireTestData.user("handler");
        DynamicObject good = HireTestData.appFile("good");
        DynamicObject black = HireTestData.appFile("black");
        // Blacklisting "black" makes the batch submit refuse that entry with the blacklist reason
        // shown later.
        HireTestData.blackList(black);
        FormView view = new FormView(new FormShowParameter(), new DynamicObject("tssrm_hiresalarybatchinit"));
        DynamicObjectCollection entries = view.getModel().getEntryEntity("entryentity");
        for (DynamicObject appFile : new DynamicObject[]{good, black}) {
            DynamicObject entry = entries.addNew();
            entry.set("appfile", appFile);
            entry.set("personhandler", HireTestData.person(handler));
        }

        // The boolean is true here for the batch form and false in the single-form test, and the
        // last argument names the bill entity that gets saved.
        HireSalaryViewService.handleSubmitForEntry(view, view.getModel(), true, "tspr_hiresalarybill");
        ThreadPools.awaitAll();

        DynamicObject salary = Store.query("tspr_hiresalary").get(0);
        // Only the "good" entry produces a salary row, because the blacklisted one is refused.
        assertEquals(1, Store.query("tspr_hiresalary").size());
        assertEquals("I", salary.getString("handlestatus"));
        assertEquals(handler.getPkValue(), salary.getDynamicObject("handler").getPkValue());
        // The form sets no currency, so USD is expected to come from the app file's data rather
        // than from the entries.
        assertEquals("USD", salary.getString("formalcurrency.number"));
        assertEquals("D", salary.getString("trafficfeecompany"));
        DynamicObject bill = Store.query("tspr_hiresalarybill").get(0);
        // The salary row and the workflow bill are separate records, and the bill points back to
        // the salary through its salary field.
        assertEquals(salary.getPkValue(), bill.getDynamicObject("salary").getPkValue());
        assertEquals("active", Store.get("wf_task", Long.valueOf(bill.getString("flowtasknum"))).getString("status"));
        assertEquals("I", Store.get("tspr_appfile", good.getPkValue()).getString("setsalarystatus"));
        assertEquals(1, Store.query("tspr_appfileflowlock").size());
        List<OprecordMessageModel> records = (List<OprecordMessageModel>) MQFactory.get().getPublished(OprecordMQ.QUEUE).get(0);
        assertEquals(OpDefEnum.HIRE_SALARY_TASK.getCode(), records.get(0).getOpnumber());
        assertEquals("black:已加入黑名单，无法执行定薪",
                HireTestData.returned(view.getReturnData()).getAllErrorInfo().get(0).getMessage());
        assertTrue(view.isClosed());
    }

    @Test
    void singleFormWithoutHandlerIsRefused() {
        DynamicObject dataEntity = new DynamicObject("tssrm_hiresalarybox");
        dataEntity.set("appfile", HireTestData.appFile("good"));
        FormView view = new FormView(new FormShowParameter(), dataEntity);

        // The model has an app file but no personhandler.
        HireSalaryViewService.handleSubmitForEntry(view, view.getModel(), false, "tspr_hiresalarybill");

        assertEquals(HireSalaryKDStringHelper.missHandle(), view.getMessages().get(0));
        // Unlike the batch path, this refusal leaves the form open so the user can fill in the
        // handler.
        assertFalse(view.isClosed());
    }

    @Test
    void directSalaryIsDoneAtOnceOrRefusedWithTheReasons() {
        DynamicObject good = HireTestData.appFile("good");
        DynamicObject inSalary = HireTestData.appFile("inSalary", "setsalarystatus", "I");

        // This overload takes salary rows and returns the refusal text, here the in-salary reason
        // because setsalarystatus is already "I".
        assertEquals(HireSalaryKDStringHelper.inSalary(),
                HireSalaryViewService.handleSubmitForEntry(new DynamicObject[]{salary(inSalary)}));
        // An empty string means every row passed and was saved at once.
        assertEquals("", HireSalaryViewService.handleSubmitForEntry(new DynamicObject[]{salary(good)}));

        DynamicObject salary = Store.query("tspr_hiresalary").get(0);
        assertEquals("S", salary.getString("handlestatus"));
        assertEquals("D", salary.getString("type"));
        assertEquals(1L, salary.getLong("handler.id"));
        assertEquals("S", Store.get("tspr_appfile", good.getPkValue()).getString("setsalarystatus"));
        // A direct salary starts no workflow, so no salary bill exists.
        assertTrue(Store.query("tspr_hiresalarybill").isEmpty());
    }

    /**
     * Builds an unsaved salary row for an app file with a basic wage of 8000; the direct path only
     * needs these two fields to succeed.
     */
    private static DynamicObject salary(DynamicObject appFile) {
        DynamicObject salary = new DynamicObject("tspr_hiresalary");
        salary.set("appfile", appFile);
        salary.set("basicwage", new BigDecimal("8000"));
        return salary;
    }

    @Test
    void monthlyAndProbationPayFollowTheEnteredFigures() {
        DynamicObject dataEntity = new DynamicObject("tssrm_hiresalarybox");
        dataEntity.set("formalcurrency", HireTestData.row("bd_currency", "number", "CNY", "amtprecision", 2));
        FormView view = new FormView(new FormShowParameter(), dataEntity);
        IDataModel model = view.getModel();
        // Pay type "P" with paynum 80 applies 80 percent to probation pay, and the amounts below
        // are what that figure is tested against.
        model.setValue("paytype", "P");
        model.setValue("paynum", 80);
        model.setValue("basicwage", new BigDecimal("10000"));
        model.setValue("achievementwage", new BigDecimal("2000"));
        model.setValue("positionwage", new BigDecimal("3000"));

        // The changed field and its new value are passed in. Monthly pay is 10000 + 2000 + 3000 =
        // 15000, probation basic is 10000 × 80% = 8000.00 at the currency's two decimals, and
        // probation monthly is 15000 × 80% = 12000.
        HireSalaryViewService.setAndCheckSalaryData(view, model, "positionwage", new BigDecimal("3000"), null);

        assertEquals(0, new BigDecimal("15000").compareTo((BigDecimal) model.getValue("monthlysalary")));
        assertEquals(new BigDecimal("8000.00"), model.getValue("probbasicwage"));
        assertEquals(0, new BigDecimal("12000").compareTo((BigDecimal) model.getValue("probmonthlysalary")));
        assertTrue(view.isVisible("paynum"));

        // 99999999999 pushes monthly pay past the limit of 9999999999.99.
        model.setValue("basicwage", new BigDecimal("99999999999"));
        HireSalaryViewService.setAndCheckSalaryData(view, model, "basicwage", null, null);
        assertEquals("月度薪酬不能大于9999999999.99；需要重新填写", view.getMessages().get(0));
        // On overflow the service shows the message and clears the changed field to null.
        assertNull(model.getValue("basicwage"));
    }
}
