/*
 * Holds the string keys used to store values in SharedPreference, plus two int constants with the
 * distinct values 100 and 200.
 */
package com.obdetro.tempraturesensor.helper;

public interface  AppConstants {

    String USER = "user";
    String IS_LOGIN = "islogin";
    String VEHICLE_ID = "vehicle";
    String AWS_SECRET_KEY = "secret_key";
    String AWS_ACCESS_KEY = "access_key";
    String API_TOKEN = "api_token";
    String DATE_CHANGED_DOWNLOAD_NEW_DATA = "dateChangeDownloadNewData";
    String LIVE_URL = "live_url";
    String TEST_URL = "test_url";
    String STAGING_URL = "staging_url";
    int IMAGE_CAPTURE_CHECKOUT = 100;
    int IMAGE_CAPTURE_CHECKIN = 200;
    String interval="interval";
    /**
     * The key string ends with a space, so lookups must use this constant rather than a retyped
     * string.
     */
    String URL = "endpoint_url ";
    String BUCKET_NAME = "aws_bucket_name";
    String IS_FIRST_TIME = "is_first_time_download";
    /**
     * Its value differs from AWS_ACCESS_KEY's, so a value saved under one key cannot be read
     * through the other.
     */
    String ACCESS_KEY="aws_access_key";
    String SECRIET_KEY="aws_secriet_key";
}
