// Stand-in for the Minew BeaconPlus BLE sensor SDK (no registry serves it):
// com.minew.beaconplus.sdk.model.SensorTempModel, one stored temperature record: the date in Unix
// seconds and the temperature in degrees Celsius.
package com.minew.beaconplus.sdk.model;

public class SensorTempModel {
    private final long date;
    private final double temperature;

    public SensorTempModel(long date, double temperature) {
        this.date = date;
        this.temperature = temperature;
    }

    public long getDate() {
        return date;
    }

    public double getTemperature() {
        return temperature;
    }

    @Override
    public String toString() {
        return "SensorTempModel{date=" + date + ", temperature=" + temperature + "}";
    }
}
