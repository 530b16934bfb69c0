/*
 * Stores the leagues list through SugarRecord as one JSON string plus a long timestamp. This class
 * never compares or expires the timestamp itself.
 */
package com.evlerex.cal.models;

import com.orm.SugarRecord;

/**
 * Cache for leagues list using SugarORM
 */
public class LeaguesCache extends SugarRecord {

    private String json;  // JSON string
    private long timestamp;

    public LeaguesCache() {
    }

    public LeaguesCache(String json, long timestamp) {
        this.json = json;
        this.timestamp = timestamp;
    }

    public String getJson() {
        return json;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setJson(String json) {
        this.json = json;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public String toString() {
        // Shows only the JSON length, 0 when the JSON is null, not the JSON text.
        return "LeaguesCache{" +
                "timestamp=" + timestamp +
                ", jsonLength=" + (json != null ? json.length() : 0) +
                '}';
    }
}
