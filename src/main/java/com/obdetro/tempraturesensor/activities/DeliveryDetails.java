/*
 * Shows one in-transit delivery and lets the driver complete or cancel it. The order arrives as a
 * parcelable "data" extra, and a "cancel" flag switches between completing and cancelling. In
 * cancel mode the return reasons are fetched into a static list, and each product row can pick a
 * reason through a search dialog. On submit, getJson gathers product ids with chosen reasons,
 * images, the current date and time and the status, and updateOrder posts them; if the status has
 * not changed the screen just closes. Two tabs sit on a ViewPager, and activity results are
 * forwarded to its fragments.
 */
package com.obdetro.tempraturesensor.activities;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obdetro.tempraturesensor.R;
import com.obdetro.tempraturesensor.adapter.DeliveryItemAdapter;
import com.obdetro.tempraturesensor.adapter.TabsAdapter;
import com.obdetro.tempraturesensor.helper.SharedPreference;
import com.obdetro.tempraturesensor.models.MDImages;
import com.obdetro.tempraturesensor.models.MDProduct;
import com.obdetro.tempraturesensor.models.MDReason;
import com.obdetro.tempraturesensor.models.units.MDInTransitOrderUnits;
import com.obdetro.tempraturesensor.retrofit.ApiInterface;
import com.obdetro.tempraturesensor.retrofit.AppClient;
import com.obdetro.tempraturesensor.utils.DateTime;

