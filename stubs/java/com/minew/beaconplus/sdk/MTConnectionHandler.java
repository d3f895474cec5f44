// Stand-in for the Minew BeaconPlus BLE sensor SDK (no registry serves it):
// com.minew.beaconplus.sdk.MTConnectionHandler, a sensor's connection: its reported features
// (mTConnectionFeature, with the firmware version) and its sensor reads (getMtSensorHandler()).
// MainActivity also builds an unused one with the public constructor.
package com.minew.beaconplus.sdk;

import com.minew.beaconplus.sdk.interfaces.ConnectionStatueListener;

public class MTConnectionHandler {
    public MTConnectionFeature mTConnectionFeature = new MTConnectionFeature();
    private final MTSensorHandler mtSensorHandler = new MTSensorHandler();

    // Set by MTCentralManager.connect and cleared by disconnect. A connection walk stops when its
    // session is no longer the current one.
    Object session;
    ConnectionStatueListener connectionStatueListener;

    public MTSensorHandler getMtSensorHandler() {
        return mtSensorHandler;
    }
}
