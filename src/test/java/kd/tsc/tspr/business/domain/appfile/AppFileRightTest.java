package kd.tsc.tspr.business.domain.appfile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.store.Store;
import kd.tsc.tspr.business.domain.appfile.service.AppFileHireHelper;
import kd.tsc.tspr.business.domain.appfile.service.AppFileHomePageHelper;
import kd.tsc.tspr.business.domain.appfile.service.AppFileRightHelper;
import kd.tsc.tspr.business.domain.appfile.service.AppFileSRHelper;
import kd.tsc.tspr.common.constants.appfile.AppFileConstants;

/**
 * AF14 权限过滤与校验、AF13 工作台统计
 */
class AppFileRightTest {

    private static final String VIEW = "47150e89000000ac";

    private static final String EDIT = "4715a0df000000ac";

    @BeforeEach
    void setUp() {
        Store.reset();
        RequestContext.get().setCurrUserId(1L);
    }

    @Test
    void rightsByOrgGrantAndSuperUser() {
        DynamicObject appFile = AppFileTestData.appFile(800L, AppFileConstants.APP_FILE_STATUS_IN);
        appFile.set("createorg", 10L);
        appFile.set("adminorg", 10L);
        Store.save(appFile);
        DynamicObject other = AppFileTestData.appFile(801L, AppFileConstants.APP_FILE_STATUS_OUT);
        other.set("createorg", 11L);
        Store.save(other);
        AppFileTestData.row("perm_grant", "userid", 1L, "app", "tssrm", "entity", "tssrm_appfile_viewm", "permitem", VIEW, "orgid", 10L);

        Map<Long, Boolean> rights = AppFileRightHelper.hasRight(Arrays.asList(appFile.getLong("id"), other.getLong("id")), "tssrm", 1L, VIEW);
        assertTrue(rights.get(appFile.getLong("id")));
        assertFalse(rights.get(other.getLong("id")));
        assertFalse(AppFileSRHelper.hasEditRight(appFile.getLong("id")));
        AppFileTestData.row("perm_superuser", "userid", 1L);
        assertTrue(AppFileSRHelper.hasEditRight(other.getLong("id")));

        Map<Long, String> status = AppFileHireHelper.returnAppFileStatus(Arrays.asList(appFile.getLong("id"), other.getLong("id")));
        assertEquals(AppFileConstants.APP_FILE_STATUS_OUT, status.get(other.getLong("id")));
    }

    @Test
    void workbenchFilterCounts() {
        AppFileTestData.row("perm_grant", "userid", 1L, "app", "tssrm", "entity", "tssrm_position_add", "permitem", VIEW, "orgid", 10L);
        DynamicObject position = new DynamicObject("tspr_position");
        position.set("createorg", 10L);
        position.getDynamicObjectCollection("adminorgs").addNew().set("fbasedataid", 10L);
        Store.save(position);
        DynamicObject stage = AppFileTestData.row("tsrbd_recrustgnew", "name", "筛选");
        DynamicObject laterStage = AppFileTestData.row("tsrbd_recrustgnew", "name", "面试");
        DynamicObject status = AppFileTestData.row("tsrbd_recrustatnew", "name", "待筛选");
        DynamicObject proc = new DynamicObject("tsrbd_rqmtproc");
        DynamicObject entry = proc.getDynamicObjectCollection("entryentity").addNew();
        entry.set("seq", 1);
        entry.set("rqmtstg", stage);
        DynamicObject subEntry = entry.getDynamicObjectCollection("subentryentity").addNew();
        subEntry.set("seq", 1);
        subEntry.set("jobstatus", status);
        Store.save(proc);
        DynamicObject waiting = appFileIn(position, proc, stage, status);
        DynamicObject sent = appFileIn(position, proc, laterStage, status);
        AppFileTestData.row("tspr_resumefilter", "appfile", waiting.getLong("id"), "recruitmentposition", position.getLong("id"), "filterfeedbackstatus", "3");
        AppFileTestData.row("tspr_resumefilter", "appfile", sent.getLong("id"), "recruitmentposition", position.getLong("id"), "filterfeedbackstatus", "1");

        Map<String, Integer> counts = AppFileHomePageHelper.getFilterCandidateData(false, proc.getLong("id"), "0", 10L);

        assertEquals(1, counts.get("begin"));
        assertEquals(2, counts.get("in"));
        assertEquals(1, counts.get("end"));
        // 无职位组织权限时不统计
        assertEquals(0, AppFileHomePageHelper.getFilterCandidateData(false, proc.getLong("id"), "0", 11L).get("in"));
    }

    private static DynamicObject appFileIn(DynamicObject position, DynamicObject proc, DynamicObject stage, DynamicObject status) {
        DynamicObject appFile = AppFileTestData.appFile(Store.newId(), AppFileConstants.APP_FILE_STATUS_IN);
        appFile.set("position", position);
        appFile.set("recruproc", proc);
        appFile.set("recrustg", stage);
        appFile.set("recrustat", status);
        return Store.save(appFile);
    }
}
