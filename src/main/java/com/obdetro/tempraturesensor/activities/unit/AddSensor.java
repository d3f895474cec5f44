/*
 * A form for adding or editing a temperature unit (title, category, MAC address, battery
 * percentage and battery change date) that is posted to the server through addUnit. The static
 * data object holds the unit being worked on. onCreate resets it in add mode. init, which runs on
 * every resume, reloads it from the "data" extra in edit mode and copies its values into the
 * fields. The category picker and the sensor search change it. Edit mode locks the MAC, battery
 * and sensor-search controls. Submitting first checks the form and the network, and only a 200
 * reply with status true and an array result closes the screen.
 */
package com.obdetro.tempraturesensor.activities.unit;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.obdetro.tempraturesensor.R;
import com.obdetro.tempraturesensor.helper.SharedPreference;
import com.obdetro.tempraturesensor.models.MDCategory;
import com.obdetro.tempraturesensor.models.MDUnits;
import com.obdetro.tempraturesensor.retrofit.ApiInterface;
import com.obdetro.tempraturesensor.retrofit.AppClient;
import com.obdetro.tempraturesensor.utils.DateTime;
import com.obdetro.tempraturesensor.utils.Helper;

import ir.mirrajabi.searchdialog.SimpleSearchDialogCompat;
import ir.mirrajabi.searchdialog.core.BaseSearchDialogCompat;
import ir.mirrajabi.searchdialog.core.SearchResultListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;

public class AddSensor extends AppCompatActivity {
    /**
     * Being public and static, this object outlives any single activity instance and can be
     * reached from other classes; add mode and checkLocation both replace it with a fresh MDUnits.
     */
    public static MDUnits data = new MDUnits();
    TextView txtDate, txtCategory;
    EditText etTitle, etMacAddress, etBatteryPercentage;
    ImageView imgSearchSensor;
    Button btnAddUnit;
    List<MDCategory> listData;
    SharedPreference sharedPreference;
    Dialog loadingDialog;
    /**
     * The container around the MAC field; in edit mode its background is switched to the disabled
     * border.
     */
    LinearLayout marAddress;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            // The isEdit extra chooses the title; only add mode replaces data, while edit mode
            // gets its values from the extra in init.
            if (getIntent().getBooleanExtra("isEdit", false)) {
                getSupportActionBar().setTitle("Edit Unit");
            } else {
                data = new MDUnits();
                getSupportActionBar().setTitle("Add Unit");
            }
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // Keeps the screen awake while the form is open.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_add_sensor);
        sharedPreference = SharedPreference.getInstance(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // init runs on every resume, so the fields and listeners are rebuilt from data each time
        // the screen comes back to the front; the loading dialog is made once.
        init();
    }

