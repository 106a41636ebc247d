/*
 * Tests AdvertTplExCommonHelper. Fast release creates one advert per selected channel: free
 * channels publish, and audited ones get a bill plus a workflow instance. Republishing reactivates
 * old adverts, and approval results are written back to adverts. A template built here stands in
 * for the form data, and audit config and workflow fixtures decide which path each channel takes.
 * Results are read back from Store keyed by channel, and tests chain calls in the order the helper
 * needs, such as saving adverts before starting workflows.
 */
package kd.tsc.tspr.business.domain.advertising.service;

import static kd.tsc.tspr.business.domain.advertising.service.AdvertTestData.AUDIT_CHANNEL;
import static kd.tsc.tspr.business.domain.advertising.service.AdvertTestData.DAY;
import static kd.tsc.tspr.business.domain.advertising.service.AdvertTestData.DIRECT_CHANNEL;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.tuple.Pair;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;
import kd.bos.store.Store;
import kd.tsc.tspr.common.constants.advertising.AdvertFieldConstants;

/**
 * 快速发布、重新发布时激活老广告、审批结果回写广告
 */
class AdvertTplExCommonHelperTest {

    @BeforeEach
    void setUp() {
        Store.reset();
    }

    /** 快速发布扩展模板：每个渠道一行分录，与已选渠道一一对应 */
    static DynamicObject template(DynamicObject position, DynamicObject... channels) {
        // The category number "PC" plus the position id is the key channel history is stored
        // under.
        DynamicObject posCategory = new DynamicObject("tsrbd_poscat");
        posCategory.set("number", "PC" + position.getPkValue());
        // The template itself is not saved; only the category and work address it references are.
        DynamicObject tpl = new DynamicObject("tspr_adverttplex");
        tpl.set("name", new OrmLocaleValue("Java开发"));
        tpl.set("isdisposcode", true);
        tpl.set("position", position);
        tpl.set("poscategory", Store.save(posCategory));
        tpl.set("posrespon", "开发");
        DynamicObject workAddr = new DynamicObject("tsrbd_workaddr");
        workAddr.set("name", "深圳");
        tpl.getDynamicObjectCollection("workaddr").addNew().set("fbasedataid", Store.save(workAddr));
        tpl.set("startdate", AdvertTestData.today());
        tpl.set("enddate", new Date(AdvertTestData.today().getTime() + 30 * DAY));
        // Each channel adds one entryentity row holding its id and one selectpubchannel row, in
        // the same order.
        for (DynamicObject channel : channels) {
            tpl.getDynamicObjectCollection("entryentity").addNew().set("channelet", channel.getPkValue());
            tpl.getDynamicObjectCollection("selectpubchannel").addNew().set("fbasedataid", channel);
        }
        return tpl;
    }

    static Map<Long, DynamicObject> advertsByChannel() {
        // toMap throws on a duplicate channel, so each test keeps at most one advert per channel.
        return Store.query("tspr_advertdetailex").stream()
                .collect(Collectors.toMap(advert -> advert.getLong("channel.id"), advert -> advert));
    }

