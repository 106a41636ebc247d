/*
 * Covers application file permission checks and workbench counters on the in-memory Store. Rights
 * come from perm_grant rows keyed by user, app, entity, permission item and org, and a
 * perm_superuser row overrides them in the edit check. Counters come from AppFileHomePageHelper
 * per recruitment process and org, over files, resume-filter rows, interview arrangements and
 * offer rows built by the private helpers at the bottom. Each test starts from a cleared Store
 * with user 1 as current user.
 */
package kd.tsc.tspr.business.domain.appfile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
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
 * 权限过滤与校验、工作台统计
 */
class AppFileRightTest {

    /**
     * Permission item ids used as-is in grant rows and rights queries.
     */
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
        // A view grant for org 10 only, so the org-10 file is expected to be visible and the
        // org-11 file not.
        AppFileTestData.row("perm_grant", "userid", 1L, "app", "tssrm", "entity", "tssrm_appfile_viewm", "permitem", VIEW, "orgid", 10L);

        Map<Long, Boolean> rights = AppFileRightHelper.hasRight(Arrays.asList(appFile.getLong("id"), other.getLong("id")), "tssrm", 1L, VIEW);
        assertTrue(rights.get(appFile.getLong("id")));
        assertFalse(rights.get(other.getLong("id")));
        // A view grant alone gives no edit right; an edit grant for org 10 enables edit for the
        // org-10 file only.
        assertFalse(AppFileSRHelper.hasEditRight(appFile.getLong("id")));
        AppFileTestData.row("perm_grant", "userid", 1L, "app", "tssrm", "entity", "tssrm_appfile_viewm", "permitem", EDIT, "orgid", 10L);
        assertTrue(AppFileSRHelper.hasEditRight(appFile.getLong("id")));
        assertFalse(AppFileSRHelper.hasEditRight(other.getLong("id")));
        // 综合录用：业务授权与黑名单过滤
        AppFileTestData.row("tspr_resumefilter", "appfile", appFile.getLong("id"));
        AppFileTestData.row("tspr_resumefilter", "appfile", other.getLong("id"));
        // The manage filter built for the appfile field is expected to keep only the resume-filter
        // row of the org-10 file.
        assertEquals(appFile.getLong("id"), Store.query("tspr_resumefilter", AppFileHireHelper.getManageAppFileQFilter("appfile")).get(0).getLong("appfile.id"));
        assertEquals(1, Store.query("tspr_resumefilter", AppFileHireHelper.getManageAppFileQFilter("appfile")).size());
        // Blacklisting the second file's stdrsm is expected to drop it from the blacklist filter,
        // queried straight on tspr_appfile with an empty field prefix.
        AppFileTestData.row("tstpm_blacklist", "stdrsm", other.getDynamicObject("stdrsm"));
        assertEquals(appFile.getLong("id"), Store.query("tspr_appfile", AppFileHireHelper.isNotInBlackList("")).get(0).getLong("id"));
        assertEquals(1, Store.query("tspr_appfile", AppFileHireHelper.isNotInBlackList("")).size());
        // Once user 1 is a superuser, the edit check is expected to pass even for the org-11 file
        // without any grant.
        AppFileTestData.row("perm_superuser", "userid", 1L);
        assertTrue(AppFileSRHelper.hasEditRight(other.getLong("id")));

