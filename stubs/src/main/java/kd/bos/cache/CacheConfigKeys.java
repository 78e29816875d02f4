// Stand-in for the platform's cache settings: the Redis URL (host:port[/db]) of the sessionless
// cache is the setting redis.serversForCache.
package kd.bos.cache;

public class CacheConfigKeys {
    public static String getSessionlessConfigKey(String region) {
        return "redis.serversForCache";
    }
}
