/*
 * Publishes a salary-sync action to the message center for an offer map, with a title built from
 * its offer code.
 */
package kd.tsc.tspr.business.domain.mq.producer.hcdm;

import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.id.ID;
import kd.tsc.tspr.business.domain.mq.producer.ProducerStrategyService;
import kd.tsc.tsrbs.business.domain.util.MsgCenterUtils;

/**
 * 同步薪酬(消息发送)
 */
public class Tspr2HcdmProducer implements ProducerStrategyService {

    //发送消息-同步薪酬
    private static final String MSGPUB_NO = "MP20221117001008";
    private static final Long ACTION_ID = 101010L;

    @SuppressWarnings("unchecked")
    @Override
    public void handle(Object msg) {
        Map<String, Object> map = (Map<String, Object>) msg;
        String msgTitle = String.valueOf(map.get("offerCode"));
        // Only codes longer than 60 characters are cut, but "..." and the localized label are
        // appended either way; a 75-character code keeps its first 60 characters, and a missing
        // code becomes the text "null".
        if (msgTitle.length() > 60) {
            msgTitle = msgTitle.substring(0, 60);
        }
        msgTitle = msgTitle.concat("...").concat(ResManager.loadKDString("同步薪酬", "Offer2HcdmConsumer_0", "tsc-tspr-business", new Object[0]));

        // Each call gets a fresh message id from ID.genLongId, and the whole map goes out as the
        // content.
        MsgCenterUtils.publishAction(MSGPUB_NO, ID.genLongId(), msgTitle, ACTION_ID, map);
    }
}
