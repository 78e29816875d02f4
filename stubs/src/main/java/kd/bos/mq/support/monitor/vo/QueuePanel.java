// Stand-in for the JMS admin's queue panel: a mutable list of queues, its total and filtered
// counts, and the page figures the monitor sets.
package kd.bos.mq.support.monitor.vo;

import java.util.List;

public class QueuePanel {
    private final List<QueueInfo> queueInfos;
    private final int totalCount;
    private final int filteredCount;
    private int pageCount;
    private int pageSize;

    public QueuePanel(List<QueueInfo> queueInfos, int totalCount, int filteredCount) {
        this.queueInfos = queueInfos;
        this.totalCount = totalCount;
        this.filteredCount = filteredCount;
    }

    public List<QueueInfo> getQueueInfos() {
        return queueInfos;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public int getFilteredCount() {
        return filteredCount;
    }

    public int getPageCount() {
        return pageCount;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }
}
