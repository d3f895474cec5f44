/*
 * Tests the driver's home list and order detail screens through AppTest's helpers. Static helpers
 * read screens as strings, with a row's fields joined by "|" and rows joined by ",". They drive
 * the list's item touch callback directly and step through dialogs by idling the main looper. Each
 * test logs in through home(), which waits for the three undelivered rows in route order. The test
 * then acts and checks the shown text, toasts, started intents, or values read back with serverRow
 * and serverState.
 */
package com.obdetro.tempraturesensor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.obdetro.tempraturesensor.activities.DeliveryDetails;
import com.obdetro.tempraturesensor.activities.MainActivity;
import com.obdetro.tempraturesensor.fragments.detailscreens.CustomerDetailFragment;
import com.obdetro.tempraturesensor.fragments.detailscreens.DeliveryDetailFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

/** Issue 5: driver 1's deliveries (MainActivity, DeliveryDetails and its tabs). */
public class DeliveriesTest extends AppTest {
    /**
     * Row titles as the list shows them, name then order ref; the undelivered tab starts as TOM,
     * PRIYA, OLIVER and the delivered tab as HALL, EVANS.
     */
    static final String TOM = "Tom Baker (No. ORD-1031)", PRIYA = "Priya Shah (No. ORD-1012)",
            OLIVER = "Oliver Grant (No. ORD-1007)", EVANS = "Mark Evans (No. ORD-1004)", HALL = "Grace Hall (No. ORD-1003)";

    /** sensors: the device has granted config()'s permissions and has GPS on. */
    MainActivity home(boolean sensors) {
        // Only tests that need live temperatures or a location grant the permissions and turn GPS
        // on; the rest log in without them.
        if (sensors) {
            phoneReady();
            gpsOn();
        }
        MainActivity home = loginAs(DRIVER, DRIVER_PASSWORD);
        waitRows(home, TOM, PRIYA, OLIVER);
        // Drops the activities started during login, so later peeks and getNextStartedActivity see
        // only what the test itself triggers.
        shadowOf(home).clearNextStartedActivities();
        return home;
    }

    /**
     * Joins the texts of the given views with "|", for example address and status as "12 Park
     * Row|In transit"; a null root yields "?" for each id, so a missing row shows as a readable
     * mismatch.
     */
    static String text(View root, int... ids) {
        StringBuilder out = new StringBuilder();
        for (int id : ids) {
            out.append(out.length() > 0 ? "|" : "").append(root == null ? "?" : ((TextView) root.findViewById(id)).getText());
        }
        return out.toString();
    }

    /** Each shown row's texts of these views, rows joined by ",". */
    static String rows(RecyclerView rv, int... ids) {
        StringBuilder out = new StringBuilder();
        // The loop ends at once when the adapter is null or the list is hidden, so an empty result
        // means no rows shown; three rows with one id each give "A,B,C".
        for (int i = 0; rv.getAdapter() != null && rv.isShown() && i < rv.getAdapter().getItemCount(); i++) {
            out.append(i > 0 ? "," : "").append(text(row(rv, i), ids));
        }
        return out.toString();
    }

    static void waitRows(MainActivity home, String... expected) {
        // With no names given, the join is "", which matches an empty or hidden list;
        // navigateThroughEveryStop relies on this.
        waitUntil("rows " + String.join(",", expected), () -> rows(list(home), R.id.txtName).equals(String.join(",", expected)));
    }

    /** Driven as a drag or a swipe drives it. */
    static ItemTouchHelper.SimpleCallback touch(MainActivity home) {
        // Reads MainActivity's private simpleCallback by reflection so tests can call onMove and
        // onSwiped directly; renaming that field breaks these tests.
        return ReflectionHelpers.getField(home, "simpleCallback");
    }

    static Dialog latestDialog() {
        // Idling first runs the posted click handling, so the dialog exists before it is looked
        // up.
        ShadowLooper.idleMainLooper();
        return ShadowDialog.getLatestDialog();
    }

    static void pickDate(Calendar date) {
        DatePickerDialog picker = (DatePickerDialog) latestDialog();
        // Calendar.MONTH and updateDate both count months from zero, so no offset is needed.
        picker.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        ok(picker);
    }

    static void ok(AlertDialog dialog) {
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        // Idling after the positive button lets the picker's listener fill its field before the
        // next step reads or submits it.
        ShadowLooper.idleMainLooper();
    }

