// Stand-in for the Minew BeaconPlus BLE sensor SDK (no registry serves it):
// com.minew.beaconplus.sdk.interfaces.MTCentralManagerListener, given the sensors found by each
// scan.
package com.minew.beaconplus.sdk.interfaces;

import com.minew.beaconplus.sdk.MTPeripheral;

import java.util.List;

public interface MTCentralManagerListener {
    void onScanedPeripheral(List<MTPeripheral> mtPeripherals);
}
