package kd.bos.mq;

/** Stand-in for the platform's message acknowledgement. */
public interface MessageAcker {

    void ack(String messageId);

    void deny(String messageId);

    void discard(String messageId);
}
