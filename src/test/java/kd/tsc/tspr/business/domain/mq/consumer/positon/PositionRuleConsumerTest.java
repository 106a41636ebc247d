/*
 * Tests the position-rule consumer, which assigns mailbox-fetched resumes to positions by rule.
 * Helpers build effective positions with a work city and a mailbox link, and resumes whose
 * delivery carries mailbox, title, posted position number and assign status. Bringing a position
 * into effect publishes a rule message of its own, so the queue and notices are cleared where a
 * test needs only its own message. Assignments are read back from tstpm_rsmposition, and outcomes
 * from the outbox notice and the ack.
 */
package kd.tsc.tspr.business.domain.mq.consumer.positon;

import kd.tsc.tspr.business.domain.HostTestData;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.mq.MQFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.workflow.MessageCenterServiceHelper;
import kd.bos.store.Store;
import kd.tsc.tspr.business.domain.position.service.PositionOperateService;
import kd.tsc.tsrbs.common.utils.PublishMsgUtil;

/**
 * 简历分配规则消息，按规则把邮箱抓取的简历分配到职位
 */
class PositionRuleConsumerTest {

    @BeforeEach
    void setUp() {
        Store.reset();
        MQFactory.get().clear();
    }

    /**
     * Thin alias that saves a row with field and value pairs through the shared test data helper.
     */
    private static DynamicObject save(String entity, Object... fieldValues) {
        return HostTestData.row(entity, fieldValues);
    }

    /** 生效的职位：默认规则（编码、名称+城市），投递邮箱 mailId */
    private static DynamicObject effectivePosition(String number, String name, String city, long mailId) {
        DynamicObject cityRow = save("bd_admindivision", "name", city);
        DynamicObject position = new DynamicObject("tspr_position");
        position.set("number", number);
        position.set("name", name);
        position.set("positionstatus", "A");
        // The work address row carries the city, which is the city half of the default name and
        // city rule.
        position.getDynamicObjectCollection("workaddr").addNew().set("fbasedataid", save("tsrbd_workaddr", "city", cityRow));
        Store.save(position);
        // The manage row and the mailbox relation tie the position to mailId, and rules are later
        // applied only to resumes from that mailbox.
        save("tspr_positionmanage", "position", position.getLong("id"));
        save("tspr_positionmailrelation", "position", position.getLong("id"), "mailinfo", mailId);
        // Bringing the position into effect enables its rules and publishes a rule message, which
        // can assign resumes already waiting.
        PositionOperateService.getInstance().afterPositionEffect(new DynamicObject[]{position});
        return position;
    }

    private static DynamicObject resume(long mailId, String emailTitle, String postPosition) {
        // Assign status 0 marks the delivery as waiting, and a successful assignment sets it to 1.
        DynamicObject delivery = save("tstpm_delivery", "emailsource", mailId, "emailtitle", emailTitle,
                "attachname", "", "postposition", postPosition, "assignstatus", "0");
        return save("tstpm_srrsm", "delivery", delivery.getLong("id"));
    }

    private static List<Long> assignedPositions(DynamicObject resume) {
        // Collects the positions assigned to a resume from rows keyed by the resume id, in query
        // order.
        return Store.query("tstpm_rsmposition", new QFilter("rsm", "=", resume.getLong("id"))).stream()
                .map(row -> row.getLong("position")).collect(Collectors.toList());
    }

    private static void publish(int assignType, DynamicObject[] data) {
        // assignType selects what data holds: 1 carries resumes to match against rules, and 2
        // carries rules to apply to waiting resumes.
        Map<String, Object> body = new HashMap<>(2);
        body.put("assignType", assignType);
        body.put("data", data);
        MQFactory.get().createSimplePublisher("tsc", PublishMsgUtil.POSITION_RULE_QUEUE).publish(body);
    }

