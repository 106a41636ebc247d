package kd.bos.mq;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the platform's MQ: publishing to a queue delivers the message, in the publishing thread, to the
 * consumer that {@code kd/bos/mq/queues.properties} registers for the queue ({@code queue=consumer class}).
 * What is published and how each message was acknowledged are recorded.
 */
public class MQFactory {

    private static final MQFactory INSTANCE = new MQFactory();

    private final Properties queues = new Properties();

    private final Map<String, List<Object>> published = new ConcurrentHashMap<>();

    private final List<String> acks = Collections.synchronizedList(new ArrayList<>());

    private final AtomicLong ids = new AtomicLong();

    private MQFactory() {
        try (InputStream in = MQFactory.class.getClassLoader().getResourceAsStream("kd/bos/mq/queues.properties")) {
            if (in != null) {
                queues.load(in);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static MQFactory get() {
        return INSTANCE;
    }

    public MessagePublisher createSimplePublisher(String region, String queue) {
        return new MessagePublisher() {
            @Override
            public void publish(Object message) {
                deliver(queue, message);
            }

            @Override
            public void close() {
            }
        };
    }

    private void deliver(String queue, Object message) {
        published.computeIfAbsent(queue, q -> Collections.synchronizedList(new ArrayList<>())).add(message);
        String consumerClass = queues.getProperty(queue);
        if (consumerClass == null) {
            return;
        }
        MessageConsumer consumer;
        try {
            consumer = (MessageConsumer) Class.forName(consumerClass.trim()).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot start consumer " + consumerClass, e);
        }
        String messageId = queue + "-" + ids.incrementAndGet();
        consumer.onMessage(message, messageId, false, new MessageAcker() {
            @Override
            public void ack(String id) {
                acks.add("ack:" + id);
            }

            @Override
            public void deny(String id) {
                acks.add("deny:" + id);
            }

            @Override
            public void discard(String id) {
                acks.add("discard:" + id);
            }
        });
    }

    /** Messages published to a queue so far. */
    public List<Object> getPublished(String queue) {
        return published.getOrDefault(queue, Collections.emptyList());
    }

    /** Acknowledgements so far, as "ack:id", "deny:id" or "discard:id". */
    public List<String> getAcks() {
        return acks;
    }

    /** Forgets what was published and acknowledged. */
    public void clear() {
        published.clear();
        acks.clear();
    }
}
