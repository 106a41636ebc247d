/*
 * Exercises AdvertBizService across the advert approval life cycle. A published advert is changed
 * through a new approval bill. A mixed bill splits into a directly handled snapshot and an audited
 * one, which are submitted, then reversed once configuration frees them. Validation checks and
 * publish messages are tested last. Each test builds its fixtures with AdvertTestData on an
 * emptied Store, and the singleton service is shared by all tests.
 */
package kd.tsc.tspr.business.domain.advertising.service;

import static kd.tsc.tspr.business.domain.advertising.service.AdvertTestData.AUDIT_CHANNEL;
import static kd.tsc.tspr.business.domain.advertising.service.AdvertTestData.DAY;
import static kd.tsc.tspr.business.domain.advertising.service.AdvertTestData.DIRECT_CHANNEL;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.tuple.Pair;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.interaction.KDInteractionException;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;
import kd.bos.store.Store;

/**
 * 已发布广告变更走审批、广告申请单提交的各种方式、广告业务校验与提示
 */
class AdvertBizServiceTest {

    private final AdvertBizService service = AdvertBizService.getInstance();

    @BeforeEach
    void setUp() {
        Store.reset();
    }

    @Test
    void editPublishedAdvertThroughApproval() {
        DynamicObject position = AdvertTestData.position("C");
        AdvertTestData.advertFlow();
        DynamicObject advert = AdvertTestData.advert(position, AdvertTestData.channel(AUDIT_CHANNEL, "前程无忧"), "S",
                AdvertTestData.today());
        OperationResult result = new OperationResult();

        // Creates a bill from the published advert, starts its workflow and records the bill on
        // the advert; the returned value is the new bill id.
        long billId = service.editAdvertInfoByAudit(advert, result);

        DynamicObject bill = Store.get("tssrm_advertbill", billId);
        assertEquals("B", bill.getString("billstatus"));
        assertEquals("前程无忧", bill.getString("category"));
        // The bill's first entry links back to the source advert through advertid_id.
        assertEquals(advert.getLong("id"), bill.getDynamicObjectCollection("entryentity").get(0).getLong("advertid_id"));
        DynamicObject saved = Store.get("tspr_advertdetailex", advert.getPkValue());
        assertEquals(billId, saved.getLong("approvalid"));
        assertEquals("B", saved.getString("approvestatus"));
        assertEquals(bill.getString("billno"), saved.getString("advbillno"));
        // The advert keeps status "S" while the change is pending, so it stays published during
        // approval.
        assertEquals("S", saved.getString("status"));
        assertEquals("已成功提交审批，审批单编号为" + bill.getString("billno"), result.getMessage());
        assertTrue(result.isSuccess());
        // The interaction context carries the bill id as the string parameter "id".
        assertEquals(String.valueOf(billId), result.getInteractionContext().getCustShowParameter().get("id"));
        // Exactly one process instance is started for the submission.
        assertEquals(1, Store.query(WorkflowServiceHelper.PROCINST).size());
        // 审批未完结时不允许再次修改
        assertEquals("当前广告存在未完结的审批单" + bill.getString("billno") + "，无法提交新的修改广告申请",
                service.checkAdvAuditStatus(saved, false));
        // While the bill is unfinished, the boolean flag makes no difference to the message.
        assertEquals("当前广告存在未完结的审批单" + bill.getString("billno") + "，无法提交新的修改广告申请",
                service.checkAdvAuditStatus(saved, true));
    }

