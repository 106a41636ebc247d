/*
 * Forwards the message unchanged to the labor relation status queue through the inherited
 * sendMessage, with no conversion or checks.
 */
package kd.tsc.tspr.business.domain.mq.producer.tstpm;

import kd.tsc.tspr.business.domain.mq.producer.ProducerStrategyService;

/**
 * 向TSTPM发送劳动关系状态消息
 */
public class Tspr2TstpmProducer implements ProducerStrategyService {

    //队列-劳动关系状态
    private static final String QUEUE_IDC = "kd.tsc.tstpm.laborrelstatus_queue";

    @Override
    public void handle(Object msg) {
        sendMessage(msg, QUEUE_IDC);
    }
}
