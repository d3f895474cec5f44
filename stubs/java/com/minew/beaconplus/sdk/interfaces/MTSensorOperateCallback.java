// Stand-in for the Minew BeaconPlus BLE sensor SDK (no registry serves it):
// com.minew.beaconplus.sdk.interfaces.MTSensorOperateCallback, given a sensor read's results one
// at a time; a history read ends with null.
package com.minew.beaconplus.sdk.interfaces;

public interface MTSensorOperateCallback<T> {
    void onResult(T result);
}
