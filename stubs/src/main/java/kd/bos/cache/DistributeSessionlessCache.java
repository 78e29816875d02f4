// Stand-in for the platform's distributed cache: Redis through the Redis pools, with expiry. A
// connection failure becomes a KDException with the redisConnection code, another Redis error a
// KDException with Redis's own message.
package kd.bos.cache;

import java.util.function.Function;

import kd.bos.exception.BosErrorCode;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.redis.JedisClient;
import kd.bos.redis.RedisFactory;

import redis.clients.jedis.exceptions.JedisConnectionException;
import redis.clients.jedis.exceptions.JedisException;

public class DistributeSessionlessCache {
    private static final ErrorCode REDIS_ERROR = new ErrorCode("redisError", "%s");
    private final String url;

    DistributeSessionlessCache(String url) {
        this.url = url;
    }

    private <T> T call(Function<JedisClient, T> command) {
        try (JedisClient client = RedisFactory.getJedisClient(url)) {
            return command.apply(client);
        } catch (JedisConnectionException e) {
            throw new KDException(e, BosErrorCode.redisConnection, e.getMessage());
        } catch (JedisException e) {
            throw new KDException(e, REDIS_ERROR, e.getMessage());
        }
    }

    public void put(String key, String value, int seconds) {
        call(client -> client.setex(key, seconds, value));
    }

    public String get(String key) {
        return call(client -> client.get(key));
    }

    public void remove(String key) {
        call(client -> client.del(key));
    }
}
