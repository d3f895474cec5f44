// Stand-in for the Minew BeaconPlus BLE sensor SDK (no registry serves it):
// com.minew.beaconplus.sdk.frames.TemperatureFrame, a sensor's current temperature (degrees
// Celsius) and battery (percent), the only frame the stand-in's sensors advertise.
package com.minew.beaconplus.sdk.frames;

import com.minew.beaconplus.sdk.enums.FrameType;

public class TemperatureFrame extends MinewFrame {
    private final double value;
    private final int battery;

    public TemperatureFrame(double value, int battery) {
        super(FrameType.FrameTempSensor);
        this.value = value;
        this.battery = battery;
    }

    public double getValue() {
        return value;
    }

    public int getBattery() {
        return battery;
    }
}
