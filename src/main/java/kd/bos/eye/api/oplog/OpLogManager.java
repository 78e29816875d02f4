package kd.bos.eye.api.oplog;

/**
 * Hands out the operation logger of the monitor.
 */
public class OpLogManager {
    /**
     * One shared instance serves the whole monitor; OpLogger holds no per-call state.
     */
    private static final OpLogger LOGGER = new OpLogger();

    public static OpLogger getLogger() {
        return LOGGER;
    }
}
