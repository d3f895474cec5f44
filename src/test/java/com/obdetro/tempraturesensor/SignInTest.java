/*
 * Covers every way of signing in: splash with a saved login, typed credentials for a driver and an
 * admin, a scanned QR code, the field checks, the company link and the password reset. The
 * assertions read two stores side by side, the app's SharedPreference and the test server's tokens
 * map. This checks each path both for what the phone keeps and for what the server issued. Failing
 * paths are checked to start no screen and to leave no token behind.
 */
package com.obdetro.tempraturesensor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.view.View;

import com.obdetro.tempraturesensor.activities.MainActivity;
import com.obdetro.tempraturesensor.activities.auth.ForgotPassword;
import com.obdetro.tempraturesensor.activities.auth.Login;
import com.obdetro.tempraturesensor.helper.SharedPreference;
import com.obdetro.tempraturesensor.utils.BluetoothDataService;

import org.json.JSONObject;
import org.junit.Test;

/** Splash routing, Login (typed and by QR), the company link and Forgot password. */
public class SignInTest extends AppTest {

    private SharedPreference prefs() {
        return SharedPreference.getInstance(app);
    }

    private Login loginScreen() {
        return follow(launch(), Login.class);
    }

    /** The user the server holds a session for under this token, or null. */
    private String sessionUser(String token) throws Exception {
        JSONObject tokens = serverState().getJSONObject("tokens");
        // tokens maps each issued token to a user id, so an absent key means no session.
        return tokens.has(token) ? tokens.get(token).toString() : null;
    }

    /** Bluetooth on, no permission granted yet, and started screens resolved as Android does. */
    private void newPhone() {
        // Bluetooth is enabled but no permission has been granted, so login first has to ask for
        // the permissions.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(app).checkActivities(true);
    }

