/*
 * Adds location helpers to MemoryCache under one fixed key: cacheLocation stores any value, and
 * getCachedLocation reads it back with a 60000 ms age limit.
 */
package com.gardedor.define.help;

import com.valsafen.apphelp.cache.MemoryCache;

/**
 * The memory cache, which also keeps the last location for a minute.
 */
public class LocationHelper extends MemoryCache {

    private static final String LOCATION_KEY = "Location";
    private static final int LOCATION_MAX_AGE = 60000;

    public static <L> void cacheLocation(L location) {
        put(LOCATION_KEY, location);
    }

    /**
     * The last location, or null when none was kept or it is older than a minute.
     */
    public static <L> L getCachedLocation() {
        return get(LOCATION_KEY, LOCATION_MAX_AGE);
    }
}
