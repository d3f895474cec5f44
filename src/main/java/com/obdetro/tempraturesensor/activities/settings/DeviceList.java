/*
 * Fills two lists of device names and addresses: bonded devices at once, and devices reported by
 * discovery as they arrive through a broadcast receiver. Each list's addresses are kept in a
 * parallel list at the same positions, so a tap finds its address by index. The receiver is
 * registered in init before discovery starts. It is unregistered in onDestroy, where discovery is
 * also stopped.
 */
package com.obdetro.tempraturesensor.activities.settings;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.obdetro.tempraturesensor.R;
import com.obdetro.tempraturesensor.activities.MainActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Lists the paired Bluetooth devices and the ones found by discovery. Choosing one hands its
 * address to MainActivity, which connects to it on resume, and closes this screen.
 */
public class DeviceList extends AppCompatActivity {

    ListView listPaired, listFound;
    ArrayAdapter<String> pairedAdapter, foundAdapter;
    /**
     * Filled in the same order as pairedAdapter, so a row position is also an index here.
     */
    List<String> pairedAddresses = new ArrayList<>();
    /**
     * Filled in the same order as foundAdapter, so a row position is also an index here.
     */
    List<String> foundAddresses = new ArrayList<>();
    BluetoothAdapter bluetoothAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_list);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Pairings");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        init();
    }

    void init() {
        listPaired = findViewById(R.id.listPaired);
        listFound = findViewById(R.id.listFound);
        pairedAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        foundAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        listPaired.setAdapter(pairedAdapter);
        listFound.setAdapter(foundAdapter);
        // The tapped position indexes the parallel address list rather than parsing the row text.
        listPaired.setOnItemClickListener((parent, view, position, id) -> selectDevice(pairedAddresses.get(position)));
        listFound.setOnItemClickListener((parent, view, position, id) -> selectDevice(foundAddresses.get(position)));

        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
        if (pairedDevices != null) {
            for (BluetoothDevice device : pairedDevices) {
                pairedAddresses.add(device.getAddress());
                pairedAdapter.add(device.getName() + "\n" + device.getAddress());
            }
        }

        // Registered before discovery starts so that no found event is missed.
        registerReceiver(receiver, new IntentFilter(BluetoothDevice.ACTION_FOUND));
        // A discovery already running is cancelled so that a fresh one starts.
        if (bluetoothAdapter.isDiscovering()) {
            bluetoothAdapter.cancelDiscovery();
        }
        bluetoothAdapter.startDiscovery();
    }

    /**
     * Adds each found device that is not paired already, once.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (device != null && device.getBondState() != BluetoothDevice.BOND_BONDED
                        && !foundAddresses.contains(device.getAddress())) {
                    foundAddresses.add(device.getAddress());
                    foundAdapter.add(device.getName() + "\n" + device.getAddress());
                }
            }
        }
    };

    void selectDevice(String address) {
        // Discovery is stopped before MainActivity connects, since Bluetooth discovery slows
        // connections.
        bluetoothAdapter.cancelDiscovery();
        // Stored in a static field instead of being returned as an activity result; MainActivity
        // reads it itself.
        MainActivity.addressOfBluetooth = address;
        finish();
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Also stops discovery when the screen is left by Up or back without a choice.
        if (bluetoothAdapter != null) {
            bluetoothAdapter.cancelDiscovery();
        }
        // Matches the registration made in init.
        unregisterReceiver(receiver);
    }
}
