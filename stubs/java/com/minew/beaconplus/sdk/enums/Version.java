// Stand-in for the Minew BeaconPlus BLE sensor SDK (no registry serves it):
// com.minew.beaconplus.sdk.enums.Version, a sensor's firmware version. MainActivity reads history
// with readTempSensorHistory on VERSION2_NEW and with readSensorHistory on any other. A sensor's
// "firmware" in the sensor file names one of these constants.
package com.minew.beaconplus.sdk.enums;

public enum Version {
    VERSION2,
    VERSION2_NEW
}
