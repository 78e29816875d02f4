/*
 * Tests service health indicators against local MariaDB, Redis and RabbitMQ, and against a port
 * nothing listens on. @BeforeAll sets the database instances and two RabbitMQ configurations, one
 * pointed at the closed port. The Redis URL is set inside the first test before each
 * RedisIndicator is made and touched. touch() drives an indicator with pauses. The channel test
 * shows an indicator's level changing from ChannelFactory calls alone, without touch().
 */
package kd.bos.monitor.testspeed.serviceindicator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.ServerSocket;

import kd.bos.exception.BosErrorCode;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.mq.rabbit.ChannelFactory;
import kd.bos.mservice.monitor.HealthLevel;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Runs against MariaDB, Redis and RabbitMQ of stubs/services.sh.
 */
class IndicatorsTest {
    /**
     * Kept as a String because it is only concatenated into settings.
     */
    private static String closedPort;

    @BeforeAll
    static void configure() throws Exception {
        // Binds a free port and closes it at once, so connections to it are expected to fail.
        try (ServerSocket closed = new ServerSocket(0)) {
            closedPort = String.valueOf(closed.getLocalPort());
        }
        System.setProperty("db.instances", "[[\"mysql:jdbc:mariadb://127.0.0.1:3306/eye\",\"eye\",\"eye\",\"t1\",\"a1\",\"eye\"],"
                + "[\"mysql:jdbc:mariadb://127.0.0.1:3306/eye2\",\"eye\",\"eye\",\"t2\",\"a2\",\"eye2\"]]");
        System.setProperty("mq.server", "type=rabbitmq\nhost=127.0.0.1\nport=5672\nuser=eye\npassword=eye\nvhost=eye");
        // Same as mq.server except for the port, so channels asked for under this key cannot be
        // opened.
        System.setProperty("mq.server.down", "type=rabbitmq\nhost=127.0.0.1\nport=" + closedPort + "\nuser=eye\npassword=eye\nvhost=eye");
    }

    /**
     * Probes the indicator times times, 100 ms apart: 20 touches take about 2 s, and 2 touches
     * about 200 ms.
     */
    private static void touch(AbstractIndicator indicator, int times) throws InterruptedException {
        for (int i = 0; i < times; i++) {
            indicator.touch();
            Thread.sleep(100);
        }
    }

    @Test
    void databaseAndRedisLevelsFollowTheirProbes() throws Exception {
        DBIndicator db = new DBIndicator();
        touch(db, 20);
        // The health detail is the failure message, so a failing probe shows its reason.
        assertEquals(HealthLevel.NORMAL, db.getHealthLevel(), db.getHealthDetail());

        System.setProperty("redis.serversForCache", "127.0.0.1:6379");
        RedisIndicator redis = new RedisIndicator();
        touch(redis, 20);
        assertEquals(HealthLevel.NORMAL, redis.getHealthLevel(), redis.getHealthDetail());

        // A new indicator is built after the URL changes, so it probes the closed port.
        System.setProperty("redis.serversForCache", "127.0.0.1:" + closedPort);
        RedisIndicator down = new RedisIndicator();
        touch(down, 2);
        assertEquals(HealthLevel.OVERLOAD, down.getHealthLevel());
        assertTrue(down.getHealthDetail().contains("Failed to connect"), down.getHealthDetail());
        // Only the text before the first "(" of the first action is compared, so "pause(...)"
        // gives "pause".
        assertEquals("pause", down.actionsWhenExceptions().get(0).toString().split("\\(")[0]);
    }

    /**
     * The codes mirror DistributeSessionlessCache: redisError carries Redis's own message, and
     * redisConnection marks a connection failure. READONLY and a connection failure count as
     * recoverable, while WRONGTYPE counts as an error.
     */
    @Test
    void redisFailuresThatRecoverAreNotErrors() {
        RedisIndicator redis = new RedisIndicator();
        assertFalse(redis.checkException(new KDException(new ErrorCode("redisError", "%s"), "READONLY You can't write against a read only replica.")));
        assertFalse(redis.checkException(new KDException(BosErrorCode.redisConnection, "refused")));
        assertTrue(redis.checkException(new KDException(new ErrorCode("redisError", "%s"), "WRONGTYPE Operation against a key")));
    }

    /**
     * The order of calls matters: a failed getChannel leaves the indicator BUSY and unable to
     * respond, and the next successful getChannel brings it back to NORMAL.
     */
    @Test
    void channelIndicatorIsBusyWhileChannelsCantBeHad() {
        RabbitMqChannelIndicator indicator = new RabbitMqChannelIndicator();
        assertNull(ChannelFactory.getChannel("mq.server.down"));
        assertEquals(HealthLevel.BUSY, indicator.getHealthLevel());
        assertFalse(indicator.canResponse());
        assertTrue(ChannelFactory.getChannel("mq.server") != null);
        assertEquals(HealthLevel.NORMAL, indicator.getHealthLevel());
    }
}
