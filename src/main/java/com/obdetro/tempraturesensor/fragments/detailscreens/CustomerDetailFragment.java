/*
 * Shows the customer and address details of a delivery that the hosting activity received in its
 * intent. onCreateView inflates the layout and passes it to init. init reads the parcelable under
 * the key "data", looks up each text view and fills it from the delivery's order, putting an empty
 * string in place of most null fields. When the intent has no delivery, the views keep whatever
 * the layout gives them.
 */
package com.obdetro.tempraturesensor.fragments.detailscreens;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.obdetro.tempraturesensor.R;
import com.obdetro.tempraturesensor.models.units.MDInTransitOrderUnits;

public class CustomerDetailFragment extends Fragment implements OnMapReadyCallback {
    View view;
    /**
     * Set in init from the activity intent; it is null when the intent has no "data" extra, and
     * then no text view is filled.
     */
    MDInTransitOrderUnits delivery;
    GoogleMap map;
    TextView txtCustomerName;
    TextView txtDeliveryId;
    TextView txtOrderNo;
    TextView txtContactNumber;
    TextView txtPostCode;
    TextView txtAddress;
    TextView txtAddress2;
    TextView txtCity;
    TextView txtCounty;
    TextView txtCountry;
    TextView txtNotes;

    public CustomerDetailFragment() {

    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_customer_detail, container, false);
        // init needs the inflated view, so it runs after inflation and before the view is handed
        // back to the framework.
        init(view);

        return view;
    }


    /**
     * Reads the intent of the hosting activity, so it can only run while the fragment is attached;
     * view must be the inflated layout that holds every looked-up id.
     */
    void init(View view) {
        delivery = getActivity().getIntent().getParcelableExtra("data");

        txtDeliveryId = view.findViewById(R.id.txtDeliveryId);
        txtOrderNo = view.findViewById(R.id.txtOrderNo);
        txtCustomerName = view.findViewById(R.id.txtCustomerName);
        txtContactNumber = view.findViewById(R.id.txtContactNumber);
        txtPostCode = view.findViewById(R.id.txtPostCode);
        txtAddress = view.findViewById(R.id.txtAddress);
        txtCity = view.findViewById(R.id.txtCity);
        txtCounty = view.findViewById(R.id.txtCounty);
        txtCountry = view.findViewById(R.id.txtCountry);
        txtAddress2 = view.findViewById(R.id.txtAddress2);
        txtNotes = view.findViewById(R.id.txtNotes);


        if (delivery != null) {

            // The id is shown with a fixed prefix, e.g. id 42 becomes "DN-42".
            txtDeliveryId.setText("DN-" + delivery.getId());


            // A null reference number and an empty one both leave the field blank.
            if (delivery.getOrder().getRef_no() != null && !delivery.getOrder().getRef_no().isEmpty())
                txtOrderNo.setText(delivery.getOrder().getRef_no());
            else txtOrderNo.setText("");

            txtCustomerName.setText(delivery.getOrder().getCustomer_name() != null ? delivery.getOrder().getCustomer_name() : "");
            txtContactNumber.setText(delivery.getOrder().getCustomer_mobile() != null ? delivery.getOrder().getCustomer_mobile() : "");

            String city = delivery.getOrder().getCustomer_city() != null ? delivery.getOrder().getCustomer_city() : "";
            // The town carries its own leading slash, so the slash appears only when a town
            // exists: city "A" with town "B" gives "A/B", with no town "A", and a null city with
            // town "B" gives "/B".
            String town = delivery.getOrder().getCustomer_town() != null ? "/" + delivery.getOrder().getCustomer_town() : "";

            txtCity.setText(city + town);

            txtPostCode.setText(delivery.getOrder().getCustomer_postcode() != null ? delivery.getOrder().getCustomer_postcode() : "");
            txtCounty.setText(delivery.getOrder().getCustomer_county() != null ? delivery.getOrder().getCustomer_county() : "");
            txtCountry.setText(delivery.getOrder().getCustomer_country() != null ? delivery.getOrder().getCustomer_country() : "");
            txtAddress.setText(delivery.getOrder().getCustomer_address_line_1() != null ? delivery.getOrder().getCustomer_address_line_1() : "");
            txtAddress2.setText(delivery.getOrder().getCustomer_address_line_2() != null ? delivery.getOrder().getCustomer_address_line_2() : "");
            // Unlike the fields above, the description is passed on without a null check.
            txtNotes.setText(delivery.getOrder().getDecription());
        }

    }


    @Override
    public void onMapReady(GoogleMap googleMap) {
    }
}
