/*
 * Exercises the mqList endpoint for ActiveMQ and Kafka by pointing mq.server at a different broker
 * in each test. Each test creates real queues or topics whose names begin with a per-run prefix,
 * so leftovers from earlier runs do not match the name filter. The JMS test covers sorting, paging
 * and consumer detail. The Kafka test covers topic filtering, partition status and consumer-group
 * lag.
 */
package kd.bos.eye.api.mq;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.Duration;
import java.util.List;
import java.util.Properties;

import javax.jms.Connection;
import javax.jms.MessageProducer;
import javax.jms.Session;

import kd.bos.eye.EyeServerTestBase;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.kafka.clients.admin.AdminClient;
import org.apache.kafka.clients.admin.NewTopic;
import org.apache.kafka.clients.consumer.KafkaConsumer;
import org.apache.kafka.clients.producer.KafkaProducer;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.apache.kafka.common.serialization.StringDeserializer;
import org.apache.kafka.common.serialization.StringSerializer;
import org.junit.jupiter.api.Test;

/**
 * Runs against the ActiveMQ and Kafka brokers of stubs/services.sh.
 */
class JmsAndKafkaMonitorTest extends EyeServerTestBase {
    private static final String PREFIX = "t" + System.currentTimeMillis();

    @Test
    void jmsQueuesSortedPagedAndTheirConsumers() throws Exception {
        // The shared server may already be running, so the test relies on mq.server being read on
        // each request.
        System.setProperty("mq.server", "type=activemq\nurl=tcp://127.0.0.1:61616\n"
                + "jmx=service:jmx:rmi:///jndi/rmi://127.0.0.1:1099/jmxrmi\nbroker=localhost\nvhost=eye");
        Connection connection = new ActiveMQConnectionFactory("tcp://127.0.0.1:61616").createConnection();
        try {
            connection.start();
            Session session = connection.createSession(false, Session.CLIENT_ACKNOWLEDGE);
            // Queues q0, q1 and q2 receive 2, 5 and 1 messages respectively.
            int[] counts = {2, 5, 1};
            for (int q = 0; q < counts.length; q++) {
                MessageProducer producer = session.createProducer(session.createQueue(PREFIX + "_q" + q));
                for (int i = 0; i < counts[q]; i++) {
                    producer.send(session.createTextMessage("m" + i));
                }
            }
            // The consumer uses client acknowledgement and never acknowledges, and it stays open,
            // so q0 shows a consumer and unacknowledged messages.
            session.createConsumer(session.createQueue(PREFIX + "_q0")).receive(5000);

            // Sorted by message count descending, page 1 of size 2 is q1 (5 messages) then q0;
            // three queues match, giving 2 pages.
            JSONObject page = get("/eye/mqList?action=queues&name=" + PREFIX + "&page=1&page_size=2&sort=messages&asc=des").getJSONObject("data");
            JSONArray items = page.getJSONArray("items");
            assertEquals(List.of(PREFIX + "_q1", PREFIX + "_q0"), List.of(items.getJSONObject(0).getString("name"), items.getJSONObject(1).getString("name")));
            assertEquals(3, page.getIntValue("filtered_count"));
            assertEquals(2, page.getIntValue("page_count"));
            // Sorted by total ascending, the first two queues are q2 (1 message) and q0 (2
            // messages).
            JSONArray byTotal = get("/eye/mqList?action=queues&name=" + PREFIX + "&page=1&page_size=2&sort=total&asc=asc").getJSONObject("data").getJSONArray("items");
            assertEquals(List.of(PREFIX + "_q2", PREFIX + "_q0"), List.of(byTotal.getJSONObject(0).getString("name"), byTotal.getJSONObject(1).getString("name")));

            JSONObject detail = get("/eye/mqList?action=consumers&name=" + PREFIX + "_q0").getJSONObject("data");
            // Both of q0's messages count as unacknowledged, because the consumer's prefetch has
            // already dispatched them even though only one was received.
            assertEquals(2, detail.getIntValue("unacknowledged"));
            assertTrue(detail.getJSONArray("consumers").getJSONObject(0).getJSONObject("channel_details").getString("peer_host").contains("127.0.0.1"));

            // A name that matches no queue gives an empty items list rather than an error.
            assertEquals(0, get("/eye/mqList?action=queues&name=" + PREFIX + "_none").getJSONObject("data").getJSONArray("items").size());
        } finally {
            connection.close();
        }
    }

