// Stand-in for the DTS status log query: the search index behind it can't be had here, so the
// records are JSON lines in the file that the setting dts.status.file names, e.g.
// {"account":"a1","number":"bd_material","destination_type":"es","businesstype":"1","status":"success","dts_timestap":"2026-12-01T02:00:00Z"}
// and the filtering, grouping, sorting and paging happen in code.
package kd.bos.dts.log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dts.log.query.PageInfo;

public class DtsStatusQuery {
    private static final DtsStatusQuery INSTANCE = new DtsStatusQuery();

    public static DtsStatusQuery get() {
        return INSTANCE;
    }

    /** The records of the account (all when none) within [begin, end] (all when either is null). */
    List<Map<String, String>> records(String account, Date begin, Date end) {
        String file = System.getProperty("dts.status.file");
        List<Map<String, String>> rows = new ArrayList<>();
        if (file == null || !Files.exists(Paths.get(file))) {
            return rows;
        }
        try {
            for (String line : Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8)) {
                if (line.isBlank()) {
                    continue;
                }
                JSONObject json = JSON.parseObject(line);
                Map<String, String> row = new HashMap<>();
                json.forEach((k, v) -> row.put(k, v == null ? null : String.valueOf(v)));
                if (account != null && !account.isEmpty() && !account.equals(row.get("account"))) {
                    continue;
                }
                if (begin != null && end != null) {
                    Instant time = Instant.parse(row.get("dts_timestap"));
                    if (time.isBefore(begin.toInstant()) || time.isAfter(end.toInstant())) {
                        continue;
                    }
                }
                rows.add(row);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return rows;
    }

    /** One row per account: account, total, a count per status, and the latest record time as timestamp. */
    public List<Map<String, String>> queryCountsGroupByAccount(String account, Date begin, Date end) {
        Map<String, Map<String, String>> byAccount = new LinkedHashMap<>();
        for (Map<String, String> record : records(account, begin, end)) {
            Map<String, String> row = byAccount.computeIfAbsent(record.get("account"), a -> {
                Map<String, String> r = new HashMap<>();
                r.put("account", a);
                r.put("total", "0");
                return r;
            });
            row.put("total", String.valueOf(Integer.parseInt(row.get("total")) + 1));
            row.merge(record.get("status"), "1", (a, b) -> String.valueOf(Integer.parseInt(a) + 1));
            String time = record.get("dts_timestap");
            if (row.get("timestamp") == null || Instant.parse(time).isAfter(Instant.parse(row.get("timestamp")))) {
                row.put("timestamp", time);
            }
        }
        return new ArrayList<>(byAccount.values());
    }

    /**
     * A page (from 1) of the records whose status is not success, for the account, entity number
     * and destination type where given, within the window.
     */
    public PageInfo<Map<String, String>> queryStatusExceptionList(String account, String number, String destinationType,
            Date begin, Date end, int page, int size) {
        List<Map<String, String>> matches = new ArrayList<>();
        for (Map<String, String> record : records(account, begin, end)) {
            if (!"success".equals(record.get("status")) && (number == null || number.isEmpty() || number.equals(record.get("number")))
                    && (destinationType == null || destinationType.equals(record.get("destination_type")))) {
                matches.add(record);
            }
        }
        int from = Math.min(Math.max(page - 1, 0) * size, matches.size());
        return new PageInfo<>(new ArrayList<>(matches.subList(from, Math.min(from + size, matches.size()))), matches.size(), page, size);
    }
}
