/*
 * Declares the Retrofit endpoints the app calls on its backend. Each method returns an unexecuted
 * Call whose raw ResponseBody the caller must read and parse itself. Paths have no leading slash,
 * so Retrofit resolves them against the base URL of whichever Retrofit instance creates the
 * service. Most methods pass the saved token as the Authorization header; login, QR login and user
 * detail take none. Form-encoded methods send each @Field as a form pair, while addOrder and
 * addAvailability send a body through the client's converter.
 */
package com.obdetro.tempraturesensor.retrofit;

import com.google.gson.JsonObject;
import com.obdetro.tempraturesensor.models.MDAvailability;

import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;

public interface ApiInterface {

    @POST("api/getListOfCategories")
    Call<ResponseBody> getCategories(@Header("Authorization") String token);

    @POST("api/getReasonsList")
    Call<ResponseBody> getReasons(@Header("Authorization") String token);

    @POST("api/getUnitsAdmin")
    Call<ResponseBody> getAdminUnits(@Header("Authorization") String token);

    /**
     * The caller builds the whole JsonObject; this method adds no fields of its own.
     */
    @POST("api/add_orders")
    Call<ResponseBody> addOrder(@Header("Authorization") String token, @Body JsonObject object);

    /**
     * The list is turned into the request body by the converter set on the Retrofit client.
     */
    @POST("api/add_availability")
    Call<ResponseBody> addAvailability(@Header("Authorization") String token, @Body List<MDAvailability> list);
    @POST("api/get_availability")
    Call<ResponseBody> getAvailability(@Header("Authorization") String token);

    /**
     * A form POST carrying id and status. An empty string still goes out as an empty field, while
     * Retrofit leaves out a field whose value is null.
     */
    @FormUrlEncoded
    @POST("api/orders")
    Call<ResponseBody> getAdminOrder(@Header("Authorization") String token, @Field("id") String id, @Field("status") String status);

    @FormUrlEncoded
    @POST("api/login")
    Call<ResponseBody> userLogin(@Field("email") String email, @Field("password") String password);

    @FormUrlEncoded
    @POST("api/qr_login")
    Call<ResponseBody> userQrLogin(@Field("token") String barcode);

    @FormUrlEncoded
    @POST("api/updateOrderDetails")
    Call<ResponseBody> updateOderDetail(@Header("Authorization") String token, @Field("order_id") String order_id, @Field("data") String data);

    @FormUrlEncoded
    @POST("api/postLatchData")
    Call<ResponseBody> pushMagneticLatchData(@Header("Authorization") String token, @Field("order_id") String order_id, @Field("datetime") String datetime);

    /**
     * The description travels under the form name discription, and that string must match what the
     * server reads.
     */
    @FormUrlEncoded
    @POST("api/scanSensorToChangeStatus")
    Call<ResponseBody> scanSensorToChangeStatus(@Header("Authorization") String token, @Field("mac_address") String mac, @Field("status") String status, @Field("discription") String discription, @Field("order_id") String id);

    @FormUrlEncoded
    @POST("api/changePassword")
    Call<ResponseBody> changePassword(@Header("Authorization") String token, @Field("old_password") String old_password, @Field("new_password") String new_password);

    @FormUrlEncoded
    @POST("api/reportFault")
    Call<ResponseBody> reportFault(@Header("Authorization") String token, @Field("mac_reg") String mac_addr, @Field("type_id") String typeId, @Field("fault_id") String faultId, @Field("comment") String comment);

    @FormUrlEncoded
    @POST("api/forgetPassword")
    Call<ResponseBody> forgetPassword(@Header("Authorization") String token, @Field("email") String email);

    /**
     * The only GET without an Authorization parameter, so this call adds no token of its own.
     */
    @GET("api/userDetail")
    Call<ResponseBody> getUserDetail();

    /**
     * Sends the same single data field as logTemperature but posts it under the v1 path; the two
     * differ only in endpoint.
     */
    @FormUrlEncoded
    @POST("api/v1/logTemprature")
    Call<ResponseBody> logTemperatureHistory(@Header("Authorization") String token, @Field("data") String logdata);

    @FormUrlEncoded
    @POST("api/logTemprature")
    Call<ResponseBody> logTemperature(@Header("Authorization") String token, @Field("data") String logdata);

    /**
     * All six unit properties, including battery_life and change_date, are sent as strings, so the
     * caller must format them.
     */
    @FormUrlEncoded
    @POST("api/addUnits")
    Call<ResponseBody> addUnit(@Header("Authorization") String token,@Field("id") String id, @Field("mac_addresses") String mac_addresses, @Field("category_id") String category_id,@Field("title") String title, @Field("battery_life") String battery_life, @Field("change_date") String change_date);

    @FormUrlEncoded
    @POST("api/updateLatLng")
    Call<ResponseBody> syncLocation(@Header("Authorization") String token, @Field("lat") String lat, @Field("lng") String lng);

    @FormUrlEncoded
    @POST("api/notifyAdmin")
    Call<ResponseBody> notifyAdmin(@Header("Authorization") String token, @Field("mac") String mac, @Field("temp") String temp);

    @POST("api/free_units")
    Call<ResponseBody> getFreeUnits(@Header("Authorization") String token);

    @FormUrlEncoded
    @POST("api/getAssetDataForReport")
    Call<ResponseBody> getAssetDataForReport(@Header("Authorization") String token, @Field("qr_data") String qrcode, @Field("type") String type);

    /**
     * SyncData calls this with empty strings for mac_address, status and order_id.
     */
    @FormUrlEncoded
    @POST("api/getInTransitOrdersUnits")
    Call<ResponseBody> getInTransitOrdersUnits(@Header("Authorization") String token, @Field("mac_address") String mac_address, @Field("status") String status, @Field("order_id") String order_id);

    @FormUrlEncoded
    @POST("api/assignAndRemoveVehicle")
    Call<ResponseBody> assignAndRemoveVehicle(@Header("Authorization") String token, @Field("reg_no") String reg_no, @Field("side") String side);

    @GET("api/getAssignedVehicle")
    Call<ResponseBody> getAssignedVehicle(@Header("Authorization") String token);

    @FormUrlEncoded
    @POST("api/postDefinedRoute")
    Call<ResponseBody> postDefinedRoute(@Header("Authorization") String token, @Field("plan") String plan);

    @POST("api/getDefinedRoute")
    Call<ResponseBody> getDefinedRoute(@Header("Authorization") String token);

    @POST("api/drivers_list")
    Call<ResponseBody> getDrivers(@Header("Authorization") String token);
}
