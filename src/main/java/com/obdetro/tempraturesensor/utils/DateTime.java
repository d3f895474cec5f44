package com.obdetro.tempraturesensor.utils;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date and time pickers and conversions. Dates are shown as dd/MM/yyyy and times as HH:mm; the
 * server uses yyyy-MM-dd for dates and yyyy-MM-dd HH:mm:ss for date-times. Timestamps passed in
 * as strings are Unix seconds.
 */
public class DateTime {

    private static final String SHOWN_DATE = "dd/MM/yyyy";
    private static final String SHOWN_TIME = "HH:mm";
    private static final String SERVER_DATE = "yyyy-MM-dd";
    private static final String SERVER_DATE_TIME = "yyyy-MM-dd HH:mm:ss";

    private static DateTime dateTime;

    public static DateTime getInstance() {
        if (dateTime == null) {
            dateTime = new DateTime();
        }
        return dateTime;
    }

    /**
     * Opens a date picker on today's date and writes the picked date into textView as dd/MM/yyyy.
     */
    public void showCalendar(Context context, TextView textView) {
        datePicker(context, textView).show();
    }

    /**
     * Like showCalendar, but no date after today can be picked, and when minDate (dd/MM/yyyy) is
     * not empty, none before it either.
     */
    public void showCalendarWithDateLimit(Context context, TextView textView, String minDate) {
        DatePickerDialog datePickerDialog = datePicker(context, textView);
        datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        if (!minDate.isEmpty()) {
            try {
                Date date = new SimpleDateFormat(SHOWN_DATE, Locale.ENGLISH).parse(minDate);
                datePickerDialog.getDatePicker().setMinDate(date.getTime());
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        datePickerDialog.show();
    }

    /**
     * Opens a 24-hour time picker on the current time and writes the picked time into textView as
     * HH:mm.
     */
    public void showTimerPickerDialog(Context context, TextView textView) {
        Calendar calendar = Calendar.getInstance();
        TimePickerDialog timePickerDialog = new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                textView.setText(String.format(Locale.ENGLISH, "%02d:%02d", hourOfDay, minute));
            }
        }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);
        timePickerDialog.show();
    }

    /**
     * Whole calendar days from today to the date of dateTime ("yyyy-MM-dd HH:mm:ss"): 0 for
     * today, -1 for yesterday, 1 for tomorrow. A value that does not parse gives Long.MIN_VALUE,
     * which falls in no day window.
     */
    public long dateDifference(String dateTime) {
        try {
            Calendar date = Calendar.getInstance();
            date.setTime(new SimpleDateFormat(SERVER_DATE, Locale.ENGLISH).parse(dateTime));
            Calendar today = Calendar.getInstance();
            clearTime(date);
            clearTime(today);
            // Rounded, so a day that is 23 or 25 hours long still counts as one.
            return Math.round((date.getTimeInMillis() - today.getTimeInMillis()) / (24 * 60 * 60 * 1000.0));
        } catch (ParseException e) {
            e.printStackTrace();
            return Long.MIN_VALUE;
        }
    }

    /**
     * Milliseconds since the epoch of date read with format, or 0 when it does not parse.
     */
    public long getTimeStampFromDate(String date, String format) {
        try {
            return new SimpleDateFormat(format, Locale.ENGLISH).parse(date).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Unix seconds to "yyyy-MM-dd HH:mm:ss".
     */
    public String getDateTimeFromTimeStamp(String timeStamp) {
        return formatTimeStamp(timeStamp, SERVER_DATE_TIME);
    }

    /**
     * Unix seconds of a sensor reading to "yyyy-MM-dd HH:mm:ss".
     */
    public String getDateTimeFroTemp(String timeStamp) {
        return formatTimeStamp(timeStamp, SERVER_DATE_TIME);
    }

    /**
     * Unix seconds to the shown date, dd/MM/yyyy.
     */
    public String getDateFromTimeStamp(String timeStamp) {
        return formatTimeStamp(timeStamp, SHOWN_DATE);
    }

    /**
     * Unix seconds to the shown time, HH:mm.
     */
    public String getTimeFromTimeStamp(String timeStamp) {
        return formatTimeStamp(timeStamp, SHOWN_TIME);
    }

    /**
     * Server date yyyy-MM-dd (a trailing time is ignored) to dd/MM/yyyy.
     */
    public String parseDateToddMMyyyy(String date) {
        return convert(date, SERVER_DATE, SHOWN_DATE);
    }

    /**
     * Shown date dd/MM/yyyy to the server's yyyy-MM-dd.
     */
    public String parseDateToYyyyMMdd(String date) {
        return convert(date, SHOWN_DATE, SERVER_DATE);
    }

    /**
     * Server time HH:mm:ss to HH:mm. It is read with HH:mm, so the seconds are just dropped.
     */
    public String parseTimeWithoutSeconds(String time) {
        return convert(time, SHOWN_TIME, SHOWN_TIME);
    }

    /**
     * The date two years from today, dd/MM/yyyy.
     */
    public String getCurrentDateTwoYear() {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.YEAR, 2);
        return new SimpleDateFormat(SHOWN_DATE, Locale.ENGLISH).format(calendar.getTime());
    }

    /**
     * A date picker on today's date that writes the picked date into textView as dd/MM/yyyy.
     */
    private DatePickerDialog datePicker(Context context, TextView textView) {
        Calendar calendar = Calendar.getInstance();
        return new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // DatePicker months start at 0.
                textView.setText(String.format(Locale.ENGLISH, "%02d/%02d/%04d", dayOfMonth, month + 1, year));
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
    }

    private String formatTimeStamp(String timeStamp, String format) {
        return new SimpleDateFormat(format, Locale.ENGLISH).format(new Date(Long.parseLong(timeStamp) * 1000));
    }

    /**
     * Reads value with from (any text after the pattern is ignored) and writes it with to. A value
     * that does not parse gives "".
     */
    private String convert(String value, String from, String to) {
        try {
            Date date = new SimpleDateFormat(from, Locale.ENGLISH).parse(value);
            return new SimpleDateFormat(to, Locale.ENGLISH).format(date);
        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }
    }

    private void clearTime(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }
}
