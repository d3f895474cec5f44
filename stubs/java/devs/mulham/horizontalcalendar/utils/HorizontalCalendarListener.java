// Stand-in for the horizontal calendar library's
// devs.mulham.horizontalcalendar.utils.HorizontalCalendarListener (no registry serves it). Written
// from Availability, which overrides all three: a tapped date, a scroll of the strip, and a long
// press on a date (true consumes it).
package devs.mulham.horizontalcalendar.utils;

import java.util.Calendar;

import devs.mulham.horizontalcalendar.HorizontalCalendarView;

public abstract class HorizontalCalendarListener {

    public abstract void onDateSelected(Calendar date, int position);

    public void onCalendarScroll(HorizontalCalendarView calendarView, int dx, int dy) {
    }

    public boolean onDateLongClicked(Calendar date, int position) {
        return false;
    }
}
