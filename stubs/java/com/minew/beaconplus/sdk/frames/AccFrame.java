// Stand-in for the Minew BeaconPlus BLE sensor SDK (no registry serves it):
// com.minew.beaconplus.sdk.frames.AccFrame, an acceleration sensor frame. SensorsAdapter only logs its
// values; the stand-in's sensors never advertise it, so it is never built.
package com.minew.beaconplus.sdk.frames;

import com.minew.beaconplus.sdk.enums.FrameType;

public class AccFrame extends MinewFrame {
    private double xAxis;
    private double yAxis;
    private double zAxis;

    public AccFrame() {
        super(FrameType.FrameAccSensor);
    }

    public double getXAxis() {
        return xAxis;
    }

    public double getYAxis() {
        return yAxis;
    }

    public double getZAxis() {
        return zAxis;
    }
}
