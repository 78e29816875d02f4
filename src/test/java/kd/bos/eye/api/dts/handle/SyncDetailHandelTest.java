/*
 * Checks the per-account sync summary, which is read from a JSON-lines status file. Without a
 * window, every account is counted with its total and latest time. With beginTime and endTime,
 * only the records in the shifted window count. Times that cannot be parsed answer code -1.
 */
package kd.bos.eye.api.dts.handle;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import kd.bos.eye.EyeServerTestBase;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SyncDetailHandelTest extends EyeServerTestBase {

    @BeforeAll
    static void writeRecords(@TempDir Path dir) throws Exception {
        Path file = dir.resolve("dts-status.jsonl");
        // a1 has one success and one later failure, so its total is 2 and its latest time is the
        // failure's; a2 has a single success.
        Files.write(file, List.of(
                "{\"account\":\"a1\",\"status\":\"success\",\"dts_timestap\":\"2026-12-01T10:00:00Z\"}",
                "{\"account\":\"a1\",\"status\":\"failure\",\"dts_timestap\":\"2026-12-01T11:30:00Z\"}",
                "{\"account\":\"a2\",\"status\":\"success\",\"dts_timestap\":\"2026-12-02T10:00:00Z\"}"));
        System.setProperty("dts.status.file", file.toString());
    }

    @Test
    void countsPerAccountWithinTheShiftedWindow() throws Exception {
        // With no window, each account appears once, a1 first, with its total as a string and its
        // latest record's time formatted as date and time.
        JSONArray all = get("/eye/syncDetail").getJSONArray("data");
        assertEquals(2, all.size());
        JSONObject a1 = all.getJSONObject(0);
        assertEquals("a1", a1.getString("account"));
        assertEquals("2", a1.getString("total"));
        assertEquals("2026-12-01 11:30:00", a1.getString("timestamp"));

        // 02:00-03:00 UTC moves to 10:00-11:00, which holds a1's first record only.
        JSONArray window = get("/eye/syncDetail?beginTime=2026-12-01T02:00:00Z&endTime=2026-12-01T03:00:00Z").getJSONArray("data");
        assertEquals(1, window.size());
        assertEquals("1", window.getJSONObject(0).getString("success"));

        JSONObject bad = get("/eye/syncDetail?beginTime=yesterday&endTime=today");
        assertEquals(-1, bad.getIntValue("code"));
    }
}
