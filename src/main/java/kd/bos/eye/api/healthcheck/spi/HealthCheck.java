package kd.bos.eye.api.healthcheck.spi;

import java.util.List;

/**
 * A plug-in of the monitor's health check, found through META-INF/services.
 */
public interface HealthCheck {

    List<CheckResult> check();

    /**
     * The level of a check that took the given time, in the bands of the speed test: 1 up to
     * 10ms, 2 up to 100ms, 3 above.
     */
    static int getLevel(long ms) {
        // Bounds are inclusive: 10 ms gives 1, 11 and 100 give 2, 101 gives 3.
        if (ms <= 10) {
            return 1;
        }
        return ms <= 100 ? 2 : 3;
    }
}
