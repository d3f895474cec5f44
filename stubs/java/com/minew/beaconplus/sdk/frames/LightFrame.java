// Stand-in for the Minew BeaconPlus BLE sensor SDK (no registry serves it):
// com.minew.beaconplus.sdk.frames.LightFrame, a light sensor frame. SensorsAdapter only logs its
// values; the stand-in's sensors never advertise it, so it is never built.
package com.minew.beaconplus.sdk.frames;

import com.minew.beaconplus.sdk.enums.FrameType;

public class LightFrame extends MinewFrame {
    private int battery;
    private int luxValue;

    public LightFrame() {
        super(FrameType.FrameLightSensor);
    }

    public int getBattery() {
        return battery;
    }

    public int getLuxValue() {
        return luxValue;
    }
}
