/*
 * Keeps the admin unit list in step with the server and fills the category choices AddSensor
 * reads. onCreate sets the action bar and the SharedPreference instance, then init builds the
 * hidden loading dialog, the list and the handlers for search, sort and add. Each onResume shows
 * the dialog and calls getAdminUnits. A successful reply rebuilds the adapter, reapplies the
 * search and order, and chains to getCategories, which fills unitCategoryList. The dialog is
 * dismissed by whichever step ends the chain, whether through success, an error status or a failed
 * request.
 */
package com.obdetro.tempraturesensor.activities.unit;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obdetro.tempraturesensor.R;
import com.obdetro.tempraturesensor.adapter.UnitsAdapter;
import com.obdetro.tempraturesensor.helper.SharedPreference;
import com.obdetro.tempraturesensor.models.MDCategory;
import com.obdetro.tempraturesensor.models.MDUnits;
import com.obdetro.tempraturesensor.retrofit.ApiInterface;
import com.obdetro.tempraturesensor.retrofit.AppClient;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;

/**
 * Admin list of units with a search field and A-Z / Z-A sort. A unit opens AddSensor in edit
 * mode, the add button opens it in add mode. The units and the categories AddSensor offers are
 * loaded again every time the screen comes back.
 */
public class UnitsListing extends AppCompatActivity {

    /**
     * Categories from the server, read by AddSensor for its category choice.
     */
    public static ArrayList<MDCategory> unitCategoryList = new ArrayList<>();
    RecyclerView recyclerView;
    EditText etSearch;
    Button btnAtoZ, btnZtoA;
    FloatingActionButton floatingAdd;
    UnitsAdapter unitsAdapter;
    /**
     * Empty until the first reply. Each successful load replaces it with a new list and a new
     * adapter over it.
     */
    List<MDUnits> unitsList = new ArrayList<>();
    /**
     * The current order, true for A-Z. Every filter and sort call receives it, so a new search or
     * a reload keeps the order last chosen.
     */
    boolean isAtoZ = true;
    SharedPreference sharedPreference;
    /**
     * Built once in init. onResume shows it and the end of the request chain dismisses it.
     */
    Dialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_units_listing);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Units");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        sharedPreference = SharedPreference.getInstance(this);
        init();
    }

    void init() {
        // Must run here, because onResume follows onCreate and calls loadingDialog.show().
        showLoadingDialog();
        recyclerView = findViewById(R.id.recyclerView);
        etSearch = findViewById(R.id.etSearch);
        btnAtoZ = findViewById(R.id.btnAtoZ);
        btnZtoA = findViewById(R.id.btnZtoA);
        floatingAdd = findViewById(R.id.floatingAdd);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        unitsAdapter = new UnitsAdapter(unitsList, this);
        recyclerView.setAdapter(unitsAdapter);

        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filters on each change using the lowercased text, e.g. typing "Van" filters on
                // "van", keeping the chosen direction.
                unitsAdapter.filterData(s.toString().toLowerCase(), isAtoZ);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        btnAtoZ.setOnClickListener(v -> {
            // The flag is set before sorting so that later filtering uses the same direction.
            isAtoZ = true;
            unitsAdapter.sortData(isAtoZ);
        });
        btnZtoA.setOnClickListener(v -> {
            isAtoZ = false;
            unitsAdapter.sortData(isAtoZ);
        });
        floatingAdd.setOnClickListener(v -> {
            // Without "isEdit", AddSensor opens in add mode.
            Intent intent = new Intent(this, AddSensor.class);
            startActivity(intent);
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every return, including coming back from AddSensor.
        loadingDialog.show();
        getAdminUnits();
    }

    void getAdminUnits() {
        AppClient.getInstance(this);
        ApiInterface apiService =
                AppClient.getClient().create(ApiInterface.class);
        // Both requests send the api_token stored in SharedPreference, passing getString's result
        // on as is.
        Call<ResponseBody> responseCall = apiService.getAdminUnits(sharedPreference.getString("api_token"));
        responseCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    try {
                        // The body is read once. Its "result" member must hold the unit array,
                        // which Gson maps to MDUnits using the TypeToken's generic type.
                        JSONObject jsonData = new JSONObject(response.body().string());
                        Type type = new TypeToken<List<MDUnits>>() {
                        }.getType();
                        unitsList = new Gson().fromJson(jsonData.get("result").toString(), type);
                        // A new adapter over the new list, then the typed search and chosen order
                        // are applied again.
                        unitsAdapter = new UnitsAdapter(unitsList, UnitsListing.this);
                        recyclerView.setAdapter(unitsAdapter);
                        unitsAdapter.filterData(etSearch.getText().toString().toLowerCase(), isAtoZ);
                    } catch (Exception e) {
                        // A parse error is only logged: the previous list and adapter stay, and
                        // getCategories still runs and closes the dialog.
                        e.printStackTrace();
                    }
                    // Categories are requested only after a successful units reply, and that
                    // request closes the dialog, so every other path here dismisses it itself.
                    getCategories();
                } else {
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    Toast.makeText(UnitsListing.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Log error here since request failed
                Log.e("Error Api dropdown", "" + t.getMessage());
                // Without a response getCategories is never reached, so the dialog is dismissed
                // here.
                Toast.makeText(UnitsListing.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }
        });
    }

    /**
     * The second step of the load chain, called only from getAdminUnits on a successful reply.
     */
    void getCategories() {
        AppClient.getInstance(this);
        ApiInterface apiService =
                AppClient.getClient().create(ApiInterface.class);
        Call<ResponseBody> responseCall = apiService.getCategories(sharedPreference.getString("api_token"));
        responseCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                // Dismissed before the status check, so success, an error status and a parse
                // failure all close the dialog.
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                if (response.isSuccessful()) {
                    try {
                        JSONObject jsonData = new JSONObject(response.body().string());
                        Type type = new TypeToken<ArrayList<MDCategory>>() {
                        }.getType();
                        // Replaces the static list AddSensor reads. On a parse error the previous
                        // list is kept.
                        unitCategoryList = new Gson().fromJson(jsonData.get("result").toString(), type);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(UnitsListing.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Log error here since request failed
                Log.e("Error Api dropdown", "" + t.getMessage());
                Toast.makeText(UnitsListing.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }
        });
    }

    /**
     * Builds the dialog without showing it. Touches outside the dialog do not cancel it.
     */
    void showLoadingDialog() {
        loadingDialog = new Dialog(this, R.style.AlertDialogTheme);
        loadingDialog.setContentView(R.layout.dialog_loading);
        loadingDialog.setCanceledOnTouchOutside(false);
        // Adjust the window size
        Objects.requireNonNull(loadingDialog.getWindow()).setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up simply finishes, returning to the screen that opened this one.
        finish();
        return true;
    }
}
