/*
 * Holds one monitor node for the DTS overview as a plain bean. Its fields mirror EyeNodeInfo, with
 * port in place of monitorPort, plus whether the node is master and which app ids it runs DTS for.
 */
package kd.bos.eye.api.dts.vo;

/**
 * A monitor node as the DTS overview shows it; a master lists the app ids it leads.
 */
public class DtsAppVO {
    private String[] appIds;
    private String hostIp;
    private int port;
    private String instanceId;
    /**
     * A boxed Integer, so it can be null when not set, unlike the primitive fields, which start at
     * 0.
     */
    private Integer isMaster;
    /**
     * A single string rather than an array like appIds; nothing here splits or checks it.
     */
    private String dtsRunAppids;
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

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getInstanceId() {
        return instanceId;
    }

    public void setInstanceId(String instanceId) {
        this.instanceId = instanceId;
    }

    public Integer getIsMaster() {
        return isMaster;
    }

    public void setIsMaster(Integer isMaster) {
        this.isMaster = isMaster;
    }

    public String getDtsRunAppids() {
        return dtsRunAppids;
    }

    public void setDtsRunAppids(String dtsRunAppids) {
        this.dtsRunAppids = dtsRunAppids;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }
}
