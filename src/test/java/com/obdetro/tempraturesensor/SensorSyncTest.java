package com.obdetro.tempraturesensor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Issue 10, history sync: sensors in range are read from a file of this run. Units 1 and 2 belong
 * to driver 1's in-transit orders 7 and 12; unit 5 belongs to the completed order 4; the last
 * sensor is no unit at all.
 */
public class SensorSyncTest extends AppTest {
    private static final String SENSORS = "["
            + "{\"mac\":\"AC:23:3F:A1:00:01\",\"temperature\":4.25,\"history\":[{\"date\":1797500000,\"temperature\":4.1},{\"date\":1797501800,\"temperature\":4.3}]},"
            + "{\"mac\":\"AC:23:3F:A1:00:05\",\"temperature\":-18.0,\"history\":[{\"date\":1797500000,\"temperature\":-18.4}]},"
            + "{\"mac\":\"AC:23:3F:A1:00:02\",\"temperature\":-10.5,\"firmware\":\"VERSION2\",\"history\":[{\"date\":1797500000,\"temperature\":-19.2}]},"
            + "{\"mac\":\"AC:23:3F:A1:00:99\",\"temperature\":21.0,\"history\":[{\"date\":1797500000,\"temperature\":20.6}]}]";

    @After
    public void dropSensorFile() {
        System.clearProperty("beaconplus.sensors");
    }

    private int seeded;

    /** What the server holds under key: for "readings", the ones taken since the test began. */
    private JSONArray held(String key) {
        try {
            JSONArray all = serverState().getJSONArray(key);
            JSONArray added = new JSONArray();
            for (int i = key.equals("readings") ? seeded : 0; i < all.length(); i++) {
                JSONObject row = all.getJSONObject(i);
                added.put(key.equals("readings") ? row.getString("mac") + " " + row.getString("temprature")
                        + " " + row.getString("order_id") : row.getString("lat") + "," + row.getString("lng"));
            }
            return added;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Test
    public void uploadsHistoryOfInTransitSensorsThenLocationThenLiveReadingsEveryInterval() throws Exception {
        File file = new File("target/sensor-sync.json");
        Files.write(file.toPath(), SENSORS.getBytes(StandardCharsets.UTF_8));
        System.setProperty("beaconplus.sensors", file.getPath());
        phoneReady();
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(53.8);
        fix.setLongitude(-1.55);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        seeded = serverState().getJSONArray("readings").length();

        loginAs(DRIVER, DRIVER_PASSWORD);
        advance(6);
        waitUntil("location", () -> held("locations").length() == 1);
        assertEquals("[\"53.8,-1.55\"]", held("locations").toString());
        String history = "[\"ac233fa10001 4.1 7\",\"ac233fa10001 4.3 7\",\"ac233fa10002 -19.2 12\"";
        assertEquals(history + "]", held("readings").toString());
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(1797501800000L)),
                serverState().getJSONArray("readings").getJSONObject(seeded + 1).getString("datetime"));

        advance(5 * 60);
        waitUntil("live readings", () -> held("readings").length() == 5);
        assertEquals(history + ",\"ac233fa10001 4.25 7\",\"ac233fa10002 -10.50 12\"]", held("readings").toString());
    }
}