import ir.mirrajabi.searchdialog.SimpleSearchDialogCompat;
import ir.mirrajabi.searchdialog.core.BaseSearchDialogCompat;
import ir.mirrajabi.searchdialog.core.SearchResultListener;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DeliveryDetails extends AppCompatActivity {
    ImageView imgBack,imgNavigation;
    TextView txtCustomerName,txtContactNumber,txtAddress,txtNotes,txtPostCode;
    Spinner spStatus;
    RecyclerView recyclerView;
    DeliveryItemAdapter deliveryItemAdapter;
    /**
     * layoutForComplete and layoutForCancel are mutually exclusive; isCancelled picks which one is
     * visible.
     */
    LinearLayout layoutNoRecordFound,layoutForComplete,layoutForCancel;
    SharedPreference sharedPreference;
    Dialog loadingDialog;
    Button btnSubmit;
    MDInTransitOrderUnits delivery;
    List<MDProduct> itemList=new ArrayList<>();
    /**
     * Static, so reasons fetched on one cancel screen stay available to later instances of this
     * activity until replaced.
     */
    public static List<MDReason> reasons=new ArrayList<>();
    /**
     * From the "cancel" extra; drives the visible layout, the status sent and whether rows allow
     * reason picking.
     */
    boolean isCancelled=false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Objects.requireNonNull(getSupportActionBar()).hide();
        // Keeps the display on while this screen is in front.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_delivery_details);
        init();
    }
    void init()
    {
        Intent intent=getIntent();
        delivery=intent.getParcelableExtra("data");
        isCancelled=intent.getBooleanExtra("cancel",false);
        sharedPreference=SharedPreference.getInstance(this);
        // Must run before getReasons, which shows this dialog.
        showLoadingDialog();
        // This check reads the order's original status, so it must stay before the local status is
        // overwritten with "Cancelled" below.
        if(delivery.getOrder().getStatus().equalsIgnoreCase("In transit") && isCancelled)
        {
            getReasons();
        }
        imgBack=findViewById(R.id.imgBack);
        imgNavigation=findViewById(R.id.imgNavigation);
        txtCustomerName=findViewById(R.id.txtCustomerName);
        txtContactNumber=findViewById(R.id.txtContactNumber);
        txtPostCode=findViewById(R.id.txtPostCode);
        txtAddress=findViewById(R.id.txtAddress);
        txtNotes=findViewById(R.id.txtNotes);
        spStatus=findViewById(R.id.spStatus);
        recyclerView=findViewById(R.id.rvDeliveryItem);
        btnSubmit=findViewById(R.id.btnSubmit);
        layoutNoRecordFound=findViewById(R.id.layoutNoRecord);
        layoutForComplete=findViewById(R.id.layoutForComplete);
        layoutForCancel=findViewById(R.id.layoutForCancel);
        TabLayout tabLayout = findViewById(R.id.tab_layout);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        if(isCancelled)
        {
            spStatus.setVisibility(View.GONE);
            // Changes only the local order object; with status "Cancelled" the spinner later
            // selects "Completed" and locks, and submit sees a change and calls updateOrder.
            delivery.getOrder().setStatus("Cancelled");
        }
        imgNavigation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds a maps directions URI with the order's latitude and longitude as the
                // destination and sends it explicitly to the Google Maps activity.
                Intent navigation = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://maps.google.com/maps?daddr=" + delivery.getOrder().getLat() +
                                "," + delivery.getOrder().getLng()));
                navigation.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
                startActivity(navigation);
            }
        });
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getJson is built here only for logging; updateOrder builds it again.
                Log.e("====data===>",getJson());
                // No request when the spinner still shows the current status or the order is
                // already completed. Example: status "In transit" with "Completed" chosen differs,
                // so the update is sent.
                if(delivery.getOrder().getStatus().equalsIgnoreCase(spStatus.getSelectedItem().toString()) ||
                delivery.getOrder().getStatus().equalsIgnoreCase("Completed"))
                {
                    finish();
                }
                else {
                    updateOrder();
                }
            }
        });

        if(isCancelled)
        {
            layoutForCancel.setVisibility(View.VISIBLE);
            layoutForComplete.setVisibility(View.GONE);
    }
        else
        {
            layoutForCancel.setVisibility(View.GONE);
            layoutForComplete.setVisibility(View.VISIBLE);
        }
        tabLayout.addTab(tabLayout.newTab().setText("Customer Details"));
        tabLayout.addTab(tabLayout.newTab().setText("Delivery Details"));

        final ViewPager viewPager = findViewById(R.id.view_pager);
        // Page count comes from the two tabs just added; the page listener and the tab listener
        // keep pager and tabs in step both ways.
        final TabsAdapter tabsAdapter = new TabsAdapter(getSupportFragmentManager(), tabLayout.getTabCount(),false);
        viewPager.setAdapter(tabsAdapter);
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        if(delivery!=null)
        {
            // Null fields are shown as empty text; the notes field is set as is.
            txtCustomerName.setText(delivery.getOrder().getCustomer_name()!=null?delivery.getOrder().getCustomer_name():"");
            txtContactNumber.setText(delivery.getOrder().getCustomer_mobile()!=null?delivery.getOrder().getCustomer_mobile():"");
            txtPostCode.setText(delivery.getOrder().getCustomer_postcode()!=null?delivery.getOrder().getCustomer_postcode():"");
            txtAddress.setText(delivery.getOrder().getCustomer_address_line_1()!=null?delivery.getOrder().getCustomer_address_line_1():"");
            txtNotes.setText(delivery.getOrder().getDecription());
            txtCustomerName.setBackgroundResource(R.drawable.ic_round_border_disable);
            // TYPE_NULL and the disabled background make these fields read-only.
            txtCustomerName.setInputType(InputType.TYPE_NULL);
            txtContactNumber.setBackgroundResource(R.drawable.ic_round_border_disable);
            txtContactNumber.setInputType(InputType.TYPE_NULL);
            txtPostCode.setBackgroundResource(R.drawable.ic_round_border_disable);
            txtPostCode.setInputType(InputType.TYPE_NULL);
            txtAddress.setBackgroundResource(R.drawable.ic_round_border_disable);
            txtAddress.setInputType(InputType.TYPE_NULL);
            txtNotes.setBackgroundResource(R.drawable.ic_round_border_disable);
            txtNotes.setInputType(InputType.TYPE_NULL);
            // Spinner index 0 is "In transit" and 1 is "Completed"; the selection code below
            // depends on that order.
            List<String> list=new ArrayList<>();
            list.add("In transit");
            list.add("Completed");
            ArrayAdapter arrayAdapter=new ArrayAdapter(this,R.layout.spinner_dropdown,list);
            arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spStatus.setAdapter(arrayAdapter);
            // Any status other than "In transit", including the locally set "Cancelled", selects
            // "Completed" and disables the spinner.
            if(delivery.getOrder().getStatus().equalsIgnoreCase("In transit"))
            {
                spStatus.setSelection(0);
            }
            else
            {
                spStatus.setSelection(1);
                spStatus.setEnabled(false);
            }
            loadData();
        }
    }
    /**
     * Posts getJson to the order update endpoint for this order's id; on success it shows a
     * message matching the mode and closes. Failures only log and dismiss the dialog.
     */
    void updateOrder()
    {
        loadingDialog.show();
        ApiInterface apiInterface=AppClient.getInstance(DeliveryDetails.this).getClient().create(ApiInterface.class);
        Call<ResponseBody> call=apiInterface.updateOderDetail(sharedPreference.getString("api_token"),delivery.getOrder().getId(),getJson());
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if(loadingDialog.isShowing())
                {
                    loadingDialog.dismiss();
                }
                if(response.isSuccessful())
                {
                    try {
                        if(isCancelled)
                        {
                            Toast.makeText(DeliveryDetails.this, "Order cancelled successfully", Toast.LENGTH_SHORT).show();
                        }
                        else
                        {
                            Toast.makeText(DeliveryDetails.this, "Order completed successfully", Toast.LENGTH_SHORT).show();
                        }

                        finish();
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("Error Api dropdown","" + t.getMessage());
                if(loadingDialog.isShowing())
                {
                    loadingDialog.dismiss();
                }
            }
        });
    }
    /**
     * Builds the update body: products as id and return_reason pairs, image paths, delivery date
     * and time from the current Unix time in seconds, and the status. Cancel mode always sends
     * "Cancelled", otherwise the spinner's text. Returns an empty string if a JSON put fails.
     */
    public String getJson()
    {
        JSONArray array=new JSONArray();
        for(MDImages image:images)
        {
            array.put(image.getPath());
        }

        JSONObject object=new JSONObject();
        try{
        JSONArray itemArray=new JSONArray();
        for(int i=0;i<itemList.size();i++)
        {
            JSONObject object1=new JSONObject();
            object1.put("id",itemList.get(i).getId());
            object1.put("return_reason",itemList.get(i).getReturn_reason());
            itemArray.put(object1);
        }
        object.put("products",itemArray);
        object.put("images",array);
        // Current milliseconds divided by 1000 gives whole seconds, passed as a string to the
        // DateTime formatter.
        object.put("delivery_date", DateTime.getInstance().getDateFromTimeStamp(System.currentTimeMillis()/1000+""));
        object.put("delivery_time", DateTime.getInstance().getTimeFromTimeStamp(System.currentTimeMillis()/1000+""));
        if(isCancelled)
        {
            object.put("status", "Cancelled");
        }
        else
        {
            object.put("status",spStatus.getSelectedItem().toString());
        }
        Log.e("-----data---",object.toString());
        return object.toString();
    } catch (JSONException e) {
        e.printStackTrace();
        return "";
    }
    }

    List<MDImages> images=new ArrayList<>();
    /**
     * Fetches return reasons into the static list; the body's "result" value is parsed as a list
     * of MDReason. Errors leave the previous list unchanged.
     */
    void getReasons()
    {
        loadingDialog.show();
        ApiInterface apiInterface=AppClient.getInstance(DeliveryDetails.this).getClient().create(ApiInterface.class);
        Call<ResponseBody> call=apiInterface.getReasons(sharedPreference.getString("api_token"));
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if(loadingDialog.isShowing())
                {
                    loadingDialog.dismiss();
                }
                if(response.isSuccessful())
                {
                    try {
                        JSONObject object=new JSONObject(response.body().string());
                        Type type =new TypeToken<List<MDReason>>(){}.getType();
                        reasons=new Gson().fromJson(object.get("result").toString(),type);

                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("Error Api dropdown","" + t.getMessage());
                if(loadingDialog.isShowing())
                {
                    loadingDialog.dismiss();
                }
            }
        });
    }
    /**
     * Uses the order's products when there are any; otherwise itemList stays empty and the
     * no-record layout is shown.
     */
    void loadData()
    {
        if(delivery.getOrder().getProducts().size()>0)
        {
            itemList=delivery.getOrder().getProducts();
        }
        if(itemList.size()>0)
        {
            recyclerView.setVisibility(View.VISIBLE);
            layoutNoRecordFound.setVisibility(View.GONE);
        }
        else{
            recyclerView.setVisibility(View.GONE);
            layoutNoRecordFound.setVisibility(View.VISIBLE);
        }
        // The adapter receives isCancelled along with the same list that getJson reads, so reasons
        // picked here are sent on submit.
        deliveryItemAdapter=new DeliveryItemAdapter(DeliveryDetails.this,itemList,isCancelled);
        recyclerView.setAdapter(deliveryItemAdapter);
        deliveryItemAdapter.setOnClickListener(new DeliveryItemAdapter.OnClickListener() {
            @Override
            public void onClick(MDProduct product, int positionItem) {
                // Completed orders ignore row taps. Reasons are fetched only in cancel mode, so
                // outside it the toast shows unless an earlier cancel screen filled the static
                // list.
                if(!delivery.getOrder().getStatus().equalsIgnoreCase("Completed"))
                {
                    if(reasons.size()>0)
                    {
                        new SimpleSearchDialogCompat(DeliveryDetails.this, "Choose one", "Search...", null,(ArrayList<MDReason>) reasons,
                                new SearchResultListener<MDReason>() {
                                    @Override
                                    public void onSelected(BaseSearchDialogCompat dialog,
                                                           MDReason item, int position) {
                                        // Stores the reason id, which getJson sends, and its title
                                        // for display, on the tapped row.
                                        itemList.get(positionItem).setReturn_reason(item.getId());
                                        itemList.get(positionItem).setReturn_reason_title(item.getReason());
                                        deliveryItemAdapter.notifyDataSetChanged();
                                        dialog.dismiss();
                                    }
                                }).show();
                    }
                    else
                    {
                        Toast.makeText(DeliveryDetails.this, "No reasons available", Toast.LENGTH_SHORT).show();
                    }

                }
            }
        });
    }
    void showLoadingDialog()
    {
        loadingDialog=new Dialog(this, R.style.AlertDialogTheme);
        loadingDialog.setContentView(R.layout.dialog_loading);
        loadingDialog.setCanceledOnTouchOutside(false);
        Objects.requireNonNull(loadingDialog.getWindow()).setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
    /**
     * Passes every result, whatever its request code, to each attached fragment, such as the tab
     * pages, so they can handle results from activities they started.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

}
