// Stand-in for the node's health manager API (a host, not rebuilt here): keeps the latest Redis failure and detail for diagnosis.
package kd.bos.mservice.monitor.assistant;

public class RedisAssistDiagnose {
    private static final RedisAssistDiagnose INSTANCE = new RedisAssistDiagnose();
    private volatile Throwable exception;
    private volatile String healthDetail;

    public static RedisAssistDiagnose getInstance() {
        return INSTANCE;
    }

    public void setException(Throwable exception) {
        this.exception = exception;
    }

    public void setHealthDetail(String healthDetail) {
        this.healthDetail = healthDetail;
    }
}
