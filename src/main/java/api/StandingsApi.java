/*
 * A Retrofit GET to football/{kind}, with kind filled into the path and league and season sent as
 * query parameters; the body is parsed as ApiFootballStandingsResponse.
 */
package api;

import com.evlerex.cal.models.ApiFootballStandingsResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * A league's table for a season.
 */
public interface StandingsApi {
    @GET("football/{kind}")
    Call<ApiFootballStandingsResponse> getStandings(@Path("kind") String kind, @Query("league") int league,
                                                    @Query("season") int season);
}
