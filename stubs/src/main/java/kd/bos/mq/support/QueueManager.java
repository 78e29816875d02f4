// Stand-in for the platform's queue manager over the broker of the setting mq.server.
package kd.bos.mq.support;

import com.rabbitmq.client.Channel;

import java.io.IOException;
import java.io.StringReader;
import java.io.UncheckedIOException;
import java.util.Properties;

import kd.bos.mq.rabbit.ChannelFactory;

public class QueueManager {

    /** The type of the broker (the type line of mq.server), rabbitmq when none is given; every region uses it. */
    public static String getMQType(String region) {
        Properties config = new Properties();
        try {
            config.load(new StringReader(System.getProperty("mq.server", "")));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return config.getProperty("type", "rabbitmq");
    }

    /** The broker's name of an app's queue. */
    public static String getRealQueueName(String appId, String queue) {
        return appId + "." + queue;
    }

    /** Registers the app as a consumer of the queue: declares the app's real queue on the broker. */
    public static void registryConsumerByAppId(String region, String queueName, String appId) throws Exception {
        if (queueName == null || queueName.isEmpty()) {
            throw new IllegalArgumentException("queueName can't be empty");
        }
        Channel channel = ChannelFactory.getChannel("mq.server");
        if (channel == null) {
            throw new IllegalStateException("no channel to the mq server");
        }
        try (Channel declaring = channel) {
            declaring.queueDeclare(getRealQueueName(appId, queueName), true, false, false, null);
        }
    }
}
