package com.obdetro.tempraturesensor;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.obdetro.tempraturesensor.activities.MainActivity;
import com.obdetro.tempraturesensor.activities.auth.Login;
import com.obdetro.tempraturesensor.activities.auth.Splash;
import com.obdetro.tempraturesensor.models.MDUnits;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Runs the app in Robolectric from Splash against the stub back end (stubs/server), started fresh
 * for every test on a free port of this machine. Static state the app keeps between activities is
 * cleared before each test, as a new process would have it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTest {
    protected static final String DRIVER = "driver1@example.com";
    protected static final String DRIVER_PASSWORD = "Driver@123";
    protected static final String ADMIN = "admin@example.com";
    protected static final String ADMIN_PASSWORD = "Admin@123";

    protected Process server;
    protected String baseUrl;
    protected Application app;
    private NetworkInfo network;

    @Before
    public void startServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        resetStatics();
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        server = startStub("stubs/server/server.py", "--port", String.valueOf(port));
        baseUrl = "http://127.0.0.1:" + port;
    }

    /** Starts a stand-in server of stubs/server and waits until it listens. */
    protected static Process startStub(String... script) throws Exception {
        String[] command = new String[script.length + 1];
        command[0] = "python3";
        System.arraycopy(script, 0, command, 1, script.length);
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
        String line = reader.readLine();
        if (line == null || !line.contains("listening")) {
            fail(script[0] + " did not start: " + line);
        }
        Thread drain = new Thread(() -> {
            try {
                while (reader.readLine() != null) {
                    // keep the pipe empty
                }
            } catch (Exception ignored) {
            }
        });
        drain.setDaemon(true);
        drain.start();
        return process;
    }

    @After
    public void stopServer() throws InterruptedException {
        if (server != null) {
            server.destroy();
            server.waitFor();
        }
    }

    /** The back end restarted on its port: it has forgotten every login. */
    protected void restartServer() throws Exception {
        stopServer();
        server = startStub("stubs/server/server.py", "--port", baseUrl.substring(baseUrl.lastIndexOf(':') + 1));
    }

    /** Statics that live for the app's process: a new test is a new process. */
    protected void resetStatics() throws Exception {
        setStatic("com.obdetro.tempraturesensor.helper.SharedPreference", "appPreferences", null);
        setStatic("com.obdetro.tempraturesensor.sync.SyncData", "syncDownload", null);
        setStatic("com.obdetro.tempraturesensor.activities.MainActivity", "addressOfBluetooth", "");
        // Library singletons: a pending permission request, the sensor scanner, local broadcast receivers.
        setStatic("com.karumi.dexter.Dexter", "instance", null);
        setStatic("com.minew.beaconplus.sdk.MTCentralManager", "instance", null);
        setStatic("androidx.localbroadcastmanager.content.LocalBroadcastManager", "mInstance", null);
        setStatic("com.obdetro.tempraturesensor.activities.MainActivity", "allSensorData", new ArrayList<>());
        setStatic("com.obdetro.tempraturesensor.activities.MainActivity", "allSensor", new ArrayList<>());
        setStatic("com.obdetro.tempraturesensor.activities.DeliveryDetails", "reasons", new ArrayList<>());
        setStatic("com.obdetro.tempraturesensor.fragments.detailscreens.DeliveryDetailFragment", "reasons", new ArrayList<>());
        setStatic("com.obdetro.tempraturesensor.activities.unit.UnitsListing", "unitCategoryList", new ArrayList<>());
        setStatic("com.obdetro.tempraturesensor.activities.unit.AddSensor", "data", new MDUnits());
        setStatic("com.obdetro.tempraturesensor.fragments.home.AdminDeliveryDetail", "reasons", new ArrayList<>());
    }

    protected static void setStatic(String className, String field, Object value) throws Exception {
        Field f = Class.forName(className).getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** Lets the main looper and the app's background calls run until the condition holds. */
    protected static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("timed out waiting for " + what);
    }

    /** The driver's phone: Bluetooth on, and the permissions MainActivity asks for granted. */
    protected void phoneReady() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.CALL_PHONE, Manifest.permission.BLUETOOTH_ADVERTISE, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /** The device's network switched off, or back on. */
    protected void network(boolean on) {
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        if (!on) {
            network = connectivity.getActiveNetworkInfo();
        }
        shadowOf(connectivity).setActiveNetworkInfo(on ? network : null);
    }

    /** The device's GPS switched on; its LocationManager. */
    protected LocationManager gpsOn() {
        LocationManager locationManager = app.getSystemService(LocationManager.class);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        return locationManager;
    }

    /** Back on `activity` once the screen it started has closed: it pauses, stops, restarts and resumes. */
    protected static void backTo(Activity activity) throws Exception {
        Field field = ShadowActivity.class.getDeclaredField("controller");
        field.setAccessible(true);
        ((ActivityController<?>) field.get(shadowOf(activity))).pause().stop().restart().resume();
        ShadowLooper.idleMainLooper();
    }

    protected static void advance(long seconds) {
        ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
    }

    /** Starts the activity that `from` started last, as Android would, with the same Intent. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started by " + from.getClass().getSimpleName(), next);
        if (!expected.getName().equals(next.getComponent().getClassName())) {
            fail("expected " + expected.getSimpleName() + " but " + next.getComponent().getClassName() + " was started");
        }
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    /** Launches Splash and lets its timer run. */
    protected Splash launch() {
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        advance(3);
        return splash;
    }

    /** From Splash, as a new user: types the stub server's URL and the login, then opens home. */
    protected MainActivity loginAs(String email, String password) {
        Login login = follow(launch(), Login.class);
        type(login, R.id.etEndpointUrl, baseUrl);
        type(login, R.id.etEmail, email);
        type(login, R.id.etPassword, password);
        // screens started before this login (e.g. a Bluetooth prompt) are not this login's
        shadowOf(app).clearNextStartedActivities();
        click(login, R.id.btnLogin);
        return homeAfter(login);
    }

    /** The home screen that a login opens, once its orders have loaded. */
    protected MainActivity homeAfter(Login login) {
        waitUntil("home screen", () -> shadowOf(login).peekNextStartedActivity() != null);
        MainActivity home = follow(login, MainActivity.class);
        waitUntil("orders", () -> list(home).getAdapter() != null);
        return home;
    }

    protected static RecyclerView list(MainActivity home) {
        return home.findViewById(R.id.recyclerviewDelivery);
    }

    /** The shown row at position, or null when it is not laid out. */
    protected static View row(RecyclerView list, int position) {
        ShadowLooper.idleMainLooper();
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    /** Taps tab `index` of the screen's tab bar; false when it was selected already. */
    protected static boolean selectTab(Activity activity, int index) {
        TabLayout.Tab tab = ((TabLayout) activity.findViewById(R.id.tab_layout)).getTabAt(index);
        boolean changed = !tab.isSelected();
        tab.select();
        return changed;
    }

    /** Home's filter popup: types the search and temperature range, then taps the button. */
    protected static Dialog filter(MainActivity home, String search, String min, String max, int button) {
        click(home, R.id.imgFilter);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.txt_search)).setText(search);
        ((EditText) dialog.findViewById(R.id.txtMin)).setText(min);
        ((EditText) dialog.findViewById(R.id.txtMax)).setText(max);
        dialog.findViewById(button).performClick();
        return dialog;
    }

    /** Scan, then Order or Vehicle in the popup; the scanner hands back the code. */
    protected static void scan(MainActivity home, int button, String code) {
        click(home, R.id.imgScan);
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        Intent scanner = shadowOf(home).getNextStartedActivity();
        shadowOf(home).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", code));
    }

    /** Opens the drawer with the menu button and taps the item that shows this name. */
    protected static void drawerItem(MainActivity home, String name) {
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
    protected static void frames(Activity activity) {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 60; i++) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            root.draw(new Canvas(bitmap));
        }
    }

    @SuppressWarnings("unchecked")
    protected static <T> T ancestor(View view, Class<T> type) {
        while (!type.isInstance(view)) {
            view = (View) view.getParent();
        }
        return (T) view;
    }

    /** Waits for the server's answers: until no (loading) dialog shows. */
    protected static void settle() {
        ShadowLooper.idleMainLooper();
        waitUntil("server answers", () -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
    }

    /** Taps the first text containing `text` in the latest dialog. */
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

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull("no view " + id, view);
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    protected static String error(Activity activity, int id) {
        CharSequence error = ((TextView) activity.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }

    /** The first text under view that contains `text`. */
    protected static View find(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Every text the view tree shows, one per line, as a person reads the screen. */
    protected static String screenText(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            if (text != null && text.length() > 0) {
                out.append(text).append('\n');
            } else if (hint != null && hint.length() > 0) {
                out.append('[').append(hint).append("]\n");
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    protected static void screenshot(Activity activity, String file) throws Exception {
        ShadowLooper.idleMainLooper();
        View root = activity.getWindow().getDecorView().getRootView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File(file))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** What the stub server holds now. */
    protected JSONObject serverState() {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl + "/_state").openConnection();
            try (InputStream in = connection.getInputStream()) {
                return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            throw new AssertionError("no server state", e);
        }
    }

    /** The given fields, space-separated, of the server's `table` row whose `key` is `value`. */
    protected String serverRow(String table, String key, String value, String... fields) {
        JSONArray rows = serverState().optJSONArray(table);
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.optJSONObject(i);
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
