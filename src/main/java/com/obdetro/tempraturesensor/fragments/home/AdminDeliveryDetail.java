/*
 * Runs the admin form for creating or editing a delivery order. It reads the edit flag and the
 * order from the host activity's intent, then fetches return reasons, drivers and free units in a
 * chained series of API calls behind one loading dialog. It lets the admin pick a driver and unit,
 * add products, set return reasons per product and attach photos uploaded to S3. On submit it
 * checks the customer fields, which are static views on AdminCustomerDetail, geocodes the address,
 * builds a JSON body and posts it through addOrder. Orders whose status is Completed or Cancelled
 * are shown read-only.
 */
package com.obdetro.tempraturesensor.fragments.home;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.mobileconnectors.s3.transfermanager.TransferManager;
import com.amazonaws.mobileconnectors.s3.transfermanager.Upload;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.CannedAccessControlList;
import com.github.dhaval2404.imagepicker.ImagePicker;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.obdetro.tempraturesensor.R;
import com.obdetro.tempraturesensor.activities.OrderDetailAdmin;
import com.obdetro.tempraturesensor.adapter.DeliveryItemAdapter;
import com.obdetro.tempraturesensor.adapter.ImagesAdapter;
import com.obdetro.tempraturesensor.fragments.AdminCustomerDetail;
import com.obdetro.tempraturesensor.helper.SharedPreference;
import com.obdetro.tempraturesensor.models.MDDriver;
import com.obdetro.tempraturesensor.models.MDImages;
import com.obdetro.tempraturesensor.models.MDProduct;
import com.obdetro.tempraturesensor.models.MDReason;
import com.obdetro.tempraturesensor.models.MDUnits;
import com.obdetro.tempraturesensor.models.units.MDOrders;
import com.obdetro.tempraturesensor.retrofit.ApiInterface;
import com.obdetro.tempraturesensor.retrofit.AppClient;
import com.obdetro.tempraturesensor.utils.DateTime;
import com.obdetro.tempraturesensor.utils.Helper;

import ir.mirrajabi.searchdialog.SimpleSearchDialogCompat;
import ir.mirrajabi.searchdialog.core.BaseSearchDialogCompat;
import ir.mirrajabi.searchdialog.core.SearchResultListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Depends on the host activity's intent extras and on the static text fields of
 * AdminCustomerDetail, which must already hold views when submit runs.
 */
public class AdminDeliveryDetail extends Fragment {

    Button btnAddMore, btnSubmit;
    EditText etPrintName,  etComments;
    TextView txtUnits, txtDriver , etDate, etTime;
    LinearLayout layoutAdmin, layoutNorecordFound, layoutDeliveryDate, layoutDeliveryTime, layoutPrintName;
    RecyclerView rvImages, recyclerView;
    ImagesAdapter imagesAdapter;
    DeliveryItemAdapter deliveryItemAdapter;
    ImageView imgAddProduct;
    MDOrders item;
    Spinner spStatus;
    CheckBox cbNotPresent;
    Dialog loadingDialog;
    /**
     * Ids of the chosen unit and driver. They start empty, are set by the search dialogs or by
     * populateData in edit mode, and are sent unchanged by jsonAddOrder.
     */
    String unitID = "", driverID = "";
    /**
     * Coordinates as strings. jsonAddOrder clears and refills them on each call, and they stay
     * empty when geocoding finds nothing or fails.
     */
    String latitude = "", longitude = "";


    View view;
    SharedPreference sharedPreference;

    /**
     * isEdit comes from the intent extra "isEdit" and decides whether item is a fresh MDOrders or
     * the order passed in.
     */
    Boolean isEdit = false, isAdmin = false, isNew = false;

    /**
     * Static, so every instance of this fragment class shares it. getReasons replaces it as a
     * whole, and both reason pickers read it.
     */
    public static List<MDReason> reasons = new ArrayList<>();

    List<MDDriver> driverList = new ArrayList<>();
    List<MDUnits> unitsList = new ArrayList<>();
    /**
     * Products shown in the delivery list. In edit mode it becomes the list returned by
     * item.getProducts(), so addProduct appends to that list.
     */
    List<MDProduct> itemList = new ArrayList<>();
    /**
     * ImagesAdapter is built over this same list instance in init. The list must therefore be
     * changed in place with addAll/add and then notified, never reassigned.
     */
    List<MDImages> images = new ArrayList<>();

