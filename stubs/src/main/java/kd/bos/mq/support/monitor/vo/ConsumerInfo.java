// Stand-in for a JMS queue consumer: its id, prefetch size and connection.
package kd.bos.mq.support.monitor.vo;

public class ConsumerInfo {
    private final String consumerTag;
    private final int prefetchsize;
    private final ConnectionInfo connectionInfo;

    public ConsumerInfo(String consumerTag, int prefetchsize, ConnectionInfo connectionInfo) {
        this.consumerTag = consumerTag;
        this.prefetchsize = prefetchsize;
        this.connectionInfo = connectionInfo;
    }

    public String getConsumerTag() {
        return consumerTag;
    }

    public int getPrefetchsize() {
        return prefetchsize;
    }

    public ConnectionInfo getConnectionInfo() {
        return connectionInfo;
    }
}
