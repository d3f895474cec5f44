/*
 * Checks what the home screen uploads from nearby sensors as time passes. After login, it sends
 * each in-transit unit's history readings and then the phone's last location. After that, it sends
 * one live reading per such unit on each interval, until home is destroyed. The sensor list is
 * written to a file named through a system property, which the @After method clears so that later
 * tests do not read it. Readings are compared as "mac temperature order" strings, counted from the
 * rows the server held before the test began.
 */
package com.obdetro.tempraturesensor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.location.Location;
import android.location.LocationManager;

import com.obdetro.tempraturesensor.activities.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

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
    /**
     * MACs are given with colons in upper case, while the expected server rows hold them lower
     * case without colons.
     */
    private static final String SENSORS = "["
            + "{\"mac\":\"AC:23:3F:A1:00:01\",\"temperature\":4.25,\"history\":[{\"date\":1797500000,\"temperature\":4.1},{\"date\":1797501800,\"temperature\":4.3}]},"
            + "{\"mac\":\"AC:23:3F:A1:00:05\",\"temperature\":-18.0,\"history\":[{\"date\":1797500000,\"temperature\":-18.4}]},"
            + "{\"mac\":\"AC:23:3F:A1:00:02\",\"temperature\":-10.5,\"firmware\":\"VERSION2\",\"history\":[{\"date\":1797500000,\"temperature\":-19.2}]},"
            + "{\"mac\":\"AC:23:3F:A1:00:99\",\"temperature\":21.0,\"history\":[{\"date\":1797500000,\"temperature\":20.6}]}]";

    @After
    public void dropSensorFile() {
        System.clearProperty("beaconplus.sensors");
    }

    /**
     * This is the size of the readings array before login; readings() starts from it so that seed
     * rows stay out of the comparison.
     */
    private int seeded;

    /** The readings the server took since the test began: "mac temperature order". */
    private JSONArray readings() {
        JSONArray all = serverState().optJSONArray("readings");
        JSONArray added = new JSONArray();
        for (int i = seeded; i < all.length(); i++) {
            JSONObject row = all.optJSONObject(i);
            // The row key is read as temprature, the name the server rows use.
            added.put(row.optString("mac") + " " + row.optString("temprature") + " " + row.optString("order_id"));
        }
        return added;
    }

    /** The locations the server holds: "lat,lng". */
    private JSONArray locations() {
        JSONArray all = serverState().optJSONArray("locations");
        JSONArray held = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            JSONObject row = all.optJSONObject(i);
            held.put(row.optString("lat") + "," + row.optString("lng"));
        }
        return held;
    }

    @Test
    public void uploadsHistoryOfInTransitSensorsThenLocationThenLiveReadingsEveryInterval() throws Exception {
        File file = new File("target/sensor-sync.json");
        Files.write(file.toPath(), SENSORS.getBytes(StandardCharsets.UTF_8));
        System.setProperty("beaconplus.sensors", file.getPath());
        phoneReady();
        LocationManager locationManager = gpsOn();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(53.8);
        fix.setLongitude(-1.55);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        // This is taken before login, so no upload has been counted yet.
        seeded = serverState().getJSONArray("readings").length();

        MainActivity home = loginAs(DRIVER, DRIVER_PASSWORD);
        // Six seconds are enough for the first sync, that is the location plus the history
        // readings.
        advance(6);
        waitUntil("location", () -> locations().length() == 1);
        assertEquals("[\"53.8,-1.55\"]", locations().toString());
        String history = "[\"ac233fa10001 4.1 7\",\"ac233fa10001 4.3 7\",\"ac233fa10002 -19.2 12\"";
        assertEquals(history + "]", readings().toString());
        // The second history row carries the date in seconds; times 1000 and formatted in the
        // default time zone, it must equal the row's datetime.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(1797501800000L)),
                serverState().getJSONArray("readings").getJSONObject(seeded + 1).getString("datetime"));

        // Five minutes pass, which is one live round adding a reading per in-transit sensor,
        // making five rows in all.
        advance(5 * 60);
        waitUntil("live readings", () -> readings().length() == 5);
        // Live readings carry two decimals, so -10.5 arrives as -10.50, while history values keep
        // the form they were given in.
        assertEquals(history + ",\"ac233fa10001 4.25 7\",\"ac233fa10002 -10.50 12\"]", readings().toString());

        // home closed: its receivers go and the uploads stop
        ((ActivityController<?>) ReflectionHelpers.getField(shadowOf(home), "controller")).pause().stop().destroy();
        // Destroying home must unregister every receiver it registered.
        assertEquals(0, shadowOf(app).getRegisteredReceivers().size());
        advance(5 * 60);
        // The sleep and the zero advance let any request already running complete, so a count
        // still at five shows that no further uploads happened.
        Thread.sleep(1000);
        advance(0);
        assertEquals(5, readings().length());
    }
}
