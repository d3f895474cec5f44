/*
 * Builds a one-day availability record from a yes/no choice, an all-day box and two time fields,
 * and posts it to the server as a one-item list. onCreate reads isEdit first, because the title
 * depends on it. It then creates the loading dialog before init, so the dialog already exists when
 * the save button can fire. init fills the form from the intent, works out the weekday name, and
 * wires listeners that keep showFields, isValid and addAvailability reading the same checked
 * states. A failed save leaves the form filled for another try.
 */
package com.obdetro.tempraturesensor.activities;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.obdetro.tempraturesensor.R;
import com.obdetro.tempraturesensor.helper.SharedPreference;
import com.obdetro.tempraturesensor.models.MDAvailability;
import com.obdetro.tempraturesensor.models.MDDays;
import com.obdetro.tempraturesensor.retrofit.ApiInterface;
import com.obdetro.tempraturesensor.retrofit.AppClient;
import com.obdetro.tempraturesensor.utils.DateTime;
import com.obdetro.tempraturesensor.utils.Helper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Objects;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Sets the driver's availability for one weekday: not available, available all day, or available
 * from a start to an end time. Opened from Availability either with "day" (the picked date, e.g.
 * "Wed, 17 December") or with "isEdit", the day's record as "data" (blank when the day has none) and
 * the tapped day as "days". The record is saved under the full weekday name, e.g. "Wednesday".
 */
public class AddAvailability extends AppCompatActivity {
    TextView txtDay, txtStartTime, txtEndTime;
    RadioGroup rgAvailable;
    RadioButton rbYes, rbNo;
    CheckBox cbAllDay;
    LinearLayout layoutTime;
    Button btnSave;
    SharedPreference sharedPreference;
    Dialog loadingDialog;
    /**
     * Read once in onCreate; init uses it to choose between the edit extras and the plain day
     * string.
     */
    boolean isEdit = false;
    /**
     * The record passed in for editing; init reads its name, flags and times from it.
     */
    MDAvailability availability;
    /**
     * The tapped day, used for the heading and, when the record has no name yet, to derive the
     * weekday name.
     */
    MDDays days;
    /**
     * The weekday name the record is saved under.
     */
    String name = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before setContentView so the title can be chosen; a missing extra means add mode.
        isEdit = getIntent().getBooleanExtra("isEdit", false);
        if (getSupportActionBar() != null) {
            if (isEdit) {
                getSupportActionBar().setTitle("Edit Availability");
            } else {
                getSupportActionBar().setTitle("Add Availability");
            }
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        setContentView(R.layout.activity_add_availability);
        // The dialog must exist before init wires the save button, since addAvailability shows it.
        showLoadingDialog();
        init();
    }

