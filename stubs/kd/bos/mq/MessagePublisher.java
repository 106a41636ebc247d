package kd.bos.mq;

/** Stand-in for the platform's MQ publisher. */
public interface MessagePublisher {

    void publish(Object message);

    void close();
}
