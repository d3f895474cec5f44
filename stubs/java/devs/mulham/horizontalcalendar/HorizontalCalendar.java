// Stand-in for the horizontal calendar library's devs.mulham.horizontalcalendar.HorizontalCalendar
// (no registry serves it). Written from Availability: a Builder that takes the activity and the id
// of its HorizontalCalendarView, the date range (both ends included), how many dates fit on screen
// and the mode, then fills that view with one cell per day.
package devs.mulham.horizontalcalendar;

import android.app.Activity;

import java.util.Calendar;

import devs.mulham.horizontalcalendar.utils.HorizontalCalendarListener;

public class HorizontalCalendar {

    public enum Mode {
        DAYS
    }

    private final HorizontalCalendarView calendarView;
    private final Calendar startDate;
    private HorizontalCalendarListener calendarListener;

    HorizontalCalendar(HorizontalCalendarView calendarView, Calendar startDate) {
        this.calendarView = calendarView;
        this.startDate = startDate;
    }

    /**
     * The date of the cell at position, counted in days from the start of the range.
     */
    public Calendar getDateAt(int position) {
        Calendar date = (Calendar) startDate.clone();
        date.add(Calendar.DATE, position);
        return date;
    }

    public void setCalendarListener(HorizontalCalendarListener calendarListener) {
        this.calendarListener = calendarListener;
    }

    HorizontalCalendarListener getCalendarListener() {
        return calendarListener;
    }

    public static class Builder {
        private final Activity activity;
        private final int viewId;
        private Calendar startDate;
        private Calendar endDate;
        private int datesNumberOnScreen = 5;

        public Builder(Activity activity, int viewId) {
            this.activity = activity;
            this.viewId = viewId;
        }

        public Builder range(Calendar startDate, Calendar endDate) {
            this.startDate = startDate;
            this.endDate = endDate;
            return this;
        }

        public Builder datesNumberOnScreen(int datesNumberOnScreen) {
            this.datesNumberOnScreen = datesNumberOnScreen;
            return this;
        }

        /**
         * Only DAYS exists, so the mode changes nothing.
         */
        public Builder mode(Mode mode) {
            return this;
        }

        public HorizontalCalendar build() {
            HorizontalCalendarView calendarView = activity.findViewById(viewId);
            HorizontalCalendar horizontalCalendar = new HorizontalCalendar(calendarView, startDate);
            calendarView.setup(horizontalCalendar, startDate, endDate, datesNumberOnScreen);
            return horizontalCalendar;
        }
    }
}
