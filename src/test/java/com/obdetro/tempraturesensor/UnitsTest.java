package com.obdetro.tempraturesensor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.LocationManager;

import androidx.recyclerview.widget.RecyclerView;

import com.obdetro.tempraturesensor.activities.MainActivity;
import com.obdetro.tempraturesensor.activities.unit.AddSensor;
import com.obdetro.tempraturesensor.activities.unit.SensorsListing;
import com.obdetro.tempraturesensor.activities.unit.UnitsListing;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class UnitsTest extends AdminTest {
    /** Home, the drawer, Units. */
    private ActivityController<UnitsListing> openUnits() {
        MainActivity home = loginAs(ADMIN, ADMIN_PASSWORD);
        click(home, R.id.imgSideMenu);
        tap(home.getWindow().getDecorView(), "Units");
        ActivityController<UnitsListing> units = open(home, UnitsListing.class);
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
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(holder, position);
        return screenText(holder.itemView);
    }

    private ActivityController<AddSensor> addUnit(ActivityController<UnitsListing> units) {
        click(units.get(), R.id.floatingAdd);
        units.pause();
        return open(units.get(), AddSensor.class);
    }

    @Test
    public void unitsListFiltersAndSorts() throws Exception {
        UnitsListing units = openUnits().get();
        RecyclerView list = list(units);
        assertEquals(serverState().getJSONArray("units").length(), list.getAdapter().getItemCount());
        assertTrue(rowText(list, 0).matches("(?s).*Box-1\\(.*ac233fa10001.*87%.*01/06/2026.*"));

        type(units, R.id.etSearch, "A1000A");
        assertEquals(1, list.getAdapter().getItemCount());
        assertTrue(rowText(list, 0).contains("Box-10"));
        type(units, R.id.etSearch, "");
        assertEquals(10, list.getAdapter().getItemCount());

        for (int sign = -1; sign <= 1; sign += 2) {
            click(units, sign < 0 ? R.id.btnZtoA : R.id.btnAtoZ);
            for (int i = 1; i < 10; i++) {
                assertTrue(sign * rowText(list, i - 1).compareTo(rowText(list, i)) < 0);
            }
        }
    }

    @Test
    public void tappedUnitOpensForEditAndNewTitleShowsInList() throws Exception {
        ActivityController<UnitsListing> units = openUnits();
        row(list(units.get()), 0).performClick();
        units.pause();
        AddSensor edit = open(units.get(), AddSensor.class).get();
        assertEquals("Box-1", text(edit, R.id.etTitle));
        assertEquals("Chilled (2°C to 8°C)", text(edit, R.id.txtCategory));
        assertFalse(edit.findViewById(R.id.etMacAddress).isEnabled());
        assertEquals("01/06/2026", text(edit, R.id.etDate));

        type(edit, R.id.etTitle, "Box-1 Spare");
        click(edit, R.id.btnAddUnit);
        waitUntil("unit saved", edit::isFinishing);
        assertEquals("Box-1 Spare 1 2026-06-01", serverRow("units", "id", "1", "title", "assigned_to_cat", "battery_changedate"));
        units.resume();
        settle();
        assertTrue(rowText(list(units.get()), 0).contains("Box-1 Spare"));
    }

    @Test
    public void addedUnitTakesSensorFromSearchAndShowsInList() throws Exception {
        ActivityController<UnitsListing> units = openUnits();
        ActivityController<AddSensor> add = addUnit(units);
        Calendar twoYears = Calendar.getInstance();
        twoYears.add(Calendar.YEAR, 2);
        assertEquals(new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH).format(twoYears.getTime()), text(add.get(), R.id.etDate));

        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        click(add.get(), R.id.imgSearchSensor);
        add.pause();
        SensorsListing sensors = open(add.get(), SensorsListing.class).get();
        RecyclerView found = sensors.findViewById(R.id.recyclerView);
        waitUntil("sensors", () -> found.getAdapter().getItemCount() == 3);
        assertTrue(rowText(found, 2).matches("(?s)Stray-1\nAC:23:3F:A1:00:99\n.*41%\n"));
        row(found, 2).performClick();
        assertTrue(sensors.isFinishing());
        add.resume();
        assertEquals("AC:23:3F:A1:00:99", text(add.get(), R.id.etMacAddress));
        assertEquals("41", text(add.get(), R.id.etBatteryPercentage));

        type(add.get(), R.id.etTitle, "Box-99");
        click(add.get(), R.id.txtCategory);
        pick("Frozen");
        assertEquals("Frozen (-25°C to -18°C)", text(add.get(), R.id.txtCategory));
        click(add.get(), R.id.etDate);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2028, 0, 15);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        advance(0);
        assertEquals("15/01/2028", text(add.get(), R.id.etDate));

        click(add.get(), R.id.btnAddUnit);
        waitUntil("unit saved", add.get()::isFinishing);
        assertEquals("Box-99 2 41 2028-01-15",
                serverRow("units", "mac", "ac233fa10099", "title", "assigned_to_cat", "battery_life", "battery_changedate"));
        units.resume();
        settle();
        assertEquals(11, list(units.get()).getAdapter().getItemCount());
        assertTrue(rowText(list(units.get()), 10).contains("Box-99"));
    }

    @Test
    public void addUnitRefusesEmptyRequiredFields() throws Exception {
        ActivityController<UnitsListing> units = openUnits();
        AddSensor add = addUnit(units).get();
        click(add, R.id.btnAddUnit);
        for (int id : new int[]{R.id.etTitle, R.id.txtCategory, R.id.etMacAddress, R.id.etBatteryPercentage}) {
            assertEquals("Required*", error(add, id));
        }
        assertNull(error(add, R.id.etDate));
        assertEquals(10, serverState().getJSONArray("units").length());
    }
}
