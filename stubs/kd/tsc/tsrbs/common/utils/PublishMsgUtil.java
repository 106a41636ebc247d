package kd.tsc.tsrbs.common.utils;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.mq.MQFactory;
import kd.bos.mq.MessagePublisher;

/**
 * Stand-in for tsrbs's MQ publishing utility: a position-rule message {assignType, data} goes to the queue
 * that the module registers for its position rule consumer.
 */
public class PublishMsgUtil {

    public static final String POSITION_RULE_QUEUE = "kd.tsc.tspr.positionrule";

    public static void positionRulePublishMsg(DynamicObject[] data, int assignType) {
        Map<String, Object> body = new HashMap<>(2);
        body.put("assignType", assignType);
        body.put("data", data);
        MessagePublisher publisher = MQFactory.get().createSimplePublisher("tsc", POSITION_RULE_QUEUE);
        try {
            publisher.publish(body);
        } finally {
            publisher.close();
        }
    }
}
