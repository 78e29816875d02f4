// Stand-in for a JMS queue's figures and consumers.
package kd.bos.mq.support.monitor.vo;

import java.util.List;

public class QueueInfo {
    private final String name;
    private final long total;
    private final long ready;
    private final long unacknowledged;
    private final String vhost;
    private final String state;
    private final List<ConsumerInfo> consumers;

    public QueueInfo(String name, long total, long ready, long unacknowledged, String vhost, String state, List<ConsumerInfo> consumers) {
        this.name = name;
        this.total = total;
        this.ready = ready;
        this.unacknowledged = unacknowledged;
        this.vhost = vhost;
        this.state = state;
        this.consumers = consumers;
    }

    public String getName() {
        return name;
    }

    public long getTotal() {
        return total;
    }

    public long getReady() {
        return ready;
    }

    public long getUnacknowledged() {
        return unacknowledged;
    }

    public String getVhost() {
        return vhost;
    }

    public String getState() {
        return state;
    }

    public List<ConsumerInfo> getConsumers() {
        return consumers;
    }
}
