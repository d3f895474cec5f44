// Stand-in for the Minew BeaconPlus BLE sensor SDK (no registry serves it):
// com.minew.beaconplus.sdk.frames.TlmFrame, an Eddystone TLM frame. SensorsAdapter only logs its
// values; the stand-in's sensors never advertise it, so it is never built.
package com.minew.beaconplus.sdk.frames;

import com.minew.beaconplus.sdk.enums.FrameType;

public class TlmFrame extends MinewFrame {
    private double temperature;
    private int batteryVol;
    private long secCount;
    private long advCount;

    public TlmFrame() {
        super(FrameType.FrameTLM);
    }

    public double getTemperature() {
        return temperature;
    }

    public int getBatteryVol() {
        return batteryVol;
    }

    public long getSecCount() {
        return secCount;
    }

    public long getAdvCount() {
        return advCount;
    }
}