    @Test
    void submitVariantsOfTheAdvertBill() {
        DynamicObject position = AdvertTestData.position("C");
        // Config "1" makes every channel require audit, as AdvertConfigHelperTest shows.
        AdvertTestData.auditConf("1");
        AdvertTestData.advertFlow();
        DynamicObject audited = AdvertTestData.advert(position, AdvertTestData.channel(AUDIT_CHANNEL, "前程无忧"), "A",
                AdvertTestData.today());
        // The free advert starts two days from today, so it cannot be published at once.
        DynamicObject free = AdvertTestData.advert(position, AdvertTestData.channel(DIRECT_CHANNEL, "官网"), "A",
                new Date(AdvertTestData.today().getTime() + 2 * DAY));
        DynamicObject bill = AdvBillTplDataHelper.getInstance().saveAdvBillByAdvertEdit(audited);
        DynamicObject freeSnap = AdvBillTplDataHelper.getInstance().genAdvBillByAdvertEdit(free)
                .getDynamicObjectCollection("entryentity").get(0);
        // Appending the free advert's snapshot makes one bill carry both channels.
        bill.getDynamicObjectCollection("entryentity").add(freeSnap);
        // Marks the audit channel's snapshot as audited and the direct channel's as free, which
        // differs from the all-audit config.
        AdvertApprovalDataHelper.getInstance().updateSnapIsAuditAndChannelNames(bill,
                Collections.singletonList(AUDIT_CHANNEL), Collections.singletonList(DIRECT_CHANNEL));
        for (DynamicObject advert : new DynamicObject[]{audited, free}) {
            advert.set("approvalid", bill.getPkValue());
            Store.save(advert);
        }
        OperationResult result = new OperationResult();

        // Two channels are counted: the free snapshot goes back to its advert and waits because of
        // its future start, and the audited one is submitted.
        service.auditAndPubAdvert(bill, Collections.singletonList(DIRECT_CHANNEL), result);

        assertEquals("共2个渠道，广告保存成功，待生效1条，提交审批1条。", result.getMessage());
        assertEquals("B", Store.get("tspr_advertdetailex", audited.getPkValue()).getString("approvestatus"));
        DynamicObject waiting = Store.get("tspr_advertdetailex", free.getPkValue());
        assertEquals("A", waiting.getString("status"));
        // The waiting advert has status "A" and keeps approvestatus "Z", since it never entered
        // approval.
        assertEquals("Z", waiting.getString("approvestatus"));
        DynamicObject savedBill = Store.get("tspr_advertbilltpl", bill.getPkValue());
        // Only the audited snapshot stays on the bill, and category lists channel names, each
        // followed by a comma.
        assertEquals(1, savedBill.getDynamicObjectCollection("entryentity").size());
        assertEquals("前程无忧,", savedBill.getString("category"));

        // The status "B" is set on the passed bill object itself.
        service.beforeSubmit2Flow(savedBill, result);
        assertEquals("B", savedBill.getString("billstatus"));
        assertEquals("已成功提交审批。", result.getMessage());

        // 后台改为全部免审：快照直接回写广告并删除申请单
        AdvertApprovalDataHelper.getInstance().updateSnapIsAuditAndChannelNames(savedBill, null,
                Collections.singletonList(AUDIT_CHANNEL));
        // With no audited snapshot left, the snapshot is written to its advert and published, the
        // bill is deleted, and the context id becomes "0".
        service.reverseSnapToAdvert(savedBill, result);
        assertEquals("广告发布成功。", result.getMessage());
        assertEquals("S", Store.get("tspr_advertdetailex", audited.getPkValue()).getString("status"));
        assertNull(Store.get("tspr_advertbilltpl", bill.getPkValue()));
        assertEquals("0", result.getInteractionContext().getCustShowParameter().get("id"));

        OperateOption option = OperateOption.create();
        KDInteractionException confirm = assertThrows(KDInteractionException.class,
                () -> service.popConfirmForOp(AdvertBizService.ADVERT_CONFIRM_AUDIT, "渠道审批配置已变更", "继续", option));
        // popConfirmForOp signals the confirm dialog by throwing; the exception names the
        // tspr_custconfirm form and carries the message as a parameter.
        assertEquals("tspr_custconfirm", confirm.getInteractionContext().getCustShowFormId());
        assertEquals("渠道审批配置已变更", confirm.getInteractionContext().getCustShowParameter().get("message"));
        // The option's interactionconfirmresult variable reads as an empty string afterward.
        assertEquals("", option.getVariableValue("interactionconfirmresult", null));
    }

    @Test
    void checksAndMessages() {
        DynamicObject position = AdvertTestData.position("C");
        DynamicObject channel = AdvertTestData.channel(DIRECT_CHANNEL, "官网");
        DynamicObject advert = AdvertTestData.advert(position, channel, "D", AdvertTestData.today());
        // Status "D" is rejected with the disabled-advert tip.
        assertEquals("广告已停用，请先启用广告。", service.checkAdvPub(advert));
        advert.set("status", "S");
        Store.save(advert);
        // Null means the advert passes the publish check.
        assertNull(service.checkAdvPub(advert));
        assertFalse(service.checkPositionClose(position.getLong("id")));
        // An empty string means there is no unfinished bill.
        assertEquals("", service.checkAdvAuditStatus(advert, true));
        assertEquals("", service.checkAdvEndDate(AdvertTestData.today()));
        // An end date of today passes, while one day earlier is rejected.
        assertEquals("截止日期早于当前日期，不允许启用。", service.checkAdvEndDate(new Date(AdvertTestData.today().getTime() - DAY)));

        position.set("positionstatus", "D");
        Store.save(position);
        // The advert is reloaded from Store, and the closed position makes checkAdvPub return
        // posCloseTip.
        assertEquals(service.posCloseTip(), service.checkAdvPub(Store.get("tspr_advertdetailex", advert.getPkValue())));
        assertTrue(service.checkPositionClose(position.getLong("id")));
        // An id with no position behind it also counts as closed.
        assertTrue(service.checkPositionClose(-1L));

        Map<Long, List<DynamicObject>> pubAdverts = service.getPubAdvertByPositionId(
                Collections.singletonList(position.getLong("id")), "id,channel");
        // The returned map is keyed by channel id, not position id.
        assertEquals(Collections.singleton(DIRECT_CHANNEL), pubAdverts.keySet());

        DynamicObject later = AdvertTestData.advert(position, channel, "A", new Date(AdvertTestData.today().getTime() + DAY));
        // A start date in the future gives false and sets status "A" on the passed object.
        assertFalse(service.pubOrWaitByStart(later));
        assertEquals("A", later.getString("status"));
        Pair<String, List<String>> msg = service.getPublishMsg(Collections.emptyList(), Arrays.asList(advert),
                Arrays.asList(later), Collections.emptyList(), Collections.emptyList(), true);
        // The counts cover both lists: one advert waiting to publish and one enabled.
        assertEquals("共2条单据，广告保存成功，待发布1条，启用成功1条。", msg.getLeft());
        // Both numbers read AD1020 because AdvertTestData builds the number from the channel id;
        // the enabled line comes first.
        assertEquals(Arrays.asList("AD1020:\"官网\"渠道广告启用成功。", "AD1020:\"官网\"渠道广告保存成功，待发布。"), msg.getRight());
        // Given the same two adverts, the direct message reports one waiting and one published.
        assertEquals("广告保存成功，待生效1条，发布成功1条。", service.getDirectPublishMsg(Arrays.asList(advert, later)));
    }
}
