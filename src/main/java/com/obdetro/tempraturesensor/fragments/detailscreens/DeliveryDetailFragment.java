/*
 * Shows the delivery record of an order that the hosting activity received in its intent, and lets
 * the user update it in edit mode. init reads the order and the "isEdit" flag and binds the form,
 * then either uses the cached return reasons or fetches them; loadData fills the product list once
 * reasons are settled. In view mode the inputs are disabled and the add and submit buttons are
 * hidden. Picked photos come back through onActivityResult, and UploadToS3 shrinks each one,
 * uploads it to Amazon S3 and appends its public URL to the images list. Submit builds a JSON body
 * in getJson and sends it with updateOrder, which closes the activity on success. The loading
 * dialog created at the start of init is shared by getReasons, updateOrder and UploadToS3.
 */
package com.obdetro.tempraturesensor.fragments.detailscreens;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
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
import com.google.gson.reflect.TypeToken;
import com.obdetro.tempraturesensor.R;
import com.obdetro.tempraturesensor.adapter.DeliveryItemAdapter;
import com.obdetro.tempraturesensor.adapter.ImagesAdapter;
import com.obdetro.tempraturesensor.helper.SharedPreference;
import com.obdetro.tempraturesensor.models.MDImages;
import com.obdetro.tempraturesensor.models.MDProduct;
import com.obdetro.tempraturesensor.models.MDReason;
import com.obdetro.tempraturesensor.models.units.MDInTransitOrderUnits;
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

public class DeliveryDetailFragment extends Fragment {

    /**
     * Static, so the fetched reasons outlive this fragment and are shared by later instances; init
     * skips the network call while it holds at least one reason.
     */
    public static List<MDReason> reasons = new ArrayList<>();
    Button btnAddMore;
    Button btnSubmit;
    EditText etPrintName;
    TextView etDate;
    TextView etTime;
    EditText etComments;
    Spinner spStatus;
    RecyclerView recyclerView;
    RecyclerView rvImages;
    LinearLayout layoutNorecordFound;
    CheckBox cbNotPresent;
    View view;
    ImagesAdapter imagesAdapter;
    SharedPreference sharedPreference;
    MDInTransitOrderUnits item;
    /**
     * Read from the intent's "isEdit" extra. It decides whether the form is editable and whether
     * tapping a product opens the reason picker.
     */
    Boolean isEdit = false;
    /**
     * Replaced in loadData by the order's products when the order has any. getJson serialises it
     * and the reason picker writes into it by position.
     */
    List<MDProduct> itemList = new ArrayList<>();
    Dialog loadingDialog;
    DeliveryItemAdapter deliveryItemAdapter;
    /**
     * The list given to imagesAdapter. Uploaded URLs are appended here, and getJson sends its
     * paths as the "images" array.
     */
    List<MDImages> images = new ArrayList<>();

