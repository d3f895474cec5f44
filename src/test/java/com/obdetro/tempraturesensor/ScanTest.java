/*
 * Exercises the home screen's scan flow for orders and vehicles, on a device where permissions,
 * GPS and sensors are all ready. Each test logs in through driverWithSensors and answers a scan
 * with a code. It then waits for UpdateStatus or a dialog, because the lookups complete later and
 * the next screen starts only after them. An order's screen shows its reading against its
 * category's range and a button that moves the order one status on. A vehicle's popup signs the
 * driver in or out, and the server rows are checked after each step.
 */
package com.obdetro.tempraturesensor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import com.obdetro.tempraturesensor.activities.MainActivity;
import com.obdetro.tempraturesensor.activities.UpdateStatus;
import com.obdetro.tempraturesensor.activities.settings.DeviceList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

/**
 * The home screen's Scan button: an order's code (sensor reading checked, then UpdateStatus picks
 * or delivers it) and a vehicle's code (sign in and out). The scanner screen opens; the run
 * hands back its result Intent. The BLE stand-in reads stubs/sensors.json. A phone tall enough
 * for the home list to show four orders.
 */
@Config(qualifiers = "w360dp-h800dp")
public class ScanTest extends AppTest {

    /** As the device: every permission MainActivity asks for granted, GPS on and started screens resolved, then log in. */
    private MainActivity driverWithSensors() {
        phoneReady();
        // checkActivities(true) makes starting an Intent that resolves to no activity throw, so
        // every screen the flow starts must really exist.
        shadowOf(app).checkActivities(true);
        gpsOn();
        MainActivity home = loginAs(DRIVER, DRIVER_PASSWORD);
        // Moving time on lets the work scheduled by login run before any scan is made.
        advance(3);
        return home;
    }

    private void waitForStart(Class<?> screen) {
        waitUntil(screen.getSimpleName(), () -> {
            // peek leaves the Intent queued, so the later follow call can still take it.
            Intent next = shadowOf(app).peekNextStartedActivity();
            // An implicit Intent has no component and does not end the wait.
            return next != null && next.getComponent() != null && next.getComponent().getClassName().equals(screen.getName());
        });
    }

    /** The UpdateStatus screen that home starts, once it has. */
    private UpdateStatus updateStatus(MainActivity home) {
        waitForStart(UpdateStatus.class);
        return follow(home, UpdateStatus.class);
    }

    /** Presses the UpdateStatus button, waits for it to close and returns to home. */
    private String update(UpdateStatus status, MainActivity home) throws Exception {
        click(status, R.id.btnUpdate);
        waitUntil("status updated", status::isFinishing);
        String toast = lastToast();
        backTo(home);
        return toast;
    }

    /** Waits for the home list to show what is expected, letting frames pass so it is laid out. */
    private void waitForList(MainActivity home, String what, Predicate<String> shown) {
        waitUntil(what, () -> {
            // Idling the main looper on each poll lets the RecyclerView lay out its new rows;
            // without it, screenText could read stale rows.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return shown.test(screenText(list(home)));
        });
    }

    @Test
    public void inRangeOrderOpensUpdateStatusAndIsDelivered() throws Exception {
        MainActivity home = driverWithSensors();
        scan(home, R.id.btnPickOrder, "ORD-1007");
        UpdateStatus status = updateStatus(home);
        String screen = screenText(status.getWindow().getDecorView());
        assertTrue(screen, screen.contains("Oliver Grant\nOrder No.\nORD-1007\n"));
        // A reading of 4.25 lies inside the 2 to 8 range, so no warning appears and the button
        // offers Delivered.
        assertTrue(screen, screen.contains("In transit\nTemperature\n4.25°C (2°C to 8°C)\nDelivered"));

        assertEquals("Order delivered successfully", update(status, home));
        // Delivering sets the order to Completed on the server, and the home list drops it from
        // Undelivered while ORD-1012 stays.
        assertEquals("Completed", serverRow("orders", "id", "7", "status"));
        waitForList(home, "ORD-1007 gone from Undelivered", shown -> shown.contains("ORD-1012") && !shown.contains("ORD-1007"));
    }

