/*
 * Forwards the message unchanged to the split-onboarding queue, the same queue name
 * BreakupOnbrdProducer uses, but without splitting an app file first.
 */
package kd.tsc.tspr.business.domain.mq.producer.offer;

import kd.tsc.tspr.business.domain.mq.producer.ProducerStrategyService;

public class Tspr2OfferProducer implements ProducerStrategyService {

    //队列-拆分入职
    private static final String QUEUE_IDC = "tsc.tso.breakuponbrd_queue";

    @Override
    public void handle(Object msg) {
        sendMessage(msg, QUEUE_IDC);
    }
}
