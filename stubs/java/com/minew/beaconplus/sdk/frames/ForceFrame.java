// Stand-in for the Minew BeaconPlus BLE sensor SDK (no registry serves it):
// com.minew.beaconplus.sdk.frames.ForceFrame, a force sensor frame. SensorsAdapter only logs its
// values; the stand-in's sensors never advertise it, so it is never built.
package com.minew.beaconplus.sdk.frames;

import com.minew.beaconplus.sdk.enums.FrameType;

public class ForceFrame extends MinewFrame {
    private int battery;
    private int force;

    public ForceFrame() {
        super(FrameType.FrameForceSensor);
    }

    public int getBattery() {
        return battery;
    }

    public int getForce() {
        return force;
    }
}
