// Stand-in for the outside ad SDK (not served): keeps the platform-to-class mapping; shows no ads.
package com.mocoplex.adlib;

import java.util.HashMap;
import java.util.Map;

public class AdlibConfig {
    private static final AdlibConfig sInstance = new AdlibConfig();

    private final Map<String, String> mPlatforms = new HashMap<>();

    private AdlibConfig() {
    }

    public static AdlibConfig getInstance() {
        return sInstance;
    }

    public void bindPlatform(String platform, String className) {
        mPlatforms.put(platform, className);
    }
}
