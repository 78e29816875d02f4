/*
 * Builds one speed probe per system property whose name starts with mq.server, so settings named
 * mq.server and mq.server.2 would give two probes. Each probe, when run, opens a connection for
 * its key, opens a channel, publishes one message and closes both. Any failure is rethrown as a
 * RuntimeException that keeps the cause.
 */
package kd.bos.eye.api.speedtest.mq;

import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;

import java.util.ArrayList;
import java.util.List;

import kd.bos.eye.api.speedtest.SpeedTest;
import kd.bos.eye.api.speedtest.TesterCreator;
import kd.bos.mq.support.QueueManager;
import kd.bos.rabbitmq.RabbitmqFactory;

/**
 * One MQ probe per mq.server* setting: connect and publish one message.
 */
public class MqTesterCreator implements TesterCreator {

    @Override
    public List<SpeedTest> getTesters() {
        List<SpeedTest> testls = new ArrayList<>();
        // stringPropertyNames covers only String keys and values, and its order is unspecified, so
        // the probes come in no fixed order.
        for (String key : System.getProperties().stringPropertyNames()) {
            if (key.startsWith("mq.server")) {
                testls.add(new MqSpeedTest(key));
            }
        }
        return testls;
    }

    private static class MqSpeedTest implements SpeedTest {
        private final String key;

        MqSpeedTest(String key) {
            this.key = key;
        }

        @Override
        public void doTest() {
            // try-with-resources closes the channel before the connection, in the reverse order of
            // opening.
            try (Connection connection = RabbitmqFactory.getConnection(key); Channel channel = connection.createChannel()) {
                // Publishes to the default exchange with the resolved queue name as the routing
                // key; the body bytes use the platform's default charset.
                channel.basicPublish("", QueueManager.getRealQueueName("demo", "demo_queue"), null, "speed test".getBytes());
            } catch (Exception e) {
                throw new RuntimeException(e.getMessage(), e);
            }
        }

        @Override
        public String getName() {
            return "MQ";
        }

        @Override
        public String getUrl() {
            // Reports the setting's key, not its value, as the probe's URL.
            return key;
        }

        @Override
        public String getDes() {
            return "connect and publish";
        }
    }
}
