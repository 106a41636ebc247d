/*
 * Consumes an in-memory map carrying an assignType flag and an array of DynamicObject entities,
 * and runs one of two position assignment rules over them through PositionRuleServiceHelper.
 * Success acks the message, an IOException discards it, and any other Throwable denies it for
 * redelivery.
 */
package kd.tsc.tspr.business.domain.mq.consumer.positon;

import java.io.IOException;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mq.MessageAcker;
import kd.bos.mq.MessageConsumer;
import kd.tsc.tspr.business.domain.position.service.PositionRuleServiceHelper;

/**
 * @description: 岗位分配规则消费者，IO异常时丢弃消息，其他异常重新投递。
 */
public class PositionRuleConsumer implements MessageConsumer {
    private static final Log logger = LogFactory.getLog(PositionRuleConsumer.class);

    @Override
    public void onMessage(Object body, String messageId, boolean resend, MessageAcker acker) {
        // Precondition: body is a Map holding an Integer under "assignType" and a DynamicObject[]
        // under "data".
        Map<String, Object> pushData = (Map<String, Object>) body;
        // 根据不同事件触发，判断是按RSM分配岗位还是按岗位分配RSM
        Integer assignType = (Integer) pushData.get("assignType");
        try {
            DynamicObject[] entities = (DynamicObject[]) pushData.get("data");
            logger.info("PositionRule consumption start assignType : {},entities : {}", assignType, entities.length);
            // Only the value 1 selects rsmAssignPositionByRule, and any other value, such as 2,
            // takes the other branch. A null assignType throws on unboxing, and the message is
            // then denied.
            if (assignType == 1) {
                PositionRuleServiceHelper.getInstance().rsmAssignPositionByRule(entities);
            } else {
                PositionRuleServiceHelper.getInstance().positionAssignRsmByRule(entities);
            }
            logger.info("PositionRule consumption end assignType : {}", assignType);
            acker.ack(messageId);
        } catch (Throwable e) {
            // IO异常
            boolean discard = e instanceof IOException;
            if (discard) {
                acker.discard(messageId);
                logger.error("PositionRule consumption discard assignType : {} msg : {}", assignType, e);
            } else {
                acker.deny(messageId);
                logger.error("PositionRule consumption again assignType : {} msg : {}", assignType, e);
            }
        }
    }

    @Override
    public String getRouteKey() {
        return "tsc";
    }

}
