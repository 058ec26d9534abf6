// Stand-in for the ERP platform: the system cache, a map of named maps.
package com.zaldator.core.server;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CawCache {
    private static final Map<String, Map<String, Object>> caches = new ConcurrentHashMap<>();

    private static Map<String, Object> cache(String name) {
        return caches.computeIfAbsent(name, k -> new ConcurrentHashMap<>());
    }

    public static Object getObject(String name, String key) {
        return cache(name).get(key);
    }

    public static void putObject(String name, String key, Object value) {
        cache(name).put(key, value);
    }

    public static void removeObject(String name, String key) {
        cache(name).remove(key);
    }
}
