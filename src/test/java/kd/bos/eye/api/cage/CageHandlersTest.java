/*
 * Exercises two cage endpoints of the monitor server: the switch configuration endpoint, whose
 * entries the test expects in a ZooKeeper node and in CageSwitch, and the tenant metrics endpoint,
 * which is fed from a JSON-lines file. The @BeforeAll starts an in-process ZooKeeper, sets the
 * database and account settings as system properties and writes the metrics file, all before the
 * first request starts the server. Both tests share the NOW instant, which gives app keys that are
 * unique per run and the reference time for the metric records.
 */
package kd.bos.eye.api.cage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import kd.bos.cage.funswitch.CageSwitch;
import kd.bos.eye.EyeServerTestBase;
import kd.bos.zk.ZKFactory;

import org.apache.curator.test.TestingServer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs against the MariaDB of stubs/services.sh and a ZooKeeper inside the test JVM.
 */
class CageHandlersTest extends EyeServerTestBase {
    private static TestingServer zk;
    /**
     * Captured once so that the record times written in setup and the "45 seconds ago" axis time
     * in the test come from the same instant.
     */
    private static final long NOW = System.currentTimeMillis();

    @BeforeAll
    static void configure(@TempDir Path dir) throws Exception {
        zk = new TestingServer();
        System.setProperty("configUrl", zk.getConnectString());
        System.setProperty("monitor.db.url", "jdbc:mariadb://127.0.0.1:3306/eye");
        System.setProperty("monitor.db.user", "eye");
        System.setProperty("monitor.db.password", "eye");
        System.setProperty("isDBConfigured", "true");
        // The second field of each entry is what the tenant filter later lists, so the expected
        // tenants are exactly t1, t2 and t3 in that order.
        System.setProperty("dc.accounts", "a1:t1:One,a2:t2:Two,a3:t3:Three");
        // These two services give the host choices h1 and h2 that the filter query expects.
        System.setProperty("mservice.services", "[{\"appName\":\"bos\",\"hostIp\":\"h1\"},{\"appName\":\"fi\",\"hostIp\":\"h2\"}]");
        Path metrics = dir.resolve("metrics.jsonl");
        // The two records from 40 seconds ago fall in the auto-query range, one per host, with t1
        // CPU 10 on h1 and 70 on h2. The third record has a fixed timestamp and is reached only by
        // the explicit time-window query, where t1 CPU is 5.
        Files.write(metrics, List.of(record(NOW - 40_000, "h1", "bos", 10, 20), record(NOW - 40_000, "h2", "fi", 70, 80),
                record(Date.from(java.time.Instant.parse("2026-12-01T10:00:30Z")).getTime(), "h1", "bos", 5, 6)));
        System.setProperty("cage.metrics.file", metrics.toString());
    }

    /**
     * Builds one JSON line with a timestamp, host and app, plus per-tenant metrics: the given CPU
     * usage for t1 and t2, and fixed memory bytes of 100 and 200.
     */
    private static String record(long time, String host, String app, double t1Cpu, double t2Cpu) {
        return "{\"timeStamp\":" + time + ",\"host\":\"" + host + "\",\"app\":\"" + app + "\",\"cageMetricsList\":["
                + "{\"cageTid\":\"t1\",\"classify\":{\"cpu\":{\"metric\":{\"usage\":" + t1Cpu + "}},\"mem\":{\"metric\":{\"bytes\":100}}}},"
                + "{\"cageTid\":\"t2\",\"classify\":{\"cpu\":{\"metric\":{\"usage\":" + t2Cpu + "}},\"mem\":{\"metric\":{\"bytes\":200}}}}]}";
    }

    @AfterAll
    static void close() throws Exception {
        zk.close();
    }

    private static String switchNode() throws Exception {
        return new String(ZKFactory.getZKClient(zk.getConnectString()).getData().forPath("/cluster/runtime/monitor/cage/switch"),
                StandardCharsets.UTF_8);
    }

    /**
     * Polls up to 100 times, 100 ms apart (about ten seconds), until both the ZooKeeper node and
     * CageSwitch's map agree with the expected presence, then asserts both. This keeps a sync that
     * lands a little after the request from failing the test.
     */
    private static void awaitSynced(String app, boolean present) throws Exception {
        for (int i = 0; i < 100 && (switchNode().contains(app) != present || CageSwitch.getSwitches().containsKey(app) != present); i++) {
            Thread.sleep(100);
        }
        assertEquals(present, switchNode().contains("\"" + app + "\""));
        assertEquals(present, CageSwitch.getSwitches().containsKey(app));
    }

