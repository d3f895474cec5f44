// Stand-in for the Minew BeaconPlus BLE sensor SDK (no registry serves it):
// com.minew.beaconplus.sdk.MTCentralManager, which scans for sensors and connects to them. There is
// no radio here: the sensors "in range" are those listed in a JSON file, read again on every scan
// so a run can change them. The file is named by the system property beaconplus.sensors, else the
// environment variable BEACONPLUS_SENSORS, else stubs/sensors.json in the working directory:
// [{"mac":"AC:23:3F:A1:00:01","name":"Box-1","battery":87,"temperature":4.25,
//   "firmware":"VERSION2_NEW","history":[{"date":1765900000,"temperature":4.10}]}]
// ("firmware" names a Version constant; history "date" is Unix seconds). Everything is reported
// on the main looper.
package com.minew.beaconplus.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.minew.beaconplus.sdk.enums.ConnectionStatus;
import com.minew.beaconplus.sdk.enums.Version;
import com.minew.beaconplus.sdk.frames.MinewFrame;
import com.minew.beaconplus.sdk.frames.TemperatureFrame;
import com.minew.beaconplus.sdk.interfaces.ConnectionStatueListener;
import com.minew.beaconplus.sdk.interfaces.GetPasswordListener;
import com.minew.beaconplus.sdk.interfaces.MTCentralManagerListener;
import com.minew.beaconplus.sdk.model.SensorTempModel;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MTCentralManager {
    private static final String TAG = "MTCentralManager";
    // A scan reports the sensors in range at once, then again at this interval while scanning.
    private static final long SCAN_INTERVAL_MS = 3000;

    // Statuses before the password is asked for, and after it is given.
    private static final ConnectionStatus[] BEFORE_PASSWORD = {ConnectionStatus.CONNECTING,
            ConnectionStatus.CONNECTED, ConnectionStatus.READINGINFO, ConnectionStatus.DEVICEVALIDATING,
            ConnectionStatus.PASSWORDVALIDATING};
    private static final ConnectionStatus[] AFTER_PASSWORD = {ConnectionStatus.SYNCHRONIZINGTIME,
            ConnectionStatus.READINGCONNECTABLE, ConnectionStatus.READINGFEATURE,
            ConnectionStatus.READINGFRAMES, ConnectionStatus.READINGTRIGGERS, ConnectionStatus.COMPLETED};

    private static MTCentralManager instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, MTPeripheral> peripherals = new HashMap<>();
    private MTCentralManagerListener listener;
    private boolean scanning;

    private final Runnable scanRunnable = new Runnable() {
        @Override
        public void run() {
            if (!scanning) {
                return;
            }
            List<MTPeripheral> found = readSensors();
            if (listener != null) {
                listener.onScanedPeripheral(found);
            }
            handler.postDelayed(this, SCAN_INTERVAL_MS);
        }
    };

    private MTCentralManager() {
    }

    /**
     * One manager for the whole process; the context is not needed without a radio.
     */
    public static synchronized MTCentralManager getInstance(Context context) {
        if (instance == null) {
            instance = new MTCentralManager();
        }
        return instance;
    }

    /**
     * Nothing to start without a radio.
     */
    public void startService() {
    }

    /**
     * Stops any scan.
     */
    public void stopService() {
        stopScan();
    }

    public void setMTCentralManagerListener(MTCentralManagerListener listener) {
        this.listener = listener;
    }

    public void startScan() {
        scanning = true;
        handler.removeCallbacks(scanRunnable);
        handler.post(scanRunnable);
    }

    public void stopScan() {
        scanning = false;
        handler.removeCallbacks(scanRunnable);
    }

    /**
     * Reports CONNECTING through PASSWORDVALIDATING, waits for the password (any is accepted),
     * then reports the rest through COMPLETED. The sensor stays connected until disconnect.
     */
    public void connect(MTPeripheral peripheral, ConnectionStatueListener connectionStatueListener) {
        MTConnectionHandler connection = peripheral.mMTConnectionHandler;
        Object session = new Object();
        connection.session = session;
        connection.connectionStatueListener = connectionStatueListener;
        postStatuses(connection, session, BEFORE_PASSWORD, 0);
    }

    /**
     * Reports DISCONNECTED to the listener of a connected (or connecting) sensor and stops its
     * connection; does nothing for a sensor that is not connected.
     */
    public void disconnect(MTPeripheral peripheral) {
        final MTConnectionHandler connection = peripheral.mMTConnectionHandler;
        if (connection.session == null) {
            return;
        }
        connection.session = null;
        final ConnectionStatueListener connectionStatueListener = connection.connectionStatueListener;
        handler.post(new Runnable() {
            @Override
            public void run() {
                connectionStatueListener.onUpdateConnectionStatus(ConnectionStatus.DISCONNECTED, null);
            }
        });
    }

    private void postStatuses(final MTConnectionHandler connection, final Object session,
                              final ConnectionStatus[] statuses, final int index) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (connection.session != session) {
                    return;
                }
                ConnectionStatus status = statuses[index];
                if (status == ConnectionStatus.PASSWORDVALIDATING) {
                    connection.connectionStatueListener.onUpdateConnectionStatus(status, new GetPasswordListener() {
                        boolean answered;

                        @Override
                        public void getPassword(String password) {
                            if (!answered) {
                                answered = true;
                                postStatuses(connection, session, AFTER_PASSWORD, 0);
                            }
                        }
                    });
                    return;
                }
                connection.connectionStatueListener.onUpdateConnectionStatus(status, null);
                if (index + 1 < statuses.length) {
                    postStatuses(connection, session, statuses, index + 1);
                }
            }
        });
    }

    /**
     * The sensors listed in the sensor file, each kept as one MTPeripheral per MAC and refreshed
     * from the file. A missing or unreadable file means no sensors in range.
     */
    private List<MTPeripheral> readSensors() {
        List<MTPeripheral> found = new ArrayList<>();
        try {
            JSONArray sensors = new JSONArray(new String(Files.readAllBytes(sensorFile().toPath()),
                    StandardCharsets.UTF_8));
            for (int i = 0; i < sensors.length(); i++) {
                JSONObject sensor = sensors.getJSONObject(i);
                String mac = sensor.getString("mac");
                MTPeripheral peripheral = peripherals.get(mac);
                if (peripheral == null) {
                    peripheral = new MTPeripheral(mac);
                    peripherals.put(mac, peripheral);
                }
                int battery = sensor.optInt("battery");
                List<MinewFrame> frames = new ArrayList<>();
                frames.add(new TemperatureFrame(sensor.getDouble("temperature"), battery));
                peripheral.mMTFrameHandler.update(sensor.optString("name"), battery, frames);

                MTConnectionHandler connection = peripheral.mMTConnectionHandler;
                connection.mTConnectionFeature.setVersion(Version.valueOf(sensor.optString("firmware", "VERSION2_NEW")));
                List<SensorTempModel> history = new ArrayList<>();
                JSONArray records = sensor.optJSONArray("history");
                for (int j = 0; records != null && j < records.length(); j++) {
                    JSONObject record = records.getJSONObject(j);
                    history.add(new SensorTempModel(record.getLong("date"), record.getDouble("temperature")));
                }
                connection.getMtSensorHandler().setHistory(history);
                found.add(peripheral);
            }
        } catch (Exception e) {
            Log.w(TAG, "no sensors read from " + sensorFile() + ": " + e);
            found.clear();
        }
        return found;
    }

    private static File sensorFile() {
        String path = System.getProperty("beaconplus.sensors");
        if (path == null || path.isEmpty()) {
            path = System.getenv("BEACONPLUS_SENSORS");
        }
        if (path == null || path.isEmpty()) {
            path = "stubs/sensors.json";
        }
        return new File(path);
    }
}
