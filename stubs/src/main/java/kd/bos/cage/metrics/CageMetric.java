// Stand-in for a tenant's cage metric: the tenant id and its figures per resource type.
package kd.bos.cage.metrics;

import java.util.HashMap;
import java.util.Map;

public class CageMetric {
    private String cageTid;
    private Map<String, MetricItem> classify = new HashMap<>();

    public String getCageTid() {
        return cageTid;
    }

    public void setCageTid(String cageTid) {
        this.cageTid = cageTid;
    }

    public Map<String, MetricItem> getClassify() {
        return classify;
    }

    public void setClassify(Map<String, MetricItem> classify) {
        this.classify = classify;
    }
}
