// Stand-in for a JMS consumer's connection: the client's and the broker's address.
package kd.bos.mq.support.monitor.vo;

public class ConnectionInfo {
    private final String remoteAdress;
    private final String brokerAdress;

    public ConnectionInfo(String remoteAdress, String brokerAdress) {
        this.remoteAdress = remoteAdress;
        this.brokerAdress = brokerAdress;
    }

    public String getRemoteAdress() {
        return remoteAdress;
    }

    public String getBrokerAdress() {
        return brokerAdress;
    }
}