    String emailPattern = "[a-zA-Z0-9._%+-]+@[a-zA-Z0-9.-]+\\.[a-zA-Z]+";

    @SuppressLint("SetTextI18n")
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // sharedPreference must be set before init, because getReasons reads the api_token from it
        // straight away.
        view = inflater.inflate(R.layout.fragment_admin_delivery_detail, container, false);
        sharedPreference = SharedPreference.getInstance(getContext());
        init(view);
        return view;
    }

    @SuppressLint({"SetTextI18n", "WrongConstant"})
    void init(View view) {
        // Has to come first, because getReasons calls loadingDialog.show() and would otherwise
        // find no dialog.
        showLoadingDialog();

        Intent i = getActivity().getIntent();
        // Edit mode is decided by the host activity's intent. When editing, the order arrives as
        // the parcelable extra "data"; otherwise an empty MDOrders is used.
        isEdit = i.getBooleanExtra("isEdit", false);
        if (!isEdit) {
            item = new MDOrders();
        }else {
            item = i.getParcelableExtra("data");
        }

        btnAddMore = view.findViewById(R.id.btnAddMore);
        etPrintName = view.findViewById(R.id.etPrintName);
        etDate = view.findViewById(R.id.etDate);
        etTime = view.findViewById(R.id.etTime);
        etComments = view.findViewById(R.id.etComments);
        spStatus = view.findViewById(R.id.spStatus);


        layoutNorecordFound = view.findViewById(R.id.layoutNoRecord);
        layoutAdmin = view.findViewById(R.id.layoutAdmin);
        layoutDeliveryDate = view.findViewById(R.id.layoutDeliveryDate);
        layoutDeliveryTime = view.findViewById(R.id.layoutDeliveryTime);
        layoutPrintName = view.findViewById(R.id.layoutPrintName);
        imgAddProduct = view.findViewById(R.id.imgAddProduct);

        txtDriver = view.findViewById(R.id.txtDriver);
        txtUnits = view.findViewById(R.id.txtUnits);
        cbNotPresent = view.findViewById(R.id.cbCustomerNotPresent);
        btnSubmit = view.findViewById(R.id.btnSubmit);

        recyclerView = view.findViewById(R.id.rvDeliveryItem);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));


        rvImages = view.findViewById(R.id.rvImages);
        // Horizontal strip of uploaded photos, bound to the images list that onPostExecute of
        // UploadToS3 adds to.
        rvImages.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        imagesAdapter = new ImagesAdapter(images, getContext());
        rvImages.setAdapter(imagesAdapter);

        txtDriver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens only after getDrivers has loaded at least one driver. A pick
                // sets both the visible name and driverID, which decides the status sent on
                // submit.
                if (driverList.size() > 0) {
                    SimpleSearchDialogCompat dialog1;
                    // The cast holds because driverList starts as an ArrayList and Gson builds an
                    // ArrayList for a List type.
                    dialog1 = new SimpleSearchDialogCompat(getContext(), "Choose one",
                            "Search...", null, (ArrayList<MDDriver>) driverList,
                            new SearchResultListener<MDDriver>() {
                                @Override
                                public void onSelected(BaseSearchDialogCompat baseSearchDialogCompat,
                                                       MDDriver dataObject, int position) {
                                    txtDriver.setText(dataObject.getDriver_name());
                                    driverID = dataObject.getUser_id();
                                    baseSearchDialogCompat.dismiss();
                                }
                            });
                    dialog1.show();
                }
                else {
                    Toast.makeText(getContext(), "No drivers available", Toast.LENGTH_SHORT).show();
                }
                Helper.hideKeyboard(getContext(), view);
            }
        });

        txtUnits.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // Same pattern as the driver picker. The chosen unit's id goes into unitID for the
               // "unit_id" field.
               if (unitsList.size() > 0){
                   SimpleSearchDialogCompat dialog1;
                   dialog1 = new SimpleSearchDialogCompat(getContext(), "Choose one",
                           "Search...", null, (ArrayList<MDUnits>) unitsList,
                           new SearchResultListener<MDUnits>() {
                               @Override
                               public void onSelected(BaseSearchDialogCompat baseSearchDialogCompat,
                                                      MDUnits dataObject, int position) {
                                   txtUnits.setText(dataObject.getTitle());
                                   unitID = dataObject.getId();
                                   baseSearchDialogCompat.dismiss();
                               }
                           });
                   dialog1.show();
               }
               else {
                   Toast.makeText(getContext(), "No units available", Toast.LENGTH_SHORT).show();
               }
                Helper.hideKeyboard(getContext(), view);
            }
        });



        imgAddProduct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addProduct();
            }
        });

        btnAddMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the image picker with a size limit of 512 passed to compress and a maximum
                // of 640x640. The chosen file path is handled in onActivityResult.
                ImagePicker.Companion.with(getActivity())
                        .compress(512)
                        .maxResultSize(640, 640)
                        .start();

            }
        });

        etDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // DateTime writes the picked date straight into etDate, and the time picker below
                // does the same for etTime.
                DateTime.getInstance().showCalendar(getContext(), etDate);
            }
        });

        etTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DateTime.getInstance().showTimerPickerDialog(getContext(), etTime);
            }
        });

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // In edit mode a Completed or Cancelled order can't be resubmitted, so submit only
                // closes the activity. populateData also hides the button in that case.
                if (isEdit && (item.getStatus().equalsIgnoreCase("Completed")
                        || item.getStatus().equalsIgnoreCase("Cancelled"))) {
                    getActivity().finish();
                }
                else {
                    // These fields live on the customer tab. On failure the pager switches to page
                    // 0 so the admin sees what is missing.
                    if (!Helper.getInstance().isValid(new EditText[]{AdminCustomerDetail.txtDeliveryId,
                            AdminCustomerDetail.txtCustomerName, AdminCustomerDetail.txtCity,
                            AdminCustomerDetail.txtPostCode, AdminCustomerDetail.txtEmail, AdminCustomerDetail.txtAddress})) {
                        Toast.makeText(getContext(), "Please fill all the mandatory fields", Toast.LENGTH_SHORT).show();
                        OrderDetailAdmin.viewPager.setCurrentItem(0);
                    } else {
                        // The email is checked only after the mandatory check, so an empty email
                        // is reported as missing rather than invalid.
                        if (!AdminCustomerDetail.txtEmail.getText().toString().matches(emailPattern)) {
                            AdminCustomerDetail.txtEmail.setError("Invalid email");
                            Toast.makeText(getContext(), "Please enter a valid email", Toast.LENGTH_SHORT).show();
                            OrderDetailAdmin.viewPager.setCurrentItem(0);
                        } else {
                            // addOder runs only when a network is available. Otherwise a toast is
                            // shown and nothing is sent.
                            if (Helper.getInstance().isNetworkAvailable(getContext())) {
                                addOder();
                            } else {
                                Toast.makeText(getContext(), "Please check your internet connection and try again", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }
            }
        });


        // getReasons only starts the async chain, while populateStatuses and populateData run at
        // once. populateData therefore sees the still-empty driverList, and getDrivers sets the
        // driver name again once its response arrives.
        getReasons();

        populateStatuses();

        populateData();


    }

    /**
     * The statuses offered depend on the current status, compared ignoring case. Assigned offers
     * Assigned and In transit. In transit offers In transit, Cancelled and Completed. Any other
     * status, and every new order, gets all four.
     */
    void populateStatuses() {
        List<String> status = new ArrayList<>();
        if (isEdit) {
            if (item.getStatus().equalsIgnoreCase("Assigned")) {
                status.add("Assigned");
                status.add("In transit");
            }
            else if (item.getStatus().equalsIgnoreCase("In transit")) {
                status.add("In transit");
                status.add("Cancelled");
                status.add("Completed");
            }
            else {
                status.add("Assigned");
                status.add("In transit");
                status.add("Cancelled");
                status.add("Completed");
            }
        }
        else {
            status.add("Assigned");
            status.add("In transit");
            status.add("Cancelled");
            status.add("Completed");
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), R.layout.spinner_dropdown, status);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spStatus.setAdapter(adapter);
        // Selects the entry equal to the order's status, ignoring case. If none matches, for
        // example "Unassigned", the spinner stays on its first entry, Assigned.
        if (isEdit) {
            for (int i = 0; i < status.size(); i++){
                if (item.getStatus().equalsIgnoreCase(status.get(i))) {
                    spStatus.setSelection(i);
                }
            }
        }
        else {
            spStatus.setSelection(0);
        }
    }

    @SuppressLint("SetTextI18n")
    void populateData() {
        // Acts only in edit mode. For a new order the list views keep their layout state until
        // addProduct first calls loadData.
        if (isEdit) {
            if (item.getUnits() != null && item.getUnits().size() > 0) {
                // Only the first unit of the order is used. With no units, unitID stays empty.
                unitID = item.getUnits().get(0).getUnit_id();
            }
            else {
                unitID = "";
            }
            driverID = item.getDriver_id();
            itemList = item.getProducts();
            if (item.getImages() != null) {
                images.addAll(item.getImages());
            }

            if (item.getComment() != null) {
                etComments.setText(item.getComment());
            }
            // Binds the order's products before the driver lookup below.
            loadData();
            Log.e("==size=>", "" + driverList.size());
            // The driver name is found by comparing ids ignoring case. On first load driverList is
            // still empty here, so getDrivers repeats this lookup.
            for (MDDriver obj : driverList) {
                if (obj.getUser_id().equalsIgnoreCase(item.getDriver_id())) {
                    txtDriver.setText(obj.getDriver_name());
                    break;
                }
            }
            if (item.getUnits() != null && item.getUnits().size() > 0) {
                txtUnits.setText(item.getUnits().get(0).getTitle());
            }
            // Finished orders are locked. Every input is disabled with the greyed border, the
            // delivery date, time and print-name rows are shown, and photo, product and submit
            // controls are hidden.
            if (item.getStatus().equalsIgnoreCase("Completed") || item.getStatus().equalsIgnoreCase("Cancelled")){
                btnAddMore.setVisibility(View.GONE);
                btnSubmit.setVisibility(View.GONE);
                cbNotPresent.setVisibility(View.VISIBLE);
                cbNotPresent.setEnabled(false);
                txtUnits.setEnabled(false);
                txtUnits.setBackgroundResource(R.drawable.ic_round_border_disable);
                txtDriver.setBackgroundResource(R.drawable.ic_round_border_disable);
                txtDriver.setEnabled(false);
                etTime.setEnabled(false);
                etTime.setBackgroundResource(R.drawable.ic_round_border_disable);
                etDate.setBackgroundResource(R.drawable.ic_round_border_disable);
                etDate.setEnabled(false);
                layoutDeliveryDate.setVisibility(View.VISIBLE);
                layoutDeliveryTime.setVisibility(View.VISIBLE);
                layoutPrintName.setVisibility(View.VISIBLE);
                spStatus.setEnabled(false);
                spStatus.setBackgroundResource(R.drawable.ic_round_border_disable);
                etPrintName.setEnabled(false);
                etPrintName.setBackgroundResource(R.drawable.ic_round_border_disable);
                etComments.setEnabled(false);
                etComments.setBackgroundResource(R.drawable.ic_round_border_disable);

                // Time and date are formatted only when present. Otherwise the fields are set to
                // empty text.
                String time = "";
                if (item.getDelivery_time() != null) {
                    time = DateTime.getInstance().parseTimeWithoutSeconds(item.getDelivery_time());
                }
                etTime.setText(time);


                String date = "";
                if (item.getDelivery_date() != null) {
                    date = DateTime.getInstance().parseDateToddMMyyyy(item.getDelivery_date());
                }
                etDate.setText(date);

                imgAddProduct.setVisibility(View.INVISIBLE);
            }
        }

    }

    /**
     * Shows either the product list or the no-record layout depending on itemList size. It then
     * rebuilds the adapter over itemList, so it is safe to call again after each change.
     */
    void loadData() {
        if (itemList.size() > 0 ) {
            recyclerView.setVisibility(View.VISIBLE);
            layoutNorecordFound.setVisibility(View.GONE);
        }
        else {
            recyclerView.setVisibility(View.GONE);
            layoutNorecordFound.setVisibility(View.VISIBLE);
        }
        deliveryItemAdapter = new DeliveryItemAdapter(getContext(), itemList, true);
        recyclerView.setAdapter(deliveryItemAdapter);
        deliveryItemAdapter.setOnClickListener(new DeliveryItemAdapter.OnClickListener() {
            @Override
            public void onClick(MDProduct mdProduct, int position) {

                // Tapping a product opens the reason picker. The chosen reason's id and title are
                // written into that product, and the list is refreshed.
                if (reasons.size() > 0) {
                    SimpleSearchDialogCompat dialog1;
                    dialog1 = new SimpleSearchDialogCompat(getContext(), "Choose one",
                            "Search...", null, (ArrayList<MDReason>) reasons,
                            new SearchResultListener<MDReason>() {
                                @Override
                                public void onSelected(BaseSearchDialogCompat baseSearchDialogCompat,
                                                       MDReason dataObject, int reasonPosition) {
                                    // Uses the product's list position from the adapter click, not
                                    // reasonPosition, which is the reason's index in the picker.
                                    itemList.get(position).setReturn_reason(dataObject.getId());
                                    itemList.get(position).setReturn_reason_title(dataObject.getReason());
                                    deliveryItemAdapter.notifyDataSetChanged();
                                    baseSearchDialogCompat.dismiss();
                                }
                            });
                    dialog1.show();
                }
                else {
                    Toast.makeText(getContext(), "No reasons available", Toast.LENGTH_SHORT).show();
                }
                Helper.hideKeyboard(getContext(), view);
            }
        });

    }

    /**
     * Opens a full-width dialog for a new product. The id is the current epoch time in seconds as
     * a string, so two products added within the same second get the same id.
     */
    void addProduct() {
        Dialog dialog = new Dialog(getContext(), R.style.AlertDialogTheme);
        dialog.setContentView(R.layout.add_product_popup);
        Button btnAdd = dialog.findViewById(R.id.btnAdd);
        EditText etName = dialog.findViewById(R.id.etName);
        EditText etQty = dialog.findViewById(R.id.etQty);
        EditText etPrice = dialog.findViewById(R.id.etPrice);
        TextView txtReason = dialog.findViewById(R.id.txtReason);
        MDProduct product = new MDProduct();
        long tsLong = System.currentTimeMillis() / 1000;
        product.setId("" + tsLong);
        txtReason.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (reasons.size() > 0) {
                    SimpleSearchDialogCompat dialog1;
                    dialog1 = new SimpleSearchDialogCompat(getContext(), "Choose one",
                            "Search...", null, (ArrayList<MDReason>) reasons,
                            new SearchResultListener<MDReason>() {
                                @Override
                                public void onSelected(BaseSearchDialogCompat baseSearchDialogCompat,
                                                       MDReason dataObject, int position) {
                                    // Picking a reason stores its id and title on the pending
                                    // product and shows the title in the dialog.
                                    product.setReturn_reason(dataObject.getId());
                                    product.setReturn_reason_title(dataObject.getReason());
                                    txtReason.setText(dataObject.getReason());
                                    baseSearchDialogCompat.dismiss();
                                }
                            });
                    dialog1.show();
                }
                else {
                    Toast.makeText(getContext(), "No reasons available", Toast.LENGTH_SHORT).show();
                }
            }
        });

        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Name, price and quantity are stored exactly as typed, so empty inputs become
                // empty strings.
                product.setItem(etName.getText().toString());
                product.setPrice(etPrice.getText().toString());
                product.setQty(etQty.getText().toString());
                product.setReturn_reason(txtReason.getText().toString());
                itemList.add(product);
                // loadData creates the adapter if this is the first product of a new order and
                // switches off the no-record view. notifyDataSetChanged then refreshes it.
                loadData();
                deliveryItemAdapter.notifyDataSetChanged();
                String p = new Gson().toJson(product);
                Log.e("=== new ===>", p);
                dialog.dismiss();
            }
        });

        dialog.show();
        // The window layout is set after show() so the dialog spans the full screen width.
        dialog.setCanceledOnTouchOutside(false);

        Window window = dialog.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * First step of a chain: reasons, then drivers, then free units. Each step starts the next
     * from onResponse even when the HTTP status is an error. A transport failure in onFailure ends
     * the chain and only dismisses the loading dialog.
     */
    void getReasons() {
        loadingDialog.show();
        AppClient.getInstance(getContext());
        Call<ResponseBody> call = AppClient.getClient().create(ApiInterface.class).getReasons(sharedPreference.getString("api_token"));
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    try {
                        // The body is expected to be a JSON object whose "result" array Gson maps
                        // to the list. A parse error is only logged and leaves the previous list
                        // in place.
                        JSONObject jsonObject = new JSONObject(response.body().string());
                        Type type = new TypeToken<List<MDReason>>(){}.getType();
                        reasons = new Gson().fromJson(jsonObject.get("result").toString(), type);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                getDrivers();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("Error Api dropdown", "" + t.getMessage());
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }
        });
    }

    void getDrivers() {
        AppClient.getInstance(getContext());
        Call<ResponseBody> call = AppClient.getClient().create(ApiInterface.class).getDrivers(sharedPreference.getString("api_token"));
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.body().string());
                        Type type = new TypeToken<List<MDDriver>>(){}.getType();
                        // Replaces driverList. In edit mode it then sets the driver name, because
                        // populateData ran before this list existed.
                        driverList = new Gson().fromJson(jsonObject.get("result").toString(), type);
                        if (isEdit) {
                            for (MDDriver obj : driverList) {
                                if (obj.getUser_id().equalsIgnoreCase(item.getDriver_id())) {
                                    txtDriver.setText(obj.getDriver_name());
                                    break;
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                getFreeUnits();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("Error Api dropdown", "" + t.getMessage());
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }
        });
    }

    void getFreeUnits() {
        AppClient.getInstance(getContext());
        Call<ResponseBody> call = AppClient.getClient().create(ApiInterface.class).getFreeUnits(sharedPreference.getString("api_token"));
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Last step of the chain, so the loading dialog shown in getReasons is dismissed
                // here whether or not the call succeeded.
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                if (response.isSuccessful()) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.body().string());
                        Type type = new TypeToken<List<MDUnits>>(){}.getType();
                        unitsList = new Gson().fromJson(jsonObject.get("result").toString(), type);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("Error Api dropdown", "" + t.getMessage());
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }
        });
    }

    /**
     * Only builds the dialog. It is shown by getReasons, by addOder and by the UploadToS3
     * constructor.
     */
    void showLoadingDialog() {
        loadingDialog = new Dialog(getContext(), R.style.AlertDialogTheme);
        loadingDialog.setContentView(R.layout.dialog_loading);
        loadingDialog.setCanceledOnTouchOutside(false);
        Window window = loadingDialog.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Builds the order body and has side effects: it sets item's not_present flag and refreshes
     * latitude and longitude. Geocoding runs synchronously on the calling thread, which is the UI
     * thread when called from addOder.
     */
    JsonObject jsonAddOrder() {

        if (cbNotPresent.isChecked()) {
            item.setNot_present("1");
        }
        else {
            item.setNot_present("0");
        }

        // The geocoding query is the address plus the non-empty city and country, each joined with
        // ", ". For example, "Main St", "Springfield" and an empty country give "Main St,
        // Springfield".
        String address = AdminCustomerDetail.txtAddress.getText().toString();
        if (!AdminCustomerDetail.txtCity.getText().toString().isEmpty()) {
            address = address.concat(", " + AdminCustomerDetail.txtCity.getText().toString());
        }
        if (!AdminCustomerDetail.txtCountry.getText().toString().isEmpty()) {
            address = address.concat(", " + AdminCustomerDetail.txtCountry.getText().toString());
        }
        Geocoder geocoder;
        List<Address> addresses = null;
        geocoder = new Geocoder(getContext());
        latitude = "";
        longitude = "";
        try {
            // Asks for at most one match. An IOException or an empty result leaves latitude and
            // longitude empty.
            addresses = geocoder.getFromLocationName(address, 1);
            if (addresses.size() > 0) {
                double lat = addresses.get(0).getLatitude();
                double lng = addresses.get(0).getLongitude();
                latitude = "" + lat;
                longitude = "" + lng;
                Log.e("===address===>", address);
                Log.e("===lat===>", latitude + "----" + longitude);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        JSONObject jsonObject = new JSONObject();
        try {
            JSONArray products = new JSONArray();
            // Each product sends only name, price and quantity.
            for(int i=0; i < itemList.size(); i++) {
                JSONObject o = new JSONObject();
                o.put("name", itemList.get(i).getItem());
                o.put("price", itemList.get(i).getPrice());
                o.put("quantity", itemList.get(i).getQty());
                products.put(o);
            }

            JSONArray imagesArray = new JSONArray();
            // Sends the stored image paths, which are the public S3 URLs set by UploadToS3.
            for (MDImages image: images) {
                imagesArray.put(image.getPath());
            }

            JSONObject customerObj = new JSONObject();
            customerObj.put("name", AdminCustomerDetail.txtCustomerName.getText().toString());
            customerObj.put("contact", AdminCustomerDetail.txtContactNumber.getText().toString());
            customerObj.put("address", AdminCustomerDetail.txtAddress.getText().toString());
            customerObj.put("address_2", AdminCustomerDetail.txtAddress2.getText().toString());
            customerObj.put("city", AdminCustomerDetail.txtCity.getText().toString());
            customerObj.put("country", AdminCustomerDetail.txtCountry.getText().toString());
            customerObj.put("county", AdminCustomerDetail.txtCounty.getText().toString());
            customerObj.put("lat", latitude);
            customerObj.put("lng", longitude);
            customerObj.put("email", AdminCustomerDetail.txtEmail.getText().toString());
            customerObj.put("post_zip_code", AdminCustomerDetail.txtPostCode.getText().toString());
            jsonObject.put("customer", customerObj);


            jsonObject.put("products", products);
            jsonObject.put("orderRef", AdminCustomerDetail.txtDeliveryId.getText().toString());
            jsonObject.put("value", AdminCustomerDetail.txtOrderNo.getText().toString());
            jsonObject.put("driver_id", driverID);
            jsonObject.put("unit_id", unitID);
            jsonObject.put("images", imagesArray);
            jsonObject.put("print_name", etPrintName.getText().toString());
            jsonObject.put("decription", AdminCustomerDetail.txtNotes.getText().toString());
            jsonObject.put("comment" , etComments.getText().toString());
            // The spinner status is sent only when a real driver is set. A null, empty or "0"
            // driverID forces "Unassigned", so a new order with status Assigned but no driver is
            // sent as Unassigned.
            if (driverID != null && !driverID.isEmpty() && !driverID.equalsIgnoreCase("0")) {
                jsonObject.put("status", spStatus.getSelectedItem().toString());
            }
            else {
                jsonObject.put("status", "Unassigned");
            }
            // not_present is sent as the integer 1 or 0, taken from the "1"/"0" string set at the
            // top of this method.
            jsonObject.put("not_present", item.getNot_present().equalsIgnoreCase("1") ? 1 : 0);
            // Converts the org.json object to a Gson JsonObject for the Retrofit call. On a
            // JSONException an empty JsonObject is returned and still posted.
            JsonObject obj = (JsonObject) new JsonParser().parse(jsonObject.toString());
            Log.e("-----data---", obj.toString());
            return obj;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new JsonObject();
    }

    /**
     * Posts the order built by jsonAddOrder with the stored api_token. A successful response shows
     * a toast and closes the activity, a non-success response shows an error toast, and a
     * transport failure only hides the loading dialog.
     */
    void addOder() {
        loadingDialog.show();
        AppClient.getInstance(getContext());
        Call<ResponseBody> call = AppClient.getClient().create(ApiInterface.class).addOrder(sharedPreference.getString("api_token"), jsonAddOrder());
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                if (response.isSuccessful()) {
                    try {
                        // The body is parsed only as JSON. If that throws, no toast is shown and
                        // the activity stays open.
                        JSONObject jsonObject = new JSONObject(response.body().string());
                        if (isEdit) {
                            Toast.makeText(getContext(), "Order updated Successfully", Toast.LENGTH_SHORT).show();
                        }
                        else {
                            Toast.makeText(getContext(), "Order added Successfully", Toast.LENGTH_SHORT).show();
                        }
                        getActivity().finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                else {
                    Toast.makeText(getContext(), "Order can't be edit.", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("Error Api dropdown", "" + t.getMessage());
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("ndgnjgn" ,"-------------------");
        if (resultCode == Activity.RESULT_OK) {
            Helper.isNetworkAvailable(getContext());
            String imagePath = ImagePicker.Companion.getFilePath(data);

            new UploadToS3(imagePath).execute();
        }
    }

    /**
     * The constructor runs on the caller's thread and shows the loading dialog. doInBackground
     * downsizes and uploads the file and turns url into the public URL, or into an empty string on
     * failure. onPostExecute, back on the UI thread, hides the dialog and adds the image.
     */
    public class UploadToS3 extends AsyncTask<Void, Void, Void> {

        String url;

        public UploadToS3(String path) {
            url = path;
            loadingDialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {

            // The AWS keys and the bucket name are read from shared preferences on the background
            // thread.
            sharedPreference = SharedPreference.getInstance(getContext());
            try {
                File file = saveBitmapToFile(new File(url));
                String access_key = sharedPreference.getString("access_key");
                String secret_key = sharedPreference.getString("secret_key");
                String bucketName = sharedPreference.getString("aws_bucket_name");

                BasicAWSCredentials awsCreds = new BasicAWSCredentials(access_key, secret_key);
                long ts = System.currentTimeMillis()/1000;
                // The object name combines a fixed prefix, epoch seconds and a random UUID.
                // Uploads in the same second still get distinct keys under "uploads/".
                String imgFile = "Acme_" + ts + "_" + UUID.randomUUID().toString() + ".jpg";
                if (Helper.isNetworkAvailable(getContext())) {
                    Log.e("s3========>", "upload: start");
                    TransferManager tm = new TransferManager(awsCreds);
                    Upload uploadTransfer = tm.upload(bucketName, "uploads/" + imgFile, file);
                    Log.e("s3========>", "upload: inprogress");
                    // Blocks this background thread until the upload finishes. The public-read ACL
                    // is applied after that, once the object exists in the bucket.
                    uploadTransfer.waitForCompletion();
                    Log.e("s3========>", "upload: complete");
                    AmazonS3Client s3Client = new AmazonS3Client(awsCreds);
                    s3Client.setObjectAcl(bucketName, "uploads/" + imgFile, CannedAccessControlList.PublicRead);
                    Log.e("file =====>", "https://" + bucketName + ".s3-eu-west-1.amazonaws.com/uploads/" + imgFile);
                    // url now holds the public address built from the bucket name and object key.
                    // An empty string tells onPostExecute that the upload failed.
                    url = "https://" + bucketName + ".s3-eu-west-1.amazonaws.com/uploads/" + imgFile;
                } else {
                    url = "";
                }
            } catch (Exception e) {
                Log.e("S3Upload", "exception in uploading file");
                e.printStackTrace();
                url = "";
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            // A failed upload only shows a toast, so nothing is added to images.
            if (url.equalsIgnoreCase("")) {
                Toast.makeText(getContext(), "Please check your Internet connection, try again later", Toast.LENGTH_SHORT).show();
                return;
            }
            MDImages obj = new MDImages();
            obj.setPath(url);
            images.add(obj);
            imagesAdapter.notifyDataSetChanged();
        }

        /**
         * Downsizes the picked image before upload. The first decode reads only the dimensions,
         * and the second decodes with a power-of-two sample size and writes a JPEG at quality 95
         * to a temp file. Any exception returns null.
         */
        public File saveBitmapToFile(File file) {

            try {
                // BitmapFactory options to downsize the image
                BitmapFactory.Options o = new BitmapFactory.Options();
                o.inJustDecodeBounds = true;
                o.inSampleSize = 6;

                FileInputStream inputStream = new FileInputStream(file);
                BitmapFactory.decodeStream(inputStream, null, o);
                inputStream.close();

                // The new size we want to scale to
                final int REQUIRED_SIZE = 100;

                // Find the correct scale value. It should be the power of 2.
                int scale = 1;
                // Doubles scale while both halved sides stay at or above 100. For 640x480: 320/240
                // gives 2, then 160/120 gives 4, then 80 is below 100, so scale is 4 and the
                // bitmap decodes at about 160x120.
                while (o.outWidth / scale / 2 >= REQUIRED_SIZE && o.outHeight / scale / 2 >= REQUIRED_SIZE) {
                    scale *= 2;
                }

                BitmapFactory.Options o2 = new BitmapFactory.Options();
                o2.inSampleSize = scale;
                inputStream = new FileInputStream(file);

                Bitmap selectedBitmap = null;
                selectedBitmap = BitmapFactory.decodeStream(inputStream, null, o2);
                inputStream.close();

                // write the downscaled image to a temporary file
                file = File.createTempFile("abc", "image");

                FileOutputStream outputStream = new FileOutputStream(file);

                selectedBitmap.compress(Bitmap.CompressFormat.JPEG, 95, outputStream);
                outputStream.close();

                return file;
            } catch (Exception e) {
                return null;
            }
        }
    }
}
