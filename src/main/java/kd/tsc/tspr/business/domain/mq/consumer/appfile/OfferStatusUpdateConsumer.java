/*
 * Consumes a JSON array of maps describing offer changes. It applies them first to the application
 * records through AppFileDataHelper, then to business counts through IntrecoBusinessHelper, and
 * acks only after both calls return.
 */
package kd.tsc.tspr.business.domain.mq.consumer.appfile;

import java.util.ArrayList;
import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mq.MessageAcker;
import kd.bos.mq.MessageConsumer;
import kd.tsc.tspr.business.domain.appfile.AppFileDataHelper;
import kd.tsc.tspr.business.domain.intreco.service.IntrecoBusinessHelper;

/**
 * @description: offer变更时，更新报名信息
 */
public class OfferStatusUpdateConsumer implements MessageConsumer {

    private static final Log logger = LogFactory.getLog(OfferStatusUpdateConsumer.class);

    @Override
    public void onMessage(Object body, String messageId, boolean resend, MessageAcker acker) {
        boolean parsed = false;
        try {
            logger.info("OfferStatusUpdateConsumer update data");
            ArrayList<Map<String, Object>> returnData = (ArrayList<Map<String, Object>>) SerializationUtils.fromJsonString(body.toString(), ArrayList.class);
            // Set right after parsing so the catch below can tell an unparsable body, which is
            // discarded, from a failure in either update, which is denied for redelivery.
            parsed = true;
            AppFileDataHelper.updateOfferStatus(returnData);
            // If this second update throws, the message is denied and redelivered, so the first
            // update runs again on redelivery.
            IntrecoBusinessHelper.updateBizCountByList(returnData);
            acker.ack(messageId);
        } catch (RuntimeException e) {
            if (!parsed) {
                acker.discard(messageId);
                logger.error("JSON convert exception", e);
            } else {
                acker.deny(messageId);
                logger.error(e);
            }
        } catch (Exception e) {
            acker.deny(messageId);
            logger.error(e);
        }
    }

}