    @Test
    void switchConfigIsKeptInTheTableAndSyncedToZooKeeper() throws Exception {
        String app = "app" + NOW;
        String other = "other" + NOW;
        // A fresh setup must report the global switch as ON before anything is changed.
        assertEquals("ON", post("/eye/cage/switchCfg", "{\"requestType\":\"querySwitch\"}").getJSONObject("data").getString("cageSwitch"));
        assertEquals("success", post("/eye/cage/switchCfg", "{\"requestType\":\"add\",\"key\":\"" + app + "\"}").getString("msg"));
        post("/eye/cage/switchCfg", "{\"requestType\":\"add\",\"key\":\"" + other + "\"}");
        // Adding a key that already exists is answered with appDuplicate rather than creating a
        // second entry.
        assertEquals("appDuplicate", post("/eye/cage/switchCfg", "{\"requestType\":\"add\",\"key\":\"" + app + "\"}").getString("msg"));
        awaitSynced(app, true);

        // A request without requestType lists entries filtered by key; only app is returned,
        // because "other" plus NOW does not contain "app" plus NOW.
        JSONArray listed = post("/eye/cage/switchCfg", "{\"key\":\"app" + NOW + "\"}").getJSONObject("data").getJSONArray("cageConfigInfo");
        assertEquals(List.of(app), listed.toJavaList(String.class));

        // Turning the switch OFF must show in the next query. It is set back ON so later runs
        // start from the same state.
        post("/eye/cage/switchCfg", "{\"requestType\":\"edit\",\"key\":\"cageSwitch\",\"value\":\"OFF\"}");
        assertEquals("OFF", post("/eye/cage/switchCfg", "{\"requestType\":\"querySwitch\"}").getJSONObject("data").getString("cageSwitch"));
        post("/eye/cage/switchCfg", "{\"requestType\":\"edit\",\"key\":\"cageSwitch\",\"value\":\"ON\"}");

        // Both keys are deleted so that repeated runs against the same database begin without
        // leftovers.
        post("/eye/cage/switchCfg", "{\"requestType\":\"del\",\"key\":\"" + app + "\"}");
        post("/eye/cage/switchCfg", "{\"requestType\":\"del\",\"key\":\"" + other + "\"}");
        awaitSynced(app, false);

        // With the database URL removed, the switch query must report dbConfigYet as false. The
        // finally block restores the URL so the other test still reaches the database.
        System.clearProperty("monitor.db.url");
        try {
            assertFalse(post("/eye/cage/switchCfg", "{\"requestType\":\"querySwitch\"}").getJSONObject("data").getBooleanValue("dbConfigYet"));
        } finally {
            System.setProperty("monitor.db.url", "jdbc:mariadb://127.0.0.1:3306/eye");
        }
    }

    @Test
    void tenantMetricsPerQueryKind() throws Exception {
        // queryTenants true returns the filter choices (tenants and hosts) instead of metric
        // series.
        JSONObject filters = post("/eye/cage/metrics", "{\"queryTenants\":true}").getJSONObject("data");
        assertEquals(List.of("t1", "t2", "t3"), filters.getJSONArray("tenants").toJavaList(String.class));
        assertEquals(List.of("h1", "h2"), filters.getJSONArray("hosts").toJavaList(String.class));

        // First auto-query call (autoQueryTimes 1) for tenants t1 and t3 on host h1: only the bos
        // record on h1 counts, so t1's series contains 10 while t3, with no data, stays all zero.
        JSONObject auto = post("/eye/cage/metrics", "{\"queryTenants\":false,\"tenantList\":[\"t1\",\"t3\"],\"apps\":[],\"hosts\":[\"h1\"],"
                + "\"autoQuery\":true,\"lastTime\":5,\"interval\":15,\"autoQueryTimes\":1}").getJSONObject("data");
        assertEquals("ok", auto.getString("msg"));
        JSONArray series = auto.getJSONArray("avgYData");
        assertTrue(series.getJSONObject(0).getJSONArray("cpu").stream().anyMatch(v -> ((Number) v).doubleValue() == 10.0));
        assertFalse(series.getJSONObject(1).getJSONArray("cpu").stream().anyMatch(v -> ((Number) v).doubleValue() != 0));

        // The last axis time is 45 seconds ago, just before the 40-second-old records, so the
        // second auto-query call returns only the newer point: t1's single value 10.
        String last = new SimpleDateFormat("HH:mm:ss").format(new Date(NOW - 45_000));
        JSONObject next = post("/eye/cage/metrics", "{\"queryTenants\":false,\"tenantList\":[\"t1\"],\"apps\":[],\"hosts\":[\"h1\"],"
                + "\"autoQuery\":true,\"lastTime\":5,\"interval\":15,\"autoQueryTimes\":2,\"lastXAxisTime\":\"" + last + "\"}").getJSONObject("data");
        assertEquals(List.of(10.0), next.getJSONArray("cpu").toJavaList(Double.class));

        // With autoQuery off, the explicit window reaches the fixed-time record; filtering by app
        // bos gives t1 CPU 5.
        JSONObject window = post("/eye/cage/metrics", "{\"queryTenants\":false,\"tenantList\":[\"t1\"],\"apps\":[\"bos\"],\"hosts\":[],"
                + "\"autoQuery\":false,\"time\":[\"2026-12-01T10:00:00.000Z\",\"2026-12-01T10:10:00.000Z\"]}").getJSONObject("data");
        assertTrue(window.getJSONArray("avgYData").getJSONObject(0).getJSONArray("cpu").stream().anyMatch(v -> ((Number) v).doubleValue() == 5.0));
        // A window of about a month must come back with 62 x-axis entries.
        JSONObject month = post("/eye/cage/metrics", "{\"queryTenants\":false,\"tenantList\":[\"t1\"],\"apps\":[],\"hosts\":[],"
                + "\"autoQuery\":false,\"time\":[\"2026-11-01T10:00:00.000Z\",\"2026-12-01T10:10:00.000Z\"]}").getJSONObject("data");
        assertEquals(62, month.getJSONArray("xData").size());

        // An empty tenant list is answered with a message rather than with metrics.
        JSONObject empty = post("/eye/cage/metrics", "{\"queryTenants\":false,\"tenantList\":[],\"autoQuery\":true}");
        assertEquals("tenant is empty", empty.getJSONObject("data").getString("msg"));
    }
}
