package com.obdetro.tempraturesensor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.obdetro.tempraturesensor.activities.MainActivity;
import com.obdetro.tempraturesensor.activities.auth.Login;
import com.obdetro.tempraturesensor.activities.settings.ChangePassword;
import com.obdetro.tempraturesensor.helper.SharedPreference;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/** The drawer's account items: Change Password, About Us and Logout. */
public class AccountTest extends AppTest {

    /** Opens the drawer with the menu button and taps the item that shows this name. */
    private void drawerItem(MainActivity home, String name) {
        click(home, R.id.imgSideMenu);
        frames(home);
        RecyclerView items = ancestor(find(home.getWindow().getDecorView(), "Home"), RecyclerView.class);
        assertTrue(ancestor(items, DrawerLayout.class).isDrawerOpen(GravityCompat.START));
        View item = find(items, name);
        if (item == null) {
            // below the fold: scroll the drawer's list down, as a finger would
            items.smoothScrollBy(0, 10000);
            advance(1);
            item = find(items, name);
        }
        assertNotNull("no drawer item " + name, item);
        while (item.getParent() != items) {
            item = (View) item.getParent();
        }
        item.performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Draws the window frame by frame for a second, as the display would: the drawer slides by them. */
    private static void frames(Activity activity) {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 60; i++) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            root.draw(new Canvas(bitmap));
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> T ancestor(View view, Class<T> type) {
        while (!type.isInstance(view)) {
            view = (View) view.getParent();
        }
        return (T) view;
    }

    private String serverPassword(String email) throws Exception {
        JSONArray users = serverState().getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            if (users.getJSONObject(i).getString("email").equals(email)) {
                return users.getJSONObject(i).getString("password");
            }
        }
        return null;
    }

    private ChangePassword changePassword(MainActivity home, String old, String next, String confirm) {
        drawerItem(home, "Change Password");
        ChangePassword screen = follow(home, ChangePassword.class);
        type(screen, R.id.etOldPassword, old);
        type(screen, R.id.etNewPassword, next);
        type(screen, R.id.etConfirmPassword, confirm);
        ShadowToast.reset();
        click(screen, R.id.btnChangePassword);
        return screen;
    }

    private Login logout(MainActivity home) {
        drawerItem(home, "Logout");
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Login login = follow(home, Login.class);
        // what the closed home screen had asked for (Bluetooth enable) goes with it
        shadowOf(app).clearNextStartedActivities();
        return login;
    }

    @Test
    public void changePasswordThenNewOneLogsIn() throws Exception {
        MainActivity home = loginAs(DRIVER, DRIVER_PASSWORD);
        ChangePassword screen = changePassword(home, DRIVER_PASSWORD, "Fresh@456", "Fresh@456");
        waitUntil("closed", screen::isFinishing);
        assertEquals("Password changed successfully", lastToast());
        assertEquals("Fresh@456", serverPassword(DRIVER));

        logout(home);
        assertEquals(3, list(loginAs(DRIVER, "Fresh@456")).getAdapter().getItemCount());
    }

    @Test
    public void changePasswordRefusesEmptyMismatchedAndWrongOld() throws Exception {
        MainActivity home = loginAs(DRIVER, DRIVER_PASSWORD);
        ChangePassword screen = changePassword(home, "", "", "");
        assertEquals("Required*", error(screen, R.id.etOldPassword));
        assertEquals("Required*", error(screen, R.id.etNewPassword));
        assertEquals("Required*", error(screen, R.id.etConfirmPassword));

        screen = changePassword(home, DRIVER_PASSWORD, "Fresh@456", "Other@456");
        assertEquals("Passwords do not match", error(screen, R.id.etConfirmPassword));

        screen = changePassword(home, "Wrong@123", "Fresh@456", "Fresh@456");
        waitUntil("toast", () -> lastToast() != null);
        assertEquals("Old password is incorrect", lastToast());
        assertFalse(screen.isFinishing());
        assertEquals(DRIVER_PASSWORD, serverPassword(DRIVER));
    }

    @Test
    public void aboutUsShowsVersionAndCloses() {
        MainActivity home = loginAs(DRIVER, DRIVER_PASSWORD);
        drawerItem(home, "About Us");
        Dialog about = ShadowDialog.getLatestDialog();
        assertTrue(about.isShowing());
        assertTrue(screenText(about.getWindow().getDecorView()).contains("Version 2.1"));
        about.findViewById(R.id.btnVersion).performClick();
        assertFalse(about.isShowing());
    }

    @Test
    public void logoutShowsLoginAndSplashThenRoutesToLogin() throws Exception {
        MainActivity home = loginAs(DRIVER, DRIVER_PASSWORD);
        Login login = logout(home);
        assertTrue(home.isFinishing());
        assertTrue(login.findViewById(R.id.btnLogin).isShown());
        assertFalse(SharedPreference.getInstance(app).getBoolean("islogin"));
        follow(launch(), Login.class);
    }
}
