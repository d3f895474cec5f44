// Stand-in for the horizontal calendar library's
// devs.mulham.horizontalcalendar.HorizontalCalendarView (no registry serves it). Written from the
// app's use: a view placed in a layout, filled by HorizontalCalendar.Builder with one cell per day
// (weekday, day of month, month), datesNumberOnScreen cells to the view's width. Tapping a cell
// selects it and reports it; scrolling and long presses go to the listener too.
package devs.mulham.horizontalcalendar;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import devs.mulham.horizontalcalendar.utils.HorizontalCalendarListener;

/**
 * Unlike the library's HorizontalCalendarView, which is a RecyclerView that reuses a few cell
 * views while scrolling, this stub extends HorizontalScrollView and builds every cell of the range
 * up front, so a range of many days creates that many cell views at once.
 */
public class HorizontalCalendarView extends HorizontalScrollView {
    private static final int SELECTED_COLOR = Color.parseColor("#DDDDDD");

    private final LinearLayout cellsLayout;
    private HorizontalCalendar horizontalCalendar;
    private int datesNumberOnScreen = 1;

    public HorizontalCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        cellsLayout = new LinearLayout(context);
        cellsLayout.setOrientation(LinearLayout.HORIZONTAL);
        addView(cellsLayout, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    void setup(HorizontalCalendar calendar, Calendar startDate, Calendar endDate, int datesNumberOnScreen) {
        this.horizontalCalendar = calendar;
        this.datesNumberOnScreen = datesNumberOnScreen;
        SimpleDateFormat dayNameFormat = new SimpleDateFormat("EEE");
        SimpleDateFormat dayNumberFormat = new SimpleDateFormat("dd");
        SimpleDateFormat monthFormat = new SimpleDateFormat("MMM");
        int padding = (int) (6 * getResources().getDisplayMetrics().density);

        Calendar date = (Calendar) startDate.clone();
        int position = 0;
        // Compared by day, so the end date is included whatever its time of day.
        while (!isAfterDay(date, endDate)) {
            final int cellPosition = position;
            LinearLayout cell = new LinearLayout(getContext());
            cell.setOrientation(LinearLayout.VERTICAL);
            cell.setGravity(Gravity.CENTER);
            cell.setPadding(padding, padding, padding, padding);
            String[] texts = {dayNameFormat.format(date.getTime()), dayNumberFormat.format(date.getTime()),
                    monthFormat.format(date.getTime())};
            for (String text : texts) {
                TextView textView = new TextView(getContext());
                textView.setText(text);
                textView.setGravity(Gravity.CENTER);
                cell.addView(textView);
            }
            cell.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectCell(cellPosition);
                    HorizontalCalendarListener listener = horizontalCalendar.getCalendarListener();
                    if (listener != null) {
                        listener.onDateSelected(horizontalCalendar.getDateAt(cellPosition), cellPosition);
                    }
                }
            });
            cell.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    HorizontalCalendarListener listener = horizontalCalendar.getCalendarListener();
                    return listener != null && listener.onDateLongClicked(horizontalCalendar.getDateAt(cellPosition), cellPosition);
                }
            });
            cellsLayout.addView(cell, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
            date.add(Calendar.DATE, 1);
            position++;
        }
    }

    private static boolean isAfterDay(Calendar date, Calendar endDate) {
        if (date.get(Calendar.YEAR) != endDate.get(Calendar.YEAR)) {
            return date.get(Calendar.YEAR) > endDate.get(Calendar.YEAR);
        }
        return date.get(Calendar.DAY_OF_YEAR) > endDate.get(Calendar.DAY_OF_YEAR);
    }

    private void selectCell(int position) {
        for (int i = 0; i < cellsLayout.getChildCount(); i++) {
            cellsLayout.getChildAt(i).setBackgroundColor(i == position ? SELECTED_COLOR : Color.TRANSPARENT);
        }
    }

    /**
     * Gives every cell an equal share of the width, datesNumberOnScreen to a screen.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w == oldw || w == 0) {
            return;
        }
        final int cellWidth = w / datesNumberOnScreen;
        post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < cellsLayout.getChildCount(); i++) {
                    View cell = cellsLayout.getChildAt(i);
                    ViewGroup.LayoutParams params = cell.getLayoutParams();
                    params.width = cellWidth;
                    cell.setLayoutParams(params);
                }
            }
        });
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (horizontalCalendar != null && horizontalCalendar.getCalendarListener() != null) {
            horizontalCalendar.getCalendarListener().onCalendarScroll(this, l - oldl, t - oldt);
        }
    }
}