    static int color(View row) {
        // Assumes the row's background is a plain ColorDrawable; the value is a packed ARGB int
        // such as 0xFFFF0000 for opaque red.
        return ((ColorDrawable) row.findViewById(R.id.layoutDelivery).getBackground()).getColor();
    }

    /**
     * Opens the date range dialog and clicks the given views in order, then returns the dialog for
     * further steps.
     */
    static Dialog dateRange(MainActivity home, int... taps) {
        click(home, R.id.txtDateRanges);
        Dialog d = latestDialog();
        for (int id : taps) {
            d.findViewById(id).performClick();
        }
        return d;
    }

    @Test
    public void undeliveredInRouteOrderWithLiveTemperatures() {
        MainActivity home = home(true);
        advance(3);
        RecyclerView rv = list(home);
        // Row 1 shows -10.5°C once a reading has arrived; row 0 stays blank and row 2 shows
        // 4.25°C.
        waitUntil("a scan", () -> text(row(rv, 1), R.id.txtTemperature).equals("-10.5°C"));
        assertEquals("3 Dewsbury Road|In transit|,45 Otley Road|In transit|-10.5°C,12 Park Row|In transit|4.25°C",
                rows(rv, R.id.txtAddress, R.id.txtStatus, R.id.txtTemperature));
        // Only the second row, the one reading -10.5°C, is expected red; the other two stay opaque
        // white.
        assertEquals(Arrays.asList(0xFFFFFFFF, 0xFFFF0000, 0xFFFFFFFF), Arrays.asList(color(row(rv, 0)), color(row(rv, 1)), color(row(rv, 2))));
    }

    @Test
    public void deliveredWithRecordedTemperatureAndLimits() {
        MainActivity home = home(false);
        selectTab(home, 1);
        waitRows(home, HALL, EVANS);
        // On the delivered tab, the parcel column holds the order's limits as "min - max" and the
        // temperature column holds the recorded value.
        assertEquals("5 Woodhouse Lane|Completed|-25°C - -18°C|-19.0°C,21 York Road|Completed|-25°C - -18°C|-20.1°C",
                rows(list(home), R.id.txtAddress, R.id.txtStatus, R.id.txtParcel, R.id.txtTemperature));
    }

    @Test
    public void dragSavesTheRoutePlan() throws Exception {
        MainActivity home = home(false);
        RecyclerView rv = list(home);
        RecyclerView.ViewHolder dragged = rv.findViewHolderForAdapterPosition(0);
        // each step of the drag saves the plan; a finger takes longer per step than a save
        touch(home).onMove(rv, dragged, rv.findViewHolderForAdapterPosition(1));
        // route_plans is keyed by driver id "2" and holds order ids in list order; moving row 0
        // onto row 1 turns 31,12,7 into 12,31,7.
        waitUntil("first step saved", () -> serverState().optJSONObject("route_plans").opt("2").toString().equals("[\"12\",\"31\",\"7\"]"));
        // The dragged holder now sits at position 1, so moving it onto row 2 gives 12,7,31.
        touch(home).onMove(rv, dragged, rv.findViewHolderForAdapterPosition(2));
        waitUntil("plan saved", () -> serverState().optJSONObject("route_plans").opt("2").toString().equals("[\"12\",\"7\",\"31\"]"));
        // Leaving and re-entering the tab reloads the list, which must come back in the saved
        // order.
        selectTab(home, 1);
        waitRows(home, HALL, EVANS);
        selectTab(home, 0);
        waitRows(home, PRIYA, OLIVER, TOM);
    }

    @Test
    public void swipeRightCompletes() throws Exception {
        MainActivity home = home(false);
        // A right swipe on row 0 (order 31) completes it: the row leaves the list, a toast
        // confirms, and the server's status becomes Completed.
        touch(home).onSwiped(list(home).findViewHolderForAdapterPosition(0), ItemTouchHelper.RIGHT);
        waitRows(home, PRIYA, OLIVER);
        assertEquals("Order Completed Successfully", lastToast());
        assertEquals("Completed", serverRow("orders", "id", "31", "status"));
    }