    void init() {
        sharedPreference = SharedPreference.getInstance(this);
        txtDay = findViewById(R.id.txtDay);
        rgAvailable = findViewById(R.id.rgAvailable);
        rbYes = findViewById(R.id.rbYes);
        rbNo = findViewById(R.id.rbNo);
        cbAllDay = findViewById(R.id.cbAllDay);
        layoutTime = findViewById(R.id.layoutTime);
        txtStartTime = findViewById(R.id.txtStartTime);
        txtEndTime = findViewById(R.id.txtEndTime);
        btnSave = findViewById(R.id.btnSave);

        Intent intent = getIntent();
        // New records start as available, with a time range to fill in.
        rbYes.setChecked(true);
        cbAllDay.setChecked(false);
        if (isEdit) {
            availability = intent.getParcelableExtra("data");
            days = intent.getParcelableExtra("days");
            // The heading prefers the tapped date over the record's name.
            if (days != null && days.getDay() != null) {
                txtDay.setText(days.getDay() + ", " + days.getDate() + " " + days.getMonth());
            }
            // A record with a name was saved before; a blank one leaves the form at the defaults
            // set above.
            if (availability.getName() != null && !availability.getName().isEmpty()) {
                name = availability.getName();
                if (days == null || days.getDay() == null) {
                    // Without a tapped day the heading is the name with only its first letter
                    // upper case, e.g. WEDNESDAY gives Wednesday; the check above keeps the name
                    // non-empty here.
                    txtDay.setText(name.substring(0, 1).toUpperCase() + name.substring(1).toLowerCase());
                }
                // Same reading as AvailabilityAdapter: both flags 0 means not available.
                if (availability.getAvailable() == 0 && availability.getAllDay() == 0) {
                    rbNo.setChecked(true);
                } else {
                    // Otherwise yes stays checked, and all day is ticked only when its flag is
                    // exactly 1, so available 1 with all day 0 shows the time range.
                    cbAllDay.setChecked(availability.getAllDay() == 1);
                }
                // Times are loaded even for all-day or not-available records, but showFields hides
                // them and addAvailability does not send them.
                txtStartTime.setText(availability.getStart() != null ? availability.getStart() : "");
                txtEndTime.setText(availability.getEnd() != null ? availability.getEnd() : "");
            } else if (days != null && days.getDay() != null) {
                // No saved record for this day, so the name comes from the tapped day through
                // fullDayName.
                name = fullDayName(days.getDay());
            }
        } else {
            String day = intent.getStringExtra("day");
            // Without a day extra the name stays empty and is sent that way.
            if (day != null) {
                txtDay.setText(day);
                // "Wed, 17 December" -> "Wed" -> "Wednesday"
                name = fullDayName(day.split(",")[0].trim());
            }
        }
        // Needed here because the listeners are only registered below, so the setChecked calls
        // above have not updated the visible fields.
        showFields();

        rgAvailable.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                showFields();
            }
        });
        cbAllDay.setOnClickListener(v -> showFields());
        txtStartTime.setOnClickListener(v -> {
            // Clears the Required mark left by isValid before a new time is picked.
            txtStartTime.setError(null);
            DateTime.getInstance().showTimerPickerDialog(AddAvailability.this, txtStartTime);
        });
        txtEndTime.setOnClickListener(v -> {
            txtEndTime.setError(null);
            DateTime.getInstance().showTimerPickerDialog(AddAvailability.this, txtEndTime);
        });
        // Validation runs before the network check, so missing times are marked even when offline.
        btnSave.setOnClickListener(v -> {
            if (isValid()) {
                if (Helper.isNetworkAvailable(this)) {
                    addAvailability();
                } else {
                    Toast.makeText(this, "Please check your internet connection and try again", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * All day is only offered when available, and the times only when available but not all day.
     */
    void showFields() {
        if (rbYes.isChecked()) {
            cbAllDay.setVisibility(View.VISIBLE);
            layoutTime.setVisibility(cbAllDay.isChecked() ? View.GONE : View.VISIBLE);
        } else {
            cbAllDay.setVisibility(View.GONE);
            layoutTime.setVisibility(View.GONE);
        }
    }

    /**
     * A time range needs both ends; each missing one is marked.
     */
    boolean isValid() {
        // Both fields are checked without stopping early, so isValid can return false with both
        // marked.
        boolean isValid = true;
        // Not available, or available all day, needs no times and always passes.
        if (rbYes.isChecked() && !cbAllDay.isChecked()) {
            if (txtStartTime.getText().toString().isEmpty()) {
                txtStartTime.setError("Required*");
                isValid = false;
            }
            if (txtEndTime.getText().toString().isEmpty()) {
                txtEndTime.setError("Required*");
                isValid = false;
            }
        }
        return isValid;
    }

    /**
     * The full weekday name for a short one in the same locale Availability formats with, found
     * among the next seven days: "Mon" gives "Monday". An unknown name is returned as it is.
     */
    String fullDayName(String shortDay) {
        SimpleDateFormat shortFormat = new SimpleDateFormat("EEE");
        SimpleDateFormat fullFormat = new SimpleDateFormat("EEEE");
        // Seven days in a row from today cover every weekday exactly once, so any short name in
        // the default locale matches one of them.
        for (int i = 0; i < 7; i++) {
            Calendar c = Calendar.getInstance();
            c.add(Calendar.DATE, i);
            // Case is ignored, so wed and WED both match Wed.
            if (shortFormat.format(c.getTime()).equalsIgnoreCase(shortDay)) {
                return fullFormat.format(c.getTime());
            }
        }
        // E.g. a name in another language or a misspelling falls through unchanged and is saved as
        // given.
        return shortDay;
    }

    /**
     * Builds a fresh record from the form's current state rather than changing the one passed in,
     * then posts it in a one-item list.
     */
    void addAvailability() {
        MDAvailability record = new MDAvailability();
        record.setName(name);
        if (rbYes.isChecked()) {
            record.setAvailable(1);
            if (cbAllDay.isChecked()) {
                record.setAllDay(1);
            } else {
                // Start and end are set only for a time range and stay unset on the new record in
                // the other two cases.
                record.setAllDay(0);
                record.setStart(txtStartTime.getText().toString());
                record.setEnd(txtEndTime.getText().toString());
            }
        } else {
            // Not available is sent as both flags 0, the same pair init reads back as No.
            record.setAvailable(0);
            record.setAllDay(0);
        }
        List<MDAvailability> list = new ArrayList<>();
        list.add(record);

        // Shown before the call and dismissed in both callbacks.
        loadingDialog.show();
        AppClient.getInstance(this);
        ApiInterface apiService = AppClient.getClient().create(ApiInterface.class);
        // The call goes out with the api_token stored in SharedPreference.
        apiService.addAvailability(sharedPreference.getString("api_token"), list).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                // Availability reloads its list in onResume when this closes.
                if (response.isSuccessful()) {
                    Toast.makeText(AddAvailability.this, "Availability saved successfully", Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    // A non-2xx reply keeps the screen open with the form as entered.
                    Toast.makeText(AddAvailability.this, "Something went wrong, please try again later", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("Error Api dropdown", "" + t.getMessage());
                // Reached when the call cannot complete, e.g. the connection drops; the form stays
                // as entered.
                Toast.makeText(AddAvailability.this, "Something went wrong, please try again.", Toast.LENGTH_SHORT).show();
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up closes the screen without saving.
        finish();
        return true;
    }

    void showLoadingDialog() {
        // Made once and reused for every save; touching outside does not dismiss it.
        loadingDialog = new Dialog(this, R.style.AlertDialogTheme);
        loadingDialog.setContentView(R.layout.dialog_loading);
        loadingDialog.setCanceledOnTouchOutside(false);
        Objects.requireNonNull(loadingDialog.getWindow()).setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
