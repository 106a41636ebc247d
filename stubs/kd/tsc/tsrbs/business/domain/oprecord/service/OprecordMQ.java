package kd.tsc.tsrbs.business.domain.oprecord.service;

import java.util.ArrayList;
import java.util.List;

import kd.bos.mq.MQFactory;
import kd.bos.mq.MessagePublisher;
import kd.tsc.tsrbs.common.entity.oprecord.OprecordMessageModel;

/** Stand-in for the tsrbs operation-record sender: publishes the records to the operation-record queue. */
public class OprecordMQ {

    public static final String QUEUE = "kd.tsc.tsrbs.mq.oprecord";

    public static void sendOpRecordChangeMessage(List<OprecordMessageModel> messages) {
        MessagePublisher publisher = MQFactory.get().createSimplePublisher("tsc", QUEUE);
        try {
            publisher.publish(new ArrayList<>(messages));
        } finally {
            publisher.close();
        }
    }
}
