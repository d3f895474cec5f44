// Stand-in for the Minew BeaconPlus BLE sensor SDK (no registry serves it):
// com.minew.beaconplus.sdk.frames.UrlFrame, an Eddystone URL frame. SensorsAdapter only logs its
// values; the stand-in's sensors never advertise it, so it is never built.
package com.minew.beaconplus.sdk.frames;

import com.minew.beaconplus.sdk.enums.FrameType;

public class UrlFrame extends MinewFrame {
    private String urlString;
    private int txPower;

    public UrlFrame() {
        super(FrameType.FrameURL);
    }

    public String getUrlString() {
        return urlString;
    }

    public int getTxPower() {
        return txPower;
    }
}