    @Test
    void fastReleasePublishesFreeChannelsAndSubmitsAuditedOnes() {
        DynamicObject position = AdvertTestData.position("C");
        DynamicObject audited = AdvertTestData.channel(AUDIT_CHANNEL, "前程无忧");
        DynamicObject direct = AdvertTestData.channel(DIRECT_CHANNEL, "官网");
        DynamicObject intreco = AdvertTestData.channel(1180L, "内部推荐");
        // Only the audit channel needs approval, so direct and 1180 publish immediately.
        AdvertTestData.auditConf("2", AUDIT_CHANNEL);
        AdvertTestData.advertFlow();
        DynamicObject tpl = template(position, audited, direct, intreco);
        // Index 2 is the internal-referral channel 1180, and istopet becomes istop on its advert.
        tpl.getDynamicObjectCollection("entryentity").get(2).set("istopet", true);

        Pair<String, List<String>> result = AdvertTplExCommonHelper.fastRelease(tpl);

        // Three adverts are created: direct and 1180 are published, and the audit channel is
        // submitted; right holds one message per channel.
        assertEquals("共3条单据，发布成功2条，提交审批1条。", result.getLeft());
        assertEquals(3, result.getRight().size());
        Map<Long, DynamicObject> adverts = advertsByChannel();
        DynamicObject published = adverts.get(DIRECT_CHANNEL);
        assertEquals("S", published.getString("status"));
        assertEquals("Z", published.getString("approvestatus"));
        // Publishing stamps pubtime, builds fullname as name plus the position number in
        // full-width brackets, and copies the channel's advertisement code.
        assertNotNull(published.getDate("pubtime"));
        assertEquals("Java开发（P001）", published.getString("fullname"));
        assertEquals("ADV1020", published.getString("advertisementrd"));
        assertTrue(adverts.get(1180L).getBoolean("istop"));

        DynamicObject waiting = adverts.get(AUDIT_CHANNEL);
        // The audited advert waits with status "A" while its bill is in status "B".
        assertEquals("A", waiting.getString("status"));
        assertEquals("B", waiting.getString("approvestatus"));
        DynamicObject bill = Store.get("tspr_advertbilltpl", waiting.getLong("approvalid"));
        assertEquals("B", bill.getString("billstatus"));
        assertEquals(waiting.getString("advbillno"), bill.getString("billno"));
        // The bill category lists channel names, each followed by a comma.
        assertEquals("前程无忧,", bill.getString("category"));
        // The bill's org is the position's create org.
        assertEquals(position.getLong("createorg.id"), bill.getLong("advertbuorg.id"));
        assertEquals(waiting.getLong("id"), bill.getDynamicObjectCollection("entryentity").get(0).getLong("advertid_id"));
        // The workflow instance is keyed by the bill id as a string.
        assertEquals(1, Store.query(WorkflowServiceHelper.PROCINST,
                new QFilter("businesskey", "=", String.valueOf(bill.getPkValue()))).size());
        // 内推渠道不计入职位的发布广告数
        assertEquals(1, Store.get("tspr_position", position.getPkValue()).getInt("succadvcount"));
        // History is stored under the category number in template row order.
        assertEquals(Arrays.asList(AUDIT_CHANNEL, DIRECT_CHANNEL, 1180L),
                AdvHisChannelHelper.getHisChannelByUser("PC" + position.getPkValue()));
    }

    @Test
    void fastReleaseRefusesAuditedChannelsWithoutWorkFlow() {
        DynamicObject position = AdvertTestData.position("C");
        // Config "1" requires audit, but no advertFlow is saved, so there is no workflow to submit
        // to.
        AdvertTestData.auditConf("1");
        DynamicObject tpl = template(position, AdvertTestData.channel(AUDIT_CHANNEL, "前程无忧"));

        Pair<String, List<String>> result = AdvertTplExCommonHelper.fastRelease(tpl);

        assertEquals("fail", result.getLeft());
        assertEquals(Collections.singletonList(AdvertFieldConstants.notHasWorkFlow()), result.getRight());
        // A refusal saves nothing: no advert and no bill.
        assertTrue(Store.query("tspr_advertdetailex").isEmpty());
        assertTrue(Store.query("tssrm_advertbill").isEmpty());
    }

    @Test
    void republishReactivatesOldAdverts() {
        DynamicObject position = AdvertTestData.position("C");
        AdvertTestData.advertFlow();
        // Fixtures: a stopped advert starting today, a failed one starting today, and a stopped
        // one starting in two days.
        DynamicObject stopped = AdvertTestData.advert(position, AdvertTestData.channel(AUDIT_CHANNEL, "前程无忧"), "D", AdvertTestData.today());
        DynamicObject failed = AdvertTestData.advert(position, AdvertTestData.channel(DIRECT_CHANNEL, "官网"), "E", AdvertTestData.today());
        DynamicObject later = AdvertTestData.advert(position, AdvertTestData.channel(1030L, "猎聘"), "D",
                new Date(AdvertTestData.today().getTime() + 2 * DAY));

        List<DynamicObject> bills = new ArrayList<>();
        // Only the stopped advert is sent with true, and it alone adds a bill to the list; the
        // others are handled without approval.
        AdvertTplExCommonHelper.activeOldAdvertBill(stopped, bills, true);
        AdvertTplExCommonHelper.activeOldAdvertBill(failed, bills, false);
        AdvertTplExCommonHelper.activeOldAdvertBill(later, bills, false);
        // Adverts are saved first, then workflows start for the collected bills.
        AdvertDetailExDataHelper.getInstance().saveAdverts(Arrays.asList(stopped, failed, later));
        AdvertTplExCommonHelper.touchOffWorkFlows(bills);

        assertEquals(1, bills.size());
        DynamicObject bill = Store.get("tssrm_advertbill", stopped.getLong("approvalid"));
        assertEquals("B", bill.getString("billstatus"));
        assertEquals(bill.getString("billno"), stopped.getString("advbillno"));
        assertEquals("B", stopped.getString("approvestatus"));
        // The stopped advert keeps status "D" while its bill is pending.
        assertEquals("D", stopped.getString("status"));
        assertEquals(1, Store.query(WorkflowServiceHelper.PROCINST).size());
        // The failed advert publishes straight away: status "S", approvestatus "Z" and a pubtime.
        assertEquals("S", failed.getString("status"));
        assertEquals("Z", failed.getString("approvestatus"));
        assertNotNull(failed.getDate("pubtime"));
        // 生效日期未到，待发布
        assertEquals("A", Store.get("tspr_advertdetailex", later.getPkValue()).getString("status"));
    }