    public DeliveryDetailFragment() {

    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_delivery_detail, container, false);
        // Loaded before init, because getReasons and updateOrder read the "api_token" from it.
        sharedPreference = SharedPreference.getInstance(getContext());
        init(view);
        return view;
    }


    /**
     * Must run after sharedPreference is set. It expects a parcelable under "data" and
     * dereferences its order, status and not-present flag without null checks.
     */
    void init(View view) {
        // Creates loadingDialog first; getReasons, updateOrder and UploadToS3 all call show or
        // dismiss on it and would fail if it were still null.
        showLoadingDialog();
        item = getActivity().getIntent().getParcelableExtra("data");
        isEdit = getActivity().getIntent().getBooleanExtra("isEdit", false);

        btnAddMore = view.findViewById(R.id.btnAddMore);
        etPrintName = view.findViewById(R.id.etPrintName);
        etDate = view.findViewById(R.id.etDate);
        etTime = view.findViewById(R.id.etTime);
        etComments = view.findViewById(R.id.etComments);
        spStatus = view.findViewById(R.id.spStatus);
        layoutNorecordFound = view.findViewById(R.id.layoutNoRecord);
        cbNotPresent = view.findViewById(R.id.cbCustomerNotPresent);
        btnSubmit = view.findViewById(R.id.btnSubmit);
        recyclerView = view.findViewById(R.id.rvDeliveryItem);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        rvImages = view.findViewById(R.id.rvImages);
        rvImages.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));

        // A null image list from the order is replaced by an empty one, so the adapter and getJson
        // always have a list to work on.
        images = item.getOrder().getImages() != null ? item.getOrder().getImages() : new ArrayList<MDImages>();


        imagesAdapter = new ImagesAdapter(images, getContext());
        rvImages.setAdapter(imagesAdapter);

        // The spinner offers exactly these two labels, and submit accepts only the second one.
        List<String> status = new ArrayList<>();
        status.add("In transit");
        status.add("Completed");

        ArrayAdapter<String> statusAdapter = new ArrayAdapter<String>(getContext(), R.layout.spinner_dropdown, status);
        statusAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spStatus.setAdapter(statusAdapter);

        // The match ignores case; any status other than "In transit" selects "Completed".
        if (item.getOrder().getStatus().equalsIgnoreCase("In transit")) {
            spStatus.setSelection(0);
        } else {
            spStatus.setSelection(1);
        }

        etPrintName.setText(item.getOrder().getPrint_name());

        // The flag is a string: "1" checks the box, and any other value clears it.
        if (item.getOrder().getNot_present().equalsIgnoreCase("1"))
            cbNotPresent.setChecked(true);
        else cbNotPresent.setChecked(false);


        if (isEdit) {
            // In edit mode the date and time start at the current moment, passed to DateTime as
            // epoch seconds in string form.
            etTime.setText(DateTime.getInstance().getTimeFromTimeStamp("" + System.currentTimeMillis() / 1000));
            etDate.setText(DateTime.getInstance().getDateFromTimeStamp("" + System.currentTimeMillis() / 1000));

            if (item.getOrder().getComment() != null)
                etComments.setText(item.getOrder().getComment());

        } else {

            // View mode: the user cannot add photos, submit changes or edit any field, and
            // disabled fields get the greyed border.
            btnAddMore.setVisibility(View.GONE);
            btnSubmit.setVisibility(View.GONE);
            cbNotPresent.setEnabled(false);

            etTime.setEnabled(false);
            etDate.setEnabled(false);
            etTime.setBackgroundResource(R.drawable.ic_round_border_disable);
            etDate.setBackgroundResource(R.drawable.ic_round_border_disable);

            spStatus.setEnabled(false);
            spStatus.setBackgroundResource(R.drawable.ic_round_border_disable);
            etPrintName.setEnabled(false);
            etPrintName.setBackgroundResource(R.drawable.ic_round_border_disable);
            etComments.setEnabled(false);
            etComments.setBackgroundResource(R.drawable.ic_round_border_disable);


            if (item.getOrder().getComment() != null)
                etComments.setText(item.getOrder().getComment());

            // Shows the stored delivery time and date, converted by DateTime for display; a null
            // value shows as blank.
            etTime.setText(item.getOrder().getDelivery_time() != null ? DateTime.getInstance().parseTimeWithoutSeconds(item.getOrder().getDelivery_time()) : "");
            etDate.setText(item.getOrder().getDelivery_date() != null ? DateTime.getInstance().parseDateToddMMyyyy(item.getOrder().getDelivery_date()) : "");

        }

        btnAddMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The picker limits the image to 512 KB and 640 x 640 pixels. Its result arrives
                // in onActivityResult, which then starts the upload.
                ImagePicker.Companion.with(getActivity())
                        .compress(512)            //Final image size will be less than 512 KB
                        .maxResultSize(640, 640)    //Final image resolution will be at most 640 x 640
                        .start();

            }
        });


        etDate.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.N)
            @Override
            public void onClick(View v) {
                // Opens a date picker from DateTime, which writes the chosen date into etDate.
                DateTime.getInstance().showCalendar(getContext(), etDate);
            }
        });
        etTime.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.N)
            @Override
            public void onClick(View v) {
                DateTime.getInstance().showTimerPickerDialog(getContext(), etTime);
            }
        });

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The order cannot be submitted while its status is still "In transit".
                if (spStatus.getSelectedItem().toString().equalsIgnoreCase("In transit")) {
                    Toast.makeText(getContext(), "Please update delivery status", Toast.LENGTH_SHORT).show();
                } else {
                    updateOrder();
                }
            }
        });

        // With cached reasons the products load at once; otherwise getReasons fetches the reasons
        // and calls loadData itself.
        if (reasons != null && reasons.size() > 0) {
            loadData();
        } else getReasons();
    }


    /**
     * Shows the product list or the empty-state layout, and wires product taps to the reason
     * picker.
     */
    void loadData() {
        // Keeps the empty initial list when the order has no products, so the adapter still gets a
        // list.
        if (item.getOrder().getProducts().size() > 0) {
            itemList = item.getOrder().getProducts();
        }

        if (itemList.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            layoutNorecordFound.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            layoutNorecordFound.setVisibility(View.VISIBLE);
        }

        // The adapter is created even when the list is empty, so the tap listener below always has
        // an adapter to attach to.
        deliveryItemAdapter = new DeliveryItemAdapter(getContext(), itemList, true);
        recyclerView.setAdapter(deliveryItemAdapter);

        deliveryItemAdapter.setOnClickListener(new DeliveryItemAdapter.OnClickListener() {
            @Override
            public void onClick(final MDProduct item, final int positionItem) {
                // In view mode a tap only hides the keyboard; the picker opens only in edit mode.
                if (isEdit) {
                    if (reasons.size() > 0) {
                        final SimpleSearchDialogCompat dialog = new SimpleSearchDialogCompat(getContext(), "Choose one",
                                "Search...", null, (ArrayList<MDReason>) reasons,
                                new SearchResultListener<MDReason>() {
                                    @Override
                                    public void onSelected(BaseSearchDialogCompat dialog,
                                                           MDReason item, int position) {
                                        // positionItem is the tapped product's position, so the
                                        // chosen reason's id and title go into that entry of
                                        // itemList; the adapter is then refreshed to show the
                                        // title.
                                        itemList.get(positionItem).setReturn_reason(item.getId());
                                        itemList.get(positionItem).setReturn_reason_title(item.getReason());
                                        deliveryItemAdapter.notifyDataSetChanged();
                                        dialog.dismiss();
                                    }
                                });

                        dialog.show();
                    } else {
                        Toast.makeText(getContext(), "No reasons available", Toast.LENGTH_SHORT).show();
                    }
                }

                // Runs after every tap, in either mode.
                Helper.hideKeyboard(getContext(), view);
            }
        });
    }


    /**
     * Fetches the return reasons with the stored API token and then loads the products, whether
     * the request succeeds, fails or returns bad JSON.
     */
    void getReasons() {
        loadingDialog.show();
        AppClient.getInstance(getContext());
        Call<ResponseBody> call = AppClient.getClient().create(ApiInterface.class)
                .getReasons(sharedPreference.getString("api_token"));

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {

                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                if (response.isSuccessful()) {
                    try {
                        // The body is read once as a JSON object, and its "result" member is
                        // parsed by Gson into a list of MDReason.
                        JSONObject json = new JSONObject(response.body().string());
                        Type listType = new TypeToken<List<MDReason>>() {
                        }.getType();
                        // Replaces the static cache, so later fragments skip the fetch. If parsing
                        // throws, the previous contents stay.
                        reasons = new Gson()
                                .fromJson(json.get("result").toString(), listType);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Called even on a non-success response, so the product list still shows without
                // reasons; the picker then reports that none are available.
                loadData();

            }

            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, Throwable t) {
                Log.e("Error Api dropdown", "" + t.getMessage());
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                loadData();

            }
        });
    }

    /**
     * Sends the JSON from getJson for this order's id. getJson also stores the not-present flag on
     * the order, so it must run before the request is built.
     */
    void updateOrder() {
        loadingDialog.show();
        AppClient.getInstance(getContext());
        Call<ResponseBody> call = AppClient.getClient().create(ApiInterface.class)
                .updateOderDetail(sharedPreference.getString("api_token"), item.getOrder().getId(), getJson());

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {

                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                if (response.isSuccessful()) {
                    // On success the hosting activity closes. The body is parsed only after finish
                    // is called, and its value is not used.
                    getActivity().finish();
                    try {
                        JSONObject json = new JSONObject(response.body().string());

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // A non-success response shows a generic message and leaves the form open for
                    // another try.
                    Toast.makeText(getContext(), "Something went wrong", Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, Throwable t) {
                // A network failure only logs and closes the dialog; the user sees no message.
                Log.e("Error Api dropdown", "" + t.getMessage());
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }

            }
        });
    }


    /**
     * Builds the body for updateOrder from the current form. It returns "" if a JSONException is
     * thrown.
     */
    @SuppressLint("LongLogTag")
    public String getJson() {

        // Writes the checkbox into the order as "1" or "0"; the same value is then sent as
        // "not_present".
        if (cbNotPresent.isChecked())
            item.getOrder().setNot_present("1");
        else item.getOrder().setNot_present("0");


        // Only each image's path is sent, as a plain string array.
        JSONArray jsonImages = new JSONArray();
        for (MDImages image : images) {
            jsonImages.put(image.getPath());
        }

        JSONObject jsonObject = new JSONObject();
        try {

            JSONArray productArray = new JSONArray();
            // Each product is sent with its id and its return reason id; products never given a
            // reason send whatever getReturn_reason holds.
            for (int i = 0; i < itemList.size(); i++) {
                JSONObject json = new JSONObject();
                json.put("id", itemList.get(i).getId());
                json.put("return_reason", itemList.get(i).getReturn_reason());
                productArray.put(json);
            }
            jsonObject.put("products", productArray);
            jsonObject.put("images", jsonImages);
            // The shown date is converted back by DateTime into year-month-day form for the
            // server. The time is sent exactly as shown.
            jsonObject.put("delivery_date", DateTime.getInstance().parseDateToYyyyMMdd(etDate.getText().toString()));
            jsonObject.put("delivery_time", etTime.getText().toString());
            jsonObject.put("print_name", etPrintName.getText().toString());
            jsonObject.put("not_present", item.getOrder().getNot_present());
            jsonObject.put("comment", etComments.getText().toString());
            // The spinner label is sent as the status; submit only gets here when it is
            // "Completed".
            jsonObject.put("status", spStatus.getSelectedItem().toString());
            Log.e("-----data---", jsonObject.toString());
            return jsonObject.toString();


        } catch (JSONException e) {
            e.printStackTrace();
        }


        return "";


    }

    /**
     * Receives the ImagePicker result. A cancelled pick or any other non-OK result is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("ndgnjgn", "-------------------");
        if (resultCode == Activity.RESULT_OK) {

            Helper.isNetworkAvailable(getContext());
            // The picker's file path goes to UploadToS3, which shows the loading dialog in its
            // constructor on the main thread.
            String filePath = ImagePicker.Companion.getFilePath(data);

            UploadToS3 uploadToS3 = new UploadToS3(filePath);
            uploadToS3.execute();
        }
    }


    /**
     * Shrinks a picked image, uploads it to Amazon S3 on a background thread and, on the main
     * thread afterwards, adds its public URL to images.
     */
    public class UploadToS3 extends AsyncTask<Void, Void, Void> {

        /**
         * Holds the local file path on the way in and the public URL on the way out; an empty
         * string marks a failed upload.
         */
        String url;


        public UploadToS3(String url) {
            this.url = url;
            loadingDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {

            // Credentials and the bucket name are read from shared preferences for each upload.
            sharedPreference = SharedPreference.getInstance(getContext());

            try {

                // The image is scaled down before upload; if that step fails, the null file leads
                // to an exception below and so to an empty url.
                File file = saveBitmapToFile(new File(url));


                BasicAWSCredentials credentials = null;

                String accessKey = sharedPreference.getString("access_key");
                String secretKey = sharedPreference.getString("secret_key");
                String bucketName = sharedPreference.getString("aws_bucket_name");

                Log.e(">>>>>>>>>", "credentials loaded");

                credentials = new BasicAWSCredentials(accessKey, secretKey);

                // The object name uses the current epoch seconds, so two uploads in the same
                // second get the same key.
                final String imgFile = "Iffco_" + (System.currentTimeMillis() / 1000) + ".jpg";

                // Without a network connection no upload is tried and the url is cleared.
                if (Helper.isNetworkAvailable(getContext())) {
                    Log.e("s3========>", "upload: start");
                    TransferManager transferManager = new TransferManager(credentials);
                    Upload upload = transferManager.upload(bucketName, "uploads/" + imgFile, file);

                    Log.e("s3========>", "upload: inprogress");
                    // Blocks this background thread until the upload finishes; an error here ends
                    // in the catch block and clears the url.
                    upload.waitForCompletion();

                    Log.e("s3========>", "upload: complete");

                    AmazonS3Client s3Client = new AmazonS3Client(credentials);
                    // Makes the uploaded object publicly readable, so the URL built below can be
                    // opened without credentials.
                    s3Client.setObjectAcl(bucketName, "uploads/" + imgFile, CannedAccessControlList.PublicRead);
                    Log.e("file =====>", "https://" + bucketName + ".s3-eu-west-1.amazonaws.com/uploads/" + imgFile);
                    url = "https://" + bucketName + ".s3-eu-west-1.amazonaws.com/uploads/" + imgFile;
                } else {
                    url = "";
                }
            } catch (Exception ex) {
                Log.e("S3Upload", "exception in uploading file");
                ex.printStackTrace();
                // Any failure in the steps above clears the url, and onPostExecute then shows the
                // connection message.
                url = "";

            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // The dialog is closed on both outcomes before the result is checked.
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }


            // An empty url means no upload happened, so nothing is added to images.
            if (url.equalsIgnoreCase("")) {
                Toast.makeText(getContext(), "Please check your Internet connection, try again later", Toast.LENGTH_SHORT).show();
                return;
            }

            // Wraps the public URL as an image entry and refreshes the adapter so the new image
            // appears in the strip.
            MDImages mdImages = new MDImages();
            mdImages.setPath(url);
            images.add(mdImages);
            imagesAdapter.notifyDataSetChanged();
        }


        /**
         * Decodes the image at a power-of-two reduction near 100 pixels on its shorter side,
         * re-encodes it as JPEG at quality 95 into a temporary file and returns that file, or null
         * on any exception.
         */
        public File saveBitmapToFile(File file) {
            try {

                // BitmapFactory options to downsize the image
                BitmapFactory.Options o = new BitmapFactory.Options();
                // With inJustDecodeBounds set, the first decode reads only the width and height
                // into o, so the sample size on this pass has no effect.
                o.inJustDecodeBounds = true;
                o.inSampleSize = 6;
                // factor of downsizing the image

                FileInputStream inputStream = new FileInputStream(file);
                BitmapFactory.decodeStream(inputStream, null, o);
                inputStream.close();

                // The new size we want to scale to
                final int REQUIRED_SIZE = 100;

                // Find the correct scale value. It should be the power of 2.
                int scale = 1;
                // Doubles the scale while halving again would keep both sides at least 100. For
                // example, 640 x 480 gives scale 2 (320 x 240), then 4 (160 x 120), and stops
                // there because 640/4/2 = 80 is below 100.
                while (o.outWidth / scale / 2 >= REQUIRED_SIZE &&
                        o.outHeight / scale / 2 >= REQUIRED_SIZE) {
                    scale *= 2;
                }

                BitmapFactory.Options o2 = new BitmapFactory.Options();
                o2.inSampleSize = scale;
                inputStream = new FileInputStream(file);

                Bitmap selectedBitmap = null;
                // The second pass decodes the real pixels, reduced by the chosen scale.
                selectedBitmap = BitmapFactory.decodeStream(inputStream, null, o2);
                inputStream.close();

                // write the scaled image to a temporary file
                File outputFile = File.createTempFile("abc", "image");

                FileOutputStream outputStream = new FileOutputStream(outputFile);

                // The result is always written as JPEG at quality 95, whatever the source format.
                selectedBitmap.compress(Bitmap.CompressFormat.JPEG, 95, outputStream);
                outputStream.close();

                return outputFile;
            } catch (Exception e) {
                return null;
            }
        }

    }


    /**
     * Builds the shared loading dialog without showing it. Tapping outside it does not close it,
     * and it spans the full screen width.
     */
    void showLoadingDialog() {
        loadingDialog = new Dialog(getContext(), R.style.AlertDialogTheme);
        loadingDialog.setContentView(R.layout.dialog_loading);
        loadingDialog.setCanceledOnTouchOutside(false);
        Objects.requireNonNull(loadingDialog.getWindow()).setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

    }
}