    @Test
    public void withNoNetworkOrNoServerTheLoadingDialogCloses() throws Exception {
        MainActivity home = home(false);
        // The private loadingDialog field is read by reflection so its visibility can be checked
        // after each failure.
        Dialog loading = ReflectionHelpers.getField(home, "loadingDialog");
        network(false);
        // With the network off, returning to home must end in the connection toast with the
        // loading dialog closed.
        backTo(home);
        assertEquals("Please check your internet connection and try again", lastToast());
        assertFalse(loading.isShowing());

        network(true);
        // Second failure case: the network is up but the server is stopped; the dialog must still
        // close, which happens asynchronously, hence the wait.
        stopServer();
        touch(home).onSwiped(list(home).findViewHolderForAdapterPosition(0), ItemTouchHelper.RIGHT);
        waitUntil("the dialog closed", () -> !loading.isShowing());
    }

    @Test
    public void filterSearchRangeAndClear() {
        // a device whose numbers are written with a decimal comma
        Locale.setDefault(Locale.GERMANY);
        // The row must still read -10.5°C with a decimal point under this locale, and the range
        // fields below are typed with a point.
        MainActivity home = home(true);
        advance(3);
        waitUntil("a scan", () -> text(row(list(home), 1), R.id.txtTemperature).equals("-10.5°C"));
        // Each term matches a different field of an order (unit, name, postcode, address), and
        // each must narrow the list to the one expected row.
        String[][] searches = {{"ac233fa10001", OLIVER}, {"Priya", PRIYA}, {"LS11 5DR", TOM}, {"12 Park Row", OLIVER}};
        for (String[] s : searches) {
            filter(home, s[0], "", "", R.id.btnSubmit);
            waitRows(home, s[1]);
        }
        // With a range set, the unmatched text "nobody" does not empty the list; 0 to 8 keeps the
        // rows expected, and -11 to -10 keeps only the -10.5°C row.
        filter(home, "nobody", "0", "8", R.id.btnSubmit);
        waitRows(home, TOM, OLIVER);
        filter(home, "", "-11", "-10", R.id.btnSubmit);
        waitRows(home, PRIYA);
        // Cancel clears every filter and brings back all three undelivered rows.
        filter(home, "", "", "", R.id.btnCancel);
        waitRows(home, TOM, PRIYA, OLIVER);
    }

    @Test
    public void dateRanges() {
        MainActivity home = home(false);
        selectTab(home, 1);
        waitRows(home, HALL, EVANS);
        // The preset periods filter delivered orders by date: today keeps EVANS, yesterday keeps
        // HALL, and week and month keep both.
        dateRange(home, R.id.rbToday, R.id.btnSubmit);
        waitRows(home, EVANS);
        dateRange(home, R.id.rbYesterday, R.id.btnSubmit);
        waitRows(home, HALL);
        dateRange(home, R.id.rbWeekView, R.id.btnSubmit);
        waitRows(home, HALL, EVANS);
        dateRange(home, R.id.rbMothView, R.id.btnSubmit);
        waitRows(home, HALL, EVANS);
        // After cancelling the presets, a custom range starting and ending yesterday, picked
        // through both date pickers, must keep HALL only.
        dateRange(home, R.id.btnCancel);
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        Dialog d = dateRange(home, R.id.txtStartDate);
        pickDate(yesterday);
        d.findViewById(R.id.txtEndTime).performClick();
        pickDate(yesterday);
        d.findViewById(R.id.btnSubmit).performClick();
        waitRows(home, HALL);
    }

    @Test
    public void incompleteRangesRefused() {
        MainActivity home = home(false);
        // A range with only a minimum is refused with "Required*" on the maximum, and the reverse
        // puts the error on the minimum.
        Dialog d = filter(home, "", "2", "", R.id.btnSubmit);
        assertEquals("Required*", "" + ((EditText) d.findViewById(R.id.txtMax)).getError());
        d = filter(home, "", "", "8", R.id.btnSubmit);
        assertEquals("Required*", "" + ((EditText) d.findViewById(R.id.txtMin)).getError());
        d.dismiss();
        selectTab(home, 1);
        waitRows(home, HALL, EVANS);
        // Tapping the end date before a start date is set marks the start as required; once a
        // start is picked, submitting without an end marks the end.
        d = dateRange(home, R.id.txtEndTime);
        assertEquals("Required*", "" + ((TextView) d.findViewById(R.id.txtStartDate)).getError());
        d.findViewById(R.id.txtStartDate).performClick();
        pickDate(Calendar.getInstance());
        d.findViewById(R.id.btnSubmit).performClick();
        assertEquals("Required*", "" + ((TextView) d.findViewById(R.id.txtEndTime)).getError());
    }

