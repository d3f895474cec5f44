package com.obdetro.tempraturesensor.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.obdetro.tempraturesensor.R;
import com.obdetro.tempraturesensor.models.units.MDInTransitOrderUnits;
import com.obdetro.tempraturesensor.models.units.MDOrders;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the driver's stops in the order of MainActivity.data, the order the route plan and
 * navigation use: a numbered marker per stop joined by a line on the map, and the same numbered
 * list as text under it.
 */
public class RouteMap extends AppCompatActivity implements OnMapReadyCallback {
    TextView txtStops;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Route Map");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        setContentView(R.layout.activity_route_map);
        txtStops = findViewById(R.id.txtStops);
        showStops();
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        if (mapFragment != null) {
            mapFragment.getMapAsync(this);
        }
    }

    /**
     * One line per stop, e.g. "1. John Smith, 1 High St, AB1 2CD".
     */
    void showStops() {
        StringBuilder stops = new StringBuilder();
        for (int i = 0; i < MainActivity.data.size(); i++) {
            MDOrders order = MainActivity.data.get(i).getOrder();
            stops.append(i + 1).append(". ").append(order.getCustomer_name() != null ? order.getCustomer_name() : "");
            if (order.getCustomer_address_line_1() != null && !order.getCustomer_address_line_1().isEmpty()) {
                stops.append(", ").append(order.getCustomer_address_line_1());
            }
            if (order.getCustomer_postcode() != null && !order.getCustomer_postcode().isEmpty()) {
                stops.append(", ").append(order.getCustomer_postcode());
            }
            if (i < MainActivity.data.size() - 1) {
                stops.append("\n");
            }
        }
        txtStops.setText(stops.toString());
    }

    @Override
    public void onMapReady(GoogleMap map) {
        List<LatLng> points = new ArrayList<>();
        LatLngBounds.Builder bounds = new LatLngBounds.Builder();
        for (int i = 0; i < MainActivity.data.size(); i++) {
            MDInTransitOrderUnits unit = MainActivity.data.get(i);
            LatLng latLng;
            try {
                latLng = new LatLng(Double.parseDouble(unit.getOrder().getLat()), Double.parseDouble(unit.getOrder().getLng()));
            } catch (Exception e) {
                // A stop without coordinates stays in the list but gets no marker.
                continue;
            }
            map.addMarker(new MarkerOptions().position(latLng).title((i + 1) + ". " + unit.getOrder().getCustomer_name()));
            points.add(latLng);
            bounds.include(latLng);
        }
        if (points.size() == 0) {
            return;
        }
        map.addPolyline(new PolylineOptions().addAll(points).color(Color.BLUE).width(8));
        if (points.size() == 1) {
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(points.get(0), 14));
        } else {
            // Bounds need the map's size, which is only known once the map is laid out.
            map.setOnMapLoadedCallback(() -> map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), 100)));
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
