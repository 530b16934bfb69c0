package api;

import android.os.Handler;
import android.os.Looper;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The one Retrofit instance for the app's backend (news, leagues, fixtures, standings), with the
 * Gson converter. The base URL is the system property "api.base.url" when it is set, else the
 * backend's address. Callbacks run on the main thread, where their fragments touch views.
 */
public abstract class ApiClient {
    public static final String DEFAULT_BASE_URL = "https://api.example/";
    private static Retrofit retrofit;

    public static synchronized Retrofit getInstance() {
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(System.getProperty("api.base.url", DEFAULT_BASE_URL))
                    .addConverterFactory(GsonConverterFactory.create())
                    .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                    .build();
        }
        return retrofit;
    }
}
