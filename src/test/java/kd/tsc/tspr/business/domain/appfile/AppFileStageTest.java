/*
 * Exercises stage changes and resume intake for application files. Both run against the in-memory
 * Store and message queue, which setUp clears before every test. setUp saves one recruitment
 * process whose only entry pairs the stage field with the status field. A file placed on that
 * process therefore starts from that stage and status. The first test moves a file between stages
 * and counts the trace rows and process instances left behind. The second creates a file from a
 * resume and then checks automatic elimination, which depends on an earlier eliminated file for
 * the same resume and position.
 */
package kd.tsc.tspr.business.domain.appfile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.mq.MQFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.store.Store;
import kd.tsc.tspr.business.domain.appfile.service.AppFileRsmHelper;
import kd.tsc.tspr.common.constants.appfile.AppFileConstants;
import kd.tsc.tsrbs.business.domain.oprecord.service.OprecordMQ;
import kd.tsc.tsrbs.business.domain.rsm.entity.AppResumeBo;

/**
 * 转阶记录与流程实例、由简历创建人才并自动淘汰
 */
class AppFileStageTest {

    /**
     * Only stage in the process saved by setUp, so it is also the stage a file created from a
     * resume is expected to land on.
     */
    private DynamicObject stage;

    private DynamicObject status;

    /**
     * Process with one entry: stage in rqmtstg, and status in the nested subentryentity; saving it
     * gives it the id compared against rqmtproc.id.
     */
    private DynamicObject proc;

    @BeforeEach
    void setUp() {
        // Clearing both stores keeps the exact counts below, such as two traces or one published
        // message, independent of test order.
        Store.reset();
        MQFactory.get().clear();
        stage = AppFileTestData.row("tsrbd_recrustgnew", "name", "筛选");
        status = AppFileTestData.row("tsrbd_recrustatnew", "name", "待筛选");
        proc = new DynamicObject("tsrbd_rqmtproc");
        DynamicObject entry = proc.getDynamicObjectCollection("entryentity").addNew();
        entry.set("rqmtstg", stage);
        entry.getDynamicObjectCollection("subentryentity").addNew().set("jobstatus", status);
        Store.save(proc);
    }

    /**
     * Three moves: stage to interview, interview to interview again with the same status, and back
     * to stage; only the first and third change anything, giving two traces and two instances.
     */
    @Test
    void traceOnlyWhenStageOrStatusChanges() {
        DynamicObject appFile = AppFileTestData.appFile(1100L, AppFileConstants.APP_FILE_STATUS_IN);
        appFile.set("recruproc", proc);
        appFile.set("recrustg", stage);
        appFile.set("recrustat", status);
        Store.save(appFile);
        // Interview is saved as a standalone stage row and is not added to the process entries.
        DynamicObject interview = AppFileTestData.row("tsrbd_recrustgnew", "name", "面试");

        // Each call re-reads the file, so it sees the stage stored by the previous call.
        ChangeStageStatusHelper.saveStageTraceUpdateAppFile(interview.getLong("id"), status.getLong("id"), 0L,
                new DynamicObject[]{AppFileHelper.queryOne(appFile.getLong("id"))});
        // Same stage and status as already stored; expected to add neither a trace nor an
        // instance.
        ChangeStageStatusHelper.saveStageTraceUpdateAppFile(interview.getLong("id"), status.getLong("id"), 0L,
                new DynamicObject[]{AppFileHelper.queryOne(appFile.getLong("id"))});
        ChangeStageStatusHelper.saveStageTraceUpdateAppFile(stage.getLong("id"), status.getLong("id"), 0L,
                new DynamicObject[]{AppFileHelper.queryOne(appFile.getLong("id"))});

        List<DynamicObject> traces = Store.query("tspr_appfiletrace");
        assertEquals(2, traces.size());
        // The first trace records the move out of the original stage and into interview.
        assertEquals(stage.getLong("id"), traces.get(0).getLong("outrecrustg"));
        assertEquals(interview.getLong("id"), traces.get(0).getLong("inrecrustg"));
        List<DynamicObject> insts = Store.query("tspr_processinst");
        assertEquals(2, insts.size());
        assertEquals(appFile.getLong("id"), insts.get(0).getLong("bizfid"));
        assertEquals(proc.getLong("id"), insts.get(0).getLong("rqmtproc.id"));
        // 同一人才的流程实例沿用同一业务对象
        assertEquals(insts.get(0).getString("boid"), insts.get(1).getString("boid"));
        assertEquals(1, ProcessInstHelper.getProcessInst(proc.getLong("id"), interview.getLong("id"), null).length);
        // Passing new Date(0L) instead of null yields no instance, so a non-null date narrows the
        // result.
        assertEquals(0, ProcessInstHelper.getProcessInst(proc.getLong("id"), interview.getLong("id"), new Date(0L)).length);
        // Asking for both stages returns both instances, one per real stage change.
        assertEquals(2, ProcessInstHelper.getProcessInstDysByStage(proc.getLong("id"),
                Arrays.asList(stage.getLong("id"), interview.getLong("id"))).length);
        assertEquals(stage.getLong("id"), AppFileHelper.queryOne(appFile.getLong("id")).getLong("recrustg.id"));
    }

