// Stand-in for the ad SDK's remote configuration: values by key, a version moved on by each set.
package unnamed;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class RemoteConfig {
    private static final RemoteConfig INSTANCE = new RemoteConfig();
    private static final Map<String, String> VALUES = new ConcurrentHashMap<String, String>();
    private static volatile long version = 1;

    public static RemoteConfig getInstance() {
        return INSTANCE;
    }

    public long getVersion() {
        return version;
    }

    public static String getString(String key, String defaultValue) {
        String value = VALUES.get(key);
        return value == null ? defaultValue : value;
    }

    // Sets (or, with null, removes) a value and moves the version on.
    static synchronized void set(String key, String value) {
        if (value == null) {
            VALUES.remove(key);
        } else {
            VALUES.put(key, value);
        }
        version++;
    }
}
