/*
 * Integration tests of the speed-test endpoint. They start a ZooKeeper inside the JVM and a small
 * JDK HTTP server on loopback, then point system properties at them, at local Redis, MariaDB and
 * RabbitMQ, and at a port nothing listens on. They call the endpoint through get() from
 * EyeServerTestBase, which returns parsed JSON. The HTTP handler answers by request path and
 * stores each request's proxy header in a shared static field that the forwarding test reads. All
 * settings are made in @BeforeAll, before any test runs.
 */
package kd.bos.eye.api.speedtest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.eye.EyeServerTestBase;
import kd.bos.eye.proxy.EyeProxyHandler;

import org.apache.curator.test.TestingServer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Runs against Redis, MariaDB and RabbitMQ of stubs/services.sh and a ZooKeeper inside the test
 * JVM; a small HTTP server here plays the MC server, an attachment server and a bos node.
 */
class SpeedTestApiHandlerTest extends EyeServerTestBase {
    /**
     * Its connect string becomes the configUrl setting.
     */
    private static TestingServer zk;
    /**
     * Bound to port 0, so the OS picks a free ephemeral port; tests read it back from
     * getAddress().
     */
    private static HttpServer peer;
    /**
     * Written on the HTTP server's dispatch thread and read on the test thread, hence volatile. It
     * holds only the latest request's header, or null if that request lacked it.
     */
    private static volatile String proxyHeader;
    /**
     * A port that was bound and then released, so no listener is expected on it.
     */
    private static int closedPort;

    @BeforeAll
    static void configure() throws Exception {
        zk = new TestingServer();
        peer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        peer.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            proxyHeader = exchange.getRequestHeaders().getFirst(EyeProxyHandler.PROXY_HEADER_KEY);
            // The speed-test path gets one row with subject "remote", which lets a test tell a
            // forwarded answer from a local one. The /kapi path gets an errorCode answer, which
            // MCApiUtil turns into a KDException. Any other path gets "ok".
            byte[] body = (path.startsWith("/monitor/eye/speedtest") ? "{\"code\":0,\"data\":[{\"subject\":\"remote\"}]}"
                    : path.startsWith("/kapi") ? "{\"errorCode\":\"626\",\"message\":\"no data\"}" : "ok").getBytes(StandardCharsets.UTF_8);
            // The exact body length must be sent before the body is written.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        peer.start();
        // Try-with-resources closes the socket right after its port is read, leaving the port
        // free.
        try (ServerSocket closed = new ServerSocket(0)) {
            closedPort = closed.getLocalPort();
        }
        String peerUrl = "http://127.0.0.1:" + peer.getAddress().getPort();
        System.setProperty("configUrl", zk.getConnectString());
        System.setProperty("redis.serversForCache", "127.0.0.1:6379");
        // Each entry follows DataSourceFactory's layout [url, user, password, tenant, account,
        // route key]: databases eye and eye2, for tenants t1 and t2 and accounts a1 and a2.
        System.setProperty("db.instances", "[[\"mysql:jdbc:mariadb://127.0.0.1:3306/eye\",\"eye\",\"eye\",\"t1\",\"a1\",\"eye\"],"
                + "[\"mysql:jdbc:mariadb://127.0.0.1:3306/eye2\",\"eye\",\"eye\",\"t2\",\"a2\",\"eye2\"]]");
        System.setProperty("mq.server", "type=rabbitmq\nhost=127.0.0.1\nport=5672\nuser=eye\npassword=eye\nvhost=eye\nwebport=15672");
        // MCApiUtil appends the API path to this base, so MC calls land on the peer server.
        System.setProperty("mc.server.url", peerUrl);
        System.setProperty("fileserver.attachment.urls", peerUrl + "/files");
        // Attachments go to the peer server; images go to the closed port, so their FileServer
        // probe must fail.
        System.setProperty("fileserver.image.urls", "http://127.0.0.1:" + closedPort + "/images");
    }

    @AfterAll
    static void close() throws Exception {
        peer.stop(0);
        zk.close();
    }

    /**
     * The subjects must equal this exact list of 14 rows, in this order. Each row whose url holds
     * ":" plus closedPort, such as the image server, must show elapsedTime "-" and a desc
     * containing "exception". Every other row must have a positive status and an elapsedTime other
     * than "-". Each row's JSON serves as the failure message.
     */
    @Test
    void everyProbeAnswersInRegistrationOrder() throws Exception {
        // the path that a web node forwards to
        JSONArray rows = get("/monitor/eye/speedtest").getJSONArray("data");
        List<String> subjects = rows.stream().map(r -> ((JSONObject) r).getString("subject")).collect(Collectors.toList());
        assertEquals(List.of("Redis", "Redis", "Redis", "Zookeeper", "Zookeeper", "DbConnection", "DbConnection", "DbConnection",
                "DbConnection", "MQ", "MC", "FileServer", "FileServer", "BroadcastTest"), subjects);
        for (int i = 0; i < rows.size(); i++) {
            JSONObject row = rows.getJSONObject(i);
            boolean down = row.getString("url").contains(":" + closedPort);
            assertEquals(down, "-".equals(row.getString("elapsedTime")), row.toJSONString());
            assertTrue(down ? row.getString("desc").contains("exception") : row.getIntValue("status") > 0, row.toJSONString());
        }
    }

    @Test
    void aWebNodeForwardsToTheBosNodeAndTestsLocallyWhenThatFails() throws Exception {
        // With both flags set, the answer is expected to come from the node whose appIds hold
        // "bos".
        System.setProperty("appSplit", "true");
        System.setProperty("webNode", "true");
        try {
            // The fi node sits on the closed port and the bos node on the peer server. A first
            // subject of "remote" can only come from the peer's speed-test path, which shows the
            // request went to bos.
            System.setProperty("mservice.services", "[{\"appIds\":[\"fi\"],\"ip\":\"127.0.0.1\",\"hostMonitorPort\":\"" + closedPort + "\"},"
                    + "{\"appIds\":[\"bos\"],\"ip\":\"127.0.0.1\",\"hostMonitorPort\":\"" + peer.getAddress().getPort() + "\"}]");
            assertEquals("remote", get("/eye/speedtest").getJSONArray("data").getJSONObject(0).getString("subject"));
            assertEquals(EyeProxyHandler.PROXY_HEADER_VALUE, proxyHeader);

            // Now bos is unreachable, so the handler must test locally; "Redis" is the first local
            // row, as in the order checked above.
            System.setProperty("mservice.services", "[{\"appIds\":[\"bos\"],\"ip\":\"127.0.0.1\",\"hostMonitorPort\":\"" + closedPort + "\"}]");
            assertEquals("Redis", get("/eye/speedtest").getJSONArray("data").getJSONObject(0).getString("subject"));
        } finally {
            // Clearing the flags in finally resets them even when an assertion fails.
            System.clearProperty("appSplit");
            System.clearProperty("webNode");
        }
    }
}
