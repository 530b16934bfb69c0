package api;

import com.evlerex.cal.models.ApiFootballFixturesResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * A league's fixtures of a season between two ISO dates, with kick-off times in a time zone.
 */
public interface FixturesApi {
    @GET("football/{kind}")
    Call<ApiFootballFixturesResponse> getFixtures(@Path("kind") String kind, @Query("league") int league,
                                                  @Query("season") int season, @Query("timezone") String timezone,
                                                  @Query("from") String from, @Query("to") String to);
}
