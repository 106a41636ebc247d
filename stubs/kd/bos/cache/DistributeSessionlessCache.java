package kd.bos.cache;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

/** Stand-in for the platform's distributed cache: an in-process map with expiry. */
public class DistributeSessionlessCache {

    /**
     * Values live only in this JVM's map and expire lazily when read, unlike the platform's
     * distributed cache, which is shared between servers.
     */
    private final Map<String, Object[]> values = new ConcurrentHashMap<>();

    public void put(String key, Object value) {
        values.put(key, new Object[]{value, Long.MAX_VALUE});
    }

    public void put(String key, Object value, int timeoutSeconds) {
        put(key, value, timeoutSeconds, TimeUnit.SECONDS);
    }

    public void put(String key, Object value, int timeout, TimeUnit unit) {
        long millis = unit.toMillis(timeout);
        long expiry = Long.MAX_VALUE - System.currentTimeMillis() > millis ? System.currentTimeMillis() + millis : Long.MAX_VALUE;
        values.put(key, new Object[]{value, expiry});
    }

    @SuppressWarnings("unchecked")
    public <T> T get(String key) {
        Object[] entry = values.get(key);
        if (entry == null) {
            return null;
        }
        if ((Long) entry[1] < System.currentTimeMillis()) {
            values.remove(key);
            return null;
        }
        return (T) entry[0];
    }

    public boolean contains(String key) {
        return get(key) != null;
    }

    public void remove(String key) {
        values.remove(key);
    }

    public void remove(String[] keys) {
        for (String key : keys) {
            values.remove(key);
        }
    }

    /** The fields of a hash value kept under the key (empty when there is none). */
    public Map<String, String> getAll(String key) {
        Object value = get(key);
        Map<String, String> result = new HashMap<>();
        if (value instanceof Map) {
            ((Map<?, ?>) value).forEach((k, v) -> result.put(String.valueOf(k), String.valueOf(v)));
        }
        return result;
    }
}
