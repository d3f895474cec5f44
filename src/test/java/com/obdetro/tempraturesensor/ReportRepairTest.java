/*
 * Drives the repair-report screen end to end from its drawer entry. Each test opens the screen,
 * picks a popup button, and feeds a scan result back as the scanner's reply Intent. It then checks
 * what the screen shows, the toast it leaves and the report rows the test server records. The
 * helper fixes the order of steps, because the popup must be clicked before a scanner Intent
 * exists to answer. The tests cover a report that succeeds, the server stopping partway through,
 * and an unknown code followed by a submit with no fault.
 */
package com.obdetro.tempraturesensor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.obdetro.tempraturesensor.activities.MainActivity;
import com.obdetro.tempraturesensor.activities.settings.ReportRepair;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Report a Repair from the drawer: the screen asks what to scan, the scanner (the device's) hands
 * back the code, the item's type and faults load from the server, and a picked fault is reported.
 */
public class ReportRepairTest extends AppTest {

    /** Home's drawer, item "Report a Repair", then the scan popup's choice and the scanned code. */
    private ReportRepair scanFromDrawer(MainActivity home, int choice, String code) {
        drawerItem(home, "Report a Repair");
        ReportRepair repair = follow(home, ReportRepair.class);
        // The popup button decides what kind of code is expected: in these tests the vehicle
        // button takes a registration such as BK21GHI and the order button takes a sensor code
        // such as ac233fa10001.
        ShadowDialog.getLatestDialog().findViewById(choice).performClick();
        Intent scanner = shadowOf(repair).getNextStartedActivity();
        // The scanner Intent has to be taken first so receiveResult can match it; RESULT_OK with a
        // SCAN_RESULT extra is the reply the screen reads.
        shadowOf(repair).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", code));
        return repair;
    }

    @Test
    public void pickedFaultOfScannedVehicleIsReported() throws Exception {
        MainActivity home = loginAs(DRIVER, DRIVER_PASSWORD);
        ReportRepair repair = scanFromDrawer(home, R.id.btnVehicleAssign, "BK21GHI");
        // The lookup finishes asynchronously, so the category text is polled until the server's
        // answer fills it in; asserting at once would race the request.
        waitUntil("vehicle loaded", () -> text(repair, R.id.txtCategory).equals("Cargo Bike"));
        assertEquals("BK21GHI", text(repair, R.id.txtAssetId));

        click(repair, R.id.txtFault);
        Dialog faults = ShadowDialog.getLatestDialog();
        // The faults are expected on consecutive lines in exactly this order.
        assertTrue(screenText(faults.getWindow().getDecorView()).contains("Chain broken\nBrake fault\n"));
        find(faults.getWindow().getDecorView(), "Brake fault").performClick();
        assertEquals("Brake fault", text(repair, R.id.txtFault));
        type(repair, R.id.etComments, "Rear brake squeals");
        click(repair, R.id.btnSubmit);
        waitUntil("report sent", repair::isFinishing);
        assertEquals("Report a repair submitted successfully", lastToast());

        // Index 0 must be this submission, which holds only because the server starts with no
        // reports, as the last test confirms.
        JSONObject report = serverState().getJSONArray("reports").getJSONObject(0);
        assertEquals("BK21GHI", report.getString("mac_reg"));
        assertEquals("Brake fault", report.getString("fault_name"));
        assertEquals("Rear brake squeals", report.getString("comment"));
    }

    @Test
    public void withTheServerDownTheReportAndTheScanSayItFailed() throws Exception {
        MainActivity home = loginAs(DRIVER, DRIVER_PASSWORD);
        ReportRepair repair = scanFromDrawer(home, R.id.btnVehicleAssign, "BK21GHI");
        waitUntil("vehicle loaded", () -> text(repair, R.id.txtCategory).equals("Cargo Bike"));
        click(repair, R.id.txtFault);
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Brake fault").performClick();
        // Stopping the server only after the faults have loaded means that only the submit request
        // fails.
        stopServer();
        click(repair, R.id.btnSubmit);
        // The private loadingDialog is read by reflection, and its hiding is taken as the sign
        // that the failed request has ended.
        Dialog loading = ReflectionHelpers.getField(repair, "loadingDialog");
        waitUntil("the failure", () -> !loading.isShowing());
        assertEquals("Something went wrong, please try again later", lastToast());
        assertFalse(repair.isFinishing());

        // Clearing toasts ensures the next lastToast can only come from the second scan.
        ShadowToast.reset();
        // With the server still down, the asset lookup itself fails and the screen closes with the
        // same message.
        ReportRepair next = scanFromDrawer(home, R.id.btnPickOrder, "ac233fa10001");
        waitUntil("screen closed", next::isFinishing);
        assertEquals("Something went wrong, please try again later", lastToast());
    }

    @Test
    public void unknownCodeClosesAndMissingFaultIsMarked() throws Exception {
        MainActivity home = loginAs(DRIVER, DRIVER_PASSWORD);
        ReportRepair unknown = scanFromDrawer(home, R.id.btnVehicleAssign, "ZZ99ZZZ");
        // An unknown registration closes the screen rather than leaving an empty form.
        waitUntil("screen closed", unknown::isFinishing);
        assertEquals("You did not scan the correct Qr Code", lastToast());

        ReportRepair asset = scanFromDrawer(home, R.id.btnPickOrder, "ac233fa10001");
        waitUntil("asset loaded", () -> text(asset, R.id.txtCategory).equals("Cool Box"));
        click(asset, R.id.btnSubmit);
        // A submit with no fault picked only marks the fault field, and no report reaches the
        // server.
        assertEquals("Required*", error(asset, R.id.txtFault));
        assertEquals(0, serverState().getJSONArray("reports").length());
    }
}