    private static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void splashWithSavedLoginStartsServiceAndOpensHome() throws Exception {
        loginAs(DRIVER, DRIVER_PASSWORD);
        // Clearing the services that loginAs started leaves only the one started by the launch to
        // be checked.
        shadowOf(app).clearStartedServices();
        // With a saved login, splash goes straight to home.
        MainActivity home = follow(launch(), MainActivity.class);
        assertEquals(BluetoothDataService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        // The adapter stays null until the orders arrive from the server.
        waitUntil("orders", () -> list(home).getAdapter() != null);
        assertTrue(screenText(home.getWindow().getDecorView()).contains("ORD-1031"));
    }

    @Test
    public void driverLoginStoresSessionAndOpensDriverHome() throws Exception {
        newPhone();
        MainActivity home = loginAs(DRIVER, DRIVER_PASSWORD);
        // With permissions not yet granted, the first screen started is the permission request.
        assertEquals("com.karumi.dexter.DexterActivity", shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // The assigned vehicle is stored after a later server reply, so the wait polls until it is
        // non-empty.
        waitUntil("assigned vehicle", () -> !prefs().getString("vehicle").isEmpty());
        assertEquals("YX19ABC", prefs().getString("vehicle"));
        assertEquals("2", sessionUser(prefs().getString("api_token")));
        assertEquals(DRIVER, prefs().getUserData().getEmail());
        assertFalse(prefs().getBoolean("isAdmin"));
        assertEquals("5", prefs().getString("interval"));
        // The key is looked up with its trailing space, exactly as written.
        assertEquals(baseUrl, prefs().getString("endpoint_url "));
        String screen = screenText(home.getWindow().getDecorView());
        assertTrue(screen.contains("Undelivered"));
        // Drivers get Undelivered but no Pending tab, and they get the route-plan button; the
        // admin test checks the reverse.
        assertFalse(screen.contains("Pending"));
        assertTrue(shown(home, R.id.imgRoutePlan));
    }

    @Test
    public void adminLoginOpensAdminHome() throws Exception {
        MainActivity home = loginAs(ADMIN, ADMIN_PASSWORD);
        assertTrue(prefs().getBoolean("isAdmin"));
        assertEquals("1", sessionUser(prefs().getString("api_token")));
        String screen = screenText(home.getWindow().getDecorView());
        assertTrue(screen.contains("Pending"));
        assertTrue(screen.contains("Returned"));
        assertFalse(shown(home, R.id.imgRoutePlan));
    }

    @Test
    public void loginFieldsAreCheckedBeforeAnyCall() throws Exception {
        Login login = loginScreen();
        // A mixed-case address with a plus, dots and a dash passes the email check, so no error is
        // set.
        type(login, R.id.etEmail, "Van.Two+rota@Depot-2.Example.co.uk");
        click(login, R.id.btnLogin);
        assertNull(error(login, R.id.etEmail));
        type(login, R.id.etEmail, "");
        click(login, R.id.btnLogin);
        // The endpoint and password were never typed, so clearing the email leaves all three
        // fields empty and each gets Required*.
        assertEquals("Required*", error(login, R.id.etEndpointUrl));
        assertEquals("Required*", error(login, R.id.etEmail));
        assertEquals("Required*", error(login, R.id.etPassword));

        type(login, R.id.etEndpointUrl, "127.0.0.1");
        type(login, R.id.etEmail, "driver1@example");
        click(login, R.id.btnLogin);
        // An IP address without a scheme is refused as a URL, and a domain without a dot is
        // refused as an email.
        assertEquals("Invalid Url", error(login, R.id.etEndpointUrl));
        assertEquals("Invalid email", error(login, R.id.etEmail));
        assertNull(shadowOf(login).getNextStartedActivity());
        // No token exists, so validation stopped the login before any request reached the server.
        assertEquals(0, serverState().getJSONObject("tokens").length());
    }

    @Test
    public void wrongPasswordIsToldAndStaysOnLogin() throws Exception {
        Login login = loginScreen();
        type(login, R.id.etEndpointUrl, baseUrl);
        type(login, R.id.etEmail, DRIVER);
        type(login, R.id.etPassword, "Wrong@123");
        click(login, R.id.btnLogin);
        waitUntil("toast", () -> lastToast() != null);
        assertEquals("Incorrect Email or Password", lastToast());
        assertNull(shadowOf(login).getNextStartedActivity());
        // islogin stays false after a refused login.
        assertFalse(prefs().getBoolean("islogin"));
        assertEquals(0, serverState().getJSONObject("tokens").length());
    }

    @Test
    public void scannedQrCodeFillsEndpointAndLogsIn() throws Exception {
        newPhone();
        Login login = loginScreen();
        click(login, R.id.btnQrLogin);
        Intent scan = shadowOf(login).getNextStartedActivity();
        assertEquals("com.google.zxing.client.android.SCAN", scan.getAction());
        // The QR payload carries a quick access token, the server URL and the email. The screen
        // copies the URL into the endpoint field and logs in without a password.
        Intent result = new Intent().putExtra("SCAN_RESULT", new JSONObject()
                .put("quick_access_token", "QA-DRIVER1-8B41D7").put("url", baseUrl).put("email", DRIVER).toString());
        shadowOf(login).receiveResult(scan, Activity.RESULT_OK, result);
        assertEquals(baseUrl, text(login, R.id.etEndpointUrl));
        // Three orders on home and a session for user 2 show that the login through the token
        // worked.
        assertEquals(3, list(homeAfter(login)).getAdapter().getItemCount());
        assertEquals("2", sessionUser(prefs().getString("api_token")));
    }

    @Test
    public void companyLinkOpensBrowser() {
        Login login = loginScreen();
        click(login, R.id.txtLink);
        Intent browse = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        assertEquals("https://www.company.example", browse.getDataString());
    }

    private ForgotPassword forgotPassword() {
        Login login = loginScreen();
        type(login, R.id.etEndpointUrl, baseUrl);
        // The endpoint has to be filled before Forgot password opens, as the refusal test shows.
        click(login, R.id.txtForgotPassword);
        return follow(login, ForgotPassword.class);
    }

    @Test
    public void forgotPasswordShowsServerMessage() throws Exception {
        ForgotPassword forgot = forgotPassword();
        type(forgot, R.id.etEmail, DRIVER);
        click(forgot, R.id.btnForgetPassword);
        waitUntil("closed", forgot::isFinishing);
        assertEquals("Password reset instructions have been sent to " + DRIVER, lastToast());
        assertEquals(DRIVER, serverState().getJSONArray("password_resets").getJSONObject(0).getString("email"));
    }

    @Test
    public void forgotPasswordRefusesBadAndUnknownEmail() throws Exception {
        Login login = loginScreen();
        click(login, R.id.txtForgotPassword);
        // With no endpoint, the link only marks the field and starts nothing.
        assertEquals("Required*", error(login, R.id.etEndpointUrl));
        assertNull(shadowOf(login).getNextStartedActivity());

        ForgotPassword forgot = forgotPassword();
        click(forgot, R.id.btnForgetPassword);
        assertEquals("Required*", error(forgot, R.id.etEmail));
        type(forgot, R.id.etEmail, "nobody@");
        click(forgot, R.id.btnForgetPassword);
        // nobody@ has no domain, so it fails the local format check before any request.
        assertEquals("Invalid Email", error(forgot, R.id.etEmail));
        type(forgot, R.id.etEmail, "No.Body+1@Mail-2.Example.com");
        click(forgot, R.id.btnForgetPassword);
        waitUntil("toast", () -> lastToast() != null);
        // A well-formed address the server does not know passes the local checks, and the server's
        // refusal is shown as a toast while the screen stays open.
        assertEquals("Invalid email address", lastToast());
        assertFalse(forgot.isFinishing());
        assertEquals(0, serverState().getJSONArray("password_resets").length());
    }
}
