/*
 * Wraps the app's default SharedPreferences as a single process-wide instance. getInstance must
 * run once with a context before anything else, including the static AWS accessors, because it
 * fills the static preferences and editor fields they all use. The user record is stored as Gson
 * JSON under the USER key, and the getters return false, an empty string or null when a key is
 * absent.
 */
package com.obdetro.tempraturesensor.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.obdetro.tempraturesensor.models.MDUserData;

public class SharedPreference {
    private static SharedPreference appPreferences;

    private static SharedPreferences sharedPreferences;
    private static SharedPreferences.Editor editor;

    /**
     * Only the first caller's context is used; later calls return the same instance and ignore
     * their context.
     */
    public static SharedPreference getInstance(Context context) {
        if (appPreferences == null) {
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            editor = sharedPreferences.edit();
            appPreferences = new SharedPreference();
        }
        return appPreferences;
    }

    public void saveUserData(MDUserData user) {
        Gson gson = new Gson();

        // A null user leaves any previously stored user unchanged.
        if (user != null) {
            String json = gson.toJson(user);
            editor.putString(AppConstants.USER, json);
            editor.apply();
        }

    }

    public MDUserData getUserData() {
        Gson gson = new Gson();
        String json = sharedPreferences.getString(AppConstants.USER, null);

        // When no user is stored, json is null and Gson returns null for it, so the method returns
        // null.
        MDUserData user = gson.fromJson(json, MDUserData.class);
        if (user != null) {
            return user;
        } else {
            return null;
        }
    }




    public void putBoolean(String key, boolean value) {
        editor.putBoolean(key, value);
        // apply writes to disk in the background, unlike the AWS setters, which use commit and
        // write synchronously.
        editor.apply();
    }

    public boolean getBoolean(String key) {
        return sharedPreferences.getBoolean(key, false);
    }




    public void putString(String key, String value) {
        editor.putString(key, value);
        editor.apply();
    }

    public String getString(String key) {
        // Returns an empty string, not null, for a missing key.
        return sharedPreferences.getString(key, "");
    }



    /**
     * Static, but uses the fields set by getInstance, so getInstance must have run first.
     */
    public static String getAWSAccessKey() {
        return sharedPreferences.getString(AppConstants.AWS_ACCESS_KEY,"");
    }
    public static void setAWSAccessKey(String data) {
        editor.putString(AppConstants.AWS_ACCESS_KEY, data);
        editor.commit();
    }

    public static String getAWSSecretKey() {
        return sharedPreferences.getString(AppConstants.AWS_SECRET_KEY,"");
    }

    public static void setAWSSecretKey(String data) {
        editor.putString(AppConstants.AWS_SECRET_KEY, data);
        editor.commit();
    }



}
