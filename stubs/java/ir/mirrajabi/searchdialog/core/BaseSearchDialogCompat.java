// Stand-in for the search dialog library's ir.mirrajabi.searchdialog.core.BaseSearchDialogCompat
// (no registry serves it). Written from the app's callers: it keeps the items and the listener,
// and fills a list container with the items whose getTitle() contains the search text (case
// ignored). Tapping a row reports that item; the listener dismisses the dialog.
package ir.mirrajabi.searchdialog.core;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import java.util.ArrayList;
import java.util.Locale;

public abstract class BaseSearchDialogCompat<T extends Searchable> extends AppCompatDialog {
    private final ArrayList<T> items;
    private final SearchResultListener<T> searchResultListener;

    public BaseSearchDialogCompat(Context context, ArrayList<T> items, SearchResultListener<T> searchResultListener) {
        super(context);
        this.items = items;
        this.searchResultListener = searchResultListener;
    }

    /**
     * Replaces the rows of listLayout with one clickable row per matching item. An empty text
     * matches every item.
     */
    protected void fillList(LinearLayout listLayout, String searchText) {
        listLayout.removeAllViews();
        String query = searchText.toLowerCase(Locale.ROOT);
        int padding = (int) (12 * getContext().getResources().getDisplayMetrics().density);
        for (int i = 0; i < items.size(); i++) {
            final T item = items.get(i);
            final int position = i;
            String title = item.getTitle();
            if (!query.isEmpty() && (title == null || !title.toLowerCase(Locale.ROOT).contains(query))) {
                continue;
            }
            TextView row = new TextView(getContext());
            row.setText(title);
            row.setPadding(padding, padding, padding, padding);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    searchResultListener.onSelected(BaseSearchDialogCompat.this, item, position);
                }
            });
            listLayout.addView(row, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }
    }
}
