/*
 * Drives the admin's order screens against the stub server: it logs in as the admin, switches home
 * tabs, opens an order from a tab's first row or as a new one, then fills or checks the form. Each
 * test then compares what the screens show with the row the server stores afterwards. Every test
 * goes through tab() and openOrder(), and openOrder settles until no loading dialog shows before
 * it returns the screen. Server rows are read only after submit has finished the form screen.
 */
package com.obdetro.tempraturesensor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.obdetro.tempraturesensor.activities.MainActivity;
import com.obdetro.tempraturesensor.activities.OrderDetailAdmin;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class AdminOrdersTest extends AppTest {
    /**
     * Customer page field ids in form order. Tests index this in step with their value arrays, so
     * this order decides which value goes into which field and which field should show the next
     * error.
     */
    private static final int[] CUSTOMER = {R.id.txtDeliveryId, R.id.txtCustomerName, R.id.txtCity, R.id.txtPostCode,
            R.id.txtEmail, R.id.txtAddress};

    /** Selects a home tab and returns what its list shows. */
    private String tab(MainActivity home, int index) {
        // The tab counts as loaded once the list holds a different adapter object than this one.
        RecyclerView.Adapter<?> before = list(home).getAdapter();
        // Only a real tab change is waited for. Reselecting the current tab returns false and
        // brings no new adapter, so waiting would time out after 15 seconds.
        if (selectTab(home, index)) {
            waitUntil("tab " + index, () -> list(home).getAdapter() != before);
        }
        settle();
        return screenText(list(home));
    }

    /** Opens the first order of a home tab, or a new one (tab -1). */
    private OrderDetailAdmin openOrder(MainActivity home, int tab) {
        // A negative tab opens a new order through the floating add button instead of a tapped
        // row.
        if (tab < 0) {
            click(home, R.id.floatingAdd);
        } else {
            tab(home, tab);
            row(list(home), 0).performClick();
        }
        // follow builds the screen from the Intent that home started, and fails if that Intent is
        // not for the admin order screen.
        OrderDetailAdmin screen = follow(home, OrderDetailAdmin.class);
        settle();
        return screen;
    }

    /**
     * Joins every spinner entry with a trailing ';'. Two entries give "Assigned;In transit;", so
     * the assertions check both the option list and its order.
     */
    private static String statuses(OrderDetailAdmin screen) {
        Spinner spinner = screen.findViewById(R.id.spStatus);
        String items = "";
        for (int i = 0; i < spinner.getCount(); i++) {
            items += spinner.getItemAtPosition(i) + ";";
        }
        return items;
    }

    private static int page(OrderDetailAdmin screen) {
        return ((ViewPager) screen.findViewById(R.id.view_pager)).getCurrentItem();
    }

    @Test
    public void homeTabsListOrdersOfTheirServerStatus() throws Exception {
        MainActivity home = loginAs(ADMIN, ADMIN_PASSWORD);
        String[] status = {"Unassigned", "Assigned", "Completed", "Cancelled"};
        String[] refs = {"ORD-1022", "ORD-1015", "ORD-1003 ORD-1004", "ORD-1009"};
        // Walks the tabs from last to first so that tab 0, selected at start, is also reached by a
        // real change that tab() can wait on.
        for (int i = 3; i >= 0; i--) {
            String shown = tab(home, i);
            // The row count must match the number of refs, so an extra order in a tab also fails.
            // The completed tab expects two.
            assertEquals(refs[i].split(" ").length, list(home).getAdapter().getItemCount());
            for (String ref : refs[i].split(" ")) {
                assertTrue(shown.contains(ref));
                assertEquals(status[i], serverRow("orders", "ref_no", ref, "status"));
            }
        }
    }

    @Test
    public void addButtonOpensEmptyFormAndSubmitAddsOrder() throws Exception {
        MainActivity home = loginAs(ADMIN, ADMIN_PASSWORD);
        OrderDetailAdmin screen = openOrder(home, -1);
        assertEquals("", text(screen, R.id.txtDeliveryId));
        String[] values = {"ORD-2001", "Nina Patel", "Leeds", "LS1 4AP", "nina@example.com", "8 Wellington St"};
        for (int i = 0; i < CUSTOMER.length; i++) {
            type(screen, CUSTOMER[i], values[i]);
        }
        click(screen, R.id.btnNext);
        assertEquals(1, page(screen));

        click(screen, R.id.txtDriver);
        pick("Dan Driver");
        click(screen, R.id.txtUnits);
        // The unit picker must not list a held unit; its label is searched for anywhere in the
        // latest dialog before a free unit is picked.
        assertNull("held unit offered", find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "ac233fa10001"));
        pick("Box-10");
        click(screen, R.id.imgAddProduct);
        Dialog product = ShadowDialog.getLatestDialog();
        ((EditText) product.findViewById(R.id.etName)).setText("Yoghurt");
        ((EditText) product.findViewById(R.id.etQty)).setText("3");
        product.findViewById(R.id.txtReason).performClick();
        pick("Customer refused");
        product.findViewById(R.id.btnAdd).performClick();
        // Runs what the product dialog posted, so the page text read next includes the added
        // product.
        advance(0);
        String shown = screenText(screen.findViewById(R.id.layoutAdmin).getRootView());
        assertTrue(shown, shown.contains("Dan Driver") && shown.contains("Box-10") && shown.contains("Yoghurt"));
        // A new order offers four statuses, while an assigned order opened for editing offers only
        // two.
        assertEquals("Assigned;In transit;Cancelled;Completed;", statuses(screen));

        click(screen, R.id.btnSubmit);
        // The screen finishes once the save answer arrives, so the toast and server row are only
        // read after that.
        waitUntil("order saved", screen::isFinishing);
        assertEquals("Order added Successfully", lastToast());
        // serverRow joins the listed fields with spaces, so one string checks status, driver id,
        // unit id and customer name.
        assertEquals("Assigned 2 10 Nina Patel", serverRow("orders", "ref_no", "ORD-2001", "status", "driver_id", "unit_id", "customer_name"));
        assertTrue(serverRow("orders", "ref_no", "ORD-2001", "products").contains("\"item\":\"Yoghurt\""));
        assertTrue(tab(home, 1).contains("ORD-2001"));
    }

    @Test
    public void tappedAssignedOrderOpensForEditingAndShowsChangesInItsTab() throws Exception {
        MainActivity home = loginAs(ADMIN, ADMIN_PASSWORD);
        OrderDetailAdmin screen = openOrder(home, 1);
        assertEquals("ORD-1015", text(screen, R.id.txtDeliveryId));
        assertEquals("Hannah Lee", text(screen, R.id.txtCustomerName));
        assertEquals("Dan Driver", text(screen, R.id.txtDriver));
        assertEquals("Assigned;In transit;", statuses(screen));

        type(screen, R.id.txtCustomerName, "Hannah Lee-Cole");
        click(screen, R.id.btnNext);
        click(screen, R.id.btnSubmit);
        waitUntil("order saved", screen::isFinishing);
        assertEquals("Order updated Successfully", lastToast());
        assertEquals("Hannah Lee-Cole Assigned", serverRow("orders", "ref_no", "ORD-1015", "customer_name", "status"));
        // Replays pause, stop, restart and resume on home; the edited name must then show in the
        // Assigned tab.
        backTo(home);
        assertTrue(tab(home, 1).contains("Hannah Lee-Cole (No. ORD-1015)"));
    }

    @Test
    public void completedAndCancelledOrdersOpenLocked() throws Exception {
        MainActivity home = loginAs(ADMIN, ADMIN_PASSWORD);
        // Tabs 2 and 3 hold completed and cancelled orders, and both must open read-only.
        for (int tab = 2; tab <= 3; tab++) {
            OrderDetailAdmin screen = openOrder(home, tab);
            // Read-only means no input type on the name field, next invisible, submit taken out of
            // the layout, and both driver and status disabled.
            assertEquals(InputType.TYPE_NULL, ((EditText) screen.findViewById(R.id.txtCustomerName)).getInputType());
            assertEquals(View.INVISIBLE, screen.findViewById(R.id.btnNext).getVisibility());
            assertEquals(View.GONE, screen.findViewById(R.id.btnSubmit).getVisibility());
            assertFalse(screen.findViewById(R.id.txtDriver).isEnabled() || screen.findViewById(R.id.spStatus).isEnabled());
        }
    }

    @Test
    public void refusedListsStillLetTheOrderFormSettle() throws Exception {
        MainActivity home = loginAs(ADMIN, ADMIN_PASSWORD);
        // The restarted server has forgotten the login, so the lists the form requests are
        // refused; the form must still leave no loading dialog showing.
        restartServer();
        openOrder(home, -1); // waits until no loading dialog shows
    }

    @Test
    public void customerTabRefusesMissingFieldsOneAtATimeAndServerRefusalIsShown() throws Exception {
        OrderDetailAdmin screen = openOrder(loginAs(ADMIN, ADMIN_PASSWORD), -1);
        String[] values = {"ORD-1004", "Nina Patel", "Leeds", "LS1 4AP", "nina@example"};
        // Each round presses next with one field still empty: only that field reads Required* and
        // the field after it has no error yet, so fields are checked one at a time in order.
        for (int i = 0; i < values.length; i++) {
            click(screen, R.id.btnNext);
            assertEquals("Required*", error(screen, CUSTOMER[i]));
            assertNull(error(screen, CUSTOMER[i + 1]));
            type(screen, CUSTOMER[i], values[i]);
        }
        // The email has no dot after the @, so it is flagged along with the still-empty address,
        // and the pager stays on page 0.
        click(screen, R.id.btnNext);
        assertEquals("Invalid email", error(screen, R.id.txtEmail));
        assertEquals("Required*", error(screen, R.id.txtAddress));
        assertEquals(0, page(screen));
        type(screen, R.id.txtAddress, "8 Wellington St");
        click(screen, R.id.btnNext);
        assertEquals(1, page(screen));
        // Submit checks the email again: it shows a toast and moves the pager back to the customer
        // page.
        click(screen, R.id.btnSubmit);
        assertEquals("Please enter a valid email", lastToast());
        assertEquals(0, page(screen));

        // ORD-1004 is a completed order: the server will not change it.
        type(screen, R.id.txtEmail, "Nina.P+1@Mail-2.Example.co.uk");
        // A valid email lets the request reach the server. The toast shows the server's refusal,
        // the screen stays open and the stored customer name is unchanged.
        click(screen, R.id.btnSubmit);
        settle();
        assertEquals("Order can't be edit.", lastToast());
        assertFalse(screen.isFinishing());
        assertEquals("Mark Evans", serverRow("orders", "ref_no", "ORD-1004", "customer_name"));
    }
}
