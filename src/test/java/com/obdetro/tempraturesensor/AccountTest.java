/*
 * Runs a logged-in driver session under Robolectric and exercises the account items end to end.
 * Each test starts from loginAs, moves between screens with follow and checks toasts, field
 * errors, dialogs and the server's users row. The changePassword and logout helpers are the shared
 * steps the tests reuse.
 */
package com.obdetro.tempraturesensor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.obdetro.tempraturesensor.activities.MainActivity;
import com.obdetro.tempraturesensor.activities.auth.Login;
import com.obdetro.tempraturesensor.activities.settings.ChangePassword;
import com.obdetro.tempraturesensor.helper.SharedPreference;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The drawer's account items: Change Password, About Us and Logout. */
public class AccountTest extends AppTest {

    private ChangePassword changePassword(MainActivity home, String old, String next, String confirm) {
        drawerItem(home, "Change Password");
        ChangePassword screen = follow(home, ChangePassword.class);
        type(screen, R.id.etOldPassword, old);
        type(screen, R.id.etNewPassword, next);
        type(screen, R.id.etConfirmPassword, confirm);
        // Clearing toasts before the click means lastToast later reports only what this attempt
        // raised, not a toast from an earlier attempt in the same test.
        ShadowToast.reset();
        click(screen, R.id.btnChangePassword);
        return screen;
    }

    private Login logout(MainActivity home) {
        drawerItem(home, "Logout");
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the positive button posted, so the logout has happened before the started
        // Login screen is followed.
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
        // The change goes through the server, so the test waits for the screen to close before it
        // checks the toast and the stored password.
        waitUntil("closed", screen::isFinishing);
        assertEquals("Password changed successfully", lastToast());
        assertEquals("Fresh@456", serverRow("users", "email", DRIVER, "password"));

        logout(home);
        // Logging in with the new password has to reach the home screen and fill its list; 3 is
        // the item count expected for this driver.
        assertEquals(3, list(loginAs(DRIVER, "Fresh@456")).getAdapter().getItemCount());
    }

    @Test
    public void changePasswordRefusesEmptyMismatchedAndWrongOld() throws Exception {
        MainActivity home = loginAs(DRIVER, DRIVER_PASSWORD);
        // With all three fields empty, each one gets its own Required* error.
        ChangePassword screen = changePassword(home, "", "", "");
        assertEquals("Required*", error(screen, R.id.etOldPassword));
        assertEquals("Required*", error(screen, R.id.etNewPassword));
        assertEquals("Required*", error(screen, R.id.etConfirmPassword));

        // The old password is right but the confirmation differs, so the error goes on the confirm
        // field.
        screen = changePassword(home, DRIVER_PASSWORD, "Fresh@456", "Other@456");
        assertEquals("Passwords do not match", error(screen, R.id.etConfirmPassword));

        // A wrong old password is refused by the server, so the screen must stay open and the
        // stored password must keep its old value.
        screen = changePassword(home, "Wrong@123", "Fresh@456", "Fresh@456");
        // The reply arrives asynchronously, and this wait only works because changePassword reset
        // the toasts first.
        waitUntil("toast", () -> lastToast() != null);
        assertEquals("Old password is incorrect", lastToast());
        assertFalse(screen.isFinishing());
        assertEquals(DRIVER_PASSWORD, serverRow("users", "email", DRIVER, "password"));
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
    public void logoutShowsLoginAndClearsTheSavedLogin() {
        MainActivity home = loginAs(DRIVER, DRIVER_PASSWORD);
        Login login = logout(home);
        assertTrue(home.isFinishing());
        assertTrue(login.findViewById(R.id.btnLogin).isShown());
        assertFalse(SharedPreference.getInstance(app).getBoolean("islogin"));
    }
}
