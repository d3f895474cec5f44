/*
 * Runs a scan through MTCentralManager and shows each reported peripheral list in a RecyclerView.
 * onCreate sets the action bar and calls init. init builds the list and its click handler,
 * registers the scan listener and only then starts scanning. A row click reads that peripheral's
 * frame handler and finishes, and the scan is stopped in onDestroy.
 */
package com.obdetro.tempraturesensor.activities.unit;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.minew.beaconplus.sdk.MTCentralManager;
import com.minew.beaconplus.sdk.MTPeripheral;
import com.minew.beaconplus.sdk.interfaces.MTCentralManagerListener;
import com.obdetro.tempraturesensor.R;
import com.obdetro.tempraturesensor.adapter.SensorsAdapter;

import java.util.List;

/**
 * Scans for sensors and lists them. Choosing one puts its MAC and battery into AddSensor.data,
 * which AddSensor shows when it resumes, and closes this screen.
 */
public class SensorsListing extends AppCompatActivity {

    RecyclerView recyclerView;
    SensorsAdapter sensorsAdapter;
    /**
     * Set in init and needed again in onDestroy to stop the scan.
     */
    MTCentralManager mMtCentralManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sensors_listing);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Select Sensor");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        init();
    }

    void init() {
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        sensorsAdapter = new SensorsAdapter();
        recyclerView.setAdapter(sensorsAdapter);
        sensorsAdapter.setOnItemClickListener(new SensorsAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                MTPeripheral peripheral = sensorsAdapter.getData(position);
                AddSensor.data.setMac(peripheral.mMTFrameHandler.getMac());
                // Whatever number getBattery returns is stored as its text, e.g. 87 becomes "87".
                AddSensor.data.setBattery_life(String.valueOf(peripheral.mMTFrameHandler.getBattery()));
                finish();
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        });

        mMtCentralManager = MTCentralManager.getInstance(this);
        // The listener is registered before startScan, so results have somewhere to go from the
        // first batch.
        mMtCentralManager.setMTCentralManagerListener(new MTCentralManagerListener() {
            @Override
            public void onScanedPeripheral(final List<MTPeripheral> mtPeripherals) {
                sensorsAdapter.setData(mtPeripherals);
            }
        });
        mMtCentralManager.startScan();
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This is the only place scanning stops, so it keeps running while the screen is paused or
        // behind another activity.
        mMtCentralManager.stopScan();
    }
}
