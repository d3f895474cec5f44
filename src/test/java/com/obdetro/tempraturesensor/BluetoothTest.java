/*
 * Runs one end-to-end scenario on Robolectric's Bluetooth shadows. A bonded device is registered
 * on the adapter before sign-in, and signing in to a vehicle opens the device list, which shows
 * it. The list is then opened again from the drawer, and an ACTION_FOUND broadcast adds a second
 * device; tapping that device closes the list, and the home screen connects a socket and rebuilds
 * its adapter. Bytes written into the socket's input then act as the display's messages: "SOS"
 * must start the emergency dialler, and "OK" must stop a service and make the app write an image
 * back.
 */
package com.obdetro.tempraturesensor;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.obdetro.tempraturesensor.activities.MainActivity;
import com.obdetro.tempraturesensor.activities.settings.DeviceList;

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

    /** The text a device list shows at position. */
    private static String listedDevice(ListView list, int position) {
        // Builds the row view with no view to recycle and reads it through screenText, so the
        // check sees what a user sees, for example "Van display\n00:11:22:33:44:01\n" for name
        // then address.
        return screenText(list.getAdapter().getView(position, null, list));
    }

    @Test
    public void signInAndPairingsListDevicesAndTheChosenDisplayTalksToTheApp() throws Exception {
        phoneReady();
        BluetoothDevice paired = ShadowBluetoothDevice.newInstance(PAIRED);
        shadowOf(paired).setName("Van display");
        shadowOf(paired).setBondState(BluetoothDevice.BOND_BONDED);
        // The bond is registered before login, so the device list opened after sign-in can show
        // this device at position 0.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(paired));
        MainActivity home = loginAs(DRIVER, DRIVER_PASSWORD);
        scan(home, R.id.btnVehicleAssign, "LK20DEF");
        ShadowDialog.getLatestDialog().findViewById(R.id.btnSignIn).performClick();
        waitUntil("device list", () -> shadowOf(home).peekNextStartedActivity() != null);
        DeviceList devices = follow(home, DeviceList.class);
        assertEquals("Van display\n" + PAIRED + "\n", listedDevice(devices.findViewById(R.id.listPaired), 0));
        devices.onSupportNavigateUp();
        backTo(home);

        drawerItem(home, "Pairings");
        devices = follow(home, DeviceList.class);
        ListView found = devices.findViewById(R.id.listFound);
        BluetoothDevice display = ShadowBluetoothDevice.newInstance(FOUND);
        shadowOf(display).setName("Cab display");
        // Discovery is driven by sending the system broadcast with the device as extra; the wait
        // polls until the found list has exactly one row.
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, display));
        waitUntil("found device", () -> found.getAdapter().getCount() == 1);
        assertEquals("Cab display\n" + FOUND + "\n", listedDevice(found, 0));
        found.performItemClick(null, 0, 0);
        assertTrue(devices.isFinishing());
        // The current adapter is kept so the wait below can tell the home list was rebuilt after
        // connecting, not just present.
        RecyclerView.Adapter<?> before = list(home).getAdapter();
        backTo(home);
        // The test relies on this call handing back the socket the app connected, whatever UUID is
        // passed.
        BluetoothSocket socket = display.createRfcommSocketToServiceRecord(UUID.randomUUID());
        waitUntil("connected, list reloaded", () -> socket.isConnected() && list(home).getAdapter() != before);
        InputStream sink = shadowOf(socket).getOutputStreamSink();
        // Skips whatever the app wrote while connecting, so the later read holds only the reply to
        // "OK".
        sink.skip(sink.available());

        shadowOf(socket).getInputStreamFeeder().write("SOS".getBytes());
        waitUntil("emergency dialler", () -> shadowOf(home).peekNextStartedActivity() != null);
        assertEquals("com.android.phone.EmergencyDialer.DIAL", shadowOf(home).getNextStartedActivity().getAction());
        // Consumes any stop already recorded, so the wait after "OK" is met only by a new one.
        shadowOf(app).getNextStoppedService();

        shadowOf(socket).getInputStreamFeeder().write("OK".getBytes());
        waitUntil("OK handled", () -> shadowOf(app).getNextStoppedService() != null);
        byte[] sent = new byte[sink.available()];
        sink.read(sent);
        byte[] image = Files.readAllBytes(Paths.get("stubs/server/media/box.png"));
        // The expected bytes are the image length in decimal digits followed straight away by the
        // raw file; ISO-8859-1 maps each byte to one char, so a 1000-byte file must arrive as
        // "1000" then 1000 chars, compared byte for byte.
        assertEquals(image.length + new String(image, ISO_8859_1), new String(sent, ISO_8859_1));
    }
}
