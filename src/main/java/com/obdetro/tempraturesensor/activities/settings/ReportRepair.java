/*
 * Lets the user report a repair for a vehicle or an asset that is identified by scanning a QR
 * code. On start it builds the loading dialog and opens a popup where the user picks vehicle or
 * asset; that choice sets type and launches the ZXing scanner. The scanned text comes back in
 * onActivityResult, is kept in qrData, and is sent with type to fetch the item's data, which fills
 * mdReportRepair and faultList. Picking a fault and submitting both require a scan, and submitting
 * also requires a chosen faultId before the report is posted. Backing out of the popup, cancelling
 * the scan, or a failed lookup closes the activity.
 */
package com.obdetro.tempraturesensor.activities.settings;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.obdetro.tempraturesensor.R;
import com.obdetro.tempraturesensor.helper.SharedPreference;
import com.obdetro.tempraturesensor.models.MDFault;
import com.obdetro.tempraturesensor.models.MDReportRepair;
import com.obdetro.tempraturesensor.retrofit.ApiInterface;
import com.obdetro.tempraturesensor.retrofit.AppClient;

import ir.mirrajabi.searchdialog.SimpleSearchDialogCompat;
import ir.mirrajabi.searchdialog.core.SearchResultListener;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;

public class ReportRepair extends AppCompatActivity {

