/*
 * Starts a background request for in-transit order units using the saved API token, then reads the
 * status flag from the reply. The first getInstance call builds the single instance and caches the
 * context and token in static fields. syncData then swaps in the caller's context and starts the
 * request.
 */
package com.obdetro.tempraturesensor.sync;

import android.content.Context;
import android.util.Log;

import com.obdetro.tempraturesensor.helper.SharedPreference;
import com.obdetro.tempraturesensor.retrofit.ApiInterface;
import com.obdetro.tempraturesensor.retrofit.AppClient;
import com.obdetro.tempraturesensor.utils.MyApplication;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SyncData {
    private static SyncData syncDownload = null;
    private static SharedPreference sharedPreferences;
    /**
     * Read once, when the singleton is first built; a token saved after that point is not seen by
     * this class.
     */
    private static String token;
    private static Context context;

    public static SyncData getInstance() {
        if (syncDownload == null) {
            syncDownload = new SyncData();
            sharedPreferences = SharedPreference.getInstance(MyApplication.getContext());
            context=MyApplication.getContext();
            token = sharedPreferences.getString("api_token");
        }
        return syncDownload;
    }

    public void syncData(Context context) {
        SyncData.context=context;
        getInTransitOrdersUnits();
    }

    void getInTransitOrdersUnits() {
        AppClient.getInstance(context);
        ApiInterface apiService = AppClient.getClient().create(ApiInterface.class);
        // enqueue returns at once, and the callbacks run later, after syncData has returned. The
        // empty strings go out as empty form fields.
        apiService.getInTransitOrdersUnits(token, "", "", "").enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Only 2xx replies are parsed. Any exception from reading the body or parsing the
                // JSON, including a missing status key, is caught and ignored.
                if (response.isSuccessful()) {
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(response.body().string());
                        jsonObject.getBoolean("status");
                    } catch (Exception e) {

                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("Error Api dropdown", "" + t.getMessage());
            }
        });
    }
}
