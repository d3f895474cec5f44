// Stand-in for the Minew BeaconPlus BLE sensor SDK (no registry serves it):
// com.minew.beaconplus.sdk.MTFrameHandler, what a scanned sensor advertises: MAC (with colons,
// upper case), name, battery percent and its frames (one TemperatureFrame with the current
// temperature). MTCentralManager refreshes it from the sensor file on every scan.
package com.minew.beaconplus.sdk;

import com.minew.beaconplus.sdk.frames.MinewFrame;

import java.util.List;

public class MTFrameHandler {
    private final String mac;
    private String name;
    private int battery;
    private List<MinewFrame> advFrames;

    MTFrameHandler(String mac) {
        this.mac = mac;
    }

    void update(String name, int battery, List<MinewFrame> advFrames) {
        this.name = name;
        this.battery = battery;
        this.advFrames = advFrames;
    }

    public String getMac() {
        return mac;
    }

    public String getName() {
        return name;
    }

    public int getBattery() {
        return battery;
    }

    public List<MinewFrame> getAdvFrames() {
        return advFrames;
    }
}
