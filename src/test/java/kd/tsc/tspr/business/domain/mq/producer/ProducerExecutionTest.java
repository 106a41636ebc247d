/*
 * Checks that ProducerExecution.handleExecution routes a payload by its key: offer goes to the
 * onboarding break-up queue, tstpm to the labor relation status queue, and hcdm to a
 * message-centre outbox row whose title is built from the offer code.
 */
package kd.tsc.tspr.business.domain.mq.producer;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Collections;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.mq.MQFactory;
import kd.bos.store.Store;
import kd.tsc.tspr.common.dto.response.ResponseDTO;
import kd.tsc.tsrbs.business.domain.util.MsgCenterUtils;

class ProducerExecutionTest {

    @BeforeEach
    void setUp() {
        Store.reset();
        MQFactory.get().clear();
    }

    @Test
    void eachKeyPublishesToItsQueue() {
        ResponseDTO<Object> response = new ResponseDTO<>();
        ProducerExecution.handleExecution("offer", response);
        Map<String, Object> laborRel = Collections.singletonMap("candidateId", 5L);
        ProducerExecution.handleExecution("tstpm", laborRel);
        // The offer code is 3 plus 80 characters long, so the title must keep only its first 60
        // characters before the ellipsis and suffix.
        String offerCode = "OF-" + String.join("", Collections.nCopies(20, "0123"));
        ProducerExecution.handleExecution("hcdm", Collections.singletonMap("offerCode", offerCode));

        // The queued payload is compared to the same response object that was handed in.
        assertEquals(Collections.singletonList(response), MQFactory.get().getPublished("tsc.tso.breakuponbrd_queue"));
        assertEquals(Collections.singletonList(laborRel), MQFactory.get().getPublished("kd.tsc.tstpm.laborrelstatus_queue"));
        DynamicObject published = Store.rows(MsgCenterUtils.OUTBOX).get(0);
        assertEquals("MP20221117001008", published.getString("msgpubno"));
        assertEquals(offerCode.substring(0, 60) + "...同步薪酬", published.getString("title"));
        assertEquals(101010L, published.getLong("actionid"));
    }
}
