/*
 * Signs a user in either with an endpoint URL, email and password typed into the form, or with a
 * scanned QR code carrying an endpoint URL and a quick access token. Both paths save the URL under
 * the "endpoint_url " key and send the request through the shared Retrofit client while a modal
 * loading dialog is shown. On a true "status" they store the token, bucket and key values,
 * interval, user record and admin flag in SharedPreference. They then fire getAssignedVehicle()
 * and open MainActivity, clearing this activity from the task. The forgot-password link only
 * checks the endpoint URL before opening ForgotPassword.
 */
package com.obdetro.tempraturesensor.activities.auth;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.obdetro.tempraturesensor.R;
import com.obdetro.tempraturesensor.activities.MainActivity;
import com.obdetro.tempraturesensor.helper.SharedPreference;
import com.obdetro.tempraturesensor.models.MDUserData;
import com.obdetro.tempraturesensor.retrofit.ApiInterface;
import com.obdetro.tempraturesensor.retrofit.AppClient;
import com.obdetro.tempraturesensor.utils.Helper;

import java.util.Objects;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Login extends AppCompatActivity {
    Button btnLogin, btnQrLogin;
    TextView txtForgotPassword, txtLink;
    EditText etEmail, etPassword, etEndpointUrl;
    ImageView imgVisible, imgVisibleOff;
    Dialog loadingDialog;
    SharedPreference sharedPreferences;
    String emailPattern="[a-zA-Z0-9._%+-]+@[a-zA-Z0-9.-]+\\.[a-zA-Z]+";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // The result is dereferenced without a null check, so this screen relies on a theme that
        // provides an action bar.
        getSupportActionBar().hide();
        init();
        // The dialog is created after init() sets the listeners. login() and qRLogin() call
        // loadingDialog.show(), and this works because clicks and onActivityResult only arrive
        // after onCreate returns.
        showLoadingDialog();
    }

    void init() {
        sharedPreferences = SharedPreference.getInstance(this);
        btnLogin = findViewById(R.id.btnLogin);
        btnQrLogin = findViewById(R.id.btnQrLogin);
        txtForgotPassword = findViewById(R.id.txtForgotPassword);
        txtLink = findViewById(R.id.txtLink);
        etEndpointUrl = findViewById(R.id.etEndpointUrl);
        etEmail = findViewById(R.id.etEmail);
        etPassword = findViewById(R.id.etPassword);
        imgVisible = findViewById(R.id.imgVisible);
        imgVisibleOff = findViewById(R.id.imgVisibleOff);
        // The key ends with a space and must be spelled exactly the same at every read and write,
        // or the saved URL is not found. The field is pre-filled only when a value was stored
        // earlier.
        if(sharedPreferences.getString("endpoint_url ")!=null){
            etEndpointUrl.setText(sharedPreferences.getString("endpoint_url "));
        }
        imgVisible.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The two eye icons toggle each other: this one shows the password as plain text
                // and swaps in imgVisibleOff, whose handler restores the masked input type.
                etPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                imgVisible.setVisibility(View.GONE);
                imgVisibleOff.setVisibility(View.VISIBLE);


            }
        });
        imgVisibleOff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                imgVisible.setVisibility(View.VISIBLE);
                imgVisibleOff.setVisibility(View.GONE);

            }
        });
        txtForgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               if(etEndpointUrl.getText().toString().isEmpty()){
                   etEndpointUrl.setError("Required*");
               }
               else{
                   if(etEndpointUrl.getText().toString().contains("https://") || etEndpointUrl.getText().toString().contains("http://")){
                       // Stored under the same key the login paths use, before ForgotPassword is
                       // started.
                       sharedPreferences.putString("endpoint_url ",etEndpointUrl.getText().toString());
                       Intent intent = new Intent(Login.this, ForgotPassword.class);
                       startActivity(intent);
                   }else{
                       etEndpointUrl.setError("Invalid Url");
                   }
               }

            }
        });
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isValid()) {
                    // Saved once validation passes and before the network check, so the URL is
                    // kept even when no request is sent.
                    sharedPreferences.putString("endpoint_url ",etEndpointUrl.getText().toString());
                    if(Helper.isNetworkAvailable(Login.this)){
                        login();
                    }else{
                        Toast.makeText(Login.this,"Please check your internet connection and try again",Toast.LENGTH_SHORT).show();
                    }

                }

            }
        });
        btnQrLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Starts the ZXing scanner. Its result comes back through onActivityResult, which
                // parses the scanned text and calls qRLogin().
                IntentIntegrator integrator = new IntentIntegrator(Login.this);
                integrator.setOrientationLocked(false);
                integrator.initiateScan();

            }
        });
        txtLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // Opens the address in whichever app handles ACTION_VIEW for a web URI.
               Uri uri=Uri.parse("https://www.company.example");
                Intent intent=new Intent(Intent.ACTION_VIEW ,uri);
                startActivity(intent);
            }
        });


    }

    boolean isValid() {
        boolean flag=true;
        if(etEndpointUrl.getText().toString().isEmpty()){
            flag=false;
            etEndpointUrl.setError("Required*");
        }
        else{
            if(!etEndpointUrl.getText().toString().contains("https://") && !etEndpointUrl.getText().toString().contains("http://")){
                flag=false;
                etEndpointUrl.setError("Invalid Url");
            }
        }
        if (etEmail.getText().toString().isEmpty()) {
            etEmail.setError("Required*");
            flag = false;
        } else {
            if (!etEmail.getText().toString().matches(emailPattern)) {
                etEmail.setError("Invalid email");
                flag = false;

            }

        }
        if (etPassword.getText().toString().isEmpty()) {
            etPassword.setError("Required*");
            flag = false;

        }

        return flag;
    }


    void login() {
        // Logs the URL that btnLogin's handler stored just before calling this method.
        Log.e("----------url-----",sharedPreferences.getString("endpoint_url "));
        loadingDialog.show();
        // Each request in this class calls AppClient.getInstance(this) before
        // AppClient.getClient(); keep that order when adding calls.
        AppClient.getInstance(this);
        AppClient.getClient().create(ApiInterface.class).userLogin(etEmail.getText().toString(), etPassword.getText().toString()).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    try {
                        JSONObject json = new JSONObject(response.body().string());
                        boolean status = json.getBoolean("status");
                        if (status) {
                            // "islogin" is written first. If a later key such as "buck", "sec" or
                            // "result" is missing, getString or getJSONObject throws into the
                            // catch, which shows the error, but "islogin" and any values already
                            // written stay stored. Every value except "vehicle" is written before
                            // MainActivity starts.
                            sharedPreferences.putBoolean("islogin",status);
                            String token = json.getString("token");
                            sharedPreferences.putString("api_token", token);
                            sharedPreferences.putString("aws_bucket_name",json.getString("buck"));
                            sharedPreferences.putString("access_key", json.getString("access"));
                            sharedPreferences.putString("secret_key", json.getString("sec"));
                            sharedPreferences.putString("interval", json.getString("interval"));



                            // The "result" object is mapped onto MDUserData by Gson field names
                            // and persisted through saveUserData().
                            JSONObject jsonObject = json.getJSONObject("result");
                            MDUserData mdUserData = new Gson().fromJson(jsonObject.toString(), MDUserData.class);
                            sharedPreferences.saveUserData(mdUserData);
                            // An is_driver of 0 marks an admin and 1 marks a non-admin. Any other
                            // value leaves whatever "isAdmin" was stored earlier unchanged.
                            if (mdUserData.getIs_driver() == 0) {
                                sharedPreferences.putBoolean("isAdmin", true);
                            } else if (mdUserData.getIs_driver() == 1) {
                                sharedPreferences.putBoolean("isAdmin", false);
                            }
                            if (loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                            // The vehicle request is only enqueued and MainActivity starts
                            // straight away, so "vehicle" may still be unset when MainActivity
                            // first reads preferences. The callback writes through the shared
                            // SharedPreference instance after this activity has finished.
                            getAssignedVehicle(token);

                            Intent intent = new Intent(Login.this, MainActivity.class);
                            startActivity(intent);
                            // finishAffinity() finishes Login and the activities below it in the
                            // task with the same affinity, so pressing back from MainActivity does
                            // not return here.
                            finishAffinity();


                        } else {
                            Toast.makeText(Login.this, "Incorrect Email or Password", Toast.LENGTH_SHORT).show();
                            if (loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(Login.this, "Something went wrong, please try again.", Toast.LENGTH_SHORT).show();
                        if (loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                    }
                } else {
                    // A non-2xx code gets the same toast as a transport failure in onFailure.
                    Toast.makeText(Login.this, "Invalid endpoint url, email or password", Toast.LENGTH_SHORT).show();
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }

                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("Error Api dropdown", "" + t.getMessage());
                Toast.makeText(Login.this, "Invalid endpoint url, email or password", Toast.LENGTH_SHORT).show();


                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }

            }
        });
    }

    /**
     * Fetches the vehicle assigned to the token and stores its "registration_no" under "vehicle".
     * A non-2xx reply stores an empty string, while a parse error or network failure only logs and
     * leaves any earlier value in place.
     */
    void getAssignedVehicle(String token) {
        AppClient.getInstance(this);
        AppClient.getClient().create(ApiInterface.class).getAssignedVehicle(token).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    try {
                        JSONObject json = new JSONObject(response.body().string());
                        JSONObject jsonObject=json.getJSONObject("result");
                        String registration_no =jsonObject.getString("registration_no");
                        sharedPreferences.putString("vehicle", registration_no);

                    } catch (Exception e) {
                        e.printStackTrace();


                    }
                } else {
                    sharedPreferences.putString("vehicle", "");

                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("Error Api dropdown", "" + t.getMessage());



            }
        });

    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // parseActivityResult returns null for request codes that are not the scanner's, and a
        // null intent is ignored as well.
        IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (scanResult != null && intent != null) {
            Log.e("=====>", resultCode + "");
            // The scanned text must be a JSON object with "quick_access_token" and "url".
            // Malformed text or a missing key throws JSONException before anything is saved, so
            // the error is only logged and no login starts.
            String json = scanResult.getContents();
            String access_token=null,url=null;
            try {
                JSONObject jsonObject=new JSONObject(json);
                access_token=jsonObject.getString("quick_access_token");
                url=jsonObject.getString("url");
                // The QR payload must also contain an email field
                jsonObject.getString("email");
                // The URL is written to the field and then read back from it for storage, so the
                // form shows the endpoint in use. Unlike in isValid(), no http/https check is
                // applied to it.
                etEndpointUrl.setText(url);
                sharedPreferences.putString("endpoint_url ",etEndpointUrl.getText().toString());
                if(Helper.isNetworkAvailable(Login.this)){
                    qRLogin(access_token);
                }else{
                    Toast.makeText(Login.this,"Please check your internet connection and try again",Toast.LENGTH_SHORT).show();
                }




            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }
    /**
     * Follows the same flow and stores the same keys as login(), but authenticates with the
     * scanned access token alone. Keep both success branches in step when changing what is saved.
     */
    void qRLogin(String access_token) {
        loadingDialog.show();
        AppClient.getInstance(this);
        AppClient.getClient().create(ApiInterface.class).userQrLogin(access_token).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    try {
                        JSONObject json = new JSONObject(response.body().string());
                        boolean status = json.getBoolean("status");

                        if (status) {
                            sharedPreferences.putBoolean("islogin",status);
                            String token = json.getString("token");
                            sharedPreferences.putString("api_token", token);
                            sharedPreferences.putString("aws_bucket_name",json.getString("buck"));
                            sharedPreferences.putString("access_key", json.getString("access"));
                            sharedPreferences.putString("secret_key", json.getString("sec"));
                            sharedPreferences.putString("interval", json.getString("interval"));


                            JSONObject jsonObject = json.getJSONObject("result");
                            MDUserData mdUserData = new Gson().fromJson(jsonObject.toString(), MDUserData.class);
                            sharedPreferences.saveUserData(mdUserData);
                            if (mdUserData.getIs_driver() == 0) {
                                sharedPreferences.putBoolean("isAdmin", true);
                            } else if (mdUserData.getIs_driver() == 1) {
                                sharedPreferences.putBoolean("isAdmin", false);
                            }
                            if (loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                            getAssignedVehicle(token);
                            Intent intent = new Intent(Login.this, MainActivity.class);
                            startActivity(intent);
                            finishAffinity();

                        } else {
                            Toast.makeText(Login.this, "Incorrect Email or Password", Toast.LENGTH_SHORT).show();
                            if (loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(Login.this, "Something went wrong, please try again.", Toast.LENGTH_SHORT).show();
                        if (loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                    }
                } else {
                    // Non-2xx replies and onFailure both show the endpoint message here.
                    Toast.makeText(Login.this, "Invalid endpoint url", Toast.LENGTH_SHORT).show();
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }

                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("Error Api dropdown", "" + t.getMessage());
                Toast.makeText(Login.this, "Invalid endpoint url", Toast.LENGTH_SHORT).show();


                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }

            }
        });
    }

    /**
     * Builds the loading dialog at full screen width; touching outside does not dismiss it. It
     * must run before any show() call in login() or qRLogin().
     */
    void showLoadingDialog() {
        loadingDialog = new Dialog(this, R.style.AlertDialogTheme);
        loadingDialog.setContentView(R.layout.dialog_loading);
        loadingDialog.setCanceledOnTouchOutside(false);
        Objects.requireNonNull(loadingDialog.getWindow()).setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

}