        // Status is keyed by file id, and the eliminated file is expected to report the out
        // status.
        Map<Long, String> status = AppFileHireHelper.returnAppFileStatus(Arrays.asList(appFile.getLong("id"), other.getLong("id")));
        assertEquals(AppFileConstants.APP_FILE_STATUS_OUT, status.get(other.getLong("id")));
    }

    @Test
    void workbenchCounts() {
        // A position grant for org 10 only, with the position's createorg and adminorgs also set
        // to org 10, so only org 10 yields counts.
        AppFileTestData.row("perm_grant", "userid", 1L, "app", "tssrm", "entity", "tssrm_position_add", "permitem", VIEW, "orgid", 10L);
        DynamicObject position = new DynamicObject("tspr_position");
        position.set("createorg", 10L);
        position.getDynamicObjectCollection("adminorgs").addNew().set("fbasedataid", 10L);
        Store.save(position);
        DynamicObject stage = AppFileTestData.row("tsrbd_recrustgnew", "name", "筛选");
        DynamicObject laterStage = AppFileTestData.row("tsrbd_recrustgnew", "name", "面试");
        DynamicObject status = AppFileTestData.row("tsrbd_recrustatnew", "name", "待筛选");
        // A process with one stage entry (seq 1, the screening stage) holding one status
        // sub-entry; the later interview stage is not an entry of the process.
        DynamicObject proc = new DynamicObject("tsrbd_rqmtproc");
        DynamicObject entry = proc.getDynamicObjectCollection("entryentity").addNew();
        entry.set("seq", 1);
        entry.set("rqmtstg", stage);
        DynamicObject subEntry = entry.getDynamicObjectCollection("subentryentity").addNew();
        subEntry.set("seq", 1);
        subEntry.set("jobstatus", status);
        Store.save(proc);
        // The waiting file sits at the process's first stage, while sent and passed sit at the
        // later stage.
        DynamicObject waiting = appFileIn(position, proc, stage, status);
        DynamicObject sent = appFileIn(position, proc, laterStage, status);
        DynamicObject passed = appFileIn(position, proc, laterStage, status);
        AppFileTestData.row("tspr_resumefilter", "appfile", waiting.getLong("id"), "recruitmentposition", position.getLong("id"),
                "filterfeedbackstatus", "3", "filterfeedbackconclusion", "1");
        AppFileTestData.row("tspr_resumefilter", "appfile", sent.getLong("id"), "recruitmentposition", position.getLong("id"), "filterfeedbackstatus", "1");

        // With these rows the screening counts are expected to be 1 begin, 2 in and 1 end.
        Map<String, Integer> counts = AppFileHomePageHelper.getFilterCandidateData(false, proc.getLong("id"), "0", 10L);

        assertEquals(1, counts.get("begin"));
        assertEquals(2, counts.get("in"));
        assertEquals(1, counts.get("end"));
        // 无职位组织权限时不统计
        assertEquals(0, AppFileHomePageHelper.getFilterCandidateData(false, proc.getLong("id"), "0", 11L).get("in"));

        // 面试：筛选通过未安排的待安排，面试中的进行中，面试结束且通过的已结束
        interview(sent, "A", "");
        interview(passed, "C", "A");
        counts = AppFileHomePageHelper.getInterviewCandidateData(false, proc.getLong("id"), "0", 10L);
        assertEquals(Arrays.asList(1, 1, 1), Arrays.asList(counts.get("begin"), counts.get("in"), counts.get("end")));

        // 聘用：待聘用、审批中、已聘用
        hire(waiting, "F", "Y");
        hire(sent, "A", "");
        hire(passed, "C", "");
        counts = AppFileHomePageHelper.getHireCandidateData(false, proc.getLong("id"), "0", 10L);
        assertEquals(Arrays.asList(1, 1, 1), Arrays.asList(counts.get("begin"), counts.get("in"), counts.get("end")));
        // 只看负责的职位
        assertEquals(0, AppFileHomePageHelper.getHireCandidateData(true, proc.getLong("id"), "0", 10L).get("in"));
    }

    @Test
    void workbenchOfferCounts() {
        // A second process is saved so an offer outside the queried process can be shown to be
        // excluded.
        DynamicObject proc = Store.save(new DynamicObject("tsrbd_rqmtproc"));
        DynamicObject otherProc = Store.save(new DynamicObject("tsrbd_rqmtproc"));
        long waited = offer(proc, 10L, 1L, 1010L, "A");
        long othersWaited = offer(proc, 10L, 2L, 1010L, "A");
        long applying = offer(proc, 10L, 1L, 1010L, "B");
        long sent = offer(proc, 10L, 1L, 1020030L, "C");
        offer(otherProc, 10L, 1L, 1010L, "A");
        offer(proc, 11L, 1L, 1020030L, "C");

        // For a recruitment admin, waited ids are both audit-A offers of the queried process at
        // org 10, whatever the creator; the other process and org 11 are excluded.
        assertEquals(new HashSet<>(Arrays.asList(waited, othersWaited)),
                new HashSet<>(AppFileHomePageHelper.getOfferWaitedIds(true, proc.getLong("id"), "0", 10L)));
        // 非招聘管理员只看自己的offer
        assertEquals(Collections.singleton(waited), new HashSet<>(AppFileHomePageHelper.getOfferWaitedIds(false, proc.getLong("id"), "0", 10L)));
        assertEquals(Collections.singleton(applying), new HashSet<>(AppFileHomePageHelper.getOfferInIds(true, proc.getLong("id"), "0", 10L)));
        assertEquals(Collections.singleton(sent), new HashSet<>(AppFileHomePageHelper.getOfferDoneIds(true, proc.getLong("id"), "0", 10L)));
    }

    /**
     * Creates a fresh in-process file in the given process plus one valid offer row stamped now,
     * and returns the file id, not the offer id, so the offer id lists are compared with file ids.
     */
    private static long offer(DynamicObject proc, long orgId, long creatorId, long offerStatus, String auditStatus) {
        DynamicObject appFile = AppFileTestData.appFile(Store.newId(), AppFileConstants.APP_FILE_STATUS_IN);
        appFile.set("recruproc", proc);
        Store.save(appFile);
        AppFileTestData.row("tso_offerbase", "appfile", appFile.getLong("id"), "busunit", orgId, "creator", creatorId,
                "offerstatus", offerStatus, "auditstatus", auditStatus, "isinvalid", false, "createtime", new Date());
        return appFile.getLong("id");
    }

    /**
     * Sets interview fields on the passed file, saves it and links the saved row into a new
     * arrangement's intvcandate collection.
     */
    private static void interview(DynamicObject appFile, String progress, String result) {
        appFile.set("intvprogress", progress);
        appFile.set("intvevalresult", result);
        DynamicObject argIntv = new DynamicObject("tspr_argintv");
        argIntv.getDynamicObjectCollection("intvcandate").addNew().set("fbasedataid", Store.save(appFile));
        Store.save(argIntv);
    }

    /**
     * Works on the stored copy read by id rather than the passed object, and sets only the two
     * hire fields before saving.
     */
    private static void hire(DynamicObject appFile, String apprlStatus, String feedback) {
        DynamicObject stored = AppFileHelper.queryOne(appFile.getLong("id"));
        stored.set("employapprlsatatus", apprlStatus);
        stored.set("empolyfeedbackresult", feedback);
        Store.save(stored);
    }

    /**
     * Places a new in-process file at the given position, process, stage and status and returns
     * the saved row.
     */
    private static DynamicObject appFileIn(DynamicObject position, DynamicObject proc, DynamicObject stage, DynamicObject status) {
        DynamicObject appFile = AppFileTestData.appFile(Store.newId(), AppFileConstants.APP_FILE_STATUS_IN);
        appFile.set("position", position);
        appFile.set("recruproc", proc);
        appFile.set("recrustg", stage);
        appFile.set("recrustat", status);
        return Store.save(appFile);
    }
}
