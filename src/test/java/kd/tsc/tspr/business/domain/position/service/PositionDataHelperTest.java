/*
 * Exercises the position data helpers against a Store that is reset before each test, so every
 * test builds its own rows through PositionTestData and reads them back by id. The first test
 * walks one position through several steps in order: default process lookup, bill lookup, commit,
 * then status and candidate-count updates, then admin-org replacement, then mail-based lookups.
 * The second test counts application files per recruitment stage through PositionModelAdapter and
 * PositionDataHelper. Assertions reload rows from the Store instead of reusing the in-memory
 * objects, so they check what the helpers persisted.
 */
package kd.tsc.tspr.business.domain.position.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.store.Store;

/**
 * 职位查询与更新，招聘阶段与候选人数
 */
class PositionDataHelperTest {

    @BeforeEach
    void setUp() {
        // Removes all rows saved by the previous test; both tests compare query results that would
        // otherwise include leftover positions, processes or files.
        Store.reset();
    }

    /**
     * Reloads the position and maps each row of its adminorgs collection to the referenced id,
     * keeping stored order, so a test can compare the whole list after an update.
     */
    private static List<Long> adminOrgIds(long positionId) {
        return PositionTestData.load("tspr_position", positionId).getDynamicObjectCollection("adminorgs").stream()
                .map(row -> row.getLong("fbasedataid.id")).collect(Collectors.toList());
    }

    @Test
    void positionLookupsAndWrites() {
        // A non-default process with the same group and create org is saved first, so the lookup
        // has to pick the isdefault row, not just any matching one.
        PositionTestData.save("tsrbd_rqmtproc", "group", 1020L, "enable", "1", "createorg", 100L, "isdefault", "0");
        DynamicObject defaultProc = PositionTestData.save("tsrbd_rqmtproc", "group", 1020L, "enable", "1",
                "createorg", 100L, "isdefault", "1");
        assertEquals(defaultProc.getLong("id"), PositionDataHelper.queryDefaultRecProcByRecType(1020L, 100L));
        // Group 1030 has no process saved, so the lookup returns null.
        assertNull(PositionDataHelper.queryDefaultRecProcByRecType(1030L, 100L));

        // The status argument E goes into positionstatus; PositionTestData.position sets the
        // status field to A on its own.
        DynamicObject withBill = PositionTestData.position("P001", "Java工程师", "E", "深圳");
        withBill.set("billno", "PB-1");
        withBill.getDynamicObjectCollection("adminorgs").addNew().set("fbasedataid", 501L);
        // Saved again so billno PB-1 and admin org 501 are persisted before the bill row refers to
        // this position's id.
        Store.save(withBill);
        DynamicObject bill = PositionTestData.save("tspr_positionbill", "billno", "PB-1", "position", withBill.getLong("id"));
        DynamicObject noBill = PositionTestData.position("P002", "测试工程师", "B", "北京");
        long positionId = withBill.getLong("id");
        // The helper gets a position freshly loaded from the Store, so the bill has to be found
        // from persisted fields.
        assertEquals(bill.getLong("id"), PositionDataHelper.getPositionBill(PositionTestData.load("tspr_position", positionId)).getLong("id"));

        // Commits two positions in one call, one with a position bill and one without, so each
        // case can be checked separately.
        PositionDataHelper.commitPosition(new DynamicObject[]{PositionTestData.load("tspr_position", positionId),
                PositionTestData.load("tspr_position", noBill.getLong("id"))});
        DynamicObject committed = PositionTestData.load("tspr_position", positionId);
        // With a bill, commit leaves positionstatus and status at A and positionpriority at 1; the
        // position without a bill ends with status C.
        assertEquals("A", committed.getString("positionstatus"));
        assertEquals("A", committed.getString("status"));
        assertEquals(1, committed.getInt("positionpriority"));
        assertEquals("C", PositionTestData.load("tspr_position", noBill.getLong("id")).getString("status"));

        // Changing the status to D drops positionpriority from 1 to 0.
        PositionDataHelper.updatePositionStatusByPositionId(positionId, "D");
        assertEquals(0, PositionTestData.load("tspr_position", positionId).getInt("positionpriority"));
        PositionDataHelper.updateCandidateNumByPositionId(positionId, 7L);
        assertEquals(7L, PositionTestData.load("tspr_position", positionId).getLong("candidatornum"));

        // The position already holds 501 from setup; after this update it holds exactly 501 and
        // 502, in that order, with no duplicate 501.
        PositionDataHelper.updateAdminOrgByPositionId(positionId, Arrays.asList(501L, 502L));
        assertEquals(Arrays.asList(501L, 502L), adminOrgIds(positionId));
        // This variant replaces the whole set: afterwards only 503 remains and 501 and 502 are
        // gone.
        PositionDataHelper.updateAllAdminOrgByPositionId(positionId, Collections.singletonList(503L));
        assertEquals(Collections.singletonList(503L), adminOrgIds(positionId));

        // 投递邮箱的职位只取状态为A、C的
        PositionTestData.manage(positionId, 11L);
        // Mail 11 now relates to both positions; the lookup by mail id returns only the billless
        // one, while the map lookup by mail info id lists both ids in save order.
        PositionTestData.save("tspr_positionmailrelation", "position", noBill.getLong("id"), "mailinfo", 11L);
        assertEquals(Collections.singletonList(noBill.getLong("id")),
                PositionManageServiceHelper.getPositionBoByMailId(Collections.singletonList(11L)));
        assertEquals(Arrays.asList(positionId, noBill.getLong("id")),
                PositionManageServiceHelper.getPositionBoByMailInfoId(Collections.singletonList(11L)).get(11L));
        // Afterwards the position's manageinfo must equal the id that getManageInfoByPositionBo
        // finds for the same position.
        PositionManageService.getInstance().setPositionManageToPosition(positionId);
        assertEquals(PositionManageServiceHelper.getManageInfoByPositionBo(positionId).getLong("id"),
                PositionTestData.load("tspr_position", positionId).getLong("manageinfo"));
    }

