/*
 * Exercises the RabbitMQ monitor endpoints on vhost eye and on the default "/" vhost: queue
 * listing, consumer detail, vhosts, the DTS queue list and partition registration. The @BeforeAll
 * declares the per-run prefixed queues, publishes to one and attaches a consumer to another, then
 * waits for the management figures. The connection and channel stay open until @AfterAll, because
 * the eye queues are exclusive and auto-deleted and vanish once their connection closes.
 */
package kd.bos.eye.api.mq;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.DefaultConsumer;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.eye.EyeServerTestBase;
import kd.bos.rabbitmq.RabbitmqFactory;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Runs against the RabbitMQ (vhosts eye and /) of stubs/services.sh.
 */
class RabbitmqMonitorTest extends EyeServerTestBase {
    private static final String PREFIX = "t" + System.currentTimeMillis() + "_";
    /**
     * The two names containing "dts" are expected in the DTS list; the plain queue must be left
     * out of it.
     */
    private static final List<String> QUEUES = List.of(PREFIX + "dts_orders", PREFIX + "dts_stock", PREFIX + "plain");
    private static final String SERVER = "type=rabbitmq\nhost=127.0.0.1\nport=5672\nuser=eye\npassword=eye\nvhost=eye\nwebport=15672";
    /**
     * The space, ampersand and plus in this name must survive URL encoding through both the mqList
     * and dtsMq endpoints.
     */
    private static final String SLASH_QUEUE = PREFIX + "dts a&b+c";
    private static Connection connection;
    private static Channel channel;

    @BeforeAll
    static void makeQueues() throws Exception {
        System.setProperty("mq.server", SERVER);
        // Same broker and credentials on the default vhost, under a second setting name.
        System.setProperty("mq.server.slash", SERVER.replace("vhost=eye", "vhost=/"));
        connection = RabbitmqFactory.getConnection("mq.server");
        Connection slash = RabbitmqFactory.getConnection("mq.server.slash");
        // Declared non-exclusive because its connection closes at once. It has never had a
        // consumer, so auto-delete leaves it in place until the slash test deletes it.
        slash.createChannel().queueDeclare(SLASH_QUEUE, false, false, true, null);
        slash.close();
        channel = connection.createChannel();
        for (String queue : QUEUES) {
            channel.queueDeclare(queue, false, true, true, null);
        }
        // Two messages on the plain queue produce the total of "2" checked below.
        channel.basicPublish("", QUEUES.get(2), null, "one".getBytes());
        channel.basicPublish("", QUEUES.get(2), null, "two".getBytes());
        // The manual-ack consumer tagged orders-consumer gives the consumer tag in the detail view
        // and the "@orders-consumer" suffix in the DTS list.
        channel.basicConsume(QUEUES.get(0), false, "orders-consumer", new DefaultConsumer(channel));
        Thread.sleep(6000); // the management API's figures lag a few seconds behind the broker
    }

    @AfterAll
    static void close() throws Exception {
        connection.close();
    }

    private static Map<String, JSONObject> byName(JSONArray items) {
        return items.stream().map(JSONObject.class::cast).collect(Collectors.toMap(o -> o.getString("name"), o -> o));
    }

