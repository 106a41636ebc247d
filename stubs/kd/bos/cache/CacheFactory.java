package kd.bos.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Stand-in for the platform's cache factory: one in-process cache per region. */
public class CacheFactory {

    private static final CacheFactory COMMON = new CacheFactory();

    private final TempFileCache tempFileCache = new TempFileCache();

    private final Map<String, DistributeSessionlessCache> caches = new ConcurrentHashMap<>();

    public static CacheFactory getCommonCacheFactory() {
        return COMMON;
    }

    public DistributeSessionlessCache getDistributeSessionlessCache() {
        return getDistributeSessionlessCache("default");
    }

    public DistributeSessionlessCache getDistributeSessionlessCache(String region) {
        return caches.computeIfAbsent(region, r -> new DistributeSessionlessCache());
    }

    public TempFileCache getTempFileCache() {
        return tempFileCache;
    }
}
