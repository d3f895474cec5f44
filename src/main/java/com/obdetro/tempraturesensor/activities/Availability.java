/*
 * Shows the user's weekly availability and opens the add/edit screen for a chosen day. init builds
 * a seven-day strip starting today, a week-long horizontal calendar and the list views, then
 * fetches availability from the API using the stored token. The server reply replaces the list
 * field and loadData redraws it. Day chips and list rows both match entries to days by comparing
 * the entry name with the short day name, and both launch AddAvailability in edit mode. The day
 * field tracks the calendar selection and goes to AddAvailability when the add button is used.
 */
package com.obdetro.tempraturesensor.activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alamkanak.weekview.WeekView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obdetro.tempraturesensor.R;
import com.obdetro.tempraturesensor.adapter.AvailabilityAdapter;
import com.obdetro.tempraturesensor.adapter.DaysAdapter;
import com.obdetro.tempraturesensor.helper.SharedPreference;
import com.obdetro.tempraturesensor.models.MDAvailability;
import com.obdetro.tempraturesensor.models.MDDays;
import com.obdetro.tempraturesensor.retrofit.ApiInterface;
import com.obdetro.tempraturesensor.retrofit.AppClient;

import devs.mulham.horizontalcalendar.HorizontalCalendar;
import devs.mulham.horizontalcalendar.HorizontalCalendarView;
import devs.mulham.horizontalcalendar.utils.HorizontalCalendarListener;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Availability extends AppCompatActivity {
    /**
     * View references are bound in init and used by the callbacks below.
     */
    ImageView imgBack;
    RecyclerView recyclerView;
    AvailabilityAdapter adapter;
    SharedPreference sharedPreference;
    /**
     * API token read once in init and sent with every availability request.
     */
    String token;
    LinearLayout layoutNoRecord;
    FloatingActionButton floatingAdd;
    RecyclerView recyclerViewDay;
    HorizontalCalendar horizontalCalendar;
    WeekView weekView;
    DaysAdapter daysAdapter;
    /**
     * Currently selected calendar date formatted as "EEE, dd MMMM", for example a short weekday,
     * two-digit day and full month name; passed to AddAvailability by the add button.
     */
    String day;
    /**
     * Entries from the last successful fetch; replaced as a whole, never merged.
     */
    List<MDAvailability> list = new ArrayList<>();
    /**
     * Seven day chips, today first; exactly one has isCheck "1" after each selection.
     */
    List<MDDays> days = new ArrayList<>();
    /**
     * Created by showLoadingDialog, which must run before getAvailability or show() would be
     * called on null.
     */
    Dialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_availability);
        init();
    }

    /**
     * Wires the views, builds day chips and calendar, and starts the first fetch; onCreate runs it
     * after the content view is set, because findViewById needs that layout.
     */
    void init() {
        Objects.requireNonNull(getSupportActionBar()).hide();
        imgBack = findViewById(R.id.imgBack);
        recyclerView = findViewById(R.id.recyclerview);
        layoutNoRecord = findViewById(R.id.layoutNoRecord);
        floatingAdd = findViewById(R.id.floatingAdd);
        recyclerViewDay = findViewById(R.id.recyclerviewDays);
        recyclerViewDay.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL,false));
        sharedPreference = SharedPreference.getInstance(this);
        token = sharedPreference.getString("api_token");
        floatingAdd.setOnClickListener(v -> {
            Intent intent=new Intent(Availability.this,AddAvailability.class);
            intent.putExtra("day",day);
            startActivity(intent);
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        imgBack.setOnClickListener(v -> finish());
        SimpleDateFormat dayNameFormat = new SimpleDateFormat("EEE");
        SimpleDateFormat dayOfMonthFormat = new SimpleDateFormat("dd");
        SimpleDateFormat monthFormat = new SimpleDateFormat("MMMM");
        // Entry i is today plus i days, so the strip covers today through six days ahead; only
        // today starts checked.
        for (int i = 0; i < 7; i++) {
            Calendar c = Calendar.getInstance();
            c.add(Calendar.DATE, i);
            // EEE gives the locale's short weekday name, which the name matching below depends on.
            @SuppressLint("SimpleDateFormat") String dayName = dayNameFormat.format(c.getTime());
            MDDays mdDays = new MDDays();
            mdDays.setDay(dayName);
            mdDays.setMonth(monthFormat.format(c.getTime()));
            mdDays.setDate(dayOfMonthFormat.format(c.getTime()));
            if (i == 0) {
                mdDays.setIsCheck("1");
            } else {
                mdDays.setIsCheck("0");
            }
            days.add(mdDays);
        }
        daysAdapter = new DaysAdapter(days, this, new DaysAdapter.OnClickListener() {
            @Override
            public void onClick(MDDays selectedDay, int i) {
                // Short weekday names are unique within seven consecutive days, so this checks the
                // tapped chip and unchecks the other six.
                for (MDDays mdDays : days) {
                    if (mdDays.getDay().equalsIgnoreCase(selectedDay.getDay())) {
                        mdDays.setIsCheck("1");
                    } else {
                        mdDays.setIsCheck("0");
                    }
                }
                daysAdapter.notifyDataSetChanged();
                MDAvailability availability = new MDAvailability();
                // Looks for the entry whose name, normalised to capitalised form, contains the
                // chip's short name: "MONDAY" becomes "Monday", which contains "Mon". The last
                // match wins; with no match a blank MDAvailability is sent.
                for (MDAvailability availability1 : list) {
                    String firstChar = availability1.getName().substring(0, 1).toUpperCase();
                    String subChar = availability1.getName().substring(1).toLowerCase();

                    if ((firstChar + subChar).contains(selectedDay.getDay())) {
                        availability = availability1;
                    }
                }
                Intent intent = new Intent(Availability.this, AddAvailability.class);
                intent.putExtra("data", availability);
                intent.putExtra("days",selectedDay);
                intent.putExtra("isEdit",true);
                startActivity(intent);
            }
        });
        recyclerViewDay.setAdapter(daysAdapter);
        // The dialog must exist before getAvailability shows it.
        showLoadingDialog();
        getAvailability();


        Calendar startDate = Calendar.getInstance();
        Date d = new Date();
        SimpleDateFormat curFormater = new SimpleDateFormat("EEE, dd MMMM");
        // Seeds day with today so the add button has a value before any calendar tap.
        day=curFormater.format(startDate.getTime());
        startDate.add(Calendar.WEEK_OF_MONTH, 0);
        Calendar endDate = Calendar.getInstance();
        // Calendar range runs from today to one week later, seven dates on screen.
        endDate.add(Calendar.WEEK_OF_MONTH, 1);
        horizontalCalendar = new HorizontalCalendar.Builder(this, R.id.calendarView).range(startDate, endDate)
                .datesNumberOnScreen(7)
                .mode(HorizontalCalendar.Mode.DAYS)
                .build();

        Calendar defaultSelectedDate = horizontalCalendar.getDateAt(1);
        horizontalCalendar.setCalendarListener(new HorizontalCalendarListener() {
            @Override
            public void onDateSelected(Calendar date, int position) {
                SimpleDateFormat curFormater = new SimpleDateFormat("EEE, dd MMMM");
                // Keeps day in the same format as the initial value so AddAvailability always gets
                // one shape.
                day=curFormater.format(date.getTime());
            }


            @Override
            public void onCalendarScroll(HorizontalCalendarView calendarView, int dx, int dy) {

            }

            @Override
            public boolean onDateLongClicked(Calendar date, int position) {
                return true;
            }
        });
    }
    /**
     * Rebuilds the adapter from list each call; an empty list hides the recycler and shows the
     * no-record layout instead.
     */
    void loadData()
    {
        if(list.size()>0)
        {
            recyclerView.setVisibility(View.VISIBLE);
            layoutNoRecord.setVisibility(View.GONE);
            adapter=new AvailabilityAdapter(this, list, new AvailabilityAdapter.OnClickListener() {
                @Override
                public void onClick(MDAvailability availability, int i) {
                    MDDays mdDays=new MDDays();
                    // Reverse of the chip lookup: finds the day chip whose short name appears in
                    // this entry's capitalised name, last match winning; with none, an empty
                    // MDDays is passed.
                    for (MDDays mdDays1 : days) {
                        String firstChar = availability.getName().substring(0, 1).toUpperCase();
                        String subChar = availability.getName().substring(1).toLowerCase();

                        if ((firstChar + subChar).contains(mdDays1.getDay())) {
                            mdDays=mdDays1;
                        }
                    }
                    Intent intent=new Intent(Availability.this,AddAvailability.class);
                    intent.putExtra("data",availability);
                    intent.putExtra("days",mdDays);
                    intent.putExtra("isEdit",true);
                    startActivity(intent);
                }
            });
            recyclerView.setAdapter(adapter);
        }
        else
        {
            recyclerView.setVisibility(View.GONE);
            layoutNoRecord.setVisibility(View.VISIBLE);
        }
    }
    @Override
    protected void onResume() {
        // Refetches each time the screen returns, so edits made in AddAvailability show up here;
        // on the first launch this follows the fetch already started in init.
        super.onResume();
        getAvailability();
    }

    /**
     * Shows the loading dialog and enqueues the request; both callbacks dismiss the dialog, and
     * only a parsed success updates list and redraws.
     */
    void getAvailability() {
        loadingDialog.show();
        ApiInterface apiInterface=AppClient.getInstance(Availability.this).getClient().create(ApiInterface.class);
        apiInterface.getAvailability(token).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if(loadingDialog.isShowing())
                {
                    loadingDialog.dismiss();
                }
                if(response.isSuccessful())
                {
                        try{
                            JSONObject object=new JSONObject(response.body().string());
                            // Expects the body shape {"result": [[entries...], ...]} and reads
                            // only the first inner array.
                            JSONArray array=object.getJSONArray("result");
                            array=array.getJSONArray(0);
                            Type type = new TypeToken<List<MDAvailability>>(){}.getType();
                            // The local variable shadows the field, hence the explicit
                            // Availability.this on the next lines.
                            List<MDAvailability> list=new Gson().fromJson(array.toString(),type);
                            Availability.this.list=new ArrayList<>();
                            Availability.this.list=list;
                            loadData();
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if(loadingDialog.isShowing())
                {
                    loadingDialog.dismiss();
                }
                Log.e("sk=========>","temp current 9");
            }
        });
    }

    /**
     * Builds the full-width, wrap-height loading dialog that cannot be dismissed by touching
     * outside; callers show and dismiss it.
     */
    void showLoadingDialog() {
        loadingDialog = new Dialog(this, R.style.AlertDialogTheme);
        loadingDialog.setContentView(R.layout.dialog_loading);
        loadingDialog.setCanceledOnTouchOutside(false);
        Objects.requireNonNull(loadingDialog.getWindow()).setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
