// Stand-in for one resource's figures in a cage metric, e.g. {"usage": 12.5} or {"bytes": 1024}.
package kd.bos.cage.metrics;

import java.util.HashMap;
import java.util.Map;

public class MetricItem {
    public Map<String, Object> metric = new HashMap<>();
}