    /**
     * Builds a process with two stages, screen then interview, attaches it to the position's
     * manage row, and saves three application files: two at screen and one at interview.
     */
    @Test
    void recruitmentStageAndCandidateCounts() {
        DynamicObject position = PositionTestData.position("P001", "Java工程师", "A", "深圳");
        long positionId = position.getLong("id");
        DynamicObject screen = PositionTestData.save("tsrbd_recrustgnew", "name", "筛选");
        DynamicObject interview = PositionTestData.save("tsrbd_recrustgnew", "name", "面试");
        // Stages are added to entryentity in this order, and getRecruprocData is expected to list
        // them in the same order.
        DynamicObject proc = new DynamicObject("tsrbd_rqmtproc");
        proc.getDynamicObjectCollection("entryentity").addNew().set("rqmtstg", screen);
        proc.getDynamicObjectCollection("entryentity").addNew().set("rqmtstg", interview);
        Store.save(proc);
        DynamicObject manage = PositionTestData.manage(positionId);
        manage.set("recruproc", proc);
        Store.save(manage);
        PositionTestData.save("tspr_appfile", "position", positionId, "recrustg", screen.getLong("id"));
        PositionTestData.save("tspr_appfile", "position", positionId, "recrustg", screen.getLong("id"));
        PositionTestData.save("tspr_appfile", "position", positionId, "recrustg", interview.getLong("id"));

        Map<Long, Integer> stageCount = PositionModelAdapter.getRecruitmentStageCountByPositionId(positionId);
        assertEquals(2, stageCount.get(screen.getLong("id")));
        assertEquals(1, stageCount.get(interview.getLong("id")));
        // Id 404 has no files, but the map still holds it with count 0, so the lookup of 404
        // returns 0 and not null.
        Map<Long, Integer> counts = PositionModelAdapter.getCountByPositionId(Arrays.asList(positionId, 404L));
        assertEquals(3, counts.get(positionId));
        assertEquals(0, counts.get(404L));
        // The single-id variant returns the same total, 3, as a long.
        assertEquals(3L, PositionModelAdapter.getCountBySinglePositionId(positionId));

        // Each stage map has nodename taken from the stage name and number as a string count; for
        // example, screen has two files, so its number is "2".
        List<Map<String, Object>> stages = PositionDataHelper.getRecruprocData(positionId);
        assertEquals("筛选", stages.get(0).get("nodename"));
        assertEquals("2", stages.get(0).get("number"));
        assertEquals("面试", stages.get(1).get("nodename"));
        assertEquals("1", stages.get(1).get("number"));
    }
}
