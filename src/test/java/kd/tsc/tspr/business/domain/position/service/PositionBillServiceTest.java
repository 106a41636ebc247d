/*
 * Tests PositionOperateService and PositionBillService across a position's approval life.
 * Submission creates a snapshot and a bill per position, or reuses the bill of an invalid
 * position, and starts a workflow. Saving during approval updates the snapshot in place, and each
 * bill callback moves the position's status. Audit copies the snapshot back, flips bill and
 * snapshot flags and adds assignment rules.
 */
package kd.tsc.tspr.business.domain.position.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.mq.MQFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.store.Store;

/**
 * 职位提交生成快照与职位申请单并发起审批，保存同步快照，申请单审批回调
 */
class PositionBillServiceTest {

    @BeforeEach
    void setUp() {
        Store.reset();
        MQFactory.get().clear();
        // An enabled process definition for the bill entity lets submission start a workflow
        // instance, which the check for wf_processinstance rows relies on.
        PositionTestData.save("wf_processdefinition", "entrabill", "tssrm_positionbill", "enable", "enable",
                "name", "职位审批", "auditor", 5L);
    }

    /**
     * Reloads the position from the store so the assertions see persisted values.
     */
    private static DynamicObject position(long id) {
        return PositionTestData.load("tspr_position", id);
    }

    @Test
    void submitCreatesSnapshotsBillsAndStartsWorkflow() {
        DynamicObject first = PositionTestData.position("P001", "Java工程师", "A", "深圳");
        DynamicObject second = PositionTestData.position("P002", "测试工程师", "A", "北京");
        DynamicObject invalid = PositionTestData.position("P003", "产品经理", "E", "上海");
        // The invalid position already has bill OLD-1, which submission must reuse instead of
        // creating a new bill.
        DynamicObject oldBill = PositionTestData.save("tspr_positionbill", "billno", "OLD-1", "billstatus", "G",
                "position", invalid.getLong("id"), "datastatus", "0");
        invalid.set("billno", "OLD-1");
        Store.save(invalid);

        PositionOperateService.getInstance().afterSubmitPositionBatch(new DynamicObject[]{first, second, invalid});

        for (DynamicObject submitted : new DynamicObject[]{first, second}) {
            DynamicObject position = position(submitted.getLong("id"));
            // After submission the position has status B, positionstatus E and priority 1.
            assertEquals("B", position.getString("status"));
            assertEquals("E", position.getString("positionstatus"));
            assertEquals(1, position.getInt("positionpriority"));
            // The position's vid points at its new snapshot.
            DynamicObject snap = Store.get("tspr_position_snap", position.getLong("vid"));
            assertEquals(submitted.getLong("id"), snap.getLong("positionid"));
            assertEquals(submitted.getString("name"), snap.getString("name"));
            assertEquals("2", snap.getString("isabandon"));
            List<DynamicObject> bills = Store.query("tspr_positionbill", new QFilter("billno", "=", position.getString("billno")));
            // Exactly one bill must exist per bill number, so no duplicate is created.
            assertEquals(1, bills.size());
            DynamicObject bill = bills.get(0);
            assertEquals(submitted.getLong("id"), bill.getLong("position.id"));
            assertEquals(snap.getLong("id"), bill.getLong("positionsnap.id"));
            assertEquals("B", bill.getString("billstatus"));
            assertEquals("2", bill.getString("datastatus"));
            // The workflow instance is keyed by the bill's primary key as a string.
            assertFalse(Store.query("wf_processinstance", new QFilter("businesskey", "=", String.valueOf(bill.getPkValue()))).isEmpty());
        }
        // 失效职位更新原申请单重新发起审批
        DynamicObject reSubmitted = Store.get("tspr_positionbill", oldBill.getPkValue());
        assertEquals("B", reSubmitted.getString("billstatus"));
        // The reused bill now refers to the position's newest snapshot.
        assertEquals(position(invalid.getLong("id")).getLong("vid"), reSubmitted.getLong("positionsnap"));
        assertEquals("B", position(invalid.getLong("id")).getString("status"));
        // Submission stored one portrait label for each of the three positions.
        assertEquals(3, Store.query("tsai_positionlabel").size());
    }

    @Test
    void saveSyncsSnapshotOfPositionInApproval() {
        DynamicObject position = PositionTestData.position("P001", "Java工程师", "A", "深圳");
        PositionOperateService.getInstance().afterSubmitPositionBatch(new DynamicObject[]{position});
        DynamicObject inApproval = position(position.getLong("id"));
        inApproval.set("name", "高级Java工程师");

        PositionOperateService.getInstance().savePosition(new DynamicObject[]{inApproval});

        DynamicObject snap = Store.get("tspr_position_snap", inApproval.getLong("vid"));
        assertEquals("高级Java工程师", snap.getString("name"));
        // The snapshot keeps its id, and the total of one snapshot shows the save updated it
        // rather than adding another.
        assertEquals(inApproval.getLong("vid"), snap.getLong("id"));
        assertEquals(1, Store.query("tspr_position_snap").size());
    }

