package kd.bos.mq;

/** Stand-in for the platform's MQ consumer contract. */
public interface MessageConsumer {

    void onMessage(Object body, String messageId, boolean resend, MessageAcker acker);

    default String getRouteKey() {
        return null;
    }
}
