/*
 * Builds CheckResults through two factories behind a private constructor. error fixes the level at
 * -1, the level CheckResult reserves for a failed check, while ofResult takes any level, such as
 * HealthCheck.getLevel of the elapsed milliseconds.
 */
package kd.bos.eye.api.healthcheck.spi.component;

import kd.bos.eye.api.healthcheck.spi.CheckResult;

/**
 * The result of checking a component the node depends on.
 */
public class ComponentCheckResult extends CheckResult {

    private ComponentCheckResult(String name, String type, String message, int level) {
        super(name, type, message, level);
    }

    public static ComponentCheckResult error(String name, String type, String message) {
        return new ComponentCheckResult(name, type, message, -1);
    }

    public static ComponentCheckResult ofResult(String name, String type, String message, int level) {
        return new ComponentCheckResult(name, type, message, level);
    }
}