    void init() {
        // The null check makes sure the loading dialog is created only once, even though init runs
        // on every resume.
        if (loadingDialog == null)
            showLoadingDialog();
        txtDate = findViewById(R.id.etDate);
        txtCategory = findViewById(R.id.txtCategory);
        imgSearchSensor = findViewById(R.id.imgSearchSensor);
        etTitle = findViewById(R.id.etTitle);
        etBatteryPercentage = findViewById(R.id.etBatteryPercentage);
        etMacAddress = findViewById(R.id.etMacAddress);
        marAddress = findViewById(R.id.marAddress);
        btnAddUnit = findViewById(R.id.btnAddUnit);
        // Categories come from the static UnitsListing.unitCategoryList; a null list becomes an
        // empty one, so the picker shows "No categories available".
        listData = UnitsListing.unitCategoryList;
        if (listData==null){
            listData = new ArrayList<>();
        }
        Intent intent = getIntent();
        if (intent.getBooleanExtra("isEdit", false)) {
            // Each resume in edit mode replaces data with the parcel from the intent, so a
            // category picked earlier is set back to the extra's value after the activity is
            // paused and resumed.
            data = intent.getParcelableExtra("data");
            etMacAddress.setEnabled(false);
            marAddress.setBackgroundResource(R.drawable.ic_round_border_disable);
            etBatteryPercentage.setEnabled(false);
            etBatteryPercentage.setBackgroundResource(R.drawable.ic_round_border_disable);
            txtDate.setText(DateTime.getInstance().parseDateToddMMyyyy(data.getBattery_changedate()));
            imgSearchSensor.setEnabled(false);
            // The title is filled in only when the field is empty, so text typed by the user
            // survives a resume.
            if (etTitle.getText().toString().isEmpty()){
                etTitle.setText(data.getUnitTitle());
            }
        } else {
            // In add mode, the date defaults to getCurrentDateTwoYear in display format; a picked
            // date is kept. It is changed to yyyy-MM-dd only at submit.
            if (txtDate.getText().toString().isEmpty())
                txtDate.setText(DateTime.getInstance().getCurrentDateTwoYear());
            data.setBattery_changedate(txtDate.getText().toString());
        }
        // Shows the category whose id matches data's category, ignoring case. For example, a
        // "Freezer" category with limits -20 and -10 is shown as "Freezer (-20°C to -10°C)". If
        // nothing matches, the label is left unchanged.
        for (MDCategory category : listData) {
            if (data.getAssigned_to_cat() != null && category.getId().equalsIgnoreCase(data.getAssigned_to_cat())) {
                txtCategory.setText(category.getName() + " (" + category.getLower_limit() + "°C to " + category.getUpper_limit() + "°C)");
            }
        }
        // The MAC and battery fields are overwritten from data on every resume, not kept from what
        // was typed.
        etMacAddress.setText(data.getMac());
        etBatteryPercentage.setText(data.getBattery_life());
        imgSearchSensor.setOnClickListener(v -> checkLocation());
        txtDate.setOnClickListener(v -> {
            DateTime.getInstance().showCalendar(AddSensor.this, txtDate);
        });
        txtCategory.setOnClickListener(v -> {
            showSelectCategory();
        });
        btnAddUnit.setOnClickListener(v -> {
            if (isValid()) {
                // The request is sent only when a network is available; otherwise a toast is shown
                // and the form stays as it is.
                if (Helper.isNetworkAvailable(this)) {
                    addNewUnit();
                } else {
                    Toast.makeText(this, "PLease check your internet connection and try again", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    void checkLocation(){
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Searching for sensors requires the GPS provider; when it is off, a dialog offers to open
        // the location settings.
        if(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)){
            // data is replaced with a fresh MDUnits that keeps only the chosen category, so the
            // sensor search starts a new unit without losing the user's category.
            String category = data.getAssigned_to_cat();
            data = new MDUnits();
            data.setAssigned_to_cat(category);
            Intent sensorsIntent = new Intent(this, SensorsListing.class);
            startActivity(sensorsIntent);
        }else{
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Location!");
            builder.setMessage("Application needs to access your location. Would you like to allow?");
            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    Intent settingsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    // After the user returns from the settings screen, onResume runs init again,
                    // and the user can tap search once more.
                    startActivity(settingsIntent);
                }
            });

            builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) { }
            });
            builder.show();
        }
    }
    // Form Validation
    boolean isValid() {
        // Every check runs without stopping early, so all empty fields show their error at once;
        // the category is checked on data, not on its label.
        boolean isValid = true;
        if (etTitle.getText().toString().isEmpty()) {
            etTitle.setError("Required*");
            isValid = false;
        }
        if (data.getAssigned_to_cat() == null || data.getAssigned_to_cat().isEmpty()) {
            txtCategory.setError("Required*");
            isValid = false;
        }
        if (etMacAddress.getText().toString().isEmpty()) {
            etMacAddress.setError("Required*");
            isValid = false;
        }
        if (etBatteryPercentage.getText().toString().isEmpty()) {
            etBatteryPercentage.setError("Required*");
            isValid = false;
        }
        if (txtDate.getText().toString().isEmpty()) {
            txtDate.setError("Required*");
            isValid = false;
        }
        return isValid;
    }

    void showSelectCategory() {
        // The cast to ArrayList works only if listData is an ArrayList at runtime.
        if (listData.size() > 0) {
            new SimpleSearchDialogCompat(this, "Select Category", "Search...",
                    null, (ArrayList<MDCategory>) listData, new SearchResultListener<MDCategory>() {
                @Override
                public void onSelected(BaseSearchDialogCompat dialog, MDCategory item, int position) {
                    txtCategory.setText(item.getName() + " (" + item.getLower_limit() + "°C to " + item.getUpper_limit() + "°C)");
                    // Stores the category id in data, which isValid checks and addNewUnit sends.
                    data.setAssigned_to_cat(item.getId());
                    dialog.dismiss();
                }
            }).show();
        } else {
            Toast.makeText(this, "No categories available", Toast.LENGTH_SHORT).show();
        }
    }

    void addNewUnit() {
        loadingDialog.show();
        AppClient.getInstance(this);
        ApiInterface apiService =
                AppClient.getClient().create(ApiInterface.class);
        // Colons are removed from the MAC ("AA:BB:CC" becomes "AABBCC"), and the date is changed
        // from the display format to yyyy-MM-dd; data.getId() refers to the unit being edited.
        Call<ResponseBody> responseCall = apiService.addUnit(sharedPreference.getString("api_token"), data.getId(), etMacAddress.getText().toString().replaceAll(":", ""), data.getAssigned_to_cat(), etTitle.getText().toString(), etBatteryPercentage.getText().toString(), DateTime.getInstance().parseDateToYyyyMMdd(txtDate.getText().toString()));
        responseCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {

                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                // Only status code 200 counts as success; any other code, including other 2xx
                // codes, shows the error toast.
                if (response.code()==200) {
                    try {
                        JSONObject jsonData = new JSONObject(response.body().string());
                        // If status is false or the JSON cannot be parsed, the screen stays open
                        // and no message is shown.
                        if (jsonData.getBoolean("status")) {
                            // Throws if "result" is not an array
                            jsonData.getJSONArray("result");
                            finish();
                        }
                    } catch (Exception e) {
                    }
                } else {
                    Toast.makeText(AddSensor.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Log error here since request failed
                Log.e("Error Api dropdown", "" + t.getMessage());
                Toast.makeText(AddSensor.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }
        });
    }

    /**
     * Builds the dialog hidden; addNewUnit shows it, and both of its callbacks dismiss it.
     */
    void showLoadingDialog() {
        loadingDialog = new Dialog(this, R.style.AlertDialogTheme);
        loadingDialog.setContentView(R.layout.dialog_loading);
        loadingDialog.setCanceledOnTouchOutside(false);
        // Adjust the window size
        Objects.requireNonNull(loadingDialog.getWindow()).setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For request code 1 with RESULT_OK, the title, battery and MAC are read from the "title",
        // "battery" and "mac" extras.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            String mac = data.getStringExtra("mac");
            etTitle.setText(data.getStringExtra("title"));
            etBatteryPercentage.setText(data.getStringExtra("battery"));
            etMacAddress.setText(mac);
        }
    }
}