    @Test
    void billCallbacksMovePositionAndCopySnapshotOnAudit() {
        DynamicObject position = PositionTestData.position("P001", "Java工程师", "B", "深圳");
        long positionId = position.getLong("id");
        // Links the position to mailbox 11 before it comes into effect.
        PositionTestData.manage(positionId, 11L);
        PositionOperateService.getInstance().afterPositionEffect(new DynamicObject[]{position});
        DynamicObject bill = PositionTestData.save("tspr_positionbill", "billno", "PB-1", "billstatus", "A",
                "position", positionId);
        PositionBillService service = PositionBillService.getInstance();

        service.submitPositionBill(Store.get("tssrm_positionbill", bill.getPkValue()), position);
        bill = Store.get("tspr_positionbill", bill.getPkValue());
        long snapId = bill.getLong("positionsnap.id");
        assertEquals(positionId, Store.get("tspr_position_snap", snapId).getLong("positionid"));
        assertEquals("PB-1", position(positionId).getString("billno"));
        assertEquals("B", position(positionId).getString("status"));
        // Each callback sets one status: submitted gives D, reject to submit gives G, and unsubmit
        // gives A.
        service.submitedPositionBill(bill.getLong("id"));
        assertEquals("D", position(positionId).getString("status"));
        service.rejectPositionBill(bill.getLong("id"), "rejecttosubmit");
        assertEquals("G", position(positionId).getString("status"));
        service.unSubmitedPositionBill(bill.getLong("id"));
        assertEquals("A", position(positionId).getString("status"));

        // 审批期间修改的职位信息在审核通过时从快照写回职位
        DynamicObject snap = Store.get("tspr_position_snap", snapId);
        snap.set("name", "高级Java工程师");
        Store.save(snap);
        // An older bill with datastatus 1 is expected to drop to 0 when this bill is audited and
        // becomes 1.
        DynamicObject older = PositionTestData.save("tspr_positionbill", "billno", "PB-0", "position", positionId, "datastatus", "1");
        service.auditPositionBill(bill.getLong("id"));

        DynamicObject audited = position(positionId);
        assertEquals("高级Java工程师", audited.getString("name"));
        assertEquals("C", audited.getString("status"));
        assertEquals("A", audited.getString("positionstatus"));
        assertEquals("1", Store.get("tspr_positionbill", bill.getPkValue()).getString("datastatus"));
        assertEquals("0", Store.get("tspr_positionbill", older.getPkValue()).getString("datastatus"));
        // Audit marks the snapshot as not abandoned.
        assertEquals("0", Store.get("tspr_position_snap", snapId).getString("isabandon"));
        // 快照不是职位当前版本时，按新名称、城市添加简历分配规则
        assertEquals(1, Store.query("tspr_positionrule", new QFilter("positionid", "=", positionId),
                new QFilter("keyword", "=", "高级Java工程师、深圳")).size());

        // Audit not passed sets the position to E and the bill's datastatus to 0, and discard then
        // sets the position to F.
        service.auditNotPassPositionBill(bill.getLong("id"));
        assertEquals("E", position(positionId).getString("status"));
        assertEquals("0", Store.get("tspr_positionbill", bill.getPkValue()).getString("datastatus"));
        service.discarPositionBill(bill.getLong("id"));
        assertEquals("F", position(positionId).getString("status"));
    }

    @Test
    void auditOfNewPositionAddsPresetRules() {
        DynamicObject position = PositionTestData.position("P001", "Java工程师", "A", "深圳");
        long positionId = position.getLong("id");
        PositionTestData.manage(positionId, 11L);
        PositionOperateService.getInstance().afterSubmitPositionBatch(new DynamicObject[]{position});
        DynamicObject bill = Store.query("tspr_positionbill").get(0);

        // Auditing a newly submitted position must produce two rules for it, both with enable set
        // to 1.
        PositionBillService.getInstance().auditPositionBill(bill.getLong("id"));

        List<DynamicObject> rules = Store.query("tspr_positionrule", new QFilter("positionid", "=", positionId));
        assertEquals(2, rules.size());
        assertTrue(rules.stream().allMatch(rule -> "1".equals(rule.getString("enable"))));
        assertEquals("A", position(positionId).getString("positionstatus"));
    }
}