    Button btnSubmit;
    ImageView imgBack, imgScan;
    TextView txtAssetId, txtCategory, txtFault;
    EditText etComments;
    Dialog loadingDialog;
    SharedPreference preference;
    boolean isAsset = false;
    /**
     * Set to "vehicle" or "asset" by the popup buttons; sent with the lookup request and shown in
     * the toast when there are no faults.
     */
    String type = "";
    MDReportRepair mdReportRepair;
    /**
     * Stays empty until a fault is picked, and the submit handler refuses to send while it is
     * empty.
     */
    String faultId = "";
    /**
     * Starts as an empty ArrayList, so before the lookup succeeds the picker shows the no-faults
     * toast; a successful lookup replaces it with the response's list.
     */
    List<MDFault> faultList = new ArrayList<>();
    /**
     * Holds the scanned contents; an empty value means nothing has been scanned yet, which both
     * the fault picker and submit check.
     */
    String qrData = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_repair);
        getSupportActionBar().hide();
        init();
    }

    void init() {
        preference = SharedPreference.getInstance(this);
        imgBack = findViewById(R.id.imgBack);
        imgScan = findViewById(R.id.imgScan);
        txtAssetId = findViewById(R.id.txtAssetId);
        txtCategory = findViewById(R.id.txtCategory);
        txtFault = findViewById(R.id.txtFault);
        etComments = findViewById(R.id.etComments);
        btnSubmit = findViewById(R.id.btnSubmit);
        // The scan icon is hidden, so the popup opens only from the call at the end of init; its
        // click listener is already set up if the icon is shown.
        imgScan.setVisibility(View.GONE);
        imgScan.setOnClickListener(v -> {
            scanQRPopup();
        });

        imgBack.setOnClickListener(v -> {
            finish();
        });
        txtFault.setOnClickListener(v -> {
            if (qrData.isEmpty()) {
                Toast.makeText(this, "Please scan Qr Code", Toast.LENGTH_SHORT).show();
                return;
            }
            // The cast to ArrayList succeeds only if faultList really is an ArrayList at runtime.
            if (faultList.size() > 0) {
                new SimpleSearchDialogCompat(this, "Choose one", "Search...",
                        null, (ArrayList<MDFault>) faultList, (SearchResultListener<MDFault>) (dialog, item, position) -> {
                    txtFault.setText(item.getName());
                    faultId = item.getId();
                    dialog.dismiss();
                }).show();
            } else {
                Toast.makeText(this, "No faults available for this " + type, Toast.LENGTH_SHORT).show();
            }
        });
        btnSubmit.setOnClickListener(v -> {
            if (qrData.isEmpty()) {
                Toast.makeText(this, "Please scan Qr Code", Toast.LENGTH_SHORT).show();
                return;
            }
            if (faultId.isEmpty()) {
                txtFault.setError("Required*");
                return;
            }
            // The dialog is shown before the request starts, and every callback path of
            // addReportRepair dismisses it.
            loadingDialog.show();
            addReportRepair();
        });
        // The loading dialog must exist before the popup opens, because a scan result calls
        // loadingDialog.show() in onActivityResult.
        showLoadingDialog();
        scanQRPopup();
    }

    void scanQRPopup() {
        final Dialog scanPopup;
        scanPopup = new Dialog(this, R.style.AlertDialogTheme);
        scanPopup.setContentView(R.layout.scan_popup);
        Button btnVehicleAssign = scanPopup.findViewById(R.id.btnVehicleAssign);
        Button btnPickOrder = scanPopup.findViewById(R.id.btnPickOrder);
        ImageView imgCross = scanPopup.findViewById(R.id.imgCross);
        // With the cross hidden, the popup can be left only by choosing a type or pressing back,
        // and back closes the whole activity.
        imgCross.setVisibility(View.GONE);
        scanPopup.setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                // Back is handled on ACTION_UP and consumed, which dismisses the popup and
                // finishes the activity together, so the screen never stays open without a scan.
                if (keyCode == KeyEvent.KEYCODE_BACK
                        && event.getAction() == KeyEvent.ACTION_UP) {
                    scanPopup.dismiss();
                    finish();
                    return true;
                } else {
                    return false;
                }
            }
        });
        imgCross.setOnClickListener(v -> scanPopup.dismiss());
        btnVehicleAssign.setOnClickListener(v -> {
            isAsset = false;
            type = "vehicle";
            // The popup is dismissed after the scanner is launched; the scanner's answer is
            // delivered to onActivityResult.
            IntentIntegrator integrator = new IntentIntegrator(this);
            integrator.setOrientationLocked(false);
            integrator.initiateScan();
            scanPopup.dismiss();
        });
        // The popup's second button is relabelled and used as the asset option.
        btnPickOrder.setText("Asset");
        btnPickOrder.setOnClickListener(v -> {
            isAsset = true;
            type = "asset";
            IntentIntegrator integrator = new IntentIntegrator(this);
            integrator.setOrientationLocked(false);
            integrator.initiateScan();
            scanPopup.dismiss();
        });
        // Touching outside does not cancel the popup, so it closes only through its buttons or the
        // back key.
        scanPopup.setCanceledOnTouchOutside(false);
        Objects.requireNonNull(scanPopup.getWindow()).setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        scanPopup.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // parseActivityResult returns null for request codes that IntentIntegrator did not start,
        // so other activity results fall through with nothing done.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (result != null) {
            if (result.getContents() != null) {
                qrData = result.getContents();
                loadingDialog.show();
                getAssetDataForReport();
            } else {
                finish();
            }
        }
    }

    void getAssetDataForReport() {
        AppClient.getInstance(this);
        ApiInterface apiService =
                AppClient.getClient().create(ApiInterface.class);
        Call<ResponseBody> responseCall = apiService.getAssetDataForReport(preference.getString("api_token"), qrData, type);
        responseCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {

                // The dialog is dismissed before the response is checked, so both the success and
                // the error branch leave the screen usable.
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                if (response.isSuccessful()) {

                    try {
                        // The body stream can be read only once, so it is parsed into a JSONObject
                        // a single time and reused.
                        JSONObject jsonData = new JSONObject(response.body().string());
                        // Throws if "result" is not an object
                        jsonData.getJSONObject("result");
                        Type resultType = new TypeToken<MDReportRepair>() {
                        }.getType();
                        // The "result" object is turned back into a string and parsed by Gson into
                        // MDReportRepair, which addReportRepair later reads for mac_reg and
                        // type_id.
                        mdReportRepair = new Gson().fromJson(jsonData.get("result").toString(), resultType);
                        // If any step in this try block throws, the catch only prints the stack
                        // trace: the labels stay unchanged and faultList keeps its earlier value.
                        faultList = mdReportRepair.getFaultsList();
                        txtAssetId.setText(qrData);
                        txtCategory.setText(mdReportRepair.getType_name());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // Any non-2xx status is reported as a wrong QR code and closes the screen.
                    Toast.makeText(ReportRepair.this, "You did not scan the correct Qr Code", Toast.LENGTH_SHORT).show();
                    finish();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Log error here since request failed
                Log.e("Error Api dropdown", "" + t.getMessage());
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                Toast.makeText(ReportRepair.this, "Something went wrong, please try again later", Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }

    /**
     * Builds the dialog without showing it; callers show it right before a request, and the
     * callbacks dismiss it.
     */
    void showLoadingDialog() {
        loadingDialog = new Dialog(this, R.style.AlertDialogTheme);
        loadingDialog.setContentView(R.layout.dialog_loading);
        loadingDialog.setCanceledOnTouchOutside(false);
        // Adjust the window size
        Objects.requireNonNull(loadingDialog.getWindow()).setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    void addReportRepair() {
        AppClient.getInstance(this);
        ApiInterface apiService =
                AppClient.getClient().create(ApiInterface.class);
        // The MAC/registration and type id come from the lookup response, faultId from the picker,
        // and the comments may be an empty string.
        Call<ResponseBody> responseCall = apiService.reportFault(preference.getString("api_token"), mdReportRepair.getMac_reg(), mdReportRepair.getType_id(), faultId, etComments.getText().toString());
        responseCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {

                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                if (response.isSuccessful()) {

                    try {
                        Toast.makeText(ReportRepair.this, "Report a repair submitted successfully", Toast.LENGTH_SHORT).show();
                        // Only a successful response closes the screen; an error status keeps the
                        // form so the user can submit again.
                        finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(ReportRepair.this, "Something went wrong, please try again later", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Log error here since request failed
                Log.e("Error Api dropdown", "" + t.getMessage());
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                // A network failure keeps the screen and its entered values, unlike a failed
                // lookup, which closes it.
                Toast.makeText(ReportRepair.this, "Something went wrong, please try again later", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
