// Stand-in for the Minew BeaconPlus BLE sensor SDK (no registry serves it):
// com.minew.beaconplus.sdk.frames.IBeaconFrame, an iBeacon frame. SensorsAdapter only logs its
// values; the stand-in's sensors never advertise it, so it is never built.
package com.minew.beaconplus.sdk.frames;

import com.minew.beaconplus.sdk.enums.FrameType;

public class IBeaconFrame extends MinewFrame {
    private String uuid;
    private int major;
    private int minor;

    public IBeaconFrame() {
        super(FrameType.FrameiBeacon);
    }

    public String getUuid() {
        return uuid;
    }

    public int getMajor() {
        return major;
    }

    public int getMinor() {
        return minor;
    }
}
