/*
 * Holds what a monitor node writes about itself: the app ids it serves, its host address, its
 * monitor port, its instance id and its start time. EyeServer fills it and stores it as JSON in
 * ZooKeeper.
 */
package kd.bos.eye.api.appinfo;

/**
 * A monitor node as it registers itself in ZooKeeper.
 */
public class EyeNodeInfo {
    private String[] appIds;
    private String hostIp;
    /**
     * EyeServer reads the port back from the started server, so this is the bound port even when
     * eye.port is 0.
     */
    private int monitorPort;
    private String instanceId;
    /**
     * Epoch milliseconds, taken at registration rather than at JVM start.
     */
    private long startTime;

    public String[] getAppIds() {
        return appIds;
    }

    public void setAppIds(String[] appIds) {
        this.appIds = appIds;
    }

    public String getHostIp() {
        return hostIp;
    }

    public void setHostIp(String hostIp) {
        this.hostIp = hostIp;
    }

    public int getMonitorPort() {
        return monitorPort;
    }

    public void setMonitorPort(int monitorPort) {
        this.monitorPort = monitorPort;
    }

    public String getInstanceId() {
        return instanceId;
    }

    public void setInstanceId(String instanceId) {
        this.instanceId = instanceId;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }
}