    @Test
    void mqListActions() throws Exception {
        assertEquals("rabbitmq", get("/eye/mqList?action=metas").getJSONObject("data").getString("mqType"));

        // Name filter plus ascending name sort; the reply must name vhost eye and list exactly the
        // three prefixed queues.
        JSONObject queues = get("/eye/mqList?action=queues&name=" + PREFIX + "&page=1&page_size=10&sort=name&asc=asc").getJSONObject("data");
        assertEquals("eye", queues.getString("vhost"));
        Map<String, JSONObject> listed = byName(queues.getJSONArray("items"));
        assertEquals(QUEUES.stream().sorted().collect(Collectors.toList()), listed.keySet().stream().sorted().collect(Collectors.toList()));
        assertEquals("2", listed.get(QUEUES.get(2)).getString("total"));

        JSONObject detail = get("/eye/mqList?action=consumers&name=" + QUEUES.get(0)).getJSONObject("data");
        assertEquals("orders-consumer", detail.getJSONArray("consumers").getJSONObject(0).getString("consumer_tag"));
        assertEquals(4, detail.getJSONArray("consumersFields").size());

        JSONArray vhosts = get("/eye/mqList?action=vhosts").getJSONObject("data").getJSONArray("items");
        assertTrue(byName(vhosts).containsKey("eye"));

        // A request without an action answers code -1.
        assertEquals(-1, get("/eye/mqList").getIntValue("code"));
        // An unsupported broker type is answered with a message naming it; the finally block
        // restores the eye setting.
        System.setProperty("mq.server", "type=rocketmq\nvhost=eye");
        try {
            assertEquals("MQ monitor not support:rocketmq", get("/eye/mqList?action=metas").getString("msg"));
        } finally {
            System.setProperty("mq.server", SERVER);
        }
    }

    @Test
    void defaultSlashVhostAndReservedCharactersInNames() throws Exception {
        // Points mq.server at the "/" vhost for this test only; the finally block restores it and
        // deletes the queue.
        System.setProperty("mq.server", System.getProperty("mq.server.slash"));
        try {
            String name = URLEncoder.encode(SLASH_QUEUE, StandardCharsets.UTF_8);
            JSONObject queues = get("/eye/mqList?action=queues&name=" + name + "&sort=name").getJSONObject("data");
            assertEquals(List.of(SLASH_QUEUE), List.copyOf(byName(queues.getJSONArray("items")).keySet()));
            // The slash queue has no consumer, so the detail list is empty and the DTS list shows
            // "no".
            assertEquals(0, get("/eye/mqList?action=consumers&name=" + name).getJSONObject("data").getJSONArray("consumers").size());
            assertEquals("no", byName(get("/eye/dtsMq?page=1&page_size=100").getJSONObject("data").getJSONArray("items")).get(SLASH_QUEUE).getString("consumer"));
            assertEquals(SLASH_QUEUE, get("/eye/dtsMq?queue_name=" + name).getJSONObject("data").getJSONArray("items").getJSONObject(0).getString("name"));
        } finally {
            System.setProperty("mq.server", SERVER);
            try (Connection slash = RabbitmqFactory.getConnection("mq.server.slash")) {
                slash.createChannel().queueDelete(SLASH_QUEUE);
            }
        }
    }

    @Test
    void dtsQueuesWithTheirConsumer() throws Exception {
        // Page size 100 lets the prefixed queues appear among any others on the broker.
        Map<String, JSONObject> dts = byName(get("/eye/dtsMq?page=1&page_size=100").getJSONObject("data").getJSONArray("items"));
        assertTrue(dts.keySet().containsAll(QUEUES.subList(0, 2)));
        assertTrue(!dts.containsKey(QUEUES.get(2)));
        assertTrue(dts.get(QUEUES.get(0)).getString("consumer").endsWith("@orders-consumer"));
        assertEquals("no", dts.get(QUEUES.get(1)).getString("consumer"));
        JSONArray one = get("/eye/dtsMq?queue_name=" + QUEUES.get(0)).getJSONObject("data").getJSONArray("items");
        assertEquals(QUEUES.get(0), one.getJSONObject(0).getString("name"));
    }

    @Test
    void partitionRegistersTheAppQueue() throws Exception {
        // With queueName, the request must answer code 0 and create a queue named appId, a dot,
        // then the name. A passive declare throws if the queue is absent, and the queue is deleted
        // right after. Without queueName, the answer is code 1.
        assertEquals(0, get("/goldeye/mqparitionmanage?region=default&queueName=" + PREFIX + "part&appId=fi").getIntValue("code"));
        channel.queueDeclarePassive("fi." + PREFIX + "part");
        channel.queueDelete("fi." + PREFIX + "part");
        assertEquals(1, get("/goldeye/mqparitionmanage?region=default&appId=fi").getIntValue("code"));
    }
}
