// Stand-in for the Minew BeaconPlus BLE sensor SDK (no registry serves it):
// com.minew.beaconplus.sdk.frames.PIRFrame, a PIR sensor frame. SensorsAdapter only logs its
// values; the stand-in's sensors never advertise it, so it is never built.
package com.minew.beaconplus.sdk.frames;

import com.minew.beaconplus.sdk.enums.FrameType;

public class PIRFrame extends MinewFrame {
    private int battery;

    public PIRFrame() {
        super(FrameType.FramePIRSensor);
    }

    public int getBattery() {
        return battery;
    }
}
