/*
 * Shows a list of delivery order units with status "Completed", fetched from the server when the
 * view is built. onCreateView inflates the layout and builds a loading dialog, then init reads the
 * stored API token, sets up the RecyclerView and starts the request. Every outcome of the request
 * (parsed body, parse error, HTTP error, network failure) ends in setData, which switches between
 * the list and the empty-state layout and installs a new adapter over the shared data field.
 * Tapping a row opens DeliveryDetails with that unit and isEdit set to false, and rows can be
 * dragged to swap places in data.
 */
package com.obdetro.tempraturesensor.fragments.home;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obdetro.tempraturesensor.R;
import com.obdetro.tempraturesensor.activities.DeliveryDetails;
import com.obdetro.tempraturesensor.adapter.DeliveryAdapter;
import com.obdetro.tempraturesensor.helper.AppConstants;
import com.obdetro.tempraturesensor.helper.SharedPreference;
import com.obdetro.tempraturesensor.models.units.MDInTransitOrderUnits;
import com.obdetro.tempraturesensor.retrofit.ApiInterface;
import com.obdetro.tempraturesensor.retrofit.AppClient;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Delivered extends Fragment {
    View view ;
    RecyclerView recyclerView ;
    SharedPreference sharedPreference ;
    String token ;
    Dialog loadingDialog ;
    LinearLayout layoutNoRecord ;
    DeliveryAdapter deliveryAdapter;
    /**
     * Starts empty so setData can run before any response arrives; each parsed response replaces
     * the whole list, while drag moves swap entries inside it.
     */
    List<MDInTransitOrderUnits>data = new ArrayList<>();

    public Delivered() {
        // Required empty public constructor
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_delivered, container, false);

        // Only builds the dialog; nothing in this class shows it.
        showLoadingDialog();

        init(view);
        return view;
    }



    void init(View view){
        this.sharedPreference = SharedPreference.getInstance(getContext());
        // Falls back to an empty string when no token has been saved, and that value is sent with
        // the request unchanged.
        this.token = sharedPreference.getString(AppConstants.API_TOKEN);
        this.recyclerView = view.findViewById(R.id.recyclerviewDelivery);
        this.layoutNoRecord = view.findViewById(R.id.layoutNoRecord);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Runs last because its callbacks call setData, which needs recyclerView and
        // layoutNoRecord already assigned.
        getInTransitOrdersUnits();
    }

    /**
     * Created lazily in setData, so later setData calls reuse it instead of attaching a second
     * helper to the same RecyclerView.
     */
    ItemTouchHelper itemTouchHelper;
    // Lets items be dragged to reorder in any direction; swiping only logs
    ItemTouchHelper.SimpleCallback simpleCallback = new ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP | ItemTouchHelper.DOWN
            | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0) {
        @Override
        public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
            int fromPosition = viewHolder.getAdapterPosition();
            int targetPosition = target.getAdapterPosition();
            // Swaps the two entries in data, e.g. dragging row 2 onto row 3 exchanges data[2] and
            // data[3], then tells the adapter so the rows animate into place.
            Collections.swap(data, fromPosition, targetPosition);
            recyclerView.getAdapter().notifyItemMoved(fromPosition, targetPosition);
            return false;
        }

        @Override
        public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
            Log.e("=====Swipe==>",direction+"");
        }
    };

    void setData(){
        // A response with 0 units hides the list and shows layoutNoRecord; with 3 units the list
        // is shown and the empty layout hidden.
        if(data.size()>0){
            recyclerView.setVisibility(View.VISIBLE);
            layoutNoRecord.setVisibility(View.GONE);
        }else{
            recyclerView.setVisibility(View.GONE);
            layoutNoRecord.setVisibility(View.VISIBLE);
        }

        // A new adapter is built on each call so it binds to whatever list data refers to now,
        // since each response replaces the list object.
        deliveryAdapter = new DeliveryAdapter(data, getContext(), false);
        recyclerView.setAdapter(deliveryAdapter);
        if (itemTouchHelper == null) {
            itemTouchHelper = new ItemTouchHelper(simpleCallback);
            itemTouchHelper.attachToRecyclerView(recyclerView);
        }


        // The click listener is set again on every call because it belongs to the adapter just
        // created.
        deliveryAdapter.setOnClickListener(new DeliveryAdapter.OnClickListener() {
            @Override
            public void onClick(MDInTransitOrderUnits data, int position) {
                Intent i = new Intent(getContext(), DeliveryDetails.class);
                i.putExtra("data", data);
                i.putExtra("isEdit", false);
                startActivity(i);
            }
        });
    }

    void getInTransitOrdersUnits(){
        // getInstance is called with the context before getClient, and its return value is not
        // used.
        AppClient.getInstance(getContext());
        ApiInterface apiInterface = AppClient.getClient().create(ApiInterface.class);

        // Asks only for units with status "Completed"; the other two string filters are sent
        // empty.
        Call<ResponseBody> call = apiInterface.getInTransitOrdersUnits(token, "", "Completed", "");
        // The call runs asynchronously, and Retrofit on Android delivers these callbacks on the
        // main thread, where setData can touch views.
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if(response.isSuccessful()) {
                    try {
                        String responseBody = response.body().string();
                        JSONObject obj = new JSONObject(responseBody);
                        JSONObject resultObj = obj.getJSONObject("result");
                        // A TypeToken is needed because the generic List type is erased at
                        // runtime; e.g. {"result":{"data":[{...},{...}]}} yields a list of 2
                        // units.
                        Type type = new TypeToken<List<MDInTransitOrderUnits>>() {}.getType();
                        String pagedata = resultObj.get("data").toString();
                        data = new Gson().fromJson(pagedata, type);
                        // If the JSON has "data": null, toString gives "null" and Gson returns
                        // null, so this guard keeps data.size() in setData from failing.
                        if (data == null)
                            data = new ArrayList<>();
                        setData();
                    } catch(Exception ex) {
                        ex.printStackTrace();

                        // On a malformed body or a missing "result" or "data" key, the list shown
                        // is whatever data already held, initially empty.
                        setData();
                    }
                } else {
                    // A non-2xx response also just redraws the current data.
                    setData();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("Error Api dropdown", "" + t.getMessage());
                // A network failure is logged and handled the same way as an HTTP error.
                setData();
            }
        });
    }

    /**
     * Builds a full-width dialog that a touch outside cannot dismiss.
     */
    void showLoadingDialog(){
        loadingDialog = new Dialog(getContext(), R.style.AlertDialogTheme);
        loadingDialog.setContentView(R.layout.dialog_loading);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }


}