    @Test
    void resumesAssignedToPositionsOfTheirMailbox() {
        DynamicObject java = effectivePosition("P001", "Java工程师", "深圳", 11L);
        DynamicObject other = effectivePosition("P002", "Java工程师", "深圳", 22L);
        // Three resumes from mailbox 11: one names the position number P001 directly, one has a
        // title with name and city, and one has a title that matches nothing.
        DynamicObject byNumber = resume(11L, "应聘", "P001");
        DynamicObject byTitle = resume(11L, "应聘Java工程师-深圳", "");
        DynamicObject noMatch = resume(11L, "应聘产品经理", "");
        // Positions coming into effect already published messages and notices, so both are cleared
        // to leave only this test's output.
        MQFactory.get().clear();
        Store.query(MessageCenterServiceHelper.OUTBOX).forEach(row -> Store.delete(MessageCenterServiceHelper.OUTBOX, row.getPkValue()));

        // Resumes are reloaded from the store so the consumer sees their persisted delivery
        // references.
        publish(1, new DynamicObject[]{Store.get("tstpm_srrsm", byNumber.getPkValue()),
                Store.get("tstpm_srrsm", byTitle.getPkValue()), Store.get("tstpm_srrsm", noMatch.getPkValue())});

        assertEquals(List.of(java.getLong("id")), assignedPositions(byNumber));
        // 其他邮箱的职位规则不参与分配
        assertEquals(List.of(java.getLong("id")), assignedPositions(byTitle));
        // The notice below counts all 3 resumes but only 2 assignments, matching this unassigned
        // resume.
        assertTrue(assignedPositions(noMatch).isEmpty());
        assertTrue(assignedPositions(byTitle).stream().noneMatch(id -> id == other.getLong("id")));
        // A successful assignment moves the delivery's assign status from 0 to 1.
        assertEquals("1", Store.get("tstpm_srrsm", byNumber.getPkValue()).getString("delivery.assignstatus"));
        DynamicObject notice = Store.query(MessageCenterServiceHelper.OUTBOX).get(0);
        assertEquals("简历分配规则执行结果", notice.getString("title"));
        assertTrue(notice.getString("content").contains("共执行待分配简历3份,成功分配2份简历"));
        // lastId reuses the ack's own tail, so this checks the ack kind and queue name in the form
        // ack:queue-id, not the id value.
        assertEquals("ack:" + PublishMsgUtil.POSITION_RULE_QUEUE + "-" + lastId(), MQFactory.get().getAcks().get(0));
    }

    /**
     * Returns the text after the last hyphen of the first ack, so ack:queue-42 gives 42 even if
     * the queue name contains hyphens.
     */
    private static String lastId() {
        String ack = MQFactory.get().getAcks().get(0);
        return ack.substring(ack.lastIndexOf('-') + 1);
    }

    @Test
    void positionRulesAssignWaitingResumesAndFailureDenies() {
        // Both resumes exist before the position, and the second is marked assigned so that rule
        // execution must skip it.
        DynamicObject waiting = resume(11L, "应聘Java工程师 深圳", "");
        DynamicObject assigned = resume(11L, "应聘Java工程师 深圳", "");
        DynamicObject delivery = Store.get("tstpm_srrsm", assigned.getPkValue()).getDynamicObject("delivery");
        delivery.set("assignstatus", "1");
        Store.save(delivery);

        // 职位生效时规则启用，发消息按该职位规则分配待分配简历
        DynamicObject java = effectivePosition("P001", "Java工程师", "深圳", 11L);

        // Only the waiting resume is assigned, which matches the notice count of 1 executed and 1
        // assigned.
        assertEquals(List.of(java.getLong("id")), assignedPositions(waiting));
        assertTrue(assignedPositions(assigned).isEmpty());
        assertTrue(Store.query(MessageCenterServiceHelper.OUTBOX).get(0).getString("content")
                .startsWith("Java工程师的简历分配规则已执行结束，共执行待分配简历1份,成功分配1份简历"));
        assertTrue(MQFactory.get().getAcks().get(0).startsWith("ack:"));

        // Clears the acks so the deny below is read as the first entry.
        MQFactory.get().clear();
        DynamicObject rule = new DynamicObject("tspr_positionrule");
        rule.set("positionid", 404L);
        // A type 2 message with a rule for positionid 404, which the test expects to fail, must be
        // denied.
        publish(2, new DynamicObject[]{rule});
        assertTrue(MQFactory.get().getAcks().get(0).startsWith("deny:"));
    }
}
