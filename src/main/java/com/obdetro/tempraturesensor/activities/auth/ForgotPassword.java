/*
 * Lets a user ask for a password reset by email. The button handler checks that the email field is
 * filled and matches emailPattern, then checks connectivity, and only then calls forgotPassword().
 * forgotPassword() sends the email with the stored "api_token" through the shared Retrofit client.
 * A modal loading dialog, built once in onCreate, is shown while the request runs and is dismissed
 * in either callback. On a true "status" in the JSON reply the server's message is shown and the
 * activity finishes; any other outcome keeps the user here with a toast.
 */
package com.obdetro.tempraturesensor.activities.auth;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.obdetro.tempraturesensor.R;
import com.obdetro.tempraturesensor.helper.SharedPreference;
import com.obdetro.tempraturesensor.retrofit.ApiInterface;
import com.obdetro.tempraturesensor.retrofit.AppClient;
import com.obdetro.tempraturesensor.utils.Helper;

import java.util.Objects;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ForgotPassword extends AppCompatActivity {
    EditText etEmail;
    Button btnForgetPassword;
    SharedPreference sharedPreference;
    Dialog loadingDialog;
    String emailPattern="[a-zA-Z0-9._%+-]+@[a-zA-Z0-9.-]+\\.[a-zA-Z]+";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Forgot Password");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        setContentView(R.layout.activity_forgot_password);
        // init() sets the click handler before showLoadingDialog() creates loadingDialog. That
        // order works because clicks are delivered on the main thread only after onCreate returns,
        // but forgotPassword() depends on the dialog already existing.
        init();
        showLoadingDialog();
    }

    void init(){
        sharedPreference=SharedPreference.getInstance(this);
        etEmail=findViewById(R.id.etEmail);
        btnForgetPassword=findViewById(R.id.btnForgetPassword);
        btnForgetPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty input gets "Required*" and a non-matching address gets "Invalid Email".
                // Only a valid address with a network available reaches forgotPassword().
                if(!etEmail.getText().toString().isEmpty()){
                    if(!etEmail.getText().toString().matches(emailPattern)){
                        etEmail.setError("Invalid Email");
                    }
                    else{
                        if(Helper.isNetworkAvailable(ForgotPassword.this)){
                            forgotPassword();
                        }
                        else{
                            Toast.makeText(ForgotPassword.this,"Please check your Internet connection and try again",Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                else{
                    etEmail.setError("Required*");
                }
            }
        });
    }

    void forgotPassword() {
        loadingDialog.show();
        // Read from the key Login writes after a successful sign-in, and passed as the first
        // argument of forgetPassword alongside the typed email.
        String apiToken = sharedPreference.getString("api_token");
        AppClient.getInstance(this);
        AppClient.getClient().create(ApiInterface.class)
                .forgetPassword(apiToken,etEmail.getText().toString())
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        // Dismissed before any branching, so every path below, including the
                        // exception path, leaves the dialog closed.
                        if (loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        if (response.isSuccessful()) {
                            try {
                                // An empty body, non-JSON text, or a missing "status" or "message"
                                // key throws here and ends in the catch with the generic retry
                                // toast.
                                JSONObject json = new JSONObject(response.body().string());
                                boolean status = json.getBoolean("status");
                                if (status) {
                                    String msg=json.getString("message");
                                    Toast.makeText(ForgotPassword.this,msg,Toast.LENGTH_SHORT).show();
                                    // The screen closes only after the server confirms with a true
                                    // status.
                                    finish();

                                } else {
                                    Toast.makeText(ForgotPassword.this, "Invalid email address", Toast.LENGTH_SHORT).show();


                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                Toast.makeText(ForgotPassword.this, "Something went wrong, please try again.", Toast.LENGTH_SHORT).show();


                            }
                        } else {
                            // A non-2xx HTTP code is reported with the same toast as a false
                            // status.
                            Toast.makeText(ForgotPassword.this, "Invalid email address", Toast.LENGTH_SHORT).show();

                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        Log.e("Error Api dropdown", "" + t.getMessage());
                        Toast.makeText(ForgotPassword.this, "Something went wrong, please try again.", Toast.LENGTH_SHORT).show();
                        if (loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }


                    }
                });
    }
    void showLoadingDialog() {
        loadingDialog = new Dialog(this, R.style.AlertDialogTheme);
        loadingDialog.setContentView(R.layout.dialog_loading);
        loadingDialog.setCanceledOnTouchOutside(false);
        Objects.requireNonNull(loadingDialog.getWindow()).setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
