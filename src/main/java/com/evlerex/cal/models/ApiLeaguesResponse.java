/*
 * Gson-mapped wrapper for a leagues reply holding a success flag, an item count and the list of
 * League objects; toString prints all three.
 */
package com.evlerex.cal.models;

import java.util.List;

/**
 * API response wrapper for leagues endpoint
 */
public class ApiLeaguesResponse {

    public boolean success;
    public int count;
    public List<League> data;

    @Override
    public String toString() {
        return "ApiLeaguesResponse{" +
                "success=" + success +
                ", count=" + count +
                ", data=" + data +
                '}';
    }
}