    @Test
    void approvalResultsWrittenBackToAdverts() {
        DynamicObject position = AdvertTestData.position("C");
        AdvertTestData.channel(AUDIT_CHANNEL, "前程无忧");
        AdvertTestData.channel(DIRECT_CHANNEL, "官网");
        AdvertTestData.auditConf("1");
        AdvertTestData.advertFlow();
        // Channels are reloaded from Store so the template refers to the saved records.
        DynamicObject tpl = template(position, Store.get("tsrbd_channel", AUDIT_CHANNEL), Store.get("tsrbd_channel", DIRECT_CHANNEL));
        // Under config "1" both channels go into a single bill.
        AdvertTplExCommonHelper.fastRelease(tpl);
        long billId = advertsByChannel().get(AUDIT_CHANNEL).getLong("approvalid");
        // The bill is reloaded with its snapshot entries before they are edited.
        DynamicObject bill = AdvertApprovalDataHelper.getInstance().loadApprovalData(billId);
        // Each snapshot gets a new name and recruit count, so any write-back is visible on the
        // adverts.
        for (DynamicObject snap : bill.getDynamicObjectCollection("entryentity")) {
            snap.set("entityname", "Java高级开发");
            snap.set("recruitnum", 5);
        }
        // 后台配置改为仅前程无忧需审批：官网的快照免审
        AdvertApprovalDataHelper.getInstance().updateSnapIsAuditAndChannelNames(bill,
                Collections.singletonList(AUDIT_CHANNEL), Collections.singletonList(DIRECT_CHANNEL));

        // 申请单退回时，待发布的需审批广告显示申请中的内容
        bill.set("billstatus", "G");
        // With billstatus "G", the audited advert that is waiting shows the snapshot's name.
        AdvertApprovalDataHelper.getInstance().snapWriteBackToAdvert(bill);
        assertEquals("Java高级开发", advertsByChannel().get(AUDIT_CHANNEL).getString("name"));

        // True selects the free snapshots: the direct advert is returned and published with
        // snapshot values, and its entry leaves the bill.
        List<DynamicObject> direct = AdvertTplExCommonHelper.updateAdvertByApproval(new DynamicObject[]{bill}, true);

        assertEquals(1, direct.size());
        DynamicObject published = advertsByChannel().get(DIRECT_CHANNEL);
        assertEquals("S", published.getString("status"));
        assertEquals("Java高级开发", published.getString("name"));
        assertEquals(5, published.getInt("recruitnum"));
        assertEquals(1, bill.getDynamicObjectCollection("entryentity").size());
        // Only the newly published direct advert adds to the position's advert count.
        assertEquals(1, Store.get("tspr_position", position.getPkValue()).getInt("succadvcount"));

        // 审批通过：需审批的快照回写广告并发布
        List<DynamicObject> audited = AdvertTplExCommonHelper.updateAdvertByApproval(new DynamicObject[]{bill}, false);
        // After the false call returns the one audited advert, approvestatus "C" and status "S"
        // are written by approval id.
        AdvertDetailExDataHelper.getInstance().updateApproveStatusByApprovalIds(Collections.singletonList(billId), "C", "S");
        assertEquals(1, audited.size());
        DynamicObject approved = advertsByChannel().get(AUDIT_CHANNEL);
        assertEquals("Java高级开发", approved.getString("name"));
        assertEquals("S", approved.getString("status"));
        assertEquals("C", approved.getString("approvestatus"));
        assertNotNull(approved.getDate("pubtime"));
        // The work address from the template reaches the advert through the snapshot.
        assertEquals("深圳", approved.getDynamicObjectCollection("workaddr").get(0).getString("fbasedataid.name"));
    }
}
