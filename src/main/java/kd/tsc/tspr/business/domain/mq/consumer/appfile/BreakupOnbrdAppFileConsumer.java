/*
 * Consumes a message whose body is a JSON string of a ResponseDTO. It passes the parsed object to
 * the producer strategy registered under "onbrd" in ProducerExecution and acks once that returns.
 */
package kd.tsc.tspr.business.domain.mq.consumer.appfile;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mq.MessageAcker;
import kd.bos.mq.MessageConsumer;
import kd.tsc.tspr.business.domain.mq.producer.ProducerExecution;
import kd.tsc.tspr.common.dto.response.ResponseDTO;

/**
 * @description: 中止入职消息，交由onbrd生产者处理
 */
public class BreakupOnbrdAppFileConsumer implements MessageConsumer {

    private static final Log logger = LogFactory.getLog(BreakupOnbrdAppFileConsumer.class);

    @Override
    public void onMessage(Object body, String messageId, boolean resend, MessageAcker acker) {
        ResponseDTO responseDTO = null;
        try {
            logger.info("BreakupOnbrdAppFileConsumer breakup onbrd data");
            responseDTO = SerializationUtils.fromJsonString((String) body, ResponseDTO.class);
            ProducerExecution.handleExecution("onbrd", responseDTO);
            acker.ack(messageId);
        } catch (RuntimeException e) {
            // A still-null responseDTO means the body could not be cast or parsed, so the message
            // is discarded; a failure after parsing is denied instead so it can be delivered
            // again.
            if (responseDTO != null) {
                acker.deny(messageId);
                logger.error(e);
                return;
            }
            acker.discard(messageId);
            logger.error("JSON convert exception", e);
        } catch (Exception e) {
            acker.deny(messageId);
            logger.error(e);
        }
    }
}
