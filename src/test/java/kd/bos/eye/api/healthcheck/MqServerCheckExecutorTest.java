/*
 * Checks the first HealthCheck found through ServiceLoader against two broker settings. It must
 * return one result per mq.server setting, named after the property. A reachable broker gives a
 * positive level; a closed port gives level -1 with "exception" in the message.
 */
package kd.bos.eye.api.healthcheck;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.ServerSocket;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.stream.Collectors;

import kd.bos.eye.api.healthcheck.spi.CheckResult;
import kd.bos.eye.api.healthcheck.spi.HealthCheck;

import org.junit.jupiter.api.Test;

/**
 * Runs against the RabbitMQ of stubs/services.sh.
 */
class MqServerCheckExecutorTest {

    @Test
    void oneResultPerMqServerSetting() throws Exception {
        int closedPort;
        // Bound and closed at once, leaving a port with nothing listening for the down setting.
        try (ServerSocket closed = new ServerSocket(0)) {
            closedPort = closed.getLocalPort();
        }
        // Each setting is a block of key=value lines separated by newlines; the two differ only in
        // the port.
        System.setProperty("mq.server", "type=rabbitmq\nhost=127.0.0.1\nport=5672\nuser=eye\npassword=eye\nvhost=eye");
        System.setProperty("mq.server.down", "type=rabbitmq\nhost=127.0.0.1\nport=" + closedPort + "\nuser=eye\npassword=eye\nvhost=eye");
        HealthCheck check = ServiceLoader.load(HealthCheck.class).findFirst().orElseThrow();
        Map<String, CheckResult> results = check.check().stream().collect(Collectors.toMap(CheckResult::getName, r -> r));
        assertEquals(2, results.size());
        assertTrue(results.get("mq.server").getLevel() > 0);
        assertEquals(-1, results.get("mq.server.down").getLevel());
        assertTrue(results.get("mq.server.down").getMessage().contains("exception"));
    }
}
