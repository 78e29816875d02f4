// Stand-in for the platform's RabbitMQ channel source, which the MQ stand-ins use: a channel on a
// shared connection per mq.server* setting, or null when none can be had. It counts the times in
// a row that a channel could not be had.
package kd.bos.mq.rabbit;

import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.rabbitmq.RabbitmqFactory;

public class ChannelFactory {
    private static final Log LOGGER = LogFactory.getLog(ChannelFactory.class);
    private static final Map<String, Connection> CONNECTIONS = new ConcurrentHashMap<>();
    private static final AtomicInteger NULL_COUNT = new AtomicInteger();

    public static synchronized Channel getChannel(String key) {
        try {
            Connection connection = CONNECTIONS.get(key);
            if (connection == null || !connection.isOpen()) {
                connection = RabbitmqFactory.getConnection(key);
                CONNECTIONS.put(key, connection);
            }
            Channel channel = connection.createChannel();
            NULL_COUNT.set(0);
            return channel;
        } catch (Exception e) {
            LOGGER.error("no channel for " + key + ": " + e.getMessage());
            NULL_COUNT.incrementAndGet();
            return null;
        }
    }

    public static int getChannnelNullCount() {
        return NULL_COUNT.get();
    }
}