    @Test
    public void outOfRangeOrderWarnsThenContinuesOrContactsSupervisor() throws Exception {
        MainActivity home = driverWithSensors();
        scan(home, R.id.btnPickOrder, "ORD-1012");
        // A reading of -10.5 lies above the -18 top of this order's range, so an alert appears
        // first; it is waited for because the check completes asynchronously.
        waitUntil("warning", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(screenText(alert.getWindow().getDecorView()).contains("The order you're delivering is outside the acceptable range"));
        // The negative button reports to the supervisor, and the server gets a notification row
        // holding the sensor code, the reading and the order id.
        alert.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitUntil("supervisor told", () -> "Abnormal temperature information has been sent to Supervisor/Manager on their email".equals(lastToast()));
        JSONObject notice = serverState().getJSONArray("notifications").getJSONObject(0);
        assertEquals("ac233fa10002", notice.getString("mac"));
        assertEquals("-10.5", notice.getString("temp"));
        assertEquals("12", notice.getString("order_id"));

        scan(home, R.id.btnPickOrder, "ORD-1012");
        // The second alert must be a new dialog, so the wait compares against the first alert
        // instead of accepting it again.
        waitUntil("warning again", () -> ShadowDialog.getLatestDialog() != alert && ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Continuing past the warning opens UpdateStatus, which still shows the out-of-range
        // reading with its range.
        UpdateStatus status = updateStatus(home);
        assertTrue(screenText(status.getWindow().getDecorView()).contains("-10.5°C (-25°C to -18°C)"));
    }

    @Test
    public void orderWithoutReadingOpensUpdateStatusAndIsPicked() throws Exception {
        MainActivity home = driverWithSensors();
        // ORD-1015 is absent from the home list before the scan, yet scanning it still finds the
        // order.
        assertFalse(screenText(list(home)).contains("ORD-1015"));
        scan(home, R.id.btnPickOrder, "ORD-1015");
        UpdateStatus status = updateStatus(home);
        String screen = screenText(status.getWindow().getDecorView());
        assertTrue(screen, screen.contains("Hannah Lee\nOrder No.\nORD-1015\n"));
        // With no reading, the temperature line says so, and an Assigned order's button offers
        // Picked.
        assertTrue(screen, screen.contains("Assigned\nTemperature\nNo reading available\nPicked"));

        assertEquals("Order picked successfully", update(status, home));
        // Picking sets the order to In transit, after which it joins the Undelivered list.
        assertEquals("In transit", serverRow("orders", "id", "15", "status"));
        waitForList(home, "ORD-1015 in Undelivered", shown -> shown.contains("Hannah Lee (No. ORD-1015)"));
    }

    @Test
    public void completedOrderIsShownButNotMovedOn() throws Exception {
        MainActivity home = driverWithSensors();
        scan(home, R.id.btnPickOrder, "ORD-1004");
        UpdateStatus status = updateStatus(home);
        assertTrue(screenText(status.getWindow().getDecorView()).contains("Mark Evans\nOrder No.\nORD-1004\n"));
        // For a completed order the screen opens but hides the update button, so the order's
        // status cannot move further.
        assertFalse(status.findViewById(R.id.btnUpdate).isShown());
    }

    @Test
    public void codesNamingNoOrderOfTheDriverAreRefused() throws Exception {
        MainActivity home = driverWithSensors();
        scan(home, R.id.btnPickOrder, "ORD-1020");
        // The curly apostrophe must match exactly, since the comparison uses equals.
        waitUntil("refusal", () -> "The scanned order isn’t allocated to you. Please try again.".equals(lastToast()));
        click(home, R.id.imgScan);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnPickOrder).performClick();
        // A cancelled scan returns RESULT_CANCELED with no extra, and home answers with the
        // no-record toast.
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivity(), Activity.RESULT_CANCELED, new Intent());
        assertEquals("No record found against this QR code", lastToast());
    }

    @Test
    public void vehicleSignInAssignsItAndSignOutFreesIt() throws Exception {
        MainActivity home = driverWithSensors();
        scan(home, R.id.btnVehicleAssign, "LK20DEF");
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(screenText(popup.getWindow().getDecorView()).contains("Driver\nDan Driver\n"));
        popup.findViewById(R.id.btnSignIn).performClick();
        waitForStart(DeviceList.class);
        // The toast is checked as soon as the DeviceList start is seen, before that screen is
        // followed.
        assertEquals("Vehicle assigned successfully", lastToast());
        follow(home, DeviceList.class);
        JSONArray vehicles = serverState().getJSONArray("vehicles");
        // Only the second vehicle now carries driver 2; the first keeps an empty driver_id.
        assertEquals("", vehicles.getJSONObject(0).getString("driver_id"));
        assertEquals("2", vehicles.getJSONObject(1).getString("driver_id"));

        scan(home, R.id.btnVehicleAssign, "LK20DEF");
        // Signing out after a second scan of the same vehicle empties its driver_id again.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnSignOut).performClick();
        waitUntil("freed", () -> "Vehicle free successfully".equals(lastToast()));
        assertEquals("", serverState().getJSONArray("vehicles").getJSONObject(1).getString("driver_id"));
    }
}
