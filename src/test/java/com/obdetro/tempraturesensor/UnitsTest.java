/*
 * Tests the admin's Units screens: the list with its search and sort, editing a unit, adding one
 * with a sensor picked from a search, and the checks on required fields. Rows are read by binding
 * a fresh view holder at a given position, so any row can be checked whether or not it is on
 * screen. Each save is confirmed against the server's units rows, and the list is then shown again
 * to see the change.
 */
package com.obdetro.tempraturesensor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;

import androidx.recyclerview.widget.RecyclerView;

import com.obdetro.tempraturesensor.activities.MainActivity;
import com.obdetro.tempraturesensor.activities.unit.AddSensor;
import com.obdetro.tempraturesensor.activities.unit.SensorsListing;
import com.obdetro.tempraturesensor.activities.unit.UnitsListing;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class UnitsTest extends AppTest {
    /** Home, the drawer, Units. */
    private UnitsListing openUnits() {
        MainActivity home = loginAs(ADMIN, ADMIN_PASSWORD);
        drawerItem(home, "Units");
        UnitsListing units = follow(home, UnitsListing.class);
        settle();
        return units;
    }

    private static RecyclerView list(UnitsListing units) {
        return units.findViewById(R.id.recyclerView);
    }

    /** The text a row shows, bound as the list binds it, scrolled to or not. */
    @SuppressWarnings("unchecked")
    private static String rowText(RecyclerView list, int position) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        // Creating the holder with view type 0 assumes the adapter uses one row type; the holder
        // is separate from the rows the list recycles.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(holder, position);
        return screenText(holder.itemView);
    }

    private AddSensor addUnit(UnitsListing units) {
        click(units, R.id.floatingAdd);
        return follow(units, AddSensor.class);
    }

    @Test
    public void unitsListFiltersAndSorts() throws Exception {
        UnitsListing units = openUnits();
        RecyclerView list = list(units);
        assertEquals(serverState().getJSONArray("units").length(), list.getAdapter().getItemCount());
        // (?s) lets .* run across line breaks, so the title, code, battery and date may sit on
        // separate lines of the row.
        assertTrue(rowText(list, 0).matches("(?s).*Box-1\\(.*ac233fa10001.*87%.*01/06/2026.*"));

        // The upper-case query still finds exactly one unit, Box-10, so the search ignores case.
        type(units, R.id.etSearch, "A1000A");
        assertEquals(1, list.getAdapter().getItemCount());
        assertTrue(rowText(list, 0).contains("Box-10"));
        type(units, R.id.etSearch, "");
        // An empty search restores all ten units.
        assertEquals(10, list.getAdapter().getItemCount());

        for (int sign = -1; sign <= 1; sign += 2) {
            click(units, sign < 0 ? R.id.btnZtoA : R.id.btnAtoZ);
            for (int i = 1; i < 10; i++) {
                // sign is -1 for Z to A and +1 for A to Z. Multiplying compareTo by sign lets one
                // check demand strictly descending rows, then strictly ascending rows; for
                // example, Z to A needs a positive compareTo, and -1 times a positive value is
                // below 0.
                assertTrue(sign * rowText(list, i - 1).compareTo(rowText(list, i)) < 0);
            }
        }
    }

    @Test
    public void tappedUnitOpensForEditAndNewTitleShowsInList() throws Exception {
        UnitsListing units = openUnits();
        row(list(units), 0).performClick();
        AddSensor edit = follow(units, AddSensor.class);
        assertEquals("Box-1", text(edit, R.id.etTitle));
        assertEquals("Chilled (2°C to 8°C)", text(edit, R.id.txtCategory));
        // The MAC field cannot be edited on an existing unit.
        assertFalse(edit.findViewById(R.id.etMacAddress).isEnabled());
        assertEquals("01/06/2026", text(edit, R.id.etDate));

        type(edit, R.id.etTitle, "Box-1 Spare");
        click(edit, R.id.btnAddUnit);
        waitUntil("unit saved", edit::isFinishing);
        // serverRow joins the chosen columns with spaces; category id 1 is Chilled, and the server
        // keeps the date as year-month-day while the form shows day/month/year.
        assertEquals("Box-1 Spare 1 2026-06-01", serverRow("units", "id", "1", "title", "assigned_to_cat", "battery_changedate"));
        backTo(units);
        settle();
        assertTrue(rowText(list(units), 0).contains("Box-1 Spare"));
    }

    @Test
    public void addedUnitTakesSensorFromSearchAndShowsInList() throws Exception {
        UnitsListing units = openUnits();
        AddSensor add = addUnit(units);
        Calendar twoYears = Calendar.getInstance();
        twoYears.add(Calendar.YEAR, 2);
        // A new unit's date defaults to two years from today, shown as day/month/year.
        assertEquals(new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH).format(twoYears.getTime()), text(add, R.id.etDate));
        click(add, R.id.txtCategory);
        pick("Frozen");
        click(add, R.id.etDate);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // updateDate takes a zero-based month, so 0 is the first month of the year.
        picker.updateDate(2028, 0, 15);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        advance(0);

        gpsOn();
        click(add, R.id.imgSearchSensor);
        SensorsListing sensors = follow(add, SensorsListing.class);
        RecyclerView found = sensors.findViewById(R.id.recyclerView);
        // The sensors arrive asynchronously, and the third row is the sensor ending 00:99, with
        // 41% battery.
        waitUntil("sensors", () -> found.getAdapter().getItemCount() == 3);
        assertTrue(rowText(found, 2).matches("(?s)Stray-1\nAC:23:3F:A1:00:99\n.*41%\n"));
        row(found, 2).performClick();
        // Tapping a found sensor closes the search and fills the form's MAC and battery fields.
        assertTrue(sensors.isFinishing());
        backTo(add);
        assertEquals("AC:23:3F:A1:00:99", text(add, R.id.etMacAddress));
        assertEquals("41", text(add, R.id.etBatteryPercentage));

        type(add, R.id.etTitle, "Box-99");
        assertEquals("Frozen (-25°C to -18°C)", text(add, R.id.txtCategory));
        assertEquals("15/01/2028", text(add, R.id.etDate));

        click(add, R.id.btnAddUnit);
        waitUntil("unit saved", add::isFinishing);
        // The row is looked up by the MAC in lower case without colons, the form the server
        // stores; category 2 is Frozen.
        assertEquals("Box-99 2 41 2028-01-15",
                serverRow("units", "mac", "ac233fa10099", "title", "assigned_to_cat", "battery_life", "battery_changedate"));
        backTo(units);
        settle();
        // The new unit is the eleventh row, at the end of the list.
        assertEquals(11, list(units).getAdapter().getItemCount());
        assertTrue(rowText(list(units), 10).contains("Box-99"));
    }

    @Test
    public void addUnitRefusesEmptyRequiredFields() throws Exception {
        AddSensor add = addUnit(openUnits());
        click(add, R.id.btnAddUnit);
        for (int id : new int[]{R.id.etTitle, R.id.txtCategory, R.id.etMacAddress, R.id.etBatteryPercentage}) {
            assertEquals("Required*", error(add, id));
        }
        // The date field already holds its default, so it gets no error.
        assertNull(error(add, R.id.etDate));
        // The refused save leaves the server with its ten units.
        assertEquals(10, serverState().getJSONArray("units").length());
    }
}
