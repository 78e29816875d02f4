// Stand-in for the node's health manager API (a host, not rebuilt here): an action the health manager takes on a node (pause, restart); here it is only described.
package kd.bos.mservice.monitor.action;

public class Action {
    private final String name;
    private ActionParam param;

    Action(String name) {
        this.name = name;
    }

    public Action withParam(ActionParam param) {
        this.param = param;
        return this;
    }

    @Override
    public String toString() {
        return name + "(" + param + ")";
    }
}
