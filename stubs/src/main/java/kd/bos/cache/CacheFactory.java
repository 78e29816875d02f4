// Stand-in for the platform's cache factory.
package kd.bos.cache;

public class CacheFactory {
    private static final CacheFactory COMMON = new CacheFactory();

    public static CacheFactory getCommonCacheFactory() {
        return COMMON;
    }

    public DistributeSessionlessCache getDistributeSessionlessCache() {
        return new DistributeSessionlessCache(System.getProperty(CacheConfigKeys.getSessionlessConfigKey(null), ""));
    }
}
