/*
 * Shows and collects the customer part of an admin order form, which is page 0 of
 * OrderDetailAdmin's view pager. In edit mode it fills the fields from the MDOrders intent extra;
 * for completed or cancelled orders it also locks every field and hides the Next button. On Next,
 * required fields are checked in a fixed order. Once they pass, the customer's address is
 * geocoded, a new MDCustomer is built, and the order number and reference are stored. These
 * results are kept in public static fields, so other classes can read them after the pager moves
 * to page 1.
 */
package com.obdetro.tempraturesensor.fragments;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.GoogleMap;
import com.obdetro.tempraturesensor.R;
import com.obdetro.tempraturesensor.activities.OrderDetailAdmin;
import com.obdetro.tempraturesensor.models.units.MDCustomer;
import com.obdetro.tempraturesensor.models.units.MDOrders;

import java.io.IOException;
import java.util.List;

public class AdminCustomerDetail extends Fragment {
    View view;
    Button btnNext;
    GoogleMap map;
    TextView txtTitleId;
    /**
     * These fields are static, so the references outlive the view and point at the fields of
     * whichever instance ran init most recently.
     */
    public static EditText txtDeliveryId,txtOrderNo,txtCustomerName,txtContactNumber,txtCity,txtCountry,txtAddress,txtAddress2,txtNotes,txtEmail,txtPostCode,txtCounty;
    Boolean isEdit=false,isAdmin=false;
    /**
     * Replaced on every successful Next press; null until the first one.
     */
    public static MDCustomer customer;
    MDOrders order;
    /**
     * Filled by saveCustomerInfo from the order number and delivery ID fields.
     */
    public static String orderNumber="",orderRef="";
    String emailPattern="[a-zA-Z0-9._%+-]+@[a-zA-Z0-9.-]+\\.[a-zA-Z]+";
    /**
     * Static; cleared before each lookup, so a failed lookup leaves them empty.
     */
    public static String latitude="", longitude="";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_admin_customer_detail, container, false);
        init(view);

        return view;
    }


    void init(View view) {
        // Reads the hosting activity's intent, so the fragment must already be attached to an
        // activity. The order extra is used only when isEdit is true.
        Intent intent= getActivity().getIntent();
        isEdit=intent.getBooleanExtra("isEdit",false);
        order=intent.getParcelableExtra("data");

        txtTitleId= view.findViewById(R.id.txtTitleId);
        txtDeliveryId= view.findViewById(R.id.txtDeliveryId);
        txtOrderNo= view.findViewById(R.id.txtOrderNo);
        txtCustomerName= view.findViewById(R.id.txtCustomerName);
        txtContactNumber= view.findViewById(R.id.txtContactNumber);
        txtPostCode= view.findViewById(R.id.txtPostCode);
        txtAddress= view.findViewById(R.id.txtAddress);
        txtCity= view.findViewById(R.id.txtCity);
        txtCounty= view.findViewById(R.id.txtCounty);
        txtCountry= view.findViewById(R.id.txtCountry);
        txtAddress2= view.findViewById(R.id.txtAddress2);
        txtNotes= view.findViewById(R.id.txtNotes);
        txtEmail= view.findViewById(R.id.txtEmail);
        btnNext= view.findViewById(R.id.btnNext);

        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checking stops at the first empty field, in the order delivery ID, customer
                // name, city, post code, email, so at most one "Required*" error appears per
                // press.
                if (txtDeliveryId.getText().toString().isEmpty()){
                    txtDeliveryId.setError("Required*");
                }else if(txtCustomerName.getText().toString().isEmpty()){
                    txtCustomerName.setError("Required*");
                }else if(txtCity.getText().toString().isEmpty()){
                    txtCity.setError("Required*");
                }else if(txtPostCode.getText().toString().isEmpty()){
                    txtPostCode.setError("Required*");
                }else if(txtEmail.getText().toString().isEmpty()){
                    txtEmail.setError("Required*");
                }else {
                    // An email not matching the pattern is only flagged, it does not block saving
                    if(!txtEmail.getText().toString().matches(emailPattern)){
                        txtEmail.setError("Invalid email");
                    }
                    // The address is checked after the email test, so an invalid email and a
                    // missing address can both be flagged in one press.
                    if(txtAddress.getText().toString().isEmpty()){
                        txtAddress.setError("Required*");
                    }else {
                        saveCustomerInfo();
                        // The pager moves to page 1 only after saveCustomerInfo has filled the
                        // static fields.
                        OrderDetailAdmin.viewPager.setCurrentItem(1);
                    }
                }
            }
        });

        if (isEdit){

            // The delivery ID is read-only whenever an existing order is edited, whatever its
            // status.
            txtDeliveryId.setBackgroundResource(R.drawable.ic_round_border_disable);
            txtDeliveryId.setInputType(InputType.TYPE_NULL);
            txtDeliveryId.setText(order.getRef_no()!=null?order.getRef_no():"");

            txtOrderNo.setText(order.getOrder_value()!=null?order.getOrder_value():"");
            txtCustomerName.setText(order.getCustomer_name()!=null?order.getCustomer_name():"");
            txtContactNumber.setText(order.getCustomer_mobile()!=null?order.getCustomer_mobile():"");
            String city = order.getCustomer_city()!=null?order.getCustomer_city():"";
            // City and town are joined with a slash: "Leeds" and "Headingley" give
            // "Leeds/Headingley", and a town with no city gives "/Headingley". The joined text is
            // what a later save stores as the city.
            String town = order.getCustomer_town()!=null?"/"+order.getCustomer_town():"";

            txtCity.setText(city+town);
            txtPostCode.setText(order.getCustomer_postcode()!=null?order.getCustomer_postcode():"");
            txtCounty.setText(order.getCustomer_county()!=null?order.getCustomer_county():"");
            txtCountry.setText(order.getCustomer_country()!=null?order.getCustomer_country():"");
            txtAddress.setText(order.getCustomer_address_line_1()!=null?order.getCustomer_address_line_1():"");
            txtAddress2.setText(order.getCustomer_address_line_2()!=null?order.getCustomer_address_line_2():"");
            txtEmail.setText(order.getCustomer_email()!=null?order.getCustomer_email():"");
            txtNotes.setText(order.getDecription()!=null?order.getDecription():"");


            // The status must be non-null here; either value matches regardless of case.
            if (order.getStatus().equalsIgnoreCase("Completed") || order.getStatus().equalsIgnoreCase("Cancelled")){

                txtDeliveryId.setBackgroundResource(R.drawable.ic_round_border_disable);
                txtDeliveryId.setInputType(InputType.TYPE_NULL);
                txtOrderNo.setBackgroundResource(R.drawable.ic_round_border_disable);
                txtOrderNo.setInputType(InputType.TYPE_NULL);

                txtCustomerName.setBackgroundResource(R.drawable.ic_round_border_disable);
                txtCustomerName.setInputType(InputType.TYPE_NULL);

                txtContactNumber.setBackgroundResource(R.drawable.ic_round_border_disable);
                txtContactNumber.setInputType(InputType.TYPE_NULL);
                txtCity.setBackgroundResource(R.drawable.ic_round_border_disable);
                txtCity.setInputType(InputType.TYPE_NULL);
                txtPostCode.setBackgroundResource(R.drawable.ic_round_border_disable);
                txtPostCode.setInputType(InputType.TYPE_NULL);

                txtCounty.setBackgroundResource(R.drawable.ic_round_border_disable);
                txtCounty.setInputType(InputType.TYPE_NULL);
                txtCountry.setBackgroundResource(R.drawable.ic_round_border_disable);
                txtCountry.setInputType(InputType.TYPE_NULL);
                txtAddress2.setBackgroundResource(R.drawable.ic_round_border_disable);
                txtAddress2.setInputType(InputType.TYPE_NULL);
                txtAddress.setBackgroundResource(R.drawable.ic_round_border_disable);
                txtAddress.setInputType(InputType.TYPE_NULL);
                txtEmail.setBackgroundResource(R.drawable.ic_round_border_disable);
                txtEmail.setInputType(InputType.TYPE_NULL);
                txtNotes.setBackgroundResource(R.drawable.ic_round_border_disable);
                txtNotes.setInputType(InputType.TYPE_NULL);
                // With the button hidden, saveCustomerInfo cannot be reached from this fragment,
                // so a closed order is not resaved from here.
                btnNext.setVisibility(View.INVISIBLE);
            }

        }
    }


    /**
     * Builds a comma-separated lookup string from address, address 2, city, post code and country,
     * skipping empty parts, for example "1 High St, Leeds, LS1 1AA, UK"; county is saved but left
     * out of the lookup. The Geocoder is asked for one result, and its coordinates become latitude
     * and longitude as decimal strings. The customer is then built from the current field text
     * whether or not the lookup found anything.
     */
    void saveCustomerInfo(){
        String address =txtAddress.getText().toString();
        if(!txtAddress2.getText().toString().isEmpty())
            address+=", "+txtAddress2.getText().toString();
        if(!txtCity.getText().toString().isEmpty())
            address+=", "+txtCity.getText().toString();
        if(!txtPostCode.getText().toString().isEmpty())
            address+=", "+txtPostCode.getText().toString();
        if(!txtCountry.getText().toString().isEmpty())
            address+=", "+txtCountry.getText().toString();
        Geocoder coder = new Geocoder(getContext());
        List<Address> addresses;
        latitude="";
        longitude="";
        try {
            addresses = coder.getFromLocationName(address, 1);
            // With no match, or after an IOException, latitude and longitude stay empty.
            if (addresses.size()>0) {
                double lat = addresses.get(0).getLatitude();
                double longi = addresses.get(0).getLongitude();
                latitude=lat+"";
                longitude=longi+"";
                Log.e("===address===>",address);
                Log.e("===lat===>",latitude+"----"+longitude);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // A new object is created each time, so values from an earlier save never carry over.
        customer=new MDCustomer();
        customer.setName(txtCustomerName.getText().toString());
        customer.setContact(txtContactNumber.getText().toString());
        customer.setCity(txtCity.getText().toString());
        customer.setCountry(txtCountry.getText().toString());
        customer.setAddress(txtAddress.getText().toString());
        customer.setEmail(txtEmail.getText().toString());
        customer.setPost_zip_code(txtPostCode.getText().toString());
        customer.setAddress_2(txtAddress2.getText().toString());
        customer.setCounty(txtCounty.getText().toString());
        customer.setLat(latitude);
        customer.setLng(longitude);


        // These are taken from the fields at save time; in edit mode the delivery ID is the locked
        // order reference.
        orderNumber = txtOrderNo.getText().toString();
        orderRef = txtDeliveryId.getText().toString();

    }
}
