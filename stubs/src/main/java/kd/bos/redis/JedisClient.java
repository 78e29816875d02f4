// Stand-in for the platform's Redis client: a Jedis connection from a pool, returned on close.
package kd.bos.redis;

import redis.clients.jedis.Jedis;

public class JedisClient implements AutoCloseable {
    private final Jedis jedis;

    JedisClient(Jedis jedis) {
        this.jedis = jedis;
    }

    public String set(String key, String value) {
        return jedis.set(key, value);
    }

    public String setex(String key, int seconds, String value) {
        return jedis.setex(key, seconds, value);
    }

    public String get(String key) {
        return jedis.get(key);
    }

    public long del(String key) {
        return jedis.del(key);
    }

    @Override
    public void close() {
        jedis.close();
    }
}