    @Test
    public void navigateThroughEveryStop() {
        MainActivity home = home(true);
        click(home, R.id.floatNavigation);
        Intent nav = shadowOf(home).getNextStartedActivity();
        // The maps directions intent takes the last stop as destination and the others as
        // "|"-joined waypoints in route order, with driving travel mode.
        assertEquals(Intent.ACTION_VIEW + " https://www.google.com/maps/dir/?api=1&destination=53.7997,-1.5492&origin=0.0,0.0"
                + "&waypoints=53.7836,-1.5450|53.8193,-1.5785&travelmode=driving", nav.getAction() + " " + nav.getData());
        filter(home, "nobody", "", "", R.id.btnSubmit);
        // An unmatched search empties the list, and navigation then has no stops and only shows a
        // toast.
        waitRows(home);
        click(home, R.id.floatNavigation);
        assertEquals("No orders are available for delivery", lastToast());
    }

    @Test
    public void callCustomer() throws Exception {
        MainActivity home = home(false);
        // The dial button on the last row starts ACTION_CALL with a tel: URI holding that
        // customer's number.
        row(list(home), 2).findViewById(R.id.imgDialer).performClick();
        Intent call = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL + " tel:07700900101", call.getAction() + " " + call.getData());
        // Logs in as admin over the API for a token, then re-adds ORD-1031 with an empty contact;
        // the test expects this to replace the order's contact.
        String token = new JSONObject(post("login", "", "{\"email\":\"" + ADMIN + "\",\"password\":\"" + ADMIN_PASSWORD + "\"}")).getString("token");
        post("add_orders", token, "{\"orderRef\":\"ORD-1031\",\"customer\":{\"name\":\"Tom Baker\",\"contact\":\"\"},\"driver_id\":\"2\",\"unit_id\":\"3\"}");
        // Switching tabs away and back reloads the list, so row 0 carries the emptied contact.
        selectTab(home, 1);
        waitRows(home, HALL, EVANS);
        selectTab(home, 0);
        waitRows(home, TOM, PRIYA, OLIVER);
        row(list(home), 0).findViewById(R.id.imgDialer).performClick();
        assertEquals("Contact number is not available", lastToast());
    }

    /**
     * Sends a POST, because setDoOutput is true, with a JSON body to baseUrl/api/route, with the
     * token as the raw Authorization value. It returns the response body as UTF-8; getInputStream
     * throws an IOException on an error status.
     */
    String post(String route, String token, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(baseUrl + "/api/" + route).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        c.setRequestProperty("Authorization", token);
        c.getOutputStream().write(body.getBytes("UTF-8"));
        return new String(c.getInputStream().readAllBytes(), "UTF-8");
    }

    static View page(DeliveryDetails details, Class<? extends Fragment> type) {
        // Idling commits pending fragment transactions first; the result is the first fragment
        // view of that type, or null when none is added or its view is not yet made.
        ShadowLooper.idleMainLooper();
        return details.getSupportFragmentManager().getFragments().stream().filter(type::isInstance).map(Fragment::getView).findFirst().orElse(null);
    }

    /** Taps a home row; DeliveryDetails once its tabs are filled. */
    DeliveryDetails open(MainActivity home, int position) {
        // The tap goes to layoutDelivery inside the row; the wait ends once the delivery tab's
        // item list has an adapter, meaning the order's items have loaded.
        row(list(home), position).findViewById(R.id.layoutDelivery).performClick();
        DeliveryDetails details = follow(home, DeliveryDetails.class);
        waitUntil("tabs", () -> page(details, DeliveryDetailFragment.class) != null
                && ((RecyclerView) page(details, DeliveryDetailFragment.class).findViewById(R.id.rvDeliveryItem)).getAdapter() != null);
        return details;
    }

    @Test
    public void detailTabsShowAndCompleteTheOrder() throws Exception {
        MainActivity home = home(false);
        DeliveryDetails details = open(home, 1);
        assertEquals("DN-2|ORD-1012|Priya Shah|07700900102|Leeds/Headingley|Ring the bell twice", text(page(details, CustomerDetailFragment.class),
                R.id.txtDeliveryId, R.id.txtOrderNo, R.id.txtCustomerName, R.id.txtContactNumber, R.id.txtCity, R.id.txtNotes));
        View delivery = page(details, DeliveryDetailFragment.class);
        assertEquals("Ice cream 4l", text(row(delivery.findViewById(R.id.rvDeliveryItem), 1), R.id.txtDescription));
        Spinner status = delivery.findViewById(R.id.spStatus);
        // The spinner starts at the order's current status, and submitting it unchanged is refused
        // with a toast.
        assertEquals("In transit", status.getSelectedItem());
        delivery.findViewById(R.id.btnSubmit).performClick();
        assertEquals("Please update delivery status", lastToast());
        // Index 1 is the completed status; the checkbox is expected back as not_present 1.
        status.setSelection(1);
        ((EditText) delivery.findViewById(R.id.etPrintName)).setText("P Shah");
        delivery.findViewById(R.id.cbCustomerNotPresent).performClick();
        ((EditText) delivery.findViewById(R.id.etComments)).setText("Left with the neighbour");
        delivery.findViewById(R.id.etDate).performClick();
        Calendar date = Calendar.getInstance();
        date.set(2025, Calendar.MARCH, 14);
        // The picked date and 9:05 are expected back as delivery_date and delivery_time in the
        // server's formats, with the seconds at zero.
        pickDate(date);
        delivery.findViewById(R.id.etTime).performClick();
        TimePickerDialog time = (TimePickerDialog) latestDialog();
        time.updateTime(9, 5);
        ok(time);
        delivery.findViewById(R.id.btnSubmit).performClick();
        waitUntil("finished", details::isFinishing);
        assertEquals("Completed P Shah 1 Left with the neighbour 2025-03-14 09:05:00",
                serverRow("orders", "id", "12", "status", "print_name", "not_present", "comment", "delivery_date", "delivery_time"));
    }

    @Test
    public void afterAServerRestartTheDeliveryTabListsProductsAndARefusedUpdateStays() throws Exception {
        MainActivity home = home(false);
        // Restarting the server before the screen opens must still let the delivery tab list
        // products, but the status update is refused with "Something went wrong" and the screen
        // stays open.
        restartServer();
        DeliveryDetails details = open(home, 1);
        View delivery = page(details, DeliveryDetailFragment.class);
        assertEquals("Ice cream 4l", text(row(delivery.findViewById(R.id.rvDeliveryItem), 1), R.id.txtDescription));
        ((Spinner) delivery.findViewById(R.id.spStatus)).setSelection(1);
        delivery.findViewById(R.id.btnSubmit).performClick();
        waitUntil("the refusal", () -> "Something went wrong".equals(lastToast()));
        assertFalse(details.isFinishing());
    }

    @Test
    public void swipeLeftCancelsWithReasons() throws Exception {
        MainActivity home = home(false);
        // A left swipe on row 1 opens the detail screen with the cancel layout shown, instead of
        // completing the order.
        touch(home).onSwiped(list(home).findViewHolderForAdapterPosition(1), ItemTouchHelper.LEFT);
        DeliveryDetails details = follow(home, DeliveryDetails.class);
        View cancel = details.findViewById(R.id.layoutForCancel);
        assertTrue(cancel.isShown());
        assertEquals("Priya Shah|LS6 2UE", text(cancel, R.id.txtCustomerName, R.id.txtPostCode));
        // DeliveryDetails.reasons is a static list filled asynchronously; the test waits for its
        // four entries before picking.
        waitUntil("reasons", () -> DeliveryDetails.reasons.size() == 4);
        RecyclerView products = cancel.findViewById(R.id.rvDeliveryItem);
        pickReason(row(products, 0), "Customer refused");
        pickReason(row(products, 1), "Damaged in transit");
        cancel.findViewById(R.id.btnSubmit).performClick();
        waitUntil("finished", details::isFinishing);
        assertEquals("Order cancelled successfully", lastToast());
        String o = serverRow("orders", "id", "12", "status", "products");
        // Each product must carry the chosen reason's id and title; the titles used here map to
        // ids "2" and "1".
        assertTrue(o, o.startsWith("Cancelled ") && o.contains("\"return_reason\":\"2\",\"return_reason_title\":\"Customer refused\"}")
                && o.contains("\"return_reason\":\"1\",\"return_reason_title\":\"Damaged in transit\"}"));
    }

    static void pickReason(View product, String reason) {
        product.findViewById(R.id.txtReason).performClick();
        ArrayList<View> rows = new ArrayList<>();
        // findViewsWithText matches text as a case-insensitive substring, so the first view
        // containing the reason is clicked.
        latestDialog().getWindow().getDecorView().findViewsWithText(rows, reason, View.FIND_VIEWS_WITH_TEXT);
        rows.get(0).performClick();
        ShadowLooper.idleMainLooper();
    }
}
