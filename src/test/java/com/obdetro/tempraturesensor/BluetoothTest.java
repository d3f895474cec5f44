package com.obdetro.tempraturesensor;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obdetro.tempraturesensor.activities.MainActivity;
import com.obdetro.tempraturesensor.activities.settings.DeviceList;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.UUID;

/**
 * Issue 10, Bluetooth display: the vehicle's display is a classic Bluetooth device, stood for by
 * Robolectric's Bluetooth shadows (its socket's input feeder is what the display sends, its output
 * sink what the app writes).
 */
public class BluetoothTest extends AppTest {
    private static final String PAIRED = "00:11:22:33:44:01";
    private static final String FOUND = "00:11:22:33:44:02";

    private static String row(ListView list, int position) {
        return screenText(list.getAdapter().getView(position, null, list));
    }

    /** Taps the drawer row that shows the text. */
    private static boolean tapRow(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            while (!(view.getParent() instanceof RecyclerView)) {
                view = (View) view.getParent();
            }
            return view.performClick();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (tapRow(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void signInAndPairingsListDevicesAndTheChosenDisplayTalksToTheApp() throws Exception {
        phoneReady();
        BluetoothDevice paired = ShadowBluetoothDevice.newInstance(PAIRED);
        shadowOf(paired).setName("Van display");
        shadowOf(paired).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(paired));
        MainActivity home = loginAs(DRIVER, DRIVER_PASSWORD);
        click(home, R.id.imgScan);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnVehicleAssign).performClick();
        Intent scan = shadowOf(home).getNextStartedActivity();
        shadowOf(home).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "LK20DEF"));
        ShadowDialog.getLatestDialog().findViewById(R.id.btnSignIn).performClick();
        waitUntil("device list", () -> shadowOf(home).peekNextStartedActivity() != null);
        assertEquals("Vehicle assigned successfully", lastToast());
        JSONObject vehicle = serverState().getJSONArray("vehicles").getJSONObject(1);
        assertEquals("LK20DEF 2", vehicle.getString("registration_no") + " " + vehicle.getString("driver_id"));
        DeviceList devices = follow(home, DeviceList.class);
        assertEquals("Van display\n" + PAIRED + "\n", row(devices.findViewById(R.id.listPaired), 0));
        devices.onSupportNavigateUp();
        backTo(home);

        assertTrue(tapRow(home.getWindow().getDecorView(), "Pairings"));
        devices = follow(home, DeviceList.class);
        ListView found = devices.findViewById(R.id.listFound);
        BluetoothDevice display = ShadowBluetoothDevice.newInstance(FOUND);
        shadowOf(display).setName("Cab display");
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, display));
        waitUntil("found device", () -> found.getAdapter().getCount() == 1);
        assertEquals("Cab display\n" + FOUND + "\n", row(found, 0));
        found.performItemClick(null, 0, 0);
        assertTrue(devices.isFinishing());
        RecyclerView.Adapter<?> before = list(home).getAdapter();
        backTo(home);
        BluetoothSocket socket = display.createRfcommSocketToServiceRecord(UUID.randomUUID());
        waitUntil("connected, list reloaded", () -> socket.isConnected() && list(home).getAdapter() != before);
        InputStream sink = shadowOf(socket).getOutputStreamSink();
        sink.skip(sink.available());

        shadowOf(socket).getInputStreamFeeder().write("SOS".getBytes());
        waitUntil("emergency dialler", () -> shadowOf(home).peekNextStartedActivity() != null);
        assertEquals("com.android.phone.EmergencyDialer.DIAL", shadowOf(home).getNextStartedActivity().getAction());
        shadowOf(app).getNextStoppedService();

        shadowOf(socket).getInputStreamFeeder().write("OK".getBytes());
        waitUntil("OK handled", () -> shadowOf(app).getNextStoppedService() != null);
        byte[] sent = new byte[sink.available()];
        sink.read(sent);
        byte[] image = Files.readAllBytes(Paths.get("stubs/server/media/box.png"));
        assertEquals(image.length + new String(image, ISO_8859_1), new String(sent, ISO_8859_1));
    }
}
