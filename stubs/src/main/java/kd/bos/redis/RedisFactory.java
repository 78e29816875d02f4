// Stand-in for the platform's Redis pools: one Jedis pool per URL (host:port[/db]), made when the
// class loads for the URL of the setting redis.serversForCache.
package kd.bos.redis;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import redis.clients.jedis.JedisPool;

public class RedisFactory {
    private static final Map<String, JedisPool> poolMap = new ConcurrentHashMap<>();

    static {
        String url = System.getProperty("redis.serversForCache");
        if (url != null && !url.isEmpty()) {
            getPool(url);
        }
    }

    private static JedisPool getPool(String url) {
        return poolMap.computeIfAbsent(url, u -> {
            int slash = u.indexOf('/');
            String[] hostPort = (slash < 0 ? u : u.substring(0, slash)).split(":");
            int db = slash < 0 ? 0 : Integer.parseInt(u.substring(slash + 1));
            return new JedisPool(new redis.clients.jedis.JedisPoolConfig(), hostPort[0], Integer.parseInt(hostPort[1]), 2000, null, db);
        });
    }

    public static JedisClient getJedisClient(String url) {
        return new JedisClient(getPool(url).getResource());
    }
}
