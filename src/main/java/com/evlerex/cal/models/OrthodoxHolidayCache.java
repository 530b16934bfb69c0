package com.evlerex.cal.models;

import android.content.Context;

import java.util.Map;

/**
 * Cache for Orthodox holidays to avoid re-parsing JSON on every access
 * Provides thread-safe caching with invalidation support
 */
public class OrthodoxHolidayCache {

    private static Map<String, OrthodoxHoliday> cachedHolidays = null;

    /**
     * Get holidays from cache or load from JSON
     * @param context Android context
     * @return Map of holidays
     */
    public static synchronized Map<String, OrthodoxHoliday> getHolidays(Context context) {
        // Loaded once from "orthodox_holidays.json" and kept until clearCache. A null result is
        // retried on the next call. Every caller gets the same map object.
        if (cachedHolidays == null) {
            cachedHolidays = OrthodoxHoliday.getAllHolidays(context, "orthodox_holidays.json");
        }
        return cachedHolidays;
    }

    /**
     * Clear the cache
     */
    public static synchronized void clearCache() {
        cachedHolidays = null;
    }
}
