/*
 * Checks the three password fields and that the new and confirmation entries match, then posts the
 * old and new password with the stored token. The reply is parsed as JSON whatever its HTTP code.
 * Only a 2xx reply with status true closes the screen. The loading dialog is created right after
 * init, which is still before any click can need it.
 */
package com.obdetro.tempraturesensor.activities.settings;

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

/**
 * Changes the signed-in user's password. The server checks the old one and its message is shown
 * either way; the screen closes only when the change is made.
 */
public class ChangePassword extends AppCompatActivity {
    EditText etOldPassword, etNewPassword, etConfirmPassword;
    Button btnChangePassword;
    SharedPreference sharedPreference;
    Dialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Change Password");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        setContentView(R.layout.activity_change_password);
        // init only wires the button, so the dialog made next is ready before the first tap.
        init();
        showLoadingDialog();
    }

    void init() {
        sharedPreference = SharedPreference.getInstance(this);
        etOldPassword = findViewById(R.id.etOldPassword);
        etNewPassword = findViewById(R.id.etNewPassword);
        etConfirmPassword = findViewById(R.id.etConfirmPassword);
        btnChangePassword = findViewById(R.id.btnChangePassword);
        btnChangePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The match is only compared once Helper's check on all three fields passes.
                if (Helper.getInstance().isValid(new EditText[]{etOldPassword, etNewPassword, etConfirmPassword})) {
                    // The match is exact, case and spaces included; a mismatch marks the
                    // confirmation field and sends nothing.
                    if (!etNewPassword.getText().toString().equals(etConfirmPassword.getText().toString())) {
                        etConfirmPassword.setError("Passwords do not match");
                    } else if (Helper.isNetworkAvailable(ChangePassword.this)) {
                        changePassword();
                    } else {
                        Toast.makeText(ChangePassword.this, "Please check your Internet connection and try again", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    void changePassword() {
        loadingDialog.show();
        AppClient.getInstance(this);
        // The old and new passwords are sent as typed, not trimmed, along with the stored
        // api_token.
        AppClient.getClient().create(ApiInterface.class)
                .changePassword(sharedPreference.getString("api_token"), etOldPassword.getText().toString(), etNewPassword.getText().toString())
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        if (loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        try {
                            // A refusal may come back as a 2xx with status false or as an error
                            // code; both carry the server's message.
                            ResponseBody body = response.isSuccessful() ? response.body() : response.errorBody();
                            JSONObject json = new JSONObject(body.string());
                            // Success needs both a 2xx code and status true, e.g. a 401 whose body
                            // says status true still gives false.
                            boolean status = response.isSuccessful() && json.optBoolean("status");
                            // When the reply has no message key, a local text chosen by status is
                            // shown instead.
                            String msg = json.optString("message", status ? "Password changed successfully" : "Password could not be changed");
                            Toast.makeText(ChangePassword.this, msg, Toast.LENGTH_SHORT).show();
                            if (status) {
                                finish();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(ChangePassword.this, "Something went wrong, please try again.", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        // A failed call keeps the fields as typed for another try.
                        Log.e("Error Api dropdown", "" + t.getMessage());
                        Toast.makeText(ChangePassword.this, "Something went wrong, please try again.", Toast.LENGTH_SHORT).show();
                        if (loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                    }
                });
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    void showLoadingDialog() {
        // Made once and reused for every request; touching outside does not dismiss it.
        loadingDialog = new Dialog(this, R.style.AlertDialogTheme);
        loadingDialog.setContentView(R.layout.dialog_loading);
        loadingDialog.setCanceledOnTouchOutside(false);
        Objects.requireNonNull(loadingDialog.getWindow()).setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
