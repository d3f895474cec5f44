// Stand-in for the Minew BeaconPlus BLE sensor SDK (no registry serves it):
// com.minew.beaconplus.sdk.MTPeripheral, one sensor found by a scan: what it advertises
// (mMTFrameHandler) and its connection (mMTConnectionHandler). MTCentralManager keeps one object
// per MAC, so later scans hand back the same objects.
package com.minew.beaconplus.sdk;

public class MTPeripheral {
    public final MTFrameHandler mMTFrameHandler;
    public final MTConnectionHandler mMTConnectionHandler;

    MTPeripheral(String mac) {
        mMTFrameHandler = new MTFrameHandler(mac);
        mMTConnectionHandler = new MTConnectionHandler();
    }
}
