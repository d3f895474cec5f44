// Stand-in for the Minew BeaconPlus BLE sensor SDK (no registry serves it):
// com.minew.beaconplus.sdk.MTSensorHandler, reads of a sensor's stored temperature history. Both
// reads hand every stored record to the callback, oldest first as listed in the sensor file, then
// null, on the main looper. The time bytes the app passes are not used.
package com.minew.beaconplus.sdk;

import android.os.Handler;
import android.os.Looper;

import com.minew.beaconplus.sdk.interfaces.MTSensorOperateCallback;
import com.minew.beaconplus.sdk.model.SensorTempModel;

import java.util.ArrayList;
import java.util.List;

public class MTSensorHandler {
    private List<SensorTempModel> history = new ArrayList<>();

    void setHistory(List<SensorTempModel> history) {
        this.history = history;
    }

    public void readTempSensorHistory(byte[] time, MTSensorOperateCallback<SensorTempModel> callback) {
        deliverHistory(callback);
    }

    public void readSensorHistory(byte[] time, MTSensorOperateCallback<SensorTempModel> callback) {
        deliverHistory(callback);
    }

    private void deliverHistory(final MTSensorOperateCallback<SensorTempModel> callback) {
        final List<SensorTempModel> records = new ArrayList<>(history);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (SensorTempModel record : records) {
                    callback.onResult(record);
                }
                callback.onResult(null);
            }
        });
    }
}
