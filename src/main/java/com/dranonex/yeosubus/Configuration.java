package com.dranonex.yeosubus;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Values read from the version server, kept under their JSON field names. AppManager fills it from
 * a worker thread, so the map is a concurrent one.
 */
public class Configuration {
    private static final Configuration mInstance = new Configuration();

    private final Map<String, String> mValues = new ConcurrentHashMap<>();

    private Configuration() {
    }

    public static Configuration getInstance() {
        return mInstance;
    }

    // 설정되지 않은 키는 null
    public String GetValue(String key) {
        return mValues.get(key);
    }

    public void SetValue(String key, String value) {
        mValues.put(key, value);
    }
}
