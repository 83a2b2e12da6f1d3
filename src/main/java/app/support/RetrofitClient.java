/*
 * Lazily builds one shared Retrofit instance on the first getClient call and returns that same
 * instance on every later call. The instance combines the backend base URL with a trailing slash,
 * a Gson converter, and an executor that posts response callbacks to the main thread.
 */
package app.support;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import java.util.concurrent.Executor;

public class RetrofitClient {
    private static Retrofit instance = null;

    public static Retrofit getClient(){
        if (instance == null){

            // converter factory backed by a Gson instance
            Gson gson = new Gson();

            // Retrofit needs the base URL to end in "/"
            String baseUrl = ApiClient.BASE_URL + "/";

            // callbacks are delivered on the main thread, as Retrofit's Android platform does
            final Handler mainHandler = new Handler(Looper.getMainLooper());
            // Callbacks of enqueued calls run through this executor, so they arrive on the main
            // looper and can update views directly.
            Executor callbackExecutor = new Executor() {
                @Override
                public void execute(Runnable command) {
                    mainHandler.post(command);
                }
            };

            instance = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .callbackExecutor(callbackExecutor)
                    .build();


        }
        return instance;
    }
}
