/*
 * Shows one scanned order's details and box reading, and moves the order to its next status on the
 * server. init takes the first unit from the intent, fills the text fields, and picks newStatus
 * from the current status, hiding the button when there is no next step. updateStatus sends the
 * unit's mac, newStatus and the order id with the stored token. The screen closes only when the
 * reply is a 2xx whose JSON status is true. The loading dialog is created in onCreate before init,
 * so it exists before any tap.
 */
package com.obdetro.tempraturesensor.activities;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.obdetro.tempraturesensor.R;
import com.obdetro.tempraturesensor.helper.SharedPreference;
import com.obdetro.tempraturesensor.models.units.MDInTransitOrderUnits;
import com.obdetro.tempraturesensor.models.units.MDOrders;
import com.obdetro.tempraturesensor.retrofit.ApiInterface;
import com.obdetro.tempraturesensor.retrofit.AppClient;
import com.obdetro.tempraturesensor.utils.Helper;

import java.util.ArrayList;
import java.util.Objects;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Opened by MainActivity after an order's QR code is scanned, with the units found for that code
 * as the ParcelableArrayList "data"; only the first one is used. It shows the order and the
 * reading MainActivity attached, and moves the order one step on: an Assigned order is picked
 * ("In transit"), an In transit order is delivered ("Completed"). Any other status is only shown.
 */
public class UpdateStatus extends AppCompatActivity {
    TextView txtCustomerName, txtRefNo, txtAddress, txtStatus, txtTemperature;
    Button btnUpdate;
    SharedPreference sharedPreference;
    Dialog loadingDialog;
    /**
     * The first unit of the intent list; updateStatus reads its mac and order id.
     */
    MDInTransitOrderUnits unit;
    /**
     * The status the order is moved to, empty when its current status has no next step.
     */
    String newStatus = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Update Status");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        setContentView(R.layout.activity_update_status);
        showLoadingDialog();
        init();
    }

    void init() {
        sharedPreference = SharedPreference.getInstance(this);
        txtCustomerName = findViewById(R.id.txtCustomerName);
        txtRefNo = findViewById(R.id.txtRefNo);
        txtAddress = findViewById(R.id.txtAddress);
        txtStatus = findViewById(R.id.txtStatus);
        txtTemperature = findViewById(R.id.txtTemperature);
        btnUpdate = findViewById(R.id.btnUpdate);

        // init needs this list to hold at least one unit.
        ArrayList<MDInTransitOrderUnits> data = getIntent().getParcelableArrayListExtra("data");
        unit = data.get(0);
        MDOrders order = unit.getOrder();

        txtCustomerName.setText(order.getCustomer_name() != null ? order.getCustomer_name() : "");
        // A missing reference shows N/A.
        txtRefNo.setText(order.getRef_no() != null ? order.getRef_no() : "N/A");
        String address = order.getCustomer_address_line_1() != null ? order.getCustomer_address_line_1() : "";
        // The postcode is added after the first line only when present, e.g. 1 High St, AB1 2CD.
        if (order.getCustomer_postcode() != null && !order.getCustomer_postcode().isEmpty()) {
            address += ", " + order.getCustomer_postcode();
        }
        txtAddress.setText(address);
        txtStatus.setText(order.getStatus() != null ? order.getStatus() : "");
        // boxTemperature is only set when the scanned box's sensor was in the latest scan.
        if (unit.getBoxTemperature() != null && !unit.getBoxTemperature().isEmpty()) {
            String range = "";
            // The limits come from the unit's threshold, e.g. 5.0°C (2.0°C to 8.0°C); without a
            // threshold only the reading is shown.
            if (unit.getThreashold() != null) {
                range = " (" + unit.getThreashold().getLower_limit() + "°C to " + unit.getThreashold().getUpper_limit() + "°C)";
            }
            txtTemperature.setText(unit.getBoxTemperature() + "°C" + range);
        } else {
            txtTemperature.setText("No reading available");
        }

        // The comparison ignores case, so ASSIGNED also counts; a null status falls through to the
        // last branch.
        if (order.getStatus() != null && order.getStatus().equalsIgnoreCase("Assigned")) {
            newStatus = "In transit";
            btnUpdate.setText("Picked");
        } else if (order.getStatus() != null && order.getStatus().equalsIgnoreCase("In transit")) {
            newStatus = "Completed";
            btnUpdate.setText("Delivered");
        } else {
            // Other statuses such as Completed leave newStatus empty and hide the button, so
            // updateStatus cannot be reached with an empty status.
            btnUpdate.setVisibility(View.GONE);
        }

        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Connectivity is checked first so an offline tap gets a message instead of a
                // failed request.
                if (Helper.isNetworkAvailable(UpdateStatus.this)) {
                    updateStatus();
                } else {
                    Toast.makeText(UpdateStatus.this, "Please check your internet connection and try again", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    void updateStatus() {
        loadingDialog.show();
        AppClient.getInstance(this);
        ApiInterface apiService = AppClient.getClient().create(ApiInterface.class);
        // The fourth value is always sent empty here; the others are the token, the unit's mac,
        // the target status and the order id.
        apiService.scanSensorToChangeStatus(
                sharedPreference.getString("api_token"),
                unit.getMac(),
                newStatus,
                "",
                unit.getOrder().getId()
        ).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                if (response.isSuccessful()) {
                    try {
                        // An OkHttp body can be read only once. A body that is not JSON, or has no
                        // status key, throws and lands in the catch.
                        JSONObject jsonObject = new JSONObject(response.body().string());
                        if (jsonObject.getBoolean("status")) {
                            // The message follows the step taken, which newStatus records.
                            if (newStatus.equalsIgnoreCase("Completed")) {
                                Toast.makeText(UpdateStatus.this, "Order delivered successfully", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(UpdateStatus.this, "Order picked successfully", Toast.LENGTH_SHORT).show();
                            }
                            // MainActivity reloads its list in onResume when this closes.
                            finish();
                        } else {
                            // A reply with status false keeps the screen open so the user can tap
                            // again.
                            Toast.makeText(UpdateStatus.this, "Status could not be updated, please try again", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(UpdateStatus.this, "Something went wrong, please try again.", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Non-2xx replies are not parsed.
                    Toast.makeText(UpdateStatus.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Reached when the call cannot complete; the screen stays open for a retry.
                Log.e("Error Api dropdown", "" + t.getMessage());
                Toast.makeText(UpdateStatus.this, "Something went wrong, please try again.", Toast.LENGTH_SHORT).show();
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
