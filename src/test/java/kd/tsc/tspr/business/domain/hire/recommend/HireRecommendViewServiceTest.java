/*
 * Tests the hire recommendation submit paths on the batch entry form and the single form, against
 * an in-memory Store and MQ that are emptied before each test. Each test builds a FormView with a
 * data entity, fills its model, calls a HireRecommendViewService submit method and waits for
 * pooled threads before reading results. The checks cover the saved recommendation bill, its
 * workflow task, the updated app file, the flow lock, the published operation record, and the
 * form's return data and closed state. An entry without a handler gets a message and no bill.
 */
package kd.tsc.tspr.business.domain.hire.recommend;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameter;
import kd.bos.mq.MQFactory;
import kd.bos.mvc.form.FormView;
import kd.bos.store.Store;
import kd.bos.threads.ThreadPools;
import kd.tsc.tspr.business.domain.hire.HireTestData;
import kd.tsc.tspr.business.domain.hire.common.HireCommonKDStringHelper;
import kd.tsc.tsrbs.business.domain.oprecord.service.OprecordMQ;
import kd.tsc.tsrbs.common.entity.oprecord.OprecordMessageModel;
import kd.tsc.tsrbs.common.enums.OpDefEnum;

/**
 * 发起录用推荐
 */
class HireRecommendViewServiceTest {

    @BeforeEach
    void setUp() {
        // Rows and published messages from an earlier test would break the exact counts asserted
        // below, such as one bill and one flow lock.
        Store.reset();
        MQFactory.get().clear();
    }

    @Test
    @SuppressWarnings("unchecked")
    void submitEntryStartsOneTaskPerRecommendation() {
        DynamicObject handler = HireTestData.user("handler");
        DynamicObject good = HireTestData.appFile("good");
        // This app file already has empolyfeedbackresult "N", so the submit refuses it with
        // unEmptyAndNotWaitError while "good" goes through.
        DynamicObject recommended = HireTestData.appFile("recommended", "empolyfeedbackresult", "N");
        FormView view = new FormView(new FormShowParameter(), new DynamicObject("tssrm_hirerecinitiate"));
        DynamicObjectCollection entries = view.getModel().getEntryEntity("entryentity");
        // Both entries share the same handler, so any difference in outcome comes only from the
        // app file.
        for (DynamicObject appFile : new DynamicObject[]{good, recommended}) {
            DynamicObject entry = entries.addNew();
            entry.set("appfile", appFile);
            entry.set("personhandler", HireTestData.person(handler));
        }

        HireRecommendViewService.handleSubmitForEntry(view, view.getModel(), "tspr_hirerecommendmodel");
        // Part of the submit work runs on pooled threads, so the Store is only read after awaitAll
        // returns.
        ThreadPools.awaitAll();

        List<DynamicObject> bills = Store.query("tspr_hirerecommendmodel");
        // Only one bill exists because the "recommended" entry was refused and created nothing.
        assertEquals(1, bills.size());
        DynamicObject bill = bills.get(0);
        assertEquals(good.getPkValue(), bill.getDynamicObject("appfile").getPkValue());
        assertEquals(handler.getPkValue(), bill.getDynamicObject("handler").getPkValue());
        assertEquals("I", bill.getString("handlestatus"));
        assertEquals("S", bill.getString("type"));
        assertEquals("U", bill.getString("feedbackresult"));
        // The task name is the app file number followed by the localized recommend task name, for
        // example "good" plus that text.
        assertEquals("good" + HireRecommendKDStringHelper.recommendTaskName(), bill.getString("name"));
        // flowtasknum holds the wf_task primary key as a string, so it is parsed to a Long for the
        // lookup.
        DynamicObject task = Store.get("wf_task", Long.valueOf(bill.getString("flowtasknum")));
        assertEquals("active", task.getString("status"));
        // Participants are stored as a comma-wrapped id list, so one handler gives "," + id + ",".
        assertEquals("," + handler.getPkValue() + ",", task.getString("participants"));

        DynamicObject appFile = Store.get("tspr_appfile", good.getPkValue());
        assertEquals("U", appFile.getString("empolyfeedbackresult"));
        assertNotNull(appFile.getDate("employrecomnewesttime"));
        assertEquals(1, Store.query("tspr_appfileflowlock").size());
        // The first message published to the operation record queue is a list of models, hence the
        // unchecked cast.
        List<OprecordMessageModel> records = (List<OprecordMessageModel>) MQFactory.get().getPublished(OprecordMQ.QUEUE).get(0);
        assertEquals(OpDefEnum.HIRE_REC_INITIATE.getCode(), records.get(0).getOpnumber());

        // A partial failure still returns data: isSuccess is false, each refused entry appears as
        // "number:reason", and the form closes.
        OperationResult result = HireTestData.returned(view.getReturnData());
        assertFalse(result.isSuccess());
        assertEquals("recommended:" + HireRecommendKDStringHelper.unEmptyAndNotWaitError(),
                result.getAllErrorInfo().get(0).getMessage());
        assertTrue(view.isClosed());
    }

    @Test
    void submitSingleStartsTheTaskOfTheFormAppFile() {
        DynamicObject handler = HireTestData.user("handler");
        DynamicObject good = HireTestData.appFile("good");
        FormShowParameter parameter = new FormShowParameter();
        // The single form gets the app file both as the appFileId custom parameter and as the
        // model's appfile value.
        parameter.setCustomParam("appFileId", good.getPkValue());
        FormView view = new FormView(parameter, new DynamicObject("tssrm_hirerecinitsingle"));
        view.getModel().setValue("appfile", good);
        view.getModel().setValue("personhandler", HireTestData.person(handler));

        HireRecommendViewService.handleSubmit(view, view.getModel(), "tspr_hirerecommendmodel");
        ThreadPools.awaitAll();

        DynamicObject bill = Store.query("tspr_hirerecommendmodel").get(0);
        assertEquals(good.getPkValue(), bill.getDynamicObject("appfile").getPkValue());
        assertEquals(handler.getPkValue(), bill.getDynamicObject("handler").getPkValue());
        assertEquals("I", bill.getString("handlestatus"));
        assertEquals("active", Store.get("wf_task", Long.valueOf(bill.getString("flowtasknum"))).getString("status"));
        assertEquals("U", Store.get("tspr_appfile", good.getPkValue()).getString("empolyfeedbackresult"));
        assertTrue(HireTestData.returned(view.getReturnData()).isSuccess());
        assertTrue(view.isClosed());
    }

    @Test
    void missingHandlerIsRefused() {
        FormView view = new FormView(new FormShowParameter(), new DynamicObject("tssrm_hirerecinitiate"));
        // The entry has an app file but no personhandler.
        view.getModel().getEntryEntity("entryentity").addNew().set("appfile", HireTestData.appFile("good"));

        HireRecommendViewService.handleSubmitForEntry(view, view.getModel(), "tspr_hirerecommendmodel");

        // The refusal shows up as a view message instead of return data, and no bill row is
        // written.
        assertEquals(HireCommonKDStringHelper.missHandler(), view.getMessages().get(0));
        assertTrue(Store.query("tspr_hirerecommendmodel").isEmpty());
    }
}
