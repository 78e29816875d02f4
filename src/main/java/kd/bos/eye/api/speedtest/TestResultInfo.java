package kd.bos.eye.api.speedtest;

/**
 * The result of one speed probe: what was probed, how long it took (-1 when it failed or did not
 * finish), its status band and descriptions.
 */
public class TestResultInfo {
    private String name;
    private String url;
    /**
     * Despite its name, this holds how long the probe took, not a point in time.
     */
    private long timestap;
    /**
     * An int that reads 0 when never set.
     */
    private int status;
    private String des;
    private String statusDes;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public long getTimestap() {
        return timestap;
    }

    public void setTimestap(long timestap) {
        this.timestap = timestap;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public String getStatusDes() {
        return statusDes;
    }

    public void setStatusDes(String statusDes) {
        this.statusDes = statusDes;
    }
}