    @Test
    void kafkaTopicsStatusAndConsumerLag() throws Exception {
        // The vhost value carries the run prefix; the topic listing below expects it to act as the
        // filter on topic names.
        System.setProperty("mq.server", "type=kafka\nbootstrap.servers=127.0.0.1:9092\nvhost=" + PREFIX);
        Properties config = new Properties();
        config.put("bootstrap.servers", "127.0.0.1:9092");
        try (AdminClient admin = AdminClient.create(config)) {
            // orders has 3 partitions. The "x" topic only contains the prefix and must not be
            // counted.
            admin.createTopics(List.of(new NewTopic(PREFIX + "_orders", 3, (short) 1), new NewTopic(PREFIX + "_stock", 1, (short) 1),
                    new NewTopic("x" + PREFIX, 1, (short) 1))).all().get();
        }
        try (KafkaProducer<String, String> producer = new KafkaProducer<>(config, new StringSerializer(), new StringSerializer())) {
            for (int i = 0; i < 6; i++) {
                // Sending record i to partition i % 3 gives each of the three orders partitions
                // exactly two records, the logSize checked below.
                producer.send(new ProducerRecord<>(PREFIX + "_orders", i % 3, null, "o" + i)).get();
            }
        }
        config.put("group.id", PREFIX + "-group");
        config.put("auto.offset.reset", "earliest");
        config.put("enable.auto.commit", "false");
        // Polling returns one record at a time and auto-commit is off, so commitSync commits
        // exactly one record: consumer offsets sum to 1 and lag sums to 6 - 1 = 5.
        config.put("max.poll.records", "1");
        try (KafkaConsumer<String, String> consumer = new KafkaConsumer<>(config, new StringDeserializer(), new StringDeserializer())) {
            consumer.subscribe(List.of(PREFIX + "_orders"));
            while (consumer.poll(Duration.ofMillis(500)).isEmpty()) {
                // until the group is joined and one record came
            }
            consumer.commitSync();

            JSONObject topics = get("/eye/mqList?action=queues&page_size=10").getJSONObject("data");
            // Only the two topics beginning with the prefix count; the name filter "stock" narrows
            // the list to one of them.
            assertEquals(2, topics.getIntValue("filtered_count"));
            assertEquals(1, get("/eye/mqList?action=queues&page_size=10&name=stock").getJSONObject("data").getJSONArray("items").size());

            JSONArray status = get("/eye/mqList?action=status&name=" + PREFIX + "_orders").getJSONObject("data").getJSONArray("items");
            // One status row per partition, each holding two records.
            assertEquals(3, status.size());
            assertEquals(2, status.getJSONObject(0).getLongValue("logSize"));

            JSONArray lag = get("/eye/mqList?action=consumers&name=" + PREFIX + "_orders").getJSONObject("data").getJSONArray("items");
            assertEquals(3, lag.size());
            long consumed = lag.stream().mapToLong(o -> ((JSONObject) o).getLongValue("consumerOffset")).sum();
            long behind = lag.stream().mapToLong(o -> ((JSONObject) o).getLongValue("diffTotal")).sum();
            assertEquals(1, consumed);
            assertEquals(5, behind);
            // The consumer is still open, so the group reports one active thread.
            assertEquals(1, lag.getJSONObject(0).getIntValue("groupActiveThreads"));
        }
    }
}
