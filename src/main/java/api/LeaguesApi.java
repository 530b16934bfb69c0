package api;

import com.evlerex.cal.models.ApiLeaguesResponse;

import retrofit2.Call;
import retrofit2.http.GET;

/**
 * The football leagues the app follows.
 */
public interface LeaguesApi {
    @GET("leagues")
    Call<ApiLeaguesResponse> getLeagues();
}
