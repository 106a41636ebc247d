/*
 * Follows one application file through the qualification check: start a task for a handler, count
 * that handler's pending checks, complete the task, then start again and void all the file's
 * checks. The Store is cleared and user 1 set before the test, and the current user is switched to
 * the handler midway for every later count. Each startTask is followed by awaitAll because its
 * work runs on a pool thread, and the rows it writes must exist before they are read.
 */
package kd.tsc.tspr.business.domain.appfile;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;
import kd.bos.store.Store;
import kd.bos.threads.ThreadPools;
import kd.tsc.tspr.business.domain.appfile.qacheck.QACheckDataHelper;
import kd.tsc.tspr.business.domain.appfile.service.AppFileQACheckHelper;
import kd.tsc.tspr.common.constants.appfile.AppFileConstants;
import kd.tsc.tspr.common.constants.appfile.qacheck.AppFileQACheckConstants;

/**
 * 资格审查发起、待办、提交完成与作废
 */
class AppFileQACheckTest {

    @BeforeEach
    void setUp() {
        Store.reset();
        RequestContext.get().setCurrUserId(1L);
    }

    @Test
    void startCompleteAndDesert() {
        DynamicObject category = AppFileTestData.row("tsrbd_reccategory", "name", "社招");
        // An enabled, preset evaluation form grouped under the same category as the position's
        // reccategory is expected to be picked as the check's evlform.
        DynamicObject presetForm = AppFileTestData.row("tsrbd_intvevlqunr", "enable", "1", "evltype", "2",
                "issyspreset", "1", "group", category);
        DynamicObject manage = AppFileTestData.row("tspr_positionmanage", "name", "manage");
        DynamicObject position = AppFileTestData.row("tspr_position", "name", "Java", "reccategory", category,
                "manageinfo", manage);
        DynamicObject handler = AppFileTestData.row("bos_user", "name", "handler");
        DynamicObject appFile = AppFileTestData.appFile(400L, AppFileConstants.APP_FILE_STATUS_IN);
        appFile.set("position", position);
        Store.save(appFile);
        long appFileId = appFile.getLong("id");

        // A new check is expected to start in TEMP audit status, with the file's qacheckresult set
        // to not-fed-back.
        AppFileQACheckHelper.startTask(appFileId, handler);
        ThreadPools.awaitAll();

        DynamicObject qaCheck = AppFileQACheckHelper.getQACheckInfo(appFileId);
        assertEquals(AppFileQACheckConstants.AuditStatus.TEMP.getStatus(), qaCheck.getString("auditstatus"));
        assertEquals(presetForm.getLong("id"), qaCheck.getLong("evlform.id"));
        assertEquals(AppFileQACheckConstants.Status.NOT_FEEDBACK.getStatus(),
                AppFileHelper.queryOne(appFileId).getString("qacheckresult"));
        // flowtasknum holds the workflow task id as a string, so it is parsed to Long to look up
        // the task row.
        String taskId = qaCheck.getString("flowtasknum");
        assertEquals("active", Store.get(WorkflowServiceHelper.TASK, Long.valueOf(taskId)).getString("status"));
        // The pending count is per current user, so it is read as the handler; one active task
        // gives 1.
        RequestContext.get().setCurrUserId(handler.getLong("id"));
        assertEquals(1, QACheckDataHelper.getUnQACheckNum());

        // Completing the check by id and entity name is expected to mark the task completed with
        // decision CONSENT.
        AppFileQACheckHelper.completeTask(Collections.singletonList(qaCheck.getLong("id")), "tspr_qacheck");
        DynamicObject task = Store.get(WorkflowServiceHelper.TASK, Long.valueOf(taskId));
        assertEquals("completed", task.getString("status"));
        assertEquals(AppFileQACheckHelper.CONSENT, task.getString("decision"));

        // 再发起一次并作废：待办随之废弃
        AppFileQACheckHelper.startTask(appFileId, handler);
        ThreadPools.awaitAll();
        // After the second start, desert is expected to mark both check rows DESERT, the completed
        // one included, and the pending count is expected to drop to 0.
        AppFileQACheckHelper.desertQACheck(appFileId);
        List<DynamicObject> qaChecks = Store.query("tspr_qacheck", new QFilter("appfile", "=", appFileId));
        assertEquals(2, qaChecks.size());
        qaChecks.forEach(dy -> assertEquals(AppFileQACheckConstants.AuditStatus.DESERT.getStatus(), dy.getString("auditstatus")));
        assertEquals(0, QACheckDataHelper.getUnQACheckNum());
        // Index 1 is the second process instance, the one started by the second startTask, and it
        // is expected to be abandoned.
        assertEquals("abandoned", Store.query(WorkflowServiceHelper.PROCINST).get(1).getString("status"));
    }
}
