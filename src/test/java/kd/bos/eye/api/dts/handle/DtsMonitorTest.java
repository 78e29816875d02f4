/*
 * Exercises the DTS endpoints: the destination list with a live reachability check, the paged
 * exception list read from a JSON-lines status file, and the node list built from servers
 * registered in an in-process ZooKeeper. The @BeforeAll sets accounts, destinations and entities
 * through system properties. It keeps one socket listening, so the es destination answers while
 * the kafka destination points at a port that was released. The node test starts a second server
 * and names it master to check the ordering of the node list.
 */
package kd.bos.eye.api.dts.handle;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpServer;

import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.eye.EyeServerTestBase;
import kd.bos.eye.httpserver.EyeServer;
import kd.bos.zk.ZKFactory;

import org.apache.curator.test.TestingServer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DtsMonitorTest extends EyeServerTestBase {
    private static TestingServer zk;
    private static ServerSocket reachable;

    @BeforeAll
    static void configure(@TempDir Path dir) throws Exception {
        zk = new TestingServer();
        // Stays open for the whole class so the es destination's port answers; it is closed in
        // @AfterAll.
        reachable = new ServerSocket(0);
        // The /eye suffix is a ZooKeeper chroot in the connection string, which the master node
        // created later goes through as well.
        System.setProperty("configUrl", zk.getConnectString() + "/eye");
        System.setProperty("dc.accounts", "a1:t1:One,a2:t1:Two,a3:t2:Three");
        // Only a1 and a2 are enabled, so a3's db destination must stay out. The es entry shared by
        // a1 and a2 appears once, giving the two entries expected below.
        System.setProperty("dts.enabled.accounts", "a1,a2");
        System.setProperty("dts.destinations.a1", "es:default,kafka:default");
        System.setProperty("dts.destinations.a2", "es:default");
        System.setProperty("dts.destinations.a3", "db:default");
        System.setProperty("dts.entities.a1", "bd_material");
        System.setProperty("dts.entities.a2", "bd_supplier");
        System.setProperty("dts.entities.a3", "bd_off");
        System.setProperty("dts.destination.es.default", "127.0.0.1:" + reachable.getLocalPort());
        // The port is bound and released at once, so nothing listens on the kafka destination's
        // port and its check must fail.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("dts.destination.kafka.default", "127.0.0.1:" + closed.getLocalPort());
        }
        Path records = dir.resolve("status.jsonl");
        // a1 has two exception records (es and kafka) and a2 only a success, so a1's exception
        // list holds exactly two rows.
        Files.write(records, List.of(
                "{\"account\":\"a1\",\"number\":\"bd_material\",\"destination_type\":\"es\",\"businesstype\":\"1\",\"status\":\"exception\",\"dts_timestap\":\"2026-12-01T10:00:00Z\"}",
                "{\"account\":\"a1\",\"number\":\"bd_material\",\"destination_type\":\"kafka\",\"businesstype\":\"1\",\"status\":\"exception\",\"dts_timestap\":\"2026-12-01T11:00:00Z\"}",
                "{\"account\":\"a2\",\"number\":\"bd_supplier\",\"destination_type\":\"es\",\"businesstype\":\"2\",\"status\":\"success\",\"dts_timestap\":\"2026-12-01T12:00:00Z\"}"));
        System.setProperty("dts.status.file", records.toString());
    }

    @AfterAll
    static void close() throws Exception {
        reachable.close();
        zk.close();
    }

    @Test
    void destinationsOfDtsAccountsWithLiveStatus() throws Exception {
        // es comes first with status 1 (reachable); kafka comes second with status 0 and an error
        // message containing "failed".
        JSONArray data = get("/goldeye/dtsConfig").getJSONArray("data");
        assertEquals(2, data.size());
        assertEquals("es", data.getJSONObject(0).getString("destype"));
        assertEquals(1, data.getJSONObject(0).getIntValue("status"));
        assertEquals(0, data.getJSONObject(1).getIntValue("status"));
        assertTrue(data.getJSONObject(1).getString("errormsg").contains("failed"));
    }

    @Test
    void pageOfExceptionsWithNamesAndEntityNumbers() throws Exception {
        // Page 2 of size 1 is the second of a1's two exceptions: the kafka one, with its type
        // shown as "Kafka" and its ISO time rewritten as date and time.
        JSONObject answer = get("/eye/excInfo?page=2&size=1&account=a1");
        JSONObject page = answer.getJSONObject("data");
        assertEquals(2, page.getIntValue("total"));
        JSONObject row = page.getJSONArray("list").getJSONObject(0);
        assertEquals("Kafka", row.getString("destination_type"));
        assertEquals("2026-12-01 11:00:00", row.getString("dts_timestap"));
        assertEquals(2, answer.getJSONArray("entityNumbers").size());

        // A page value that is not a number answers code -1 instead of a page.
        assertEquals(-1, get("/eye/excInfo?page=first").getIntValue("code"));
    }

    @Test
    void nodesRegisteredByTheServersWithTheMasterFirst() throws Exception {
        // Before any master node exists, the only registered node is this server, eye-1, and it is
        // not master.
        JSONArray own = get("/eye/dtsNode").getJSONObject("data").getJSONArray("dtsAppVOS");
        assertEquals(List.of("eye-1"), own.stream().map(n -> ((JSONObject) n).getString("instanceId")).collect(Collectors.toList()));
        assertEquals(0, own.getJSONObject(0).getIntValue("isMaster"));

        // instanceId is set only while the second server starts, so that server registers as i2.
        // Clearing it right after keeps the id from carrying over to other servers.
        System.setProperty("instanceId", "i2");
        HttpServer second = EyeServer.start(0);
        System.clearProperty("instanceId");
        try {
            // Naming i2 master for bos must move it ahead of eye-1 in the node list, reporting its
            // own port and the run app ids "dts".
            ZKFactory.getZKClient(System.getProperty("configUrl")).create().creatingParentsIfNeeded()
                    .forPath("/eye/cluster/runtime/dts/master/bos", "i2".getBytes(StandardCharsets.UTF_8));
            JSONObject data = get("/eye/dtsNode").getJSONObject("data");
            assertEquals(2, data.getJSONArray("dtsAccountVOS").size());
            JSONArray apps = data.getJSONArray("dtsAppVOS");
            assertEquals("i2", apps.getJSONObject(0).getString("instanceId"));
            assertEquals(second.getAddress().getPort(), apps.getJSONObject(0).getIntValue("port"));
            assertEquals("dts", apps.getJSONObject(0).getString("dtsRunAppids"));
            assertEquals("eye-1", apps.getJSONObject(1).getString("instanceId"));
            assertEquals(0, apps.getJSONObject(1).getIntValue("isMaster"));
        } finally {
            // Stopped in finally so that a failed assertion does not leave the second server
            // bound.
            second.stop(0);
        }
    }
}
