// Stand-in for a metric record of one node at one time: the tenants' cage metrics.
package kd.bos.cage.metrics;

import java.util.ArrayList;
import java.util.List;

public class FatMetric {
    private long timeStamp;
    private String host;
    private String app;
    private List<CageMetric> cageMetricsList = new ArrayList<>();

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getApp() {
        return app;
    }

    public void setApp(String app) {
        this.app = app;
    }

    public List<CageMetric> getCageMetricsList() {
        return cageMetricsList;
    }

    public void setCageMetricsList(List<CageMetric> cageMetricsList) {
        this.cageMetricsList = cageMetricsList;
    }
}
