// Stand-in for the cage metric query's condition: the window and the hosts and apps to keep.
package kd.bos.cage.metrics;

import java.util.Date;
import java.util.List;

public class MetricsTenantCondition {
    private int pageSize;
    private Date start;
    private Date end;
    private List<String> filterHosts;
    private List<String> filterApps;

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public Date getStart() {
        return start;
    }

    public void setStart(Date start) {
        this.start = start;
    }

    public Date getEnd() {
        return end;
    }

    public void setEnd(Date end) {
        this.end = end;
    }

    public List<String> getFilterHosts() {
        return filterHosts;
    }

    public void setFilterHosts(List<String> filterHosts) {
        this.filterHosts = filterHosts;
    }

    public List<String> getFilterApps() {
        return filterApps;
    }

    public void setFilterApps(List<String> filterApps) {
        this.filterApps = filterApps;
    }
}
