// Stand-in for the node's health manager API (a host, not rebuilt here): the action of a name.
package kd.bos.mservice.monitor.action;

public class ActionFactory {
    public static Action getExcutor(String name) {
        return new Action(name);
    }
}
