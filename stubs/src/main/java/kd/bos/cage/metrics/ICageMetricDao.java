// Stand-in for the cage metric store.
package kd.bos.cage.metrics;

import java.util.List;

public interface ICageMetricDao {
    List<FatMetric> queryData(MetricsTenantCondition condition);
}
