/*
 * Drives the break-up consumer by publishing on its queue and then asserts at once, so the
 * in-memory MQ must deliver within publish. A valid message moves the app file from status C to F
 * and republishes a ResponseDTO to the onboarding queue, while unparseable input is discarded.
 */
package kd.tsc.tspr.business.domain.mq.consumer.appfile;

import static kd.tsc.tspr.business.domain.HostTestData.id;
import static kd.tsc.tspr.business.domain.HostTestData.row;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.mq.MQFactory;
import kd.bos.store.Store;
import kd.tsc.tspr.common.dto.response.OnbrdRespVal;
import kd.tsc.tspr.common.dto.response.ResponseDTO;

class BreakupOnbrdAppFileConsumerTest {

    private static final String QUEUE = "kd.tsc.tspr.breakuponbrd_appfile_queue";

    @BeforeEach
    void setUp() {
        Store.reset();
        MQFactory.get().clear();
    }

    @Test
    void breakupMessageBreaksUpTheAppFileAndIsRepublished() {
        // The app file starts in status C, and the consumer is expected to move it to F.
        long appFile = id(row("tspr_appfile", "number", "AF-3", "filestatus", "C"));
        MQFactory.get().createSimplePublisher("tsc", QUEUE)
                .publish("{\"onboardType\":\"C\",\"result\":{\"appFileId\":" + appFile + ",\"breakupRemarks\":\"moved\"}}");
        // Malformed JSON must be discarded rather than denied, so it is not redelivered.
        MQFactory.get().createSimplePublisher("tsc", QUEUE).publish("{not json");

        assertEquals("F", Store.get("tspr_appfile", appFile).getString("filestatus"));
        List<Object> republished = MQFactory.get().getPublished("tsc.tso.breakuponbrd_queue");
        // The republished payload is a ResponseDTO that keeps the onboardType and the breakup
        // remarks taken from the incoming JSON.
        ResponseDTO<OnbrdRespVal> response = (ResponseDTO<OnbrdRespVal>) republished.get(0);
        assertEquals("C", response.getOnboardType());
        assertEquals("moved", response.getResult().getBreakupRemarks());
        List<String> acks = MQFactory.get().getAcks();
        // Acks are recorded in publish order: the valid message is acked and the malformed one is
        // discarded.
        assertTrue(acks.get(0).startsWith("ack:") && acks.get(1).startsWith("discard:"));
    }
}