    /**
     * The position management row links the position to proc; from it the file gets its process,
     * first stage and first status.
     */
    @Test
    void appFileFromResumeAndAutoEliminate() {
        DynamicObject position = AppFileTestData.row("tspr_position", "name", "Java", "createorg", 10L, "vid", 77L);
        AppFileTestData.row("tspr_positionmanage", "position", position.getLong("id"), "recruproc", proc);
        DynamicObject rsm = AppFileTestData.row("tstpm_srrsm", "fullname", "李四", "rsmsource", "1");
        DynamicObject channel = AppFileTestData.row("tsrbd_recruchnl", "name", "官网");
        AppResumeBo resumeBo = new AppResumeBo(rsm);
        resumeBo.setDelivery(AppFileTestData.row("tstpm_srrsmdelivery", "rsm", rsm.getLong("id"), "recruchnlnm", channel));
        // Only id and position are set before saving; name, number, file status, stage, status and
        // channel are filled by saveAppFileOperation, as the assertions show.
        DynamicObject appFile = new DynamicObject("tspr_appfile");
        appFile.set("id", Store.newId());
        appFile.set("position", position);

        AppFileRsmHelper.saveAppFileOperation(appFile, position, resumeBo);

        DynamicObject stored = AppFileRsmHelper.findAppFileByRsmId(rsm.getLong("id"));
        // The file is found again by resume id, and its masterid equals the id given before
        // saving.
        assertEquals(appFile.getLong("id"), stored.getLong("masterid"));
        assertTrue(stored.getString("number").length() > 0);
        assertEquals("李四", stored.getString("name"));
        assertEquals(AppFileConstants.APP_FILE_STATUS_IN, stored.getString("filestatus"));
        assertEquals(stage.getLong("id"), stored.getLong("recrustg.id"));
        assertEquals(status.getLong("id"), stored.getLong("recrustat.id"));
        // The channel comes from the delivery attached to the resume business object.
        assertEquals(channel.getLong("id"), stored.getLong("validrecruchnlnm"));
        assertEquals(1, Store.query("tspr_appfiletrace", new QFilter("appfile", "=", stored.getLong("id"))).size());
        assertEquals(1, MQFactory.get().getPublished(OprecordMQ.QUEUE).size());

        // 没有被淘汰过：不淘汰
        AppFileRsmHelper.filterEliminateCandidate(stored.getLong("id"), rsm.getLong("id"), position.getLong("id"));
        // With no eliminated file for this resume and position, the call leaves the file in
        // process.
        assertFalse(AppFileHelper.isOut(AppFileHelper.queryOne(stored.getLong("id"))));
        // 该简历在该职位上已有被淘汰的人才：自动淘汰
        DynamicObject old = AppFileTestData.appFile(1101L, AppFileConstants.APP_FILE_STATUS_OUT);
        old.set("appres", rsm);
        old.set("position", position);
        Store.save(old);
        AppFileRsmHelper.filterEliminateCandidate(stored.getLong("id"), rsm.getLong("id"), position.getLong("id"));
        assertTrue(AppFileHelper.isOut(AppFileHelper.queryOne(stored.getLong("id"))));
        // The automatic elimination records operate type "2"; a direct eliminateAppFile call
        // records "1" in AppFileStatusHelperTest.
        assertEquals("2", Store.query("tspr_appfilestatusrec").get(0).getString("operatetype"));
    }
}
