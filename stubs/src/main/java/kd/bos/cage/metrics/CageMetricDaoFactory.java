// Stand-in for the cage metric store: the search index behind it can't be had here, so the
// records are JSON lines (FatMetric: timeStamp in ms, host, app, cageMetricsList) in the file that
// the setting cage.metrics.file names. A query keeps the records in the window, hosts and apps
// (all when a filter is empty), oldest first; past CageHandlerConstants.METRICS_QUERY_MAX_DATA_LINES records it refuses.
package kd.bos.cage.metrics;

import com.alibaba.fastjson.JSON;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import kd.bos.cage.commons.QueryDataLargeException;
import kd.bos.eye.api.cage.CageHandlerConstants;

public class CageMetricDaoFactory {
    public static ICageMetricDao buildDao() {
        return condition -> {
            List<FatMetric> metrics = new ArrayList<>();
            String file = System.getProperty("cage.metrics.file");
            try {
                for (String line : Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8)) {
                    if (line.isBlank()) {
                        continue;
                    }
                    FatMetric metric = JSON.parseObject(line, FatMetric.class);
                    if (metric.getTimeStamp() >= condition.getStart().getTime() && metric.getTimeStamp() <= condition.getEnd().getTime()
                            && matches(condition.getFilterHosts(), metric.getHost()) && matches(condition.getFilterApps(), metric.getApp())) {
                        metrics.add(metric);
                    }
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            if (metrics.size() > CageHandlerConstants.METRICS_QUERY_MAX_DATA_LINES) {
                throw new QueryDataLargeException("more than " + CageHandlerConstants.METRICS_QUERY_MAX_DATA_LINES + " metric records");
            }
            metrics.sort(Comparator.comparingLong(FatMetric::getTimeStamp));
            return metrics;
        };
    }

    private static boolean matches(List<String> filter, String value) {
        return filter == null || filter.isEmpty() || filter.contains(value);
    }
}
