package com.obdetro.tempraturesensor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** Helpers for the admin screens (issues 7 and 8). */
public abstract class AdminTest extends AppTest {
    /** As follow(), keeping the controller to pause and resume the screen. */
    protected <T extends Activity> ActivityController<T> open(Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(expected, next).setup();
    }

    /** Waits for the server's answers: until no (loading) dialog shows. */
    protected static void settle() {
        ShadowLooper.idleMainLooper();
        waitUntil("server answers", () -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
    }

    protected static void pick(String text) {
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
    }

    /** Taps the first text containing `text` under root, through the view taking taps. */
    protected static void tap(View root, String text) {
        View view = find(root, text);
        assertNotNull("no " + text + " in " + screenText(root), view);
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    protected static View row(RecyclerView list, int position) {
        ShadowLooper.idleMainLooper();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The given fields, space-separated, of the server's `table` row whose `key` is `value`. */
    protected String serverRow(String table, String key, String value, String... fields) throws Exception {
        JSONArray rows = serverState().getJSONArray(table);
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            if (value.equals(row.optString(key))) {
                List<String> out = new ArrayList<>();
                for (String field : fields) {
                    out.add(row.optString(field));
                }
                return String.join(" ", out);
            }
        }
        return null;
    }
}
