/*
 * Health check that times a message publish to each MQ server configured in JVM system properties.
 * getMQConfig collects every property whose key starts with "mq.server", and check walks those
 * keys. For each key, check opens a connection through RabbitmqFactory, creates a channel and
 * publishes a short message to the resolved demo queue, then closes both. A failure adds an error
 * result for that key. A success adds a result with the elapsed milliseconds and a level from
 * HealthCheck.getLevel. The output has one result per key, in HashMap order.
 */
package kd.bos.eye.api.healthcheck.spi.component;

import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import kd.bos.eye.api.healthcheck.spi.CheckResult;
import kd.bos.eye.api.healthcheck.spi.HealthCheck;
import kd.bos.mq.support.QueueManager;
import kd.bos.rabbitmq.RabbitmqFactory;

public class MqServerCheckExecutor implements HealthCheck {

    @Override
    public List<CheckResult> check() {
        Map<String, Object> mqConfig = getMQConfig();
        List<CheckResult> results = new ArrayList<>(mqConfig.size());
        for (Iterator<Map.Entry<String, Object>> iterator = mqConfig.entrySet().iterator(); iterator.hasNext(); ) {
            Map.Entry<String, Object> next =  iterator.next();
            String key =  next.getKey();
            // Elapsed time is taken after the try-with-resources block, so it covers opening the
            // connection, publishing, and closing the channel and connection.
            long start = System.currentTimeMillis();
            try (Connection connection = RabbitmqFactory.getConnection(key); Channel channel = connection.createChannel()) {
                String queueName = QueueManager.getRealQueueName("demo","demo_queue");
                // An empty exchange name publishes through the default exchange, which routes by
                // the queue name itself.
                channel.basicPublish("", queueName, null, "speed test".getBytes());
            } catch (Exception e) {
                results.add(ComponentCheckResult.error(key, "MQ", "send message to mq server exception, exception massage: " + e.getMessage()));
                continue;
            }
            long elapsedTime = System.currentTimeMillis() - start;
            CheckResult result = ComponentCheckResult.ofResult(key, "MQ", String.format("check cost time: %d ms", elapsedTime), HealthCheck.getLevel(elapsedTime));
            results.add(result);
        }
        return results;
    }

    /**
     * Matches by prefix, so both "mq.server" and keys such as "mq.server.x" are included; an empty
     * result makes check return an empty list.
     */
    private Map<String,Object> getMQConfig() {
        Properties properties = System.getProperties();
        Map<String, Object> retMap = new HashMap<>(4);
        for (Iterator<Map.Entry<Object, Object>> iterator = properties.entrySet().iterator(); iterator.hasNext(); ) {
            Map.Entry<Object, Object> next =  iterator.next();
            String key =  next.getKey().toString();
            if (key.startsWith("mq.server")) {
                retMap.put(key, next.getValue());
            }
        }
        return retMap;
    }

}
