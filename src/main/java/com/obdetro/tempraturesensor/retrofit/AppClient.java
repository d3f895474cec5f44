package com.obdetro.tempraturesensor.retrofit;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.obdetro.tempraturesensor.helper.AppConstants;
import com.obdetro.tempraturesensor.helper.SharedPreference;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit client for the back end whose URL the user typed at login. Callers call
 * getInstance(context) first, then getClient().create(ApiInterface.class).
 */
public class AppClient {

    private static AppClient appClient;
    private static SharedPreference sharedPreference;
    private static final OkHttpClient okHttpClient = new OkHttpClient();
    private static Retrofit retrofit;
    private static String baseUrl;

    public static AppClient getInstance(Context context) {
        if (appClient == null) {
            appClient = new AppClient();
        }
        sharedPreference = SharedPreference.getInstance(context);
        return appClient;
    }

    /**
     * Reads the stored endpoint URL on every call, so a URL changed at a later login is used at
     * once. A URL typed without a trailing "/" gets one, so "http://host:8080" and
     * "http://host:8080/" give the same client. Needs getInstance to have run.
     */
    public static Retrofit getClient() {
        String url = sharedPreference.getString(AppConstants.URL);
        if (!url.endsWith("/")) {
            url = url + "/";
        }
        if (retrofit == null || !url.equals(baseUrl)) {
            // Gson converts the @Body values: the JsonObject of add_orders and the list of
            // add_availability.
            retrofit = new Retrofit.Builder()
                    .baseUrl(url)
                    .client(okHttpClient)
                    .addConverterFactory(GsonConverterFactory.create())
                    // callbacks touch views, so they run on the main thread
                    .callbackExecutor(command -> new Handler(Looper.getMainLooper()).post(command))
                    .build();
            baseUrl = url;
        }
        return retrofit;
    }
}
