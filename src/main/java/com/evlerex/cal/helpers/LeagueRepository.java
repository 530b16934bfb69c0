/*
 * Supplies the list of leagues through a callback. It tries an in-memory copy first, then a single
 * JSON row in the local database, and finally the network API; both caches expire 24 hours after
 * they were written. The static memoryCache and memoryCacheTimestamp are shared by all callers and
 * are replaced whenever a database or network result is accepted. A successful network result
 * refreshes both caches before the callback runs, and each failure is reported through onError
 * with a short message. forceRefresh goes straight to the network but still refreshes the caches
 * on success.
 */
package com.evlerex.cal.helpers;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.evlerex.cal.models.ApiLeaguesResponse;
import com.evlerex.cal.models.League;
import com.evlerex.cal.models.LeaguesCache;
import com.orm.SugarRecord;

import java.util.ArrayList;
import java.util.List;

import api.ApiClient;
import api.LeaguesApi;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class LeagueRepository {
    private static final String TAG = "LeagueRepository";
    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 ms, which fits in an int, so the int arithmetic does not
     * overflow before widening to long.
     */
    private static final long CACHE_TTL = 24 * 60 * 60 * 1000;

    /**
     * Null until the first accepted result. Callers always receive a list separate from this one,
     * so modifying a returned list does not change the cache.
     */
    public static List<League> memoryCache = null;
    public static long memoryCacheTimestamp = 0;

    public interface LeagueCallback {
        void onSuccess(List<League> leagues);
        void onError(String error);
    }

    public static void fetchLeagues(Context context, LeagueCallback callback) {
        Log.d(TAG, "========== fetchLeagues called ==========");

        // Check memory cache first
        Log.d(TAG, "Checking memory cache...");
        Log.d(TAG, "Memory cache valid: " + isMemoryCacheValid());
        if (isMemoryCacheValid()) {
            Log.d(TAG, "✅ Returning " + memoryCache.size() + " leagues from MEMORY cache");
            // Returns a copy and runs the callback on the caller's thread before fetchLeagues
            // returns, unlike the network path, which answers later.
            callback.onSuccess(new ArrayList<>(memoryCache));
            return;
        }

        // Check database cache
        Log.d(TAG, "Checking database cache...");
        List<LeaguesCache> cached = SugarRecord.listAll(LeaguesCache.class);
        Log.d(TAG, "Database cache entries found: " + cached.size());
        if (!cached.isEmpty()) {
            // writeDatabaseCache deletes all rows before saving, so at most one row is expected
            // and the first is used.
            LeaguesCache cachedItem = cached.get(0);
            // Age is measured from the row's saved timestamp. For example, a row saved 25 hours
            // ago has an age of 90,000,000 ms, which is not below the TTL, so the row is skipped.
            long age = System.currentTimeMillis() - cachedItem.getTimestamp();
            Log.d(TAG, "Cache timestamp: " + cachedItem.getTimestamp());
            Log.d(TAG, "Cache age (ms): " + age);
            Log.d(TAG, "Cache TTL (ms): " + CACHE_TTL);
            Log.d(TAG, "Cache expired: " + (age >= CACHE_TTL));
            
            if (age < CACHE_TTL) {
                Log.d(TAG, "Cache is still valid, parsing JSON...");
                try {
                    Gson gson = new Gson();
                    String jsonContent = cachedItem.getJson();
                    Log.d(TAG, "Cached JSON length: " + (jsonContent != null ? jsonContent.length() : "null"));
                    ApiLeaguesResponse response = gson.fromJson(jsonContent, ApiLeaguesResponse.class);
                    Log.d(TAG, "Parsed response: " + (response != null ? "not null" : "null"));
                    if (response != null) {
                        Log.d(TAG, "Response success: " + response.success);
                        Log.d(TAG, "Response data: " + (response.data != null ? response.data.size() + " leagues" : "null"));
                    }
                    // The stored JSON is the whole API response, so the success flag and data are
                    // checked again. A failed check or a parse exception falls through to the
                    // network fetch rather than calling onError.
                    if (response != null && response.success && response.data != null) {
                        Log.d(TAG, "✅ Returning " + response.data.size() + " leagues from DATABASE cache");
                        // Loading from the database also gives the memory cache a new timestamp,
                        // keeping the data in memory for another 24 hours even if the row was
                        // nearly expired.
                        writeMemoryCache(response.data);
                        callback.onSuccess(response.data);
                        return;
                    } else {
                        Log.w(TAG, "Cached response is invalid (success=false or data=null)");
                    }
                } catch (Exception e) {
                    Log.e(TAG, "❌ Error parsing cached leagues", e);
                }
            } else {
                // Integer division truncates, so 90,000,000 ms prints as 25 hours.
                Log.d(TAG, "Database cache expired (age: " + (age / 1000 / 60 / 60) + " hours)");
            }
        } else {
            Log.d(TAG, "No database cache found");
        }

        // Fetch from network
        Log.d(TAG, "⬇️ Attempting to fetch leagues from NETWORK");
        fetchFromNetwork(callback);
    }

    /**
     * Checks the memory cache only and never reads the database or network. It returns null rather
     * than an empty list when the cache is missing, empty or expired.
     */
    public static List<League> getCachedLeagues() {
        if (isMemoryCacheValid()) {
            return new ArrayList<>(memoryCache);
        }
        return null;
    }

    /**
     * Checks if the in-memory cache is valid.
     * @return true if the cache is valid, false otherwise.
     */
    public static boolean isMemoryCacheValid() {
        // An empty list counts as invalid, so an empty result is never served from memory and the
        // database or network is checked again.
        return memoryCache != null && !memoryCache.isEmpty() &&
                (System.currentTimeMillis() - memoryCacheTimestamp) < CACHE_TTL;
    }

    public static void fetchFromNetwork(LeagueCallback callback) {
        Log.d(TAG, "=== Starting network fetch for leagues ===");
        try {
            // Building the service or the call may throw. The catch below then reports it through
            // onError on the caller's thread, before any request is sent.
            LeaguesApi service = ApiClient.getInstance().create(LeaguesApi.class);
            Log.d(TAG, "Created LeaguesService from Retrofit instance");
            Log.d(TAG, "Endpoint URL: https://api.example/");

            Call<ApiLeaguesResponse> call = service.getLeagues();
            Log.d(TAG, "Making API call: " + call.request().url());
            Log.d(TAG, "Request method: " + call.request().method());

            call.enqueue(new Callback<ApiLeaguesResponse>() {
                @Override
                public void onResponse(Call<ApiLeaguesResponse> call, Response<ApiLeaguesResponse> response) {
                    Log.d(TAG, "=== Received response ===");
                    Log.d(TAG, "Response code: " + response.code());
                    Log.d(TAG, "Response successful: " + response.isSuccessful());
                    Log.d(TAG, "Response message: " + response.message());
                    
                    // A 2xx status with a non-null body is not enough on its own: the body's
                    // success flag and data must also be set before anything is cached.
                    if (response.isSuccessful() && response.body() != null) {
                        ApiLeaguesResponse body = response.body();
                        Log.d(TAG, "Response body success flag: " + body.success);
                        Log.d(TAG, "Response body count: " + body.count);
                        Log.d(TAG, "Response body data null: " + (body.data == null));
                        if (body.data != null) {
                            Log.d(TAG, "Response body data size: " + body.data.size());
                        }
                        if (body.success && body.data != null) {
                            Log.d(TAG, "✅ Successfully fetched " + body.data.size() + " leagues from network");
                            // Memory is written before the database, so the in-memory copy is
                            // updated even if the database write fails; writeDatabaseCache only
                            // logs its errors.
                            writeMemoryCache(body.data);
                            writeDatabaseCache(body);
                            callback.onSuccess(body.data);
                        } else {
                            Log.e(TAG, "❌ API returned success=false or null data");
                            callback.onError("Failed to fetch leagues: API success=false");
                        }
                    } else {
                        Log.e(TAG, "❌ HTTP error or null body");
                        Log.e(TAG, "Response code: " + response.code());
                        Log.e(TAG, "Response body null: " + (response.body() == null));
                        if (response.errorBody() != null) {
                            try {
                                // Reading the error body consumes it, so it is read here only for
                                // logging.
                                Log.e(TAG, "Error body: " + response.errorBody().string());
                            } catch (Exception e) {
                                Log.e(TAG, "Could not read error body", e);
                            }
                        }
                        callback.onError("HTTP error: " + response.code());
                    }
                }

                @Override
                public void onFailure(Call<ApiLeaguesResponse> call, Throwable t) {
                    Log.e(TAG, "=== Network request failed ===");
                    Log.e(TAG, "Error class: " + t.getClass().getName());
                    Log.e(TAG, "Error message: " + t.getMessage());
                    Log.e(TAG, "Stack trace:", t);
                    // Transport failures such as no connection or a timeout arrive here instead of
                    // onResponse, and both caches are left unchanged.
                    callback.onError("Network error: " + t.getMessage());
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "=== Exception creating network request ===");
            Log.e(TAG, "Exception class: " + e.getClass().getName());
            Log.e(TAG, "Exception message: " + e.getMessage());
            Log.e(TAG, "Stack trace:", e);
            callback.onError("Error creating request: " + e.getMessage());
        }
    }

    public static void forceRefresh(Context context, LeagueCallback callback) {
        Log.d(TAG, "Force refreshing leagues from network");
        fetchFromNetwork(callback);
    }

    /**
     * Stores the leagues in the in-memory cache.
     * @param leagues List of LeagueData to cache.
     */
    public static void writeMemoryCache(List<League> leagues) {
        // Stores a copy, so later changes to the caller's list do not alter the cache, and
        // restarts the 24-hour timer.
        memoryCache = new ArrayList<>(leagues);
        memoryCacheTimestamp = System.currentTimeMillis();
        Log.d(TAG, "Updated memory cache with " + leagues.size() + " leagues");
    }

    /**
     * Proxies from the network into the database cache.
     * @param response ApiLeaguesResponse containing leagues data.
     */
    public static void writeDatabaseCache(ApiLeaguesResponse response) {
        try {
            // Remove old cache
            SugarRecord.deleteAll(LeaguesCache.class);
            // Save new cache
            Gson gson = new Gson();
            // Serializes the full response, including the success flag and count, so the database
            // path can parse it back into the same type.
            String json = gson.toJson(response);
            LeaguesCache leaguesCache = new LeaguesCache(json, System.currentTimeMillis());
            leaguesCache.save();
            Log.d(TAG, "Updated database cache");
        } catch (Exception e) {
            Log.e(TAG, "Error updating database cache", e);
        }
    }
}
