package kd.bos.eye.api.healthcheck.spi;

/**
 * The result of checking one component: its name and type, a message and the level (-1 when the
 * check failed).
 */
public class CheckResult {
    private final String name;
    private final String type;
    private final String message;
    private final int level;

    /**
     * Protected, so results come from subclass factories such as ComponentCheckResult.error and
     * ofResult.
     */
    protected CheckResult(String name, String type, String message, int level) {
        this.name = name;
        this.type = type;
        this.message = message;
        this.level = level;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getMessage() {
        return message;
    }

    public int getLevel() {
        return level;
    }

    @Override
    public String toString() {
        // With type "db", name "main", level 2 and message "ok" this reads "db main level=2: ok".
        return type + " " + name + " level=" + level + ": " + message;
    }
}
