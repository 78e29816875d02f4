// Stand-in for the node's health manager API (a host, not rebuilt here): the parameters of an action.
package kd.bos.mservice.monitor.action;

public class ActionParam {
    private String indicator;
    private String desc;
    private int level;
    private int waitSeconds;

    public ActionParam withIndicator(String indicator) {
        this.indicator = indicator;
        return this;
    }

    public ActionParam withDesc(String desc) {
        this.desc = desc;
        return this;
    }

    public ActionParam withLevel(int level) {
        this.level = level;
        return this;
    }

    public ActionParam withWaitSeconds(int waitSeconds) {
        this.waitSeconds = waitSeconds;
        return this;
    }

    @Override
    public String toString() {
        return "indicator=" + indicator + ", level=" + level + ", waitSeconds=" + waitSeconds + ", desc=" + desc;
    }
}
