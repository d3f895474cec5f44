/*
 * Tests the driver's weekly availability screens against the stub server. After the driver logs in
 * with the phone ready, the calendar button opens the availability list. An add or edit screen is
 * reached from the add button, a stored record or a strip day. Expected dates are worked out from
 * the current day, so they follow the machine's clock. Each save must finish the edit screen and
 * show its toast before backTo resumes the list, and then both the server's stored record and the
 * refreshed list are checked.
 */
package com.obdetro.tempraturesensor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import com.obdetro.tempraturesensor.activities.AddAvailability;
import com.obdetro.tempraturesensor.activities.Availability;
import com.obdetro.tempraturesensor.activities.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/** Issue 9: the driver's weekly availability, from the calendar button on the home screen. */
public class AvailabilityTest extends AppTest {

    private Availability openAvailability() {
        // Bluetooth is switched on and the permissions are granted before login, so the driver's
        // home opens with them already in place.
        phoneReady();
        MainActivity home = loginAs(DRIVER, DRIVER_PASSWORD);
        click(home, R.id.floatingCalender);
        Availability screen = follow(home, Availability.class);
        waitUntil("availability list", () -> list(screen, R.id.recyclerview).getAdapter() != null);
        return screen;
    }

    /**
     * Measures the list and lays it out at 3000 by 3000 pixels so its rows get bound. Row lookups
     * and screenText then have rows to find.
     */
    private static RecyclerView list(Availability screen, int id) {
        RecyclerView list = screen.findViewById(id);
        list.measure(0, 0);
        list.layout(0, 0, 3000, 3000);
        return list;
    }

    private static String week(Availability screen) {
        return screenText(list(screen, R.id.recyclerview));
    }

    /**
     * Formats today plus offset days in the default locale; for example, offset 2 with "EEEE"
     * gives the full day name two days ahead.
     */
    private static String day(int offset, String format) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, offset);
        return new SimpleDateFormat(format).format(c.getTime());
    }

    /**
     * Tapping the field opens a TimePickerDialog. The picker is set to the given time and its OK
     * button is pressed.
     */
    private static void pickTime(AddAvailability add, int id, int hour, int minute) {
        click(add, id);
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Driver 1's stored record for the day name: "start-end available allDay". */
    private String stored(String name) throws Exception {
        JSONArray mine = serverState().getJSONObject("availability").getJSONArray("2");
        int i = 0;
        // The search has no bound, so a day with no stored record ends in a JSONException from
        // getJSONObject.
        while (!mine.getJSONObject(i).getString("name").equals(name)) {
            i++;
        }
        JSONObject row = mine.getJSONObject(i);
        // Builds "start-end available allDay"; for example, "08:30-14:00 1 0" is a day available
        // from 8:30 to 14:00 that is not all day.
        return row.optString("start") + "-" + row.optString("end") + " " + row.getInt("available") + " " + row.getInt("allDay");
    }

    private static void save(Availability screen, AddAvailability add) throws Exception {
        click(add, R.id.btnSave);
        // The edit screen finishes only after the server answers. backTo then resumes the list so
        // it can show the change.
        waitUntil("saved", add::isFinishing);
        assertEquals("Availability saved successfully", lastToast());
        backTo(screen);
    }

    @Test
    public void showsStripCalendarAndStoredWeekThenAddsThePickedDayRefusingAHalfRange() throws Exception {
        Availability screen = openAvailability();
        // The strip shows seven days starting today, each cell as a short day name and a day
        // number.
        assertEquals(7, list(screen, R.id.recyclerviewDays).getAdapter().getItemCount());
        assertTrue(screenText(list(screen, R.id.recyclerviewDays)).startsWith(day(0, "EEE\ndd\n") + day(1, "EEE\ndd\n")));
        ViewGroup cells = (ViewGroup) ((ViewGroup) screen.findViewById(R.id.calendarView)).getChildAt(0);
        // The calendar's first child holds eight cells, and cell n is today plus n days, so cell 7
        // also shows its month.
        assertEquals(8, cells.getChildCount());
        assertEquals(day(7, "EEE\ndd\nMMM\n"), screenText(cells.getChildAt(7)));
        // The stub's stored week holds three days in weekday order: a time range, all day, and not
        // available.
        assertEquals("Monday\nTime: \n09:00 - 17:00\nTuesday\nAvailable All Day\nSunday\nNot Available\n", week(screen));

        // Tapping cell 2 makes the add screen open for the day two days ahead.
        cells.getChildAt(2).performClick();
        click(screen, R.id.floatingAdd);
        AddAvailability add = follow(screen, AddAvailability.class);
        assertEquals(day(2, "EEE, dd MMMM"), text(add, R.id.txtDay));
        pickTime(add, R.id.txtStartTime, 8, 30);
        // Saving with only a start time marks the end field Required*, keeps the screen open and
        // leaves a time picker as the latest dialog.
        click(add, R.id.btnSave);
        assertEquals("Required*", error(add, R.id.txtEndTime));
        assertTrue(!add.isFinishing() && ShadowDialog.getLatestDialog() instanceof TimePickerDialog);
        pickTime(add, R.id.txtEndTime, 14, 0);
        save(screen, add);
        assertEquals("08:30-14:00 1 0", stored(day(2, "EEEE")));
        waitUntil("the day listed", () -> week(screen).contains(day(2, "EEEE") + "\nTime: \n08:30 - 14:00\n"));
    }

    @Test
    public void editsFromARecordAndFromAStripDay() throws Exception {
        Availability screen = openAvailability();
        list(screen, R.id.recyclerview).findViewHolderForAdapterPosition(0).itemView.performClick();
        AddAvailability monday = follow(screen, AddAvailability.class);
        assertTrue(text(monday, R.id.txtDay).startsWith("Mon, "));
        assertEquals("09:00 17:00", text(monday, R.id.txtStartTime) + " " + text(monday, R.id.txtEndTime));
        // Choosing No stores the day with no times and both flags 0, and the list then starts with
        // Monday as not available.
        click(monday, R.id.rbNo);
        save(screen, monday);
        assertEquals("null-null 0 0", stored("Monday"));
        waitUntil("Monday not available", () -> week(screen).startsWith("Monday\nNot Available\n"));

        // Strip position of the next Tuesday, with today as 0. On a Friday (6) it is (3 - 6 + 7) %
        // 7 = 4, and on a Tuesday it is 0.
        int tuesday = (Calendar.TUESDAY - Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 7) % 7;
        list(screen, R.id.recyclerviewDays).findViewHolderForAdapterPosition(tuesday).itemView.performClick();
        AddAvailability edit = follow(screen, AddAvailability.class);
        assertEquals(day(tuesday, "EEE, dd MMMM"), text(edit, R.id.txtDay));
        // Tuesday is stored as all day, so the box starts checked; unchecking it lets a time range
        // be picked.
        assertTrue(((CheckBox) edit.findViewById(R.id.cbAllDay)).isChecked());
        click(edit, R.id.cbAllDay);
        pickTime(edit, R.id.txtStartTime, 10, 0);
        pickTime(edit, R.id.txtEndTime, 12, 15);
        save(screen, edit);
        assertEquals("10:00-12:15 1 0", stored("Tuesday"));
        waitUntil("Tuesday range", () -> week(screen).contains("Tuesday\nTime: \n10:00 - 12:15\n"));
    }
}
