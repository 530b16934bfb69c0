package api;

import com.evlerex.cal.models.ApiNewsResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * News articles in a language, newest first; source and category narrow them when not null.
 */
public interface NewsService {
    @GET("news")
    Call<ApiNewsResponse> getNews(@Query("language") String language, @Query("source") String source,
                                  @Query("category") String category, @Query("limit") Integer limit,
                                  @Query("offset") Integer offset);
}
