package kd.bos.monitor.testspeed;

/**
 * One timed step of a speed probe.
 */
public class DetailSpeedItem {
    private final String name;
    private final long ms;

    public DetailSpeedItem(String name, long ms) {
        this.name = name;
        this.ms = ms;
    }

    @Override
    public String toString() {
        // Name "load" and ms 12 give "load: 12ms".
        return name + ": " + ms + "ms";
    }
}
