// Stand-in for the Minew BeaconPlus BLE sensor SDK (no registry serves it):
// com.minew.beaconplus.sdk.frames.HTFrame, a humidity and temperature sensor frame.
// SensorsAdapter only logs its values; the stand-in's sensors never advertise it, so it is never
// built.
package com.minew.beaconplus.sdk.frames;

import com.minew.beaconplus.sdk.enums.FrameType;

public class HTFrame extends MinewFrame {
    private double temperature;
    private double humidity;

    public HTFrame() {
        super(FrameType.FrameHTSensor);
    }

    public double getTemperature() {
        return temperature;
    }

    public double getHumidity() {
        return humidity;
    }
}
