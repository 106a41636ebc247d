/*
 * Strategy contract for producers: each one implements handle and can use sendMessage to publish
 * an object to a named queue through a simple publisher created with "tsc".
 */
package kd.tsc.tspr.business.domain.mq.producer;

import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mq.MQFactory;
import kd.bos.mq.MessagePublisher;

/**
 * handle策略模式
 */
public interface ProducerStrategyService {
    Log log = LogFactory.getLog(ProducerStrategyService.class);

    void handle(Object data);

    /**
     * 默认方法，发布消息到指定队列
     */
    default void sendMessage(Object obj, String queue) {
        log.info("ProducerStrategyService.sendMessage.obj queue -> {}", queue);
        MessagePublisher mqServer = null;
        try {
            // The publisher is created before the null check, so a null obj still opens one, which
            // the finally block closes; any exception is rethrown as a KDBizException that carries
            // only its message.
            mqServer = MQFactory.get().createSimplePublisher("tsc", queue);
            if (obj == null) {
                log.error("send body is empty");
                return;
            }
            mqServer.publish(obj);
        } catch (Exception ex) {
            throw new KDBizException(ex.getMessage());
        } finally {
            if (mqServer != null) {
                mqServer.close();
            }
        }
    }
}
