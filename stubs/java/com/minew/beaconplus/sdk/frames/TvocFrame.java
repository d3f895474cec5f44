// Stand-in for the Minew BeaconPlus BLE sensor SDK (no registry serves it):
// com.minew.beaconplus.sdk.frames.TvocFrame, a TVOC sensor frame. SensorsAdapter only logs its
// values; the stand-in's sensors never advertise it, so it is never built.
package com.minew.beaconplus.sdk.frames;

import com.minew.beaconplus.sdk.enums.FrameType;

public class TvocFrame extends MinewFrame {
    private int battery;
    private int value;

    public TvocFrame() {
        super(FrameType.FrameTVOCSensor);
    }

    public int getBattery() {
        return battery;
    }

    public int getValue() {
        return value;
    }
}
