/*
 * Checks the talent list helpers. They cover whether chosen talent files share a recruitment
 * process, the filter that hides files gray-locked by another file of the same candidate, and the
 * label filter that matches labels on a talent file or on its resume. They also cover the check
 * that cancels a toolbar click when the operation is not set up for the cached process stage. Rows
 * come from AppFileTestData in a Store reset before each test, and expected lists follow creation
 * order.
 */
package kd.tsc.tspr.business.domain.appfile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.store.Store;
import kd.tsc.tspr.business.domain.appfile.list.AppFileListHelper;
import kd.tsc.tspr.common.constants.appfile.AppFileConstants;
import kd.tsc.tspr.common.constants.appfile.AppFileOperateEnum;
import kd.tsc.tsrbd.business.domain.label.service.LabelDataHelper;
import kd.tsc.tsrbd.common.enums.LabelTagObjTypeEnum;

/**
 * 人才列表过滤条件与流程配置
 */
class AppFileListTest {

    @BeforeEach
    void setUp() {
        Store.reset();
    }

    @Test
    void sameProcessAndLockFilter() {
        DynamicObject locked = AppFileTestData.appFile(1000L, AppFileConstants.APP_FILE_STATUS_IN);
        DynamicObject sameCandidate = AppFileTestData.appFile(1000L, AppFileConstants.APP_FILE_STATUS_IN);
        DynamicObject free = AppFileTestData.appFile(1001L, AppFileConstants.APP_FILE_STATUS_IN);
        // The two files of candidate 1000 share process 5 and the free file has process 6, which
        // is what the two process checks hinge on.
        locked.set("recruproc", 5L);
        sameCandidate.set("recruproc", 5L);
        free.set("recruproc", 6L);
        Store.save(locked);
        Store.save(sameCandidate);
        Store.save(free);
        assertTrue(AppFileListHelper.verifySameRecruitmentProcess(Arrays.asList(locked.getLong("id"), sameCandidate.getLong("id"))));
        assertFalse(AppFileListHelper.verifySameRecruitmentProcess(Arrays.asList(locked.getLong("id"), free.getLong("id"))));

        // Only locked is locked; sameCandidate, being another file of candidate 1000, is the one
        // the lock filter should drop.
        AppFileFlowLockHelper.lockAppFiles(Collections.singletonList(locked.getLong("id")), 1L);
        List<Long> listed = Arrays.stream(AppFileHelper.queryAppFiles("id", new QFilter[]{AppFileListHelper.getFlowLockQFilter()}))
                .map(dy -> dy.getLong("id")).collect(Collectors.toList());
        // The locked file itself and the file of another candidate stay listed.
        assertEquals(Arrays.asList(locked.getLong("id"), free.getLong("id")), listed);
    }

    @Test
    void labelSchemaFilter() {
        // The file of candidate 1011 gets no label and must never match.
        DynamicObject labelled = AppFileTestData.appFile(1010L, AppFileConstants.APP_FILE_STATUS_IN);
        AppFileTestData.appFile(1011L, AppFileConstants.APP_FILE_STATUS_IN);
        DynamicObject resumeLabelled = AppFileTestData.appFile(1012L, AppFileConstants.APP_FILE_STATUS_IN);
        resumeLabelled.set("appres", AppFileTestData.row("tstpm_srrsm", "name", "resume"));
        Store.save(resumeLabelled);
        // Both labels share the name "Java高手" but differ in object type: one tags talent files,
        // the other tags external resumes.
        DynamicObject appFileLabel = AppFileTestData.row("tsrbd_label", "name", "Java高手", "tagobjtype", LabelTagObjTypeEnum.APPFILE.getId());
        DynamicObject resumeLabel = AppFileTestData.row("tsrbd_label", "name", "Java高手", "tagobjtype", LabelTagObjTypeEnum.OUT_RESUME.getId());
        // The "Go" label exists but tags nothing, so a filter on its name returns an empty list.
        AppFileTestData.row("tsrbd_label", "name", "Go", "tagobjtype", LabelTagObjTypeEnum.APPFILE.getId());
        // This tag points at the talent file itself, while the next one points at the resume id of
        // resumeLabelled, so both paths are exercised.
        AppFileTestData.row(LabelDataHelper.TAG_OBJ, "label", appFileLabel.getPkValue(), "tagobj", labelled.getPkValue(),
                "tagobjtype", LabelTagObjTypeEnum.APPFILE.getId());
        AppFileTestData.row(LabelDataHelper.TAG_OBJ, "label", resumeLabel.getPkValue(), "tagobj", resumeLabelled.getLong("appres.id"),
                "tagobjtype", LabelTagObjTypeEnum.OUT_RESUME.getId());

        // The filter on label name becomes a talent-file filter; "Java%" reaches labelled directly
        // and resumeLabelled through its resume.
        List<Object> java = Store.query("tspr_appfile", AppFileListHelper.getLabelSchemaFilter(new QFilter("name", "like", "Java%")))
                .stream().map(DynamicObject::getPkValue).collect(Collectors.toList());
        assertEquals(Arrays.asList(labelled.getPkValue(), resumeLabelled.getPkValue()), java);
        assertTrue(Store.query("tspr_appfile", AppFileListHelper.getLabelSchemaFilter(new QFilter("name", "like", "Go%"))).isEmpty());
    }

    @Test
    void operationsOfProcessStage() {
        DynamicObject proc = AppFileTestData.row("tsrbd_rqmtproc", "name", "社招流程");
        DynamicObject position = AppFileTestData.row("tspr_position", "name", "Java");
        // Links the position to process proc, which is how the cached process info finds its
        // operation settings.
        AppFileTestData.row("tspr_positionmanage", "position", position.getLong("id"), "recruproc", proc);
        DynamicObject lockOp = AppFileTestData.row("tsrbd_operate", "ctrlkey", AppFileOperateEnum.LOCK.getCtrlKey());
        // Only the lock operation is configured for stage 7, and it is marked for list display.
        AppFileTestData.row("tsrbd_procopcfg", "rqmtproc", proc.getLong("id"), "recrustg", 7L, "recrutyp", 1020L,
                "islistdisplay", true, "operate", lockOp);
        ListShowParameter parameter = new ListShowParameter();
        parameter.setBillFormId("tspr_appfile");
        AbstractListPlugin plugin = new AbstractListPlugin();
        ListView view = new ListView(parameter);
        plugin.setView(view);
        // Caches the process operations of the position at stage 7 on the plugin; the click checks
        // below read this cache, so it must be filled first.
        AppFileListHelper.putProcInfoToCache(plugin, position.getLong("id"), 7L);

        BeforeItemClickEvent lock = new BeforeItemClickEvent(plugin, "barlock", "lock");
        // lock is among the configured operations, so its click goes through.
        AppFileListHelper.validateCurrOpIsExist(plugin, lock);
        BeforeItemClickEvent eliminate = new BeforeItemClickEvent(plugin, "bareliminate", "eliminate");
        // eliminate has no setting at this stage, so its click is cancelled and one message is
        // shown.
        AppFileListHelper.validateCurrOpIsExist(plugin, eliminate);

        assertFalse(lock.isCancel());
        assertTrue(eliminate.isCancel());
        assertEquals(1, view.getMessages().size());
    }
}
