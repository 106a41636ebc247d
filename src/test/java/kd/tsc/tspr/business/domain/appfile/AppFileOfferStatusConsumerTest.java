/*
 * Drives the offer-status queue consumer end to end by publishing JSON bodies to its queue and
 * asserting on the stored application file and the rows written beside it. Before each test the
 * Store and the MQ factory's recorded state are wiped, so the ack list starts empty. The single
 * test publishes three messages in a fixed order: an accepted offer with induction status "1",
 * then induction status "2" for the same file, then a body that is not JSON. The ack assertions
 * index into that order, so reordering the publishes breaks them.
 */
package kd.tsc.tspr.business.domain.appfile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.mq.MQFactory;
import kd.bos.store.Store;
import kd.bos.threads.ThreadPools;
import kd.tsc.tspr.common.constants.appfile.AppFileConstants;
import kd.tsc.tsrbd.common.enums.TSRBDPreDataEnum;

/**
 * offer状态同步（主机MQ）：offer状态、入职状态、状态记录与流程锁、招聘云候选人同步
 */
class AppFileOfferStatusConsumerTest {

    /**
     * Queue the consumer is bound to; publish must use exactly this name or no consumer receives
     * the message.
     */
    private static final String QUEUE = "kd.tsc.tspr.offerstatus_update_queue";

    @BeforeEach
    void setUp() {
        Store.reset();
        MQFactory.get().clear();
    }

    /**
     * Each body built below is a JSON array holding one object per application file, keyed by
     * appFileId.
     */
    private static void publish(String body) {
        MQFactory.get().createSimplePublisher("tsc", QUEUE).publish(body);
    }

    @Test
    void offerAndInductionStatus() {
        DynamicObject arf = AppFileTestData.row("tstpm_arfrsm", "fullname", "王五");
        DynamicObject appFile = AppFileTestData.appFile(1200L, AppFileConstants.APP_FILE_STATUS_IN);
        // The tpsys value "MK" and the linked arf resume row are set before saving; the
        // hcf_candidate assertion below expects a candidate row for this file.
        appFile.set("tpsys", "MK");
        appFile.set("arfrsm", arf);
        Store.save(appFile);
        long id = appFile.getLong("id");
        long accepted = TSRBDPreDataEnum.OFFER_STATUS_ACCEPTED.getId();
        DynamicObject referrer = AppFileTestData.row("bos_user", "name", "推荐人");
        // A referral record pointing at this file with a creator is present before the message,
        // and the tspr_bizcount assertion below expects a count of exactly 1.
        AppFileTestData.row("tspr_intreco_record", "canappfile", id, "creator", referrer);

        publish("[{\"appFileId\":" + id + ",\"offerStatus\":" + accepted + ",\"inductionStatus\":\"1\"}]");
        // The first message is handled on a pool thread, so awaitAll must finish before the store
        // is read or the asserts see the old row.
        ThreadPools.awaitAll();

        DynamicObject tbEmp = AppFileHelper.queryOne(id);
        assertEquals(accepted, tbEmp.getLong("offerstatus"));
        assertTrue(AppFileHelper.isToBeEmployed(tbEmp));
        assertTrue(AppFileFlowLockHelper.isLocked(tbEmp));
        // The first message is expected to write a status record whose operatetype is "7".
        assertEquals("7", Store.query("tspr_appfilestatusrec").get(0).getString("operatetype"));
        // 推荐成功计数
        assertEquals(1, Store.query("tspr_bizcount").get(0).getInt("count"));
        // 来自招聘云的人才同步候选人
        assertEquals(id, Store.query("hcf_candidate").get(0).getLong("appfileid"));

        // This message carries only inductionStatus "2" and no offerStatus, and it is expected to
        // move the file to employed, stamp emptime and release the flow lock.
        publish("[{\"appFileId\":" + id + ",\"inductionStatus\":\"2\"}]");
        DynamicObject emped = AppFileHelper.queryOne(id);
        assertEquals(AppFileConstants.APP_FILE_STATUS_EMPED, emped.getString("filestatus"));
        assertNotNull(emped.getDate("emptime"));
        assertFalse(AppFileFlowLockHelper.isLocked(emped));
        List<String> acks = MQFactory.get().getAcks();
        // Both well-formed messages are expected to be acknowledged, each with an entry beginning
        // "ack:".
        assertTrue(acks.get(0).startsWith("ack:") && acks.get(1).startsWith("ack:"));

        // The list fetched earlier is read again without re-fetching, and an unparsable body is
        // expected to add a third entry beginning "discard:" instead of throwing.
        publish("not json");
        assertTrue(acks.get(2).startsWith("discard:"));
    }
}
