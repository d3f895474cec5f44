/*
 * Shows the driver or admin order list and, in the background, collects beacon temperatures and
 * uploads them. After Bluetooth and location checks and a Dexter permission request, initListener
 * starts a Minew scan whose results update the live temperature of matching In transit units. Once
 * isScanComplete is set, a round walks allSensor by index, connects to each sensor that has an In
 * transit order, reads its history into jsonData and uploads it; success hands over to a Handler
 * chain that posts current readings each interval. Order lists come from Retrofit calls into data
 * and orginalData, and setData rebuilds the adapter after every fetch or filter.
 */
package com.obdetro.tempraturesensor.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.os.StrictMode;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.mikepenz.materialdrawer.AccountHeader;
import com.mikepenz.materialdrawer.AccountHeaderBuilder;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.model.DividerDrawerItem;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.ProfileDrawerItem;
import com.mikepenz.materialdrawer.model.SecondaryDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IProfile;
import com.mikepenz.materialdrawer.util.AbstractDrawerImageLoader;
import com.mikepenz.materialdrawer.util.DrawerImageLoader;
import com.minew.beaconplus.sdk.MTCentralManager;
import com.minew.beaconplus.sdk.MTConnectionHandler;
import com.minew.beaconplus.sdk.MTPeripheral;
import com.minew.beaconplus.sdk.Utils.Tools;
import com.minew.beaconplus.sdk.enums.ConnectionStatus;
import com.minew.beaconplus.sdk.enums.FrameType;
import com.minew.beaconplus.sdk.enums.Version;
import com.minew.beaconplus.sdk.exception.MTException;
import com.minew.beaconplus.sdk.frames.MinewFrame;
import com.minew.beaconplus.sdk.frames.TemperatureFrame;
import com.minew.beaconplus.sdk.interfaces.ConnectionStatueListener;
import com.minew.beaconplus.sdk.interfaces.GetPasswordListener;
import com.minew.beaconplus.sdk.interfaces.MTCentralManagerListener;
import com.minew.beaconplus.sdk.interfaces.MTSensorOperateCallback;
import com.minew.beaconplus.sdk.model.SensorTempModel;
import com.obdetro.tempraturesensor.R;
import com.obdetro.tempraturesensor.activities.auth.Login;
import com.obdetro.tempraturesensor.activities.settings.ChangePassword;
import com.obdetro.tempraturesensor.activities.settings.DeviceList;
import com.obdetro.tempraturesensor.activities.settings.FeedbackActivity;
import com.obdetro.tempraturesensor.activities.settings.ReportRepair;
import com.obdetro.tempraturesensor.activities.unit.UnitsListing;
import com.obdetro.tempraturesensor.adapter.DeliveryAdapter;
import com.obdetro.tempraturesensor.helper.SharedPreference;
import com.obdetro.tempraturesensor.models.MDRoutePlan;
import com.obdetro.tempraturesensor.models.MDUserData;
import com.obdetro.tempraturesensor.models.units.MDInTransitOrderUnits;
import com.obdetro.tempraturesensor.models.units.MDOrders;
import com.obdetro.tempraturesensor.retrofit.ApiInterface;
import com.obdetro.tempraturesensor.retrofit.AppClient;
import com.obdetro.tempraturesensor.utils.BluetoothDataService;
import com.obdetro.tempraturesensor.utils.DateTime;
import com.obdetro.tempraturesensor.utils.Helper;

import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * One activity holds both the list UI state and the sensor-round state, so the fields below are
 * read and written from UI handlers, Retrofit callbacks, the scan callback and the connection
 * listener alike.
 */
public class MainActivity extends AppCompatActivity {
    public static boolean CONNESTION_ESTABLISHED;
    public static final int MY_PERMISSIONS_REQUEST_LOCATION = 99;
    public static final String Shared_Pref = "Bluetooth_Shared_Pref";
    /**
     * Kept as fields so setData can detach the previous helper before it attaches a new one.
     */
    ItemTouchHelper.SimpleCallback simpleCallback;
    ItemTouchHelper itemTouchHelper;
    RecyclerView recyclerView;
    TabLayout tabLayout;
    SharedPreference sharedPreference;
    String token;
    MDUserData mdUserData;
    ImageView imgSideMenu, imgScan, imgFilter, imgRoutePlan;
    Drawer drawer;
    FloatingActionButton floatNav, floatingAdd, floatingCalender;
    /**
     * Built once from init and reused; loadingDialog in particular must exist before any loader
     * runs.
     */
    Dialog appVersion, applyFilter, loadingDialog;
    DeliveryAdapter deliveryAdapter;
    /**
     * Driver units currently shown. Static, so the list outlives this activity instance. Loaders
     * and filters replace the reference rather than edit it; only drag reordering swaps items in
     * place.
     */
    public static List<MDInTransitOrderUnits> data = new ArrayList<>();
    TextView txtDateRanges;
    /**
     * Remember the last date filter so dateRangeFilters can reselect it. dayWise holds the chosen
     * radio button's id name, or is empty when a custom start and end range is used.
     */
    String dayWise = "", startDate = "", endDate = "";
    /**
     * Unfiltered driver list that every filter starts from; after several calls it is the same
     * list object as data.
     */
    List<MDInTransitOrderUnits> orginalData = new ArrayList<>();
    /**
     * Last In transit fetch, before route ordering; syncTempData and syncTemperauteLog match
     * sensor macs against it.
     */
    List<MDInTransitOrderUnits> inTransitOrderList = new ArrayList<>();
    LinearLayout layoutNoRecord;
    /**
     * Admin orders for the selected tab, shown by setData when the "isAdmin" preference is true.
     */
    List<MDOrders> adminOrdersOriginal = new ArrayList<>();
    List<MDOrders> adminOrdersUnAssigned = new ArrayList<>();
    List<MDOrders> adminOrdersAssigned = new ArrayList<>();
    /**
     * True on the driver Undelivered tab. It enables drag, swipe and the temperature range filter,
     * and picks which status onResume reloads.
     */
    Boolean selectedTypeUndelivered = true;
    /**
     * Read in onResume: the literal "address" only reports a pairing, while any other non-empty
     * value is taken as a device address to connect to.
     */
    public static String addressOfBluetooth = "";
    /**
     * Admin tab index 0 to 3, kept so onResume reloads the same status.
     */
    int tabPosition = 0;
    /**
     * Set before each QR scan so onActivityResult knows whether the code names an order's sensor
     * or a vehicle.
     */
    Boolean scanForOrder = true;
    /**
     * 温度扫描
     */
    private static List<MTPeripheral> allSensor = new ArrayList<>();
    public ArrayList<SensorTempModel> allSensorTemp = new ArrayList<>();
    /**
     * History records of the sensor being read; emptied when readHistoyData starts and moved into
     * jsonData by syncTempData.
     */
    JSONArray jsonArrayTemp = new JSONArray();
    /**
     * One {mac, temperatures} object per sensor read in the current round; reset when a scan
     * starts a new round and uploaded by syncTempHistoyV1.
     */
    JSONArray jsonData = new JSONArray();
    /**
     * Position in allSensor of the sensor the round is on; it advances when a sensor is skipped or
     * its history ends.
     */
    int index = 0;
    /**
     * Latest scan result, replaced on every scan callback; getScanResult searches it for the
     * scanned unit's sensor.
     */
    private static List<MTPeripheral> allSensorData = new ArrayList<>();
    /**
     * Shared Minew central manager; init starts its service and onDestroy stops it.
     */
    private MTCentralManager mMtCentralManager;
    MTConnectionHandler mtConnectionHandler;
    /**
     * Sensor chosen by syncTempData; readHistoyData reads its connection handler, so it has to be
     * set before the COMPLETED status arrives.
     */
    public MTPeripheral mtPeripheral;
    /**
     * While true, scan callbacks do not start a new history round. It is set when a round begins
     * or its upload succeeds, and cleared on upload or connection errors and on an empty scan
     * while orders are loaded.
     */
    boolean isSyncingData = false;
    /**
     * Mac, with colons, of the sensor whose records sit in jsonArrayTemp; empty means nothing is
     * waiting to be added to jsonData.
     */
    String macAddress = "";
    /**
     * Set by syncData5mint; after that, disconnect and connect-failure events no longer move the
     * round on.
     */
    boolean isHistorySync = false;
    /** Runs the repeating live upload; one chain at a time, stopped at destroy. */
    final Handler syncHandler = new Handler();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delivery_listing);
        // Keeps the display on while this activity is visible, so the scan and upload callbacks
        // keep running in the foreground.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (Build.VERSION.SDK_INT > 9) {
            // Lifts all thread-policy checks, so disk or network access on the main thread is not
            // flagged.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        //蓝牙连接
        bluetoothService = new BluetoothDataService(this);

        // Starts BluetoothDataService as a service as well; the instance created above is the one
        // this activity calls directly for connect, write and getState.
        Intent mIntent = new Intent(this, BluetoothDataService.class);
        startService(mIntent);
        //局部广播,发送广播
        LocalBroadcastManager.getInstance(this).registerReceiver(sosReceiver, new IntentFilter("SendingData"));
        // "SendingData" broadcasts go to sosReceiver and "SendingData1" to deviceReplyReceiver;
        // both are unregistered in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(deviceReplyReceiver, new IntentFilter("SendingData1"));

        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        // BTReceiver is registered before the null-adapter check, so the unconditional unregister
        // in onDestroy has a matching registration even when finish() runs below.
        this.registerReceiver(this.BTReceiver, filter);
        // If the adapter is null, then Bluetooth is not supported
        if (mBluetoothAdapter == null) {
            // Returning here skips init; because finish() is called from onCreate, the activity
            // goes on to onDestroy without reaching onResume.
            Toast.makeText(this, "Bluetooth is not available", Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        // Only shows a toast when the phone lacks BLE; startup continues either way.
        ensureBleExists();
        // The enable prompt's answer comes back to onActivityResult with REQUEST_ENABLE_BT.
        if (!isBLEEnabled()) {
            showBLEDialog();
        }
        Log.e("sk=========>", "on create");
        // init has to run before checkLocation, because the permission path ends in initListener,
        // which uses the mMtCentralManager created in init.
        init();
        /*Location 权限*/
        checkLocation();
    }

    /**
     * Requests storage, Bluetooth, location and call permissions with Dexter. initListener, which
     * sets the scan listener and starts scanning, is called only when every requested permission
     * is granted. If any is refused, scanning is not started in this activity instance and nothing
     * is shown to the user. From API 31 (VERSION_CODES.S) the runtime Bluetooth scan, connect and
     * advertise permissions are added to the request.
     */
    void config() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            Dexter.withActivity(this).withPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN,
                    Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CALL_PHONE, Manifest.permission.BLUETOOTH_ADVERTISE,
                    Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.ACCESS_FINE_LOCATION).withListener(new MultiplePermissionsListener() {
                @Override
                public void onPermissionsChecked(MultiplePermissionsReport report) {
                    if (report.areAllPermissionsGranted()) {
                        Log.e("PERMISSIONS", "All permissions are granted");
                        initListener();

                    }
                    report.isAnyPermissionPermanentlyDenied();
                }

                @Override
                public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {

                    // Continues straight to the system prompt without showing a rationale first.
                    token.continuePermissionRequest();
                }
            }).withErrorListener(error -> {
                    }
            )
                    .onSameThread()
                    .check();
        } else {
            // Below API 31 the runtime Bluetooth scan, connect and advertise permissions do not
            // exist, so this list leaves them out.
            Dexter.withActivity(this).withPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN,
                    Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CALL_PHONE, Manifest.permission.ACCESS_FINE_LOCATION).withListener(new MultiplePermissionsListener() {
                @Override
                public void onPermissionsChecked(MultiplePermissionsReport report) {
                    if (report.areAllPermissionsGranted()) {

                        Log.e("PERMISSIONS", "All permissions are granted");
                        initListener();
                    }
                    report.isAnyPermissionPermanentlyDenied();
                }

                @Override
                public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                    token.continuePermissionRequest();
                }
            }).withErrorListener(error -> {
                    }
            )
                    .onSameThread()
                    .check();
        }
    }

    private static final int PERMISSION_COARSE_LOCATION = 2;

    private static final int REQUEST_CONNECT_DEVICE = 1;
    /**
     * Request code for the enable-Bluetooth prompt in showBLEDialog.
     */
    private static final int REQUEST_ENABLE_BT = 3;
    /**
     * Fetched in onCreate and fetched again by BTReceiver after a disconnect; onResume uses it to
     * resolve a device address.
     */
    private BluetoothAdapter mBluetoothAdapter = null;
    /**
     * Instance used for connect, write and state queries; BTReceiver swaps in a new one after an
     * ACL disconnect.
     */
    private BluetoothDataService bluetoothService = null;


    /**
     * Set by BTReceiver from ACL connect and disconnect broadcasts.
     */
    private boolean btConnection = false;

    /**
     * Asks the system to make this phone discoverable for 300 seconds unless it already is
     * connectable and discoverable; the user confirms in a system dialog.
     */
    private void ensureDiscoverable() {
        if (mBluetoothAdapter.getScanMode() !=
                BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE) {
            Intent discoverableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
            discoverableIntent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 300);
            startActivity(discoverableIntent);
        }
    }

    /**
     * Only the GPS provider is checked. With GPS on, config() runs and may start scanning. With
     * GPS off, only a dialog is shown and config() is not called in this activity instance, which
     * matches the message asking for a restart.
     */
    void checkLocation() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            config();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Location!");
            builder.setMessage("Just Chill wants to access your location. After this you need to restart your app to get temperatures");
            // Yes opens the system location settings; No only closes the dialog.
            builder.setPositiveButton("Yes", (dialog, which) -> {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(intent);
            });
            builder.setNegativeButton("No", (dialog, which) -> {
            });
            builder.show();
        }
    }

    /**
     * Tracks the Bluetooth ACL link. On disconnect, bluetoothService is replaced by a new
     * BluetoothDataService for this activity and the adapter is fetched again. The user is then
     * asked to make the device discoverable for 300 seconds. DISCONNECT_REQUESTED is registered
     * but has no effect here.
     */
    private final BroadcastReceiver BTReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // ACL broadcasts arrive for any remote device, so btConnection follows the latest
            // event of any connection, not only the service's.
            if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {
                btConnection = true;
            } else {
                if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
                    btConnection = false;
                    bluetoothService = null;
                    mBluetoothAdapter = null;
                    bluetoothService = new BluetoothDataService(MainActivity.this);
                    mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                    ensureDiscoverable();
                }
            }
        }
    };

    /**
     * Handles "SendingData" broadcasts. A "Status" extra equal to SOS, in any case, opens the
     * emergency dialer prefilled with the number below.
     */
    private BroadcastReceiver sosReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Extract data included in the Intent
            if (intent.getStringExtra("Status").equalsIgnoreCase("SOS")) {
                try {
                    Intent i = new Intent("com.android.phone.EmergencyDialer.DIAL");
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    i.setData(Uri.parse("tel:" + "911"));
                    startActivity(i);
                } catch (Exception e) {
                    // Starting that dialer activity can fail on devices without it; the failure is
                    // shown as a toast instead of crashing the receiver.
                    Toast.makeText(context, "Calling Failed", Toast.LENGTH_SHORT).show();
                }
            }
            //停止服务
            Intent mIntent = new Intent(MainActivity.this, BluetoothDataService.class);
            // The started BluetoothDataService is stopped after each broadcast, SOS or not.
            stopService(mIntent);
        }
    };

    /**
     * Handles "SendingData1" broadcasts. When func is "OK" and data has units, it sends the first
     * media image of the first shown unit, trimmed, through sendMessage; nothing is sent when that
     * order has no media. The started service is stopped afterwards whether or not anything was
     * sent.
     */
    private BroadcastReceiver deviceReplyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Extract data included in the Intent
            if (intent.getStringExtra("func").equalsIgnoreCase("OK") && data.size() > 0) {
                if (data.get(0).getOrder().getMedia() != null && data.get(0).getOrder().getMedia().size() > 0) {
                    sendMessage(data.get(0).getOrder().getMedia().get(0).getImage().trim());
                    Log.e("=====>", data.get(0).getOrder().getMedia().get(0).getImage().trim());
                }

            }

            //停止服务
            Intent mIntent = new Intent(MainActivity.this, BluetoothDataService.class);
            stopService(mIntent);
        }
    };


    /**
     * Runs after onCreate and on every return to this screen: it reconnects a chosen Bluetooth
     * device, reloads the list for the current role and tab, and restarts the service when it is
     * idle. Tabs are added in init before their listener is set, so the first load of the list
     * happens here rather than in onTabSelected.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // The literal "address" is a marker, not a device address: it only reports that pairing
        // succeeded.
        if (addressOfBluetooth.equalsIgnoreCase("address")) {
            Toast.makeText(this, "Device Successfully Paired", Toast.LENGTH_SHORT).show();
            Log.e("======>>", "1");
        } else {
            if (!addressOfBluetooth.equalsIgnoreCase("")) {
                Log.e("======>>", "2");
                // getRemoteDevice throws IllegalArgumentException when the text is not a valid
                // hardware address; the service then connects to the device.
                BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(addressOfBluetooth);
                Log.e("======>>", "" + device.getName());
                bluetoothService.connect(device);
                Log.e("======>>", device.getAddress());
            }
        }
        Log.e("sk=========>", "on resume");
        if (mdUserData.getIs_driver() == 1) {
            if (selectedTypeUndelivered) {
                getInTransitOrdersUnits("", "In transit", "");
                selectedTypeUndelivered = true;
            } else {
                getInTransitOrdersUnits("", "Completed", "");
                selectedTypeUndelivered = false;
            }
        } else {
            // Any tabPosition other than 0 to 2 loads Cancelled, which the admin tabs label as
            // Returned.
            if (tabPosition == 0) {
                getAdminOrder("", "Unassigned");
            } else if (tabPosition == 1) {
                getAdminOrder("", "Assigned");
            } else if (tabPosition == 2) {
                getAdminOrder("", "Completed");
            } else {
                getAdminOrder("", "Cancelled");
            }
        }
        if (bluetoothService != null) {
            // STATE_NONE means the service is idle; onStartCommand is called on the instance
            // directly, not through the system.
            if (bluetoothService.getState() == BluetoothDataService.STATE_NONE) {
                bluetoothService.onStartCommand();
            }
        }
    }

    /**
     * Framing: first the payload length as decimal ASCII text, then the payload in slices of at
     * most 400 bytes. For a 1000-byte payload it writes "1000", then bytes 0-399, 400-799 and
     * 800-999. Nothing is written unless the service reports STATE_CONNECTED, and nothing when the
     * message is empty.
     */
    private void sendMessage(String message) {
        if (bluetoothService.getState() != BluetoothDataService.STATE_CONNECTED) {
            return;
        } else {
            // Check that there's actually something to send
            if (message.length() > 0) {
                // The length header counts the bytes Helper produces, not the characters of
                // message.
                byte[] send = Helper.getInstance().createByteArray(message);

                bluetoothService.write(String.valueOf(send.length).getBytes());

                for (int i = 0; i < send.length; ) {
                    // Math.min keeps the last slice inside the array when the length is not a
                    // multiple of 400.
                    byte[] packet = Arrays.copyOfRange(send, i, Math.min(send.length, i + 400));
                    bluetoothService.write(packet);
                    i += 400;
                }

            }
        }
    }

    /**
     * Returns whether the phone reports the BLE feature, showing a toast when it does not.
     */
    private boolean ensureBleExists() {
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Toast.makeText(this, "Phone does not support BLE", Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    /**
     * Asks BluetoothManager for the adapter instead of using mBluetoothAdapter, so the check
     * reflects the current adapter; a null adapter counts as off.
     */
    protected boolean isBLEEnabled() {
        final BluetoothManager bluetoothManager =
                (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = bluetoothManager.getAdapter();
        return adapter != null && adapter.isEnabled();
    }

    /**
     * The user's answer arrives in onActivityResult under REQUEST_ENABLE_BT.
     */
    private void showBLEDialog() {
        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
    }

    /**
     * ZXing's parseActivityResult returns null for any request that is not its own scan, so the
     * enable-Bluetooth result only reaches the last log. For a scan, null contents mean the user
     * backed out; otherwise scanForOrder, set in scanQRPopup, chooses between order lookup and
     * vehicle sign-in.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (result != null) {
            if (result.getContents() != null) {
                Log.e("sk=========>", "temp -2");

                String qrCode = result.getContents();
                if (scanForOrder) {
                    getScanResult(qrCode);
                } else {
                    signInPopup(qrCode);
                }

            } else {
                Log.e("sk=========>", "temp -1");
                Toast.makeText(this, "No record found against this QR code", Toast.LENGTH_SHORT).show();
            }
        } else {
            Log.e("sk=========>", "temp 0");
        }

    }

    /**
     * Has to run before onResume, which reads mdUserData and calls loaders that show
     * loadingDialog; both are set here. It starts the Minew scanning service, reads the token and
     * cached user, binds views, sets role-based visibility and handlers, adds tabs, and builds the
     * reusable dialogs.
     */
    void init() {
        mtConnectionHandler = new MTConnectionHandler();
        // The central manager is a shared instance; its service is stopped again in onDestroy.
        mMtCentralManager = MTCentralManager.getInstance(this);
        /*启动扫描Service*/
        mMtCentralManager.startService();
        sharedPreference = SharedPreference.getInstance(this);
        // The token is read once here and used by most API calls; getAssignedVehicle,
        // assignVehicle and syncCurrentLocation read the preference again themselves.
        token = sharedPreference.getString("api_token");
        mdUserData = sharedPreference.getUserData();
        recyclerView = findViewById(R.id.recyclerviewDelivery);
        layoutNoRecord = findViewById(R.id.layoutNoRecord);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        imgSideMenu = findViewById(R.id.imgSideMenu);
        imgFilter = findViewById(R.id.imgFilter);
        imgRoutePlan = findViewById(R.id.imgRoutePlan);
        tabLayout = findViewById(R.id.tab_layout);
        imgScan = findViewById(R.id.imgScan);
        floatingAdd = findViewById(R.id.floatingAdd);
        floatNav = findViewById(R.id.floatNavigation);
        floatingCalender = findViewById(R.id.floatingCalender);
        txtDateRanges = findViewById(R.id.txtDateRanges);
        // Date ranges only apply to the Delivered tab, so the label starts hidden on Undelivered.
        if (selectedTypeUndelivered) {
            txtDateRanges.setVisibility(View.GONE);
        }
        txtDateRanges.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dateRangeFilters();
            }
        });

        // is_driver equal to 1 selects the driver layout; any other value gets the admin layout.
        if (mdUserData.getIs_driver() == 1) {
            floatingAdd.setVisibility(View.GONE);
            floatingCalender.setVisibility(View.VISIBLE);
            imgFilter.setVisibility(View.VISIBLE);
            floatNav.setVisibility(View.VISIBLE);
            imgRoutePlan.setVisibility(View.VISIBLE);
        } else {
            floatingCalender.setVisibility(View.GONE);
            floatingAdd.setVisibility(View.VISIBLE);
            imgFilter.setVisibility(View.GONE);
            floatNav.setVisibility(View.GONE);
            imgRoutePlan.setVisibility(View.GONE);
        }


        floatingCalender.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainActivity.this, Availability.class);
                startActivity(intent);
            }
        });

        floatNav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // startNavigation reads data.get(0), so it is only started when at least one unit
                // is listed.
                if (data.size() == 0) {
                    Toast.makeText(MainActivity.this, "No orders are available for delivery", Toast.LENGTH_SHORT).show();
                } else {
                    startNavigation();
                }
            }
        });

        floatingAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the admin order form in create mode.
                Intent intent = new Intent(MainActivity.this, OrderDetailAdmin.class);
                intent.putExtra("isEdit", false);
                startActivity(intent);
            }
        });
        imgScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                scanQRPopup();
            }
        });
        imgSideMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawer.openDrawer();
            }
        });
        imgFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shows the dialog built once by applyFilter(), so typed values stay between
                // openings.
                applyFilter.show();
            }
        });
        imgRoutePlan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (data.size() > 0) {
                    Intent intent = new Intent(MainActivity.this, RouteMap.class);
                    startActivity(intent);
                } else {
                    Toast.makeText(MainActivity.this, "No orders are available to deliver", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Tab order matters: onTabSelected maps positions 0 and 1 (driver) or 0 to 3 (admin) to
        // API status strings.
        if (mdUserData.getIs_driver() == 1) {
            tabLayout.addTab(tabLayout.newTab().setText("Undelivered"));
            tabLayout.addTab(tabLayout.newTab().setText("Delivered"));
        } else {
            tabLayout.addTab(tabLayout.newTab().setText("Pending"));
            tabLayout.addTab(tabLayout.newTab().setText("Assigned"));
            tabLayout.addTab(tabLayout.newTab().setText("Delivered"));
            tabLayout.addTab(tabLayout.newTab().setText("Returned"));
        }
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (mdUserData.getIs_driver() == 1) {
                    switch (tab.getPosition()) {
                        case 0:
                            selectedTypeUndelivered = true;
                            floatNav.setVisibility(View.VISIBLE);
                            txtDateRanges.setVisibility(View.GONE);
                            getInTransitOrdersUnits("", "In transit", "");
                            break;
                        case 1:
                            selectedTypeUndelivered = false;
                            floatNav.setVisibility(View.GONE);
                            txtDateRanges.setVisibility(View.VISIBLE);
                            getInTransitOrdersUnits("", "Completed", "");

                            break;
                    }
                } else {
                    switch (tab.getPosition()) {
                        case 0:
                            // Stored so onResume can reload the same status after returning from
                            // another screen.
                            tabPosition = 0;
                            getAdminOrder("", "Unassigned");
                            break;
                        case 1:
                            tabPosition = 1;
                            getAdminOrder("", "Assigned");
                            break;
                        case 2:
                            tabPosition = 2;
                            getAdminOrder("", "Completed");
                            break;
                        case 3:
                            tabPosition = 3;
                            getAdminOrder("", "Cancelled");
                            break;
                    }
                }

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        if (selectedTypeUndelivered) {

        }


        // The loading dialog comes first because any later loader shows it; the drawer and the
        // about and filter dialogs are built once here for reuse.
        showLoadingDialog();
        drawerSetup();
        showAboutUsDialogue();
        applyFilter();
    }

    /**
     * Posts a status change for one unit by sensor mac and order id, with an empty comment. On
     * HTTP 200 with a true "status" field it toasts and reloads the In transit list; other codes
     * show a generic error; a network failure only dismisses the loader and logs.
     */
    void updateStatus(String status, String mac, String orderID) {
        String comment = "";
        if (Helper.isNetworkAvailable(this)) {
            loadingDialog.show();
            AppClient.getInstance(this);
            ApiInterface apiService = AppClient.getClient().create(ApiInterface.class);
            apiService.scanSensorToChangeStatus(
                    token,
                    mac,
                    status,
                    comment,
                    orderID
            ).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call,
                                       Response<ResponseBody> response) {
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    if (response.code() == 200) {
                        try {
                            // Reading the body as a string consumes it; a missing or non-JSON body
                            // throws and is only printed.
                            JSONObject jsonObject = new JSONObject(response.body().string());
                            if (jsonObject.getBoolean("status")) {
                                Toast.makeText(MainActivity.this, "Order " + status + " Successfully", Toast.LENGTH_SHORT).show();
                                getInTransitOrdersUnits("", "In transit", "");
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        Toast.makeText(MainActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    Log.e("Error Api dropdown", "" + t.getMessage());
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                }
            });
        } else {
            Toast.makeText(this, "Please check your internet connection and try again", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens driving directions from the current position through all listed units in list order.
     * Without any location permission it returns silently. The last GPS fix is preferred over the
     * network one; with neither, the origin is 0.0,0.0. For three units A, B and C the URL gets
     * A|B as waypoints and C as destination; with one unit only a destination is set.
     */
    void startNavigation() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        if (ActivityCompat.checkSelfPermission(MainActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(MainActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_COARSE);
        criteria.setCostAllowed(false);

        locationManager.getBestProvider(criteria, false);
        Location networkLocation = null;
        Location gpsLocation = null;
        try {
            // getLastKnownLocation returns a cached fix, which may be old or null; no new fix is
            // requested.
            gpsLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            networkLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

        } catch (Exception e) {
            e.printStackTrace();
        }
        double latitude = 0;
        double longitude = 0;
        if (gpsLocation != null) {
            longitude = gpsLocation.getLongitude();
            latitude = gpsLocation.getLatitude();
        } else if (networkLocation != null) {
            longitude = networkLocation.getLongitude();
            latitude = networkLocation.getLatitude();
        } else {
            Log.e("----MAsla-->", "Masla");
        }

        Log.e("----MAsla-->", String.valueOf(latitude));
        String query = "";
        if (data.size() > 1) {
            String destination = "";
            String waypoints = "";
            // every order except the last one is a waypoint, the last one is the destination
            for (int i = 0; i < data.size(); i++) {

                if (i == 0) {
                    waypoints = data.get(i).getOrder().getLat() + "," + data.get(i).getOrder().getLng();
                } else if (i == data.size() - 1) {
                    destination = data.get(i).getOrder().getLat() + "," + data.get(i).getOrder().getLng();

                } else {
                    waypoints = waypoints + "|" + data.get(i).getOrder().getLat() + "," + data.get(i).getOrder().getLng();
                }

            }
            // The waypoint string follows the order of data, so a drag reorder in the list changes
            // the route.
            query = "https://www.google.com/maps/dir/?api=1&destination=" + destination + "&origin=" + latitude + "," + longitude + "&waypoints=" + waypoints + "&travelmode=driving";
        } else {
            // Reached with exactly one unit, since the callers only navigate when data is
            // non-empty.
            String destination = data.get(0).getOrder().getLat() + "," + data.get(0).getOrder().getLng();

            query = "https://www.google.com/maps/dir/?api=1&destination=" + destination + "&origin=" + latitude + "," + longitude + "&travelmode=driving";
        }

        Log.e("=======URL===>", query);
        // ACTION_VIEW hands the URL to whichever installed app handles it.
        Intent navIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(query));
        startActivity(navIntent);

    }

    private void writeTestFile() {

        try {
            FileOutputStream fos = openFileOutput("justchill.txt", Context.MODE_WORLD_WRITEABLE);
            String text = "test data";
            fos.write(text.getBytes());
            fos.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Rebuilds the adapter from scratch on every call, so callers only need to replace data or
     * adminOrdersOriginal first. It branches on the "isAdmin" preference, not on is_driver:
     * non-admins see data with click, dial, drag and swipe handlers, admins see
     * adminOrdersOriginal. An empty list swaps the RecyclerView for the no-record layout.
     */
    void setData() {
        if (!sharedPreference.getBoolean("isAdmin")) {
            if (data.size() > 0) {
                recyclerView.setVisibility(View.VISIBLE);
                layoutNoRecord.setVisibility(View.GONE);
            } else {
                recyclerView.setVisibility(View.GONE);
                layoutNoRecord.setVisibility(View.VISIBLE);
            }

            // A new adapter each time, so the positions in the touch callbacks below index this
            // data list.
            deliveryAdapter = new DeliveryAdapter(data, this, false);
            recyclerView.setAdapter(deliveryAdapter);

            // Drag and swipe handlers are attached only on the Undelivered tab. A helper from an
            // earlier call can stay attached on Delivered, but its callbacks check
            // selectedTypeUndelivered and then do nothing.
            if (selectedTypeUndelivered) {
                // Drag in any of four directions reorders the list; a swipe left or right acts on
                // the order.
                simpleCallback = new ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT,
                        ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {
                    @Override
                    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                        Log.e("===onmove==>", "");
                        if (selectedTypeUndelivered) {
                            final int fromPos = viewHolder.getAdapterPosition();
                            final int toPos = target.getAdapterPosition();
                            // Swapping in data itself keeps the list and the adapter in step. A
                            // drag reports one swap per step between neighbours, and every step
                            // with distinct positions posts the whole new order to the server.
                            Collections.swap(data, fromPos, toPos);
                            deliveryAdapter.notifyItemMoved(fromPos, toPos);
                            if (fromPos != toPos) {
                                postDefineRoute(data, false);
                            }
                        }
                        return false;
                    }

                    @Override
                    public void onMoved(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, int fromPos, @NonNull RecyclerView.ViewHolder target, int toPos, int x, int y) {
                        super.onMoved(recyclerView, viewHolder, fromPos, target, toPos, x, y);

                        Log.e("======moved ==>", "");
                    }

                    @Override
                    public boolean isItemViewSwipeEnabled() {
                        // Read on each swipe, so the current tab decides even if this callback
                        // outlives a tab change.
                        return selectedTypeUndelivered;
                    }

                    @Override
                    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                        if (selectedTypeUndelivered) {
                            Log.e("=====Swipe==>", direction + "");
                            int pos = viewHolder.getAdapterPosition();
                            MDInTransitOrderUnits mdInTransitOrderUnits = data.get(pos);
                            // LEFT opens the details screen in cancel mode; RIGHT marks the order
                            // Completed at once. Only LEFT and RIGHT are enabled for swiping.
                            if (direction == ItemTouchHelper.LEFT) {
                                Intent intent = new Intent(MainActivity.this, DeliveryDetails.class);
                                intent.putExtra("data", mdInTransitOrderUnits);
                                intent.putExtra("cancel", true);
                                startActivity(intent);
                            } else {
                                if (direction == ItemTouchHelper.RIGHT)
                                    updateStatus("Completed", mdInTransitOrderUnits.getMac(), mdInTransitOrderUnits.getOrder().getId());
                            }
                        }
                    }

                };
                // Detaching the previous helper first stops two helpers from handling the same
                // RecyclerView after repeated setData calls.
                if (itemTouchHelper != null)
                    itemTouchHelper.attachToRecyclerView(null);
                itemTouchHelper = new ItemTouchHelper(simpleCallback);
                itemTouchHelper.attachToRecyclerView(recyclerView);
            }


            deliveryAdapter.setOnClickListener(new DeliveryAdapter.OnClickListener() {
                @Override
                public void onClick(MDInTransitOrderUnits dataItem, int pos) {
                    Intent intent = new Intent(MainActivity.this, DeliveryDetails.class);
                    intent.putExtra("data", dataItem);
                    // Completed orders open read-only; any other or null status opens editable.
                    // cancel is false here; only the swipe-left path sets it true.
                    if (dataItem.getOrder().getStatus() != null && dataItem.getOrder().getStatus().equalsIgnoreCase("Completed")) {
                        intent.putExtra("isEdit", false);
                        intent.putExtra("cancel", false);
                    } else {
                        intent.putExtra("isEdit", true);
                        intent.putExtra("cancel", false);
                    }
                    startActivity(intent);
                }
            });
            deliveryAdapter.setOnDialerClick(new DeliveryAdapter.OnDialerClick() {
                @Override
                public void onClick(MDInTransitOrderUnits dataItem, int pos) {
                    // ACTION_CALL dials straight away and needs CALL_PHONE, which config()
                    // requests.
                    if (!dataItem.getOrder().getCustomer_mobile().isEmpty()) {
                        String number = "tel:" + dataItem.getOrder().getCustomer_mobile().trim();
                        Intent callIntent = new Intent(Intent.ACTION_CALL);
                        callIntent.setData(Uri.parse(number));
                        startActivity(callIntent);
                    } else {
                        Toast.makeText(MainActivity.this, "Contact number is not available", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else {
            if (adminOrdersOriginal.size() > 0) {
                recyclerView.setVisibility(View.VISIBLE);
                layoutNoRecord.setVisibility(View.GONE);
            } else {
                recyclerView.setVisibility(View.GONE);
                layoutNoRecord.setVisibility(View.VISIBLE);
            }
            // The admin constructor takes MDOrders and true for the admin layout.
            deliveryAdapter = new DeliveryAdapter(this, adminOrdersOriginal, true);
            recyclerView.setAdapter(deliveryAdapter);
            deliveryAdapter.setOnOrderClickListener(new DeliveryAdapter.OnOrderClickListener() {
                @Override
                public void onClick(MDOrders dataItem, int pos) {
                    // Admins open the same form as the add button, but in edit mode with the
                    // chosen order.
                    Intent intent = new Intent(MainActivity.this, OrderDetailAdmin.class);
                    intent.putExtra("isEdit", true);
                    intent.putExtra("data", dataItem);
                    startActivity(intent);
                }
            });
        }
    }

    /**
     * MINEW Begin
     */
    private void initListener() {
        Log.e("====Scan Service", "   " + " started");
        // Each scan callback does two jobs. Once isScanComplete is true and no round is running,
        // it starts a history round over this scan's peripherals from index 0. In every case it
        // stores the scan in allSensorData and copies each matching sensor's temperature frame
        // into the In transit units in data.
        mMtCentralManager.setMTCentralManagerListener(new MTCentralManagerListener() {
            @Override
            public void onScanedPeripheral(final List<MTPeripheral> mtPeripherals) {
                Log.e("===>syncTempData", "scan size is: " + mtPeripherals.size() + " > " + isSyncingData + " index> " + index + " size: " + allSensor.size());
                try {

                    // isScanComplete turns true 5 seconds after a driver list arrives while
                    // orginalData was empty; until then results only update the shown
                    // temperatures.
                    if (!isScanComplete) {
                        Log.e("=========>syncTempData", "scaning in progress total found: " + mtPeripherals.size());
                    } else {
                        // An empty scan while orders are loaded clears isSyncingData, so the next
                        // scan, here already, can start a fresh round.
                        if (mtPeripherals.size() == 0 && orginalData.size() > 0) {
                            isSyncingData = false;
                        }
                        if (!isSyncingData) {
                            // A new round starts with an empty jsonData and the current
                            // peripherals; syncTempData then walks them one at a time.
                            jsonData = new JSONArray();
                            allSensor = mtPeripherals;
                            index = 0;
                            syncTempData();
                        }
                    }
                    allSensorData = mtPeripherals;

                    for (MTPeripheral mtPeripheral : mtPeripherals) {
                        for (MDInTransitOrderUnits dataItem : data) {
                            // Sensor macs come with colons while unit macs are stored without;
                            // colons are stripped and case is ignored before comparing.
                            if (dataItem.getOrder().getStatus() != null && dataItem.getOrder().getStatus().equalsIgnoreCase("In transit") && mtPeripheral.mMTFrameHandler.getMac().replaceAll(":", "").equalsIgnoreCase(dataItem.getMac())) {
                                List<MinewFrame> minewFrames = mtPeripheral.mMTFrameHandler.getAdvFrames();
                                for (MinewFrame minewFrame : minewFrames) {
                                    if (minewFrame.getFrameType() == FrameType.FrameTempSensor) {
                                        TemperatureFrame temperatureFrame = (TemperatureFrame) minewFrame;
                                        // Locale.US gives a dot as decimal separator, so the text
                                        // parses back with Double.parseDouble in the filter; 4.567
                                        // becomes "4.57".
                                        dataItem.setBoxTemperature(String.format(Locale.US, "%.2f", temperatureFrame.getValue()));
                                        Log.e("=========>", "temp " + temperatureFrame.getValue());
                                    }
                                }
                            }
                        }

                    }

                    if (deliveryAdapter != null) {
                        deliveryAdapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    // An exception in one callback is printed and the next callback starts over.
                    e.printStackTrace();
                }
            }

        });


        // Scanning starts only after the listener is set, so results do not arrive before there is
        // a listener.
        startSensorScan();
    }

    /**
     * An error from startScan is logged and scanning does not start; no retry is made here.
     */
    private void startSensorScan() {
        try {
            mMtCentralManager.startScan();
        } catch (Exception e) {
            Log.e("syncTempData", "" + e.getMessage());
            e.printStackTrace();
        }

    }
/***********************                  Minew END       ************************/

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the receiver registrations made in onCreate, including BTReceiver, which is
        // registered before the early finish() so it always has one.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(sosReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(deviceReplyReceiver);
        unregisterReceiver(BTReceiver);
        // A null token removes every pending callback and message, ending the live-upload chain
        // started in syncData5mint.
        syncHandler.removeCallbacksAndMessages(null);
        try {
            // mMtCentralManager is null when onCreate finished early before init, so this call is
            // wrapped.
            mMtCentralManager.stopService();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a fresh dialog on each call and preselects the last choice from dayWise, startDate
     * and endDate. Submit rebuilds data from orginalData: a radio choice wins and clears any
     * custom dates; with no radio chosen, the typed start and end are used. Cancel resets all
     * three and shows orginalData again.
     */
    void dateRangeFilters() {
        Dialog dateRange = new Dialog(this, R.style.AlertDialogTheme);
        dateRange.setContentView(R.layout.delivered_filters_popup);

        TextView txtStartDate = dateRange.findViewById(R.id.txtStartDate);
        TextView txtEndTime = dateRange.findViewById(R.id.txtEndTime);
        Button btnSubmit = dateRange.findViewById(R.id.btnSubmit);
        Button btnCancel = dateRange.findViewById(R.id.btnCancel);
        RadioButton rbToday = dateRange.findViewById(R.id.rbToday);
        RadioButton rbYesterday = dateRange.findViewById(R.id.rbYesterday);
        RadioButton rbWeekView = dateRange.findViewById(R.id.rbWeekView);
        RadioButton rbMothView = dateRange.findViewById(R.id.rbMothView);
        if (dayWise
                .equalsIgnoreCase("rbToday")) {
            rbToday.setChecked(true);
        } else if (dayWise.equalsIgnoreCase("rbYesterday")) {
            rbYesterday.setChecked(true);
        } else if (dayWise.equalsIgnoreCase("rbWeekView")) {
            rbWeekView.setChecked(true);
        } else if (dayWise.equalsIgnoreCase("rbMothView")) {
            rbMothView.setChecked(true);
        }
        txtStartDate.setText(startDate);
        txtEndTime.setText(endDate);


        txtStartDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty string means the start date picker has no lower limit.
                DateTime.getInstance().showCalendarWithDateLimit(MainActivity.this, txtStartDate, "");
            }
        });
        txtEndTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The end picker needs a start date, which it receives as its lower limit.
                if (txtStartDate.getText().toString().isEmpty()) {
                    txtStartDate.setError("Required*");
                } else {
                    DateTime.getInstance().showCalendarWithDateLimit(MainActivity.this, txtEndTime, txtStartDate.getText().toString());
                }
            }
        });
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (rbToday.isChecked()) {
                    dayWise = "rbToday";
                    startDate = "";
                    endDate = "";
                } else if (rbYesterday.isChecked()) {
                    dayWise = "rbYesterday";
                    startDate = "";
                    endDate = "";
                } else if (rbWeekView.isChecked()) {
                    dayWise = "rbWeekView";
                    startDate = "";
                    endDate = "";
                } else if (rbMothView.isChecked()) {
                    dayWise = "rbMothView";
                    startDate = "";
                    endDate = "";
                } else {
                    dayWise = "";
                    startDate = txtStartDate.getText().toString();
                    endDate = txtEndTime.getText().toString();
                }
                // A start without an end keeps the dialog open. An end without a start, or nothing
                // at all, passes this check and leaves data empty, because no branch in the loop
                // below matches.
                if (dayWise.isEmpty()) {
                    if (!startDate.isEmpty() && endDate.isEmpty()) {
                        txtEndTime.setError("Required*");
                        return;
                    }
                }

                // Filtering fills a new list, so orginalData is never changed here.
                data = new ArrayList<>();
                for (MDInTransitOrderUnits mdInTransitOrderUnits : orginalData) {
                    // The checks treat the result as whole days relative to today: 0 today, -1
                    // yesterday. Week keeps -6 to 0 and month -29 to 0, so a unit completed 7 days
                    // ago, at -7, is outside the week.
                    long days = DateTime.getInstance().dateDifference(mdInTransitOrderUnits.getOrder().getComplete_datetime());
                    if (dayWise.equalsIgnoreCase("rbToday") && (days == 0)) {
                        data.add(mdInTransitOrderUnits);
                    } else if (dayWise.equalsIgnoreCase("rbYesterday") && (days == -1)) {
                        data.add(mdInTransitOrderUnits);
                    } else if (dayWise.equalsIgnoreCase("rbWeekView") && (days > -7 && days < 1)) {
                        data.add(mdInTransitOrderUnits);
                    } else if (dayWise.equalsIgnoreCase("rbMothView") && (days > -30 && days < 1)) {
                        data.add(mdInTransitOrderUnits);
                    } else if (!startDate.isEmpty() && !endDate.isEmpty()) {
                        // Start and end come as dd/MM/yyyy picker text, while only the part of the
                        // completion time before the first space is parsed, as yyyy-MM-dd. The
                        // time of day plays no part, and both ends of the range are inclusive.
                        long from = DateTime.getInstance().getTimeStampFromDate(startDate, "dd/MM/yyyy") / 1000;
                        long to = DateTime.getInstance().getTimeStampFromDate(endDate, "dd/MM/yyyy") / 1000;
                        String date = mdInTransitOrderUnits.getOrder().getComplete_datetime().split(" ")[0];
                        long timeStamp = DateTime.getInstance().getTimeStampFromDate(date, "yyyy-MM-dd") / 1000;
                        Log.e("===start==>", from + "");
                        Log.e("===end==>", to + "");
                        Log.e("===orderDate==>", timeStamp + "");
                        if (timeStamp >= from && timeStamp <= to) {
                            data.add(mdInTransitOrderUnits);
                        }
                    }
                }
                setData();
                dateRange.dismiss();

            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startDate = "";
                endDate = "";
                dayWise = "";
                data = new ArrayList<>();
                // data now points at the same list object as orginalData, so a later drag reorders
                // both.
                data = orginalData;
                setData();
                dateRange.dismiss();
            }
        });


        dateRange.setCanceledOnTouchOutside(false);
        // Full width, height sized to the content; the same layout call is used for every dialog
        // in this class.
        dateRange.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dateRange.show();
    }


    /**
     * Builds the side drawer once: an image loader for the header, one profile built from the
     * cached user, and items with identifiers 1 to 9 that drive the click handler. Drivers get
     * Pairings and not Units; other users get Units and not Pairings.
     */
    public void drawerSetup() {
        //***********************	drawer start
        DrawerImageLoader.init(new AbstractDrawerImageLoader() {
            @Override
            public void set(ImageView imageView, Uri uri, Drawable placeholder, String tag) {
                // Both set and cancel go through Helper.loadProfile; cancel passes an empty URL.
                Helper.getInstance().loadProfile(MainActivity.this, uri.toString(), imageView);
            }

            @Override
            public void cancel(ImageView imageView) {
                Helper.getInstance().loadProfile(MainActivity.this, "", imageView);
            }
        });

        // The header has a single profile and its selection list is turned off, so profile changes
        // never happen.
        final ProfileDrawerItem profile = new ProfileDrawerItem()
                .withName(mdUserData.getFirst_name() + " " + mdUserData.getLast_name())
                .withEmail(mdUserData.getEmail()).withIcon(R.drawable.ic_profile_white);

        // Create the AccountHeader
        AccountHeader headerResult = new AccountHeaderBuilder()
                .withActivity(this)
                .withHeaderBackground(R.drawable.drawer_header_bg)
                .addProfiles(
                        profile)
                .withTextColor(Color.parseColor("#FFFFFFFF"))
                .withSelectionListEnabledForSingleProfile(false)
                .withOnAccountHeaderListener(new AccountHeader.OnAccountHeaderListener() {
                    @Override
                    public boolean onProfileChanged(View view, IProfile profile, boolean currentProfile) {
                        return false;
                    }
                })
                .build();

        //Create the drawer
        PrimaryDrawerItem itemUnits = new PrimaryDrawerItem().withIdentifier(1).withName("Units").withIcon(R.drawable.ic_box).withSelectable(false);

        PrimaryDrawerItem itemHome = new PrimaryDrawerItem().withIdentifier(7).withName("Home").withIcon(R.drawable.ic_home).withSelectable(false);
        PrimaryDrawerItem itemChangePassword = new PrimaryDrawerItem().withIdentifier(2).withName("Change Password").withIcon(R.drawable.ic_forgot).withSelectable(false);
        PrimaryDrawerItem itemPurgeData = new PrimaryDrawerItem().withIdentifier(3).withName("Purge Data").withIcon(R.drawable.ic_purge_data).withSelectable(false);
        PrimaryDrawerItem itemAboutUs = new PrimaryDrawerItem().withIdentifier(4).withName("About Us").withIcon(R.drawable.ic_info).withSelectable(false);
        PrimaryDrawerItem itemFeedback = new PrimaryDrawerItem().withIdentifier(5).withName("Feedback").withIcon(R.drawable.ic_feedbackkk).withSelectable(false);
        PrimaryDrawerItem itemLogout = new PrimaryDrawerItem().withIdentifier(6).withName("Logout").withIcon(R.drawable.ic_logout).withSelectable(false);
        PrimaryDrawerItem itemReportRepair = new PrimaryDrawerItem().withIdentifier(8).withName("Report a Repair").withIcon(R.drawable.ic_repair).withSelectable(false);
        PrimaryDrawerItem itemPairings = new PrimaryDrawerItem().withIdentifier(9).withName("Pairings").withIcon(R.drawable.ic_bluetooth).withSelectable(false);

        //create the drawer and remember the `Drawer` result object
        drawer = new DrawerBuilder()
                .withActivity(this)
                .withAccountHeader(headerResult)
                .addDrawerItems(
                        itemHome,
                        mdUserData.getIs_driver() == 0 ? new DividerDrawerItem() : null,
                        mdUserData.getIs_driver() == 0 ? itemUnits : null,
                        new DividerDrawerItem(),
                        itemAboutUs,
                        new DividerDrawerItem(),
                        mdUserData.getIs_driver() == 1 ? itemPairings : null,
                        mdUserData.getIs_driver() == 1 ? new DividerDrawerItem() : null,
                        itemReportRepair,
                        new DividerDrawerItem(),
                        itemChangePassword,
                        new DividerDrawerItem(),
                        itemLogout
                )
                .withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener() {
                    @Override
                    public boolean onItemClick(View view, int position, IDrawerItem drawerItem) {
                        // Identifiers are compared instead of positions, so dividers and the
                        // role-dependent items do not shift the mapping.
                        if (drawerItem.getIdentifier() == 1) {

                            drawer.closeDrawer();
                            Intent intent = new Intent(MainActivity.this, UnitsListing.class);
                            startActivity(intent);

                        } else if (drawerItem.getIdentifier() == 2) {


                            drawer.closeDrawer();

                            Intent intent = new Intent(MainActivity.this, ChangePassword.class);
                            startActivity(intent);


                        } else if (drawerItem.getIdentifier() == 3) {


                        } else if (drawerItem.getIdentifier() == 4) {

                            drawer.closeDrawer();

                            // Shows the dialog built in showAboutUsDialogue.
                            appVersion.show();


                        } else if (drawerItem.getIdentifier() == 5) {

                            drawer.closeDrawer();
                            Intent intent = new Intent(MainActivity.this, FeedbackActivity.class);
                            startActivity(intent);
                        } else if (drawerItem.getIdentifier() == 6) {

                            // Logout asks for confirmation first; if cancelled, the drawer stays
                            // open.
                            logout();
                        } else if (drawerItem.getIdentifier() == 7) {

                            drawer.closeDrawer();

                        } else if (drawerItem.getIdentifier() == 8) {
                            Intent intent = new Intent(MainActivity.this, ReportRepair.class);
                            startActivity(intent);
                            drawer.closeDrawer();

                        } else if (drawerItem.getIdentifier() == 9) {
                            Intent intent = new Intent(MainActivity.this, DeviceList.class);
                            startActivity(intent);
                            drawer.closeDrawer();
                        }

                        // Returning true marks the click as handled, so the library does not close
                        // the drawer itself; each branch closes it where needed.
                        return true;
                    }
                })
                .build();

        // A fixed, non-selectable footer line pinned below the item list.
        drawer.addStickyFooterItem(new SecondaryDrawerItem().withName("Version: 2.1").withSelectable(false));

        drawer.setSelection(0L);
    }

    /**
     * Builds the about dialog once; drawer item 4 shows it, and its button or a tap outside closes
     * it.
     */
    void showAboutUsDialogue() {

        appVersion = new Dialog(this, R.style.AlertDialogTheme);
        appVersion.setContentView(R.layout.dialog_version);
        Button btnVersion = appVersion.findViewById(R.id.btnVersion);

        btnVersion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                appVersion.dismiss();

            }
        });

        appVersion.setCanceledOnTouchOutside(true);
        appVersion.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Builds the filter dialog once, so its fields keep their text between openings. On Delivered
     * only the search text is used; on Undelivered the search text alone, or a temperature range
     * needing both ends. A unit matches the text when its mac, postcode or first address line
     * equals it ignoring case, or its customer name contains it case-sensitively.
     */
    void applyFilter() {
        applyFilter = new Dialog(this, R.style.AlertDialogTheme);
        applyFilter.setContentView(R.layout.dialog_filter);

        Button btnCancel = applyFilter.findViewById(R.id.btnCancel);
        Button btnSubmit = applyFilter.findViewById(R.id.btnSubmit);
        EditText search = applyFilter.findViewById(R.id.txt_search);
        EditText txtMax = applyFilter.findViewById(R.id.txtMax);
        EditText txtMin = applyFilter.findViewById(R.id.txtMin);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the fields and restoring orginalData makes Cancel an undo of every
                // filter.
                search.setText("");
                txtMax.setText("");
                txtMin.setText("");
                data = new ArrayList<>();
                // data shares the orginalData list object until the next filter replaces it.
                data = orginalData;
                setData();
                applyFilter.dismiss();
            }
        });
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With all three fields empty, Submit acts like Cancel.
                if (search.getText().toString().isEmpty() && txtMin.getText().toString().isEmpty() && txtMax.getText().toString().isEmpty()) {
                    data = new ArrayList<>();
                    data = orginalData;
                    setData();
                    applyFilter.dismiss();
                } else if (!selectedTypeUndelivered) {
                    // On Delivered, min and max are ignored. An empty search text here still
                    // matches, since contains("") is true for every non-null customer name, so
                    // nearly all units stay.
                    data = new ArrayList<>();
                    for (MDInTransitOrderUnits mdInTransitOrderUnits : orginalData) {
                        if ((mdInTransitOrderUnits.getMac() != null && mdInTransitOrderUnits.getMac().equalsIgnoreCase(search.getText().toString())) || (mdInTransitOrderUnits.getOrder().getCustomer_name() != null && mdInTransitOrderUnits.getOrder().getCustomer_name().contains(search.getText().toString())) || (mdInTransitOrderUnits.getOrder().getCustomer_postcode() != null && mdInTransitOrderUnits.getOrder().getCustomer_postcode().equalsIgnoreCase(search.getText().toString())) || (mdInTransitOrderUnits.getOrder().getCustomer_address_line_1() != null && mdInTransitOrderUnits.getOrder().getCustomer_address_line_1().equalsIgnoreCase(search.getText().toString()))) {
                            data.add(mdInTransitOrderUnits);
                        }
                    }
                    setData();
                    deliveryAdapter.notifyDataSetChanged();
                    applyFilter.dismiss();
                } else if ((selectedTypeUndelivered) && (txtMin.getText().toString().isEmpty() && txtMax.getText().toString().isEmpty())) {
                    // Undelivered with no range given: a pure text search with the same test as
                    // above.
                    data = new ArrayList<>();
                    for (MDInTransitOrderUnits mdInTransitOrderUnits : orginalData) {
                        if ((mdInTransitOrderUnits.getMac() != null && mdInTransitOrderUnits.getMac().equalsIgnoreCase(search.getText().toString())) || (mdInTransitOrderUnits.getOrder().getCustomer_name() != null && mdInTransitOrderUnits.getOrder().getCustomer_name().contains(search.getText().toString())) || (mdInTransitOrderUnits.getOrder().getCustomer_postcode() != null && mdInTransitOrderUnits.getOrder().getCustomer_postcode().equalsIgnoreCase(search.getText().toString())) || (mdInTransitOrderUnits.getOrder().getCustomer_address_line_1() != null && mdInTransitOrderUnits.getOrder().getCustomer_address_line_1().equalsIgnoreCase(search.getText().toString()))) {
                            data.add(mdInTransitOrderUnits);
                        }
                    }
                    deliveryAdapter.notifyDataSetChanged();
                    setData();
                    applyFilter.dismiss();
                } else if ((selectedTypeUndelivered) && (txtMin.getText().toString().isEmpty() || txtMax.getText().toString().isEmpty())) {
                    // Only one end of the range given: each empty field is flagged and the dialog
                    // stays open.
                    if (txtMin.getText().toString().isEmpty()) {
                        txtMin.setError("Required*");
                    }
                    if (txtMax.getText().toString().isEmpty()) {
                        txtMax.setError("Required*");
                    }
                } else if (selectedTypeUndelivered) {
                    // Both ends given: a unit is kept when it matches non-empty search text, or
                    // when its box temperature lies in [min, max]. A unit with no reading counts
                    // as 0, so with min 2 and max 8 it is dropped, but with min -5 it is kept.
                    data = new ArrayList<>();
                    // The range fields are parsed exactly as typed, and both bounds are inclusive.
                    double min = Double.parseDouble(txtMin.getText().toString());
                    double max = Double.parseDouble(txtMax.getText().toString());
                    for (MDInTransitOrderUnits mdInTransitOrderUnits : orginalData) {
                        double boxTemp = 0;
                        if (mdInTransitOrderUnits.getBoxTemperature() != null && !mdInTransitOrderUnits.getBoxTemperature().isEmpty()) {
                            boxTemp = Double.parseDouble(mdInTransitOrderUnits.getBoxTemperature());
                        }
                        if ((!search.getText().toString().isEmpty() && (mdInTransitOrderUnits.getMac().equalsIgnoreCase(search.getText().toString()) || (mdInTransitOrderUnits.getOrder().getCustomer_name() != null && mdInTransitOrderUnits.getOrder().getCustomer_name().contains(search.getText().toString())) || (mdInTransitOrderUnits.getOrder().getCustomer_postcode() != null && mdInTransitOrderUnits.getOrder().getCustomer_postcode().equalsIgnoreCase(search.getText().toString())) || (mdInTransitOrderUnits.getOrder().getCustomer_address_line_1() != null && mdInTransitOrderUnits.getOrder().getCustomer_address_line_1().equalsIgnoreCase(search.getText().toString())))) || (boxTemp >= min && boxTemp <= max)) {
                            data.add(mdInTransitOrderUnits);
                        }
                    }
                    deliveryAdapter.notifyDataSetChanged();
                    setData();
                    applyFilter.dismiss();
                }

            }
        });

        applyFilter.setCanceledOnTouchOutside(false);
        applyFilter.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * After confirmation, clears the cached user and login flag, opens Login and finishes every
     * activity of this task with finishAffinity, so Back does not return here.
     */
    void logout() {

        androidx.appcompat.app.AlertDialog.Builder alert = new androidx.appcompat.app.AlertDialog.Builder(this);

        alert.setMessage("Are you sure you want to logout?");
        alert.setTitle("Alert!");

        alert.setPositiveButton("Logout", (dialog, which) -> {
            sharedPreference.saveUserData(null);
            sharedPreference.putBoolean("islogin", false);
            Intent intent = new Intent(MainActivity.this, Login.class);
            startActivity(intent);
            finishAffinity();


        });
        alert.setNegativeButton("Cancel", (dialog, which) -> {

        });
        alert.show();

    }

    /**
     * The scanned code is passed on as the vehicle id: Sign in assigns it and Sign out frees it.
     * The dialog shows the cached driver's name.
     */
    void signInPopup(String qrCode) {
        Dialog signingPopup = new Dialog(this, R.style.AlertDialogTheme);
        signingPopup.setContentView(R.layout.signing_popup);
        Button btnSignIn = signingPopup.findViewById(R.id.btnSignIn);
        Button btnSignOut = signingPopup.findViewById(R.id.btnSignOut);
        TextView txtDriverName = signingPopup.findViewById(R.id.txtDriverName);
        txtDriverName.setText(mdUserData.getFirst_name() + " " + mdUserData.getLast_name());


        btnSignIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                assignVehicle("assign", qrCode);
                signingPopup.dismiss();
            }
        });
        btnSignOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                assignVehicle("free", qrCode);
                signingPopup.dismiss();
            }
        });

        signingPopup.setCanceledOnTouchOutside(false);
        signingPopup.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        signingPopup.show();
    }


    void scanQRPopup() {
        Dialog scanPopup = new Dialog(this, R.style.AlertDialogTheme);
        scanPopup.setContentView(R.layout.scan_popup);
        Button btnVehicleAssign = scanPopup.findViewById(R.id.btnVehicleAssign);
        Button btnPickOrder = scanPopup.findViewById(R.id.btnPickOrder);
        ImageView imgCross = scanPopup.findViewById(R.id.imgCross);
        imgCross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                scanPopup.dismiss();
            }
        });
        btnVehicleAssign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // scanForOrder is set before the ZXing scan starts, because onActivityResult reads
                // it when the result comes back.
                scanForOrder = false;
                IntentIntegrator integrator = new IntentIntegrator(MainActivity.this);
                // The scanner screen may rotate with the device.
                integrator.setOrientationLocked(false);
                integrator.initiateScan();
                scanPopup.dismiss();
            }
        });
        btnPickOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                scanForOrder = true;
                IntentIntegrator integrator = new IntentIntegrator(MainActivity.this);
                integrator.setOrientationLocked(false);
                integrator.initiateScan();
                scanPopup.dismiss();
            }
        });
        scanPopup.setCanceledOnTouchOutside(false);
        scanPopup.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        scanPopup.show();
    }

    /**
     * Checks the driver's current vehicle. A success whose registration_id equals the stored
     * "vehicle" preference offers to free it; a different one only toasts. Any non-2xx answer is
     * read as no vehicle and offers to assign the given id. A network failure is only logged.
     */
    void getAssignedVehicle(String id) {
        ApiInterface apiService;
        String token;
        AppClient.getInstance(this);
        apiService = AppClient.getClient().create(ApiInterface.class);
        token = sharedPreference.getString("api_token");
        apiService.getAssignedVehicle(token).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.body().string());

                        JSONObject object = jsonObject.getJSONObject("result");
                        String registrationId = object.getString("registration_id");
                        if (registrationId.equalsIgnoreCase(sharedPreference.getString("vehicle"))) {
                            alertDialogForVehicle("Are you sure you want to free the bike?", "free", id);
                        } else {
                            Toast.makeText(MainActivity.this, "Bike has already assigned", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    alertDialogForVehicle("Are you sure you want to assign the bike?", "assign", id);
                }


            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("Error Api dropdown", "" + t.getMessage());


            }
        });
    }

    /**
     * side is "assign" or "free" and goes straight to assignVehicle on Yes; the third argument is
     * the vehicle id.
     */
    void alertDialogForVehicle(String message, String side, String registrationId) {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);

        // set title
        builder.setTitle("Alert!");

        // set dialog message
        builder.setMessage(message);
        builder.setPositiveButton("Yes", (dialog, id) -> {
            assignVehicle(side, registrationId);
            dialog.dismiss();
        });
        builder.setNegativeButton("No", (dialog, id) -> {
            dialog.dismiss();
        });
        builder.show();

    }

    /**
     * Sends assign or free for a vehicle id. Success and error replies lead to the same local
     * state: after assign the id is stored as "vehicle" and DeviceList opens, after free the
     * stored id is cleared. Only the toast text differs. A network failure changes no stored
     * state.
     */
    void assignVehicle(String side, String id) {

        ApiInterface apiService;
        String token;
        // loadingDialog must already exist, which init ensures.
        loadingDialog.show();
        AppClient.getInstance(this);
        apiService = AppClient.getClient().create(ApiInterface.class);
        token = sharedPreference.getString("api_token");
        apiService.assignAndRemoveVehicle(token, id, side).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                if (response.isSuccessful()) {
                    try {
                        if (side.equalsIgnoreCase("assign")) {
                            Toast.makeText(MainActivity.this, "Vehicle assigned successfully", Toast.LENGTH_SHORT).show();
                            sharedPreference.putString("vehicle", id);
                            Intent intent = new Intent(MainActivity.this, DeviceList.class);
                            startActivity(intent);
                        } else {
                            Toast.makeText(MainActivity.this, "Vehicle free successfully", Toast.LENGTH_SHORT).show();
                            sharedPreference.putString("vehicle", "");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    if (side.equalsIgnoreCase("assign")) {
                        Toast.makeText(MainActivity.this, "Vehicle already assigned", Toast.LENGTH_SHORT).show();
                        sharedPreference.putString("vehicle", id);
                        Intent intent = new Intent(MainActivity.this, DeviceList.class);
                        startActivity(intent);
                    } else {
                        Toast.makeText(MainActivity.this, "Vehicle already free", Toast.LENGTH_SHORT).show();
                        sharedPreference.putString("vehicle", "");
                    }
                }


            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("Error Api dropdown", "" + t.getMessage());
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }

            }
        });
    }

    /**
     * Loads admin orders for one status and name filter, parsing result.data into MDOrders with
     * Gson. Success replaces adminOrdersOriginal, a non-2xx reply empties it, and a parse error or
     * network failure keeps the previous list. setData runs in all of these cases; without network
     * only a toast is shown.
     */
    void getAdminOrder(String name, String status) {

        if (Helper.isNetworkAvailable(this)) {
            loadingDialog.show();
            AppClient.getInstance(this);
            ApiInterface apiService = AppClient.getClient().create(ApiInterface.class);
            apiService.getAdminOrder(token, name, status).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call,
                                       Response<ResponseBody> response) {
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    if (response.isSuccessful()) {

                        try {
                            JSONObject jsonObject = new JSONObject(response.body().string());
                            JSONObject object = jsonObject.getJSONObject("result");
                            // The anonymous TypeToken subclass keeps the generic element type,
                            // which Gson needs to build MDOrders objects rather than maps.
                            Type type = new TypeToken<List<MDOrders>>() {
                            }.getType();
                            List<MDOrders> dataItem = new Gson().fromJson(object.get("data").toString(), type);
                            adminOrdersOriginal = new ArrayList<>();
                            adminOrdersOriginal = dataItem;
                            setData();
                        } catch (Exception e) {
                            e.printStackTrace();
                            setData();
                        }

                    } else {
                        Log.e("sk=========>", "temp current 8");
                        adminOrdersOriginal = new ArrayList<>();
                        setData();
                    }

                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    Log.e("sk=========>", "temp current 9");

                    setData();

                }
            });

        } else {
            Toast.makeText(this, "Please check your internet connection and try again", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Loads driver units for a status. For "In transit" the list goes to inTransitOrderList and
     * getDefineRoute orders and shows it, so the loader stays open until that second call answers.
     * For other statuses data and orginalData become the same new list. A non-2xx reply clears
     * both, plus inTransitOrderList for In transit; a network failure redraws the old lists.
     */
    void getInTransitOrdersUnits(String name, String status, String mac) {

        if (Helper.isNetworkAvailable(this)) {
            loadingDialog.show();
            AppClient.getInstance(this);
            ApiInterface apiService = AppClient.getClient().create(ApiInterface.class);
            apiService.getInTransitOrdersUnits(token, name, status, mac).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call,
                                       Response<ResponseBody> response) {
                    if (response.isSuccessful()) {

                        try {
                            JSONObject object1 = new JSONObject(response.body().string());
                            JSONObject object = object1.getJSONObject("result");
                            Log.e("sk=========>", "temp 1" + object1.toString());
                            Type type = new TypeToken<List<MDInTransitOrderUnits>>() {
                            }.getType();
                            List<MDInTransitOrderUnits> dataItem = new Gson().fromJson(object.get("data").toString(), type);
                            Log.e("sk=========>", "temp current 6");
                            // While orginalData is still empty, isScanComplete is set 5000 ms
                            // later, giving the scanner time to collect peripherals before the
                            // first history round. Each call made while orginalData is empty
                            // schedules one more such post.
                            if (orginalData.size() == 0) {
                                Log.e("==============>", "temp current 6");
                                try {
                                    // Retrofit on Android answers on the main thread, so this
                                    // Handler posts to the main looper.
                                    Handler handler = new Handler();
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            Log.e("===>syncTempData", "all sensor: " + allSensor.size());
                                            isScanComplete = true;
                                        }
                                    }, 5000);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            // The loader is not dismissed in this branch; getDefineRoute dismisses
                            // it.
                            if (status.equalsIgnoreCase("In transit")) {
                                inTransitOrderList = dataItem;
                                getDefineRoute();
                            } else {
                                Log.e("sk=========>", "temp current dataItem : " + dataItem.size());
                                if (loadingDialog.isShowing()) {
                                    loadingDialog.dismiss();
                                }
                                // data and orginalData are the same list object after these two
                                // lines.
                                data = dataItem;
                                orginalData = dataItem;

                                setData();
                            }

                        } catch (Exception e) {
                            // A parse error leaves the previous lists on screen.
                            if (loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                            e.printStackTrace();
                            setData();
                            Log.e("sk=========>", "temp current 7" + e.getMessage());
                        }

                    } else {
                        if (loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        Log.e("sk=========>", "temp current 8");
                        data = new ArrayList<>();
                        orginalData = new ArrayList<>();
                        if (status.equalsIgnoreCase("In transit")) {
                            inTransitOrderList = new ArrayList<>();
                        }

                        setData();
                    }

                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    Log.e("sk=========>", "temp current 9");

                    setData();

                }
            });

        } else {
            Toast.makeText(this, "Please check your internet connection and try again", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Fetches the saved stop order and rebuilds the driver list from inTransitOrderList in that
     * order. For a plan B, A and units A, B, C the list becomes B, A: units not in the plan are
     * not shown. A unit is added once for each plan entry that carries its order id. A non-2xx
     * reply changes nothing; a network failure redraws the previous lists.
     */
    void getDefineRoute() {
        Log.e("sk=========>", "define route Api");
        AppClient.getInstance(this);
        ApiInterface apiService = AppClient.getClient().create(ApiInterface.class);
        apiService.getDefinedRoute(token).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call,
                                   Response<ResponseBody> response) {
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                if (response.isSuccessful()) {

                    try {
                        JSONObject jsonObject = new JSONObject(response.body().string());
                        JSONObject object = jsonObject.getJSONObject("result");
                        try {
                            Type type = new TypeToken<List<MDRoutePlan>>() {
                            }.getType();
                            List<MDRoutePlan> routePlanList = new Gson().fromJson(object.get("route_plan").toString(), type);
                            List<MDInTransitOrderUnits> filteredUnits = new ArrayList<>();
                            // order the in-transit units as in the saved route plan
                            for (int i = 0; i < routePlanList.size(); i++) {
                                for (MDInTransitOrderUnits inTransitOrderUnits : inTransitOrderList) {
                                    // Order ids are compared as strings, ignoring case.
                                    if (inTransitOrderUnits.getOrder().getId().equalsIgnoreCase(routePlanList.get(i).getOrder_id())) {
                                        filteredUnits.add(inTransitOrderUnits);
                                    }
                                }
                            }

                                // data and orginalData point at filteredUnits, whose items are the
                                // same objects as in inTransitOrderList, so temperatures set by
                                // syncTemperauteLog appear here at the next redraw.
                                data = new ArrayList<>();
                                data = filteredUnits;
                                orginalData = data;
                                setData();
                                // With a device connected, the first stop's first media
                                // image is sent. If nothing matched the plan or the unit has no
                                // media, get(0) throws and the inner catch ends the method; the
                                // list is already shown by then.
                                if (bluetoothService.getState() == BluetoothDataService.STATE_CONNECTED) {
                                    sendMessage(filteredUnits.get(0).getOrder().getMedia().get(0).getImage());
                                }


                        } catch (Exception e) {
                            e.printStackTrace();

                        }
                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                Log.e("sk=========>", "temp current 9");

                setData();

            }
        });
    }

    /**
     * Sends the current order of units as one comma-joined id string: units with ids 12, 7 and 30
     * in that order give "12,7,30". The reply body is read and discarded; only a network failure
     * acts, dismissing the loader and redrawing the list.
     */
    void postDefineRoute(List<MDInTransitOrderUnits> filteredUnits, boolean getData) {
        try {
            String ids = "";
            for (MDInTransitOrderUnits inTransitOrderUnits : filteredUnits) {
                // The first id starts the string and later ids get a leading comma; an empty list
                // sends an empty string.
                if (ids.equalsIgnoreCase("")) {
                    ids = inTransitOrderUnits.getOrder().getId();
                } else {
                    ids = ids + "," + inTransitOrderUnits.getOrder().getId();
                }

            }
            Log.e("-----data---", ids);
            AppClient.getInstance(this);
            ApiInterface apiService = AppClient.getClient().create(ApiInterface.class);
            apiService.postDefinedRoute(token, ids).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call,
                                       Response<ResponseBody> response) {
                    if (response.isSuccessful()) {

                        try {
                            JSONObject jsonObject = new JSONObject(response.body().string());

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    Log.e("sk=========>", "temp current 9");

                    setData();

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uploads the last known position, GPS first, then network. Without location permission it
     * returns without a call; with no cached fix it sends "0.0" and "0.0". Replies are read and
     * ignored, and failures are logged.
     */
    void syncCurrentLocation() {
        Log.e("======", "====Location syncing==============>");
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (ActivityCompat.checkSelfPermission(MainActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(MainActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_COARSE);
        criteria.setCostAllowed(false);

        locationManager.getBestProvider(criteria, false);
        Location networkLocation = null;
        Location gpsLocation = null;
        try {
            gpsLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            networkLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

        } catch (Exception e) {
            e.printStackTrace();
        }
        double latitude = 0;
        double longitude = 0;
        if (gpsLocation != null) {
            latitude = gpsLocation.getLatitude();
            longitude = gpsLocation.getLongitude();

        } else if (networkLocation != null) {
            latitude = networkLocation.getLatitude();
            longitude = networkLocation.getLongitude();
        }


        ApiInterface apiService;
        AppClient.getInstance(this);
        apiService = AppClient.getClient().create(ApiInterface.class);
        // Coordinates are sent as Java double text, so 0 becomes "0.0".
        apiService.syncLocation(sharedPreference.getString("api_token"), latitude + "", longitude + "").enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call,
                                   Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.body().string());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("Error Api dropdown", "" + t.getMessage());
            }
        });

    }


    /*
     * 扫描二维码的时候
     * **/
    void getScanResult(String qrCode) {
        // Looks up the unit for a scanned code by passing it as the mac filter, then searches the
        // newest scan for that unit's sensor. A reading inside the unit's threshold opens
        // UpdateStatus; a reading outside it warns first through showAlertScanQRCode; no reading
        // opens UpdateStatus without one. A non-2xx reply means the code is not allocated to this
        // driver.
        if (Helper.isNetworkAvailable(this)) {
            loadingDialog.show();
            AppClient.getInstance(this);
            ApiInterface apiService = AppClient.getClient().create(ApiInterface.class);
            apiService.getInTransitOrdersUnits(token, "", "", qrCode).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call,
                                       Response<ResponseBody> response) {
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    if (response.isSuccessful()) {


                        try {
                            JSONObject jsonObject1 = new JSONObject(response.body().string());
                            JSONObject jsonObject = jsonObject1.getJSONObject("result");
                            Log.e("sk=========>", "1 respomse from server: " + jsonObject1.toString());
                            Type type = new TypeToken<List<MDInTransitOrderUnits>>() {
                            }.getType();
                            List<MDInTransitOrderUnits> dataItem = new Gson().fromJson(jsonObject.get("data").toString(), type);
                            Log.e("sk=========>", "2. point");
                            // Only the first unit of the reply is used; an empty reply only logs.
                            if (dataItem.size() > 0 && !qrCode.equalsIgnoreCase("")) {
                                Log.e("sk=========>", "3. point");

                                MDInTransitOrderUnits mdInTransitOrderUnits = dataItem.get(0);
                                String unitMac = mdInTransitOrderUnits.getMac();
                                Log.e("sk=========>", "4. point");
                                boolean readingFound = false;
                                for (MTPeripheral mtPeripheral : allSensorData) {
                                    Log.e("sk=========>", "mac. point " + mtPeripheral.mMTFrameHandler.getMac().toString());

                                    // Units that are neither In transit nor Assigned skip every
                                    // sensor, so readingFound stays false and UpdateStatus opens
                                    // without a temperature check.
                                    if ((!mdInTransitOrderUnits.getOrder().getStatus().equalsIgnoreCase("In transit") && !mdInTransitOrderUnits.getOrder().getStatus().equalsIgnoreCase("Assigned")) || mtPeripheral == null || mtPeripheral.mMTFrameHandler == null || !mtPeripheral.mMTFrameHandler.getMac().replaceAll(":", "").equalsIgnoreCase(unitMac)) {
                                        Log.e("sk=========>", "9. point " + mtPeripheral.mMTFrameHandler.getMac().toString());
                                        continue;
                                    }
                                    Log.e("sk=========>", "5. point");
                                    List<MinewFrame> allFrames = mtPeripheral.mMTFrameHandler.getAdvFrames();
                                    for (MinewFrame currentFrame : allFrames) {
                                        if (currentFrame.getFrameType() == FrameType.FrameTempSensor) {
                                            TemperatureFrame temperatureFrame = (TemperatureFrame) currentFrame;
                                            // The reading is rounded to two decimals before
                                            // comparing. With limits 2 and 8, a raw 8.004 becomes
                                            // 8.00 and passes, while 8.006 becomes 8.01 and
                                            // triggers the warning. Both limits are inclusive.
                                            double currentTemp = Double.parseDouble(String.format(Locale.US, "%.2f", temperatureFrame.getValue()));
                                            double min = Double.parseDouble(mdInTransitOrderUnits.getThreashold().getLower_limit());
                                            double max = Double.parseDouble(mdInTransitOrderUnits.getThreashold().getUpper_limit());
                                            if (currentTemp >= min && currentTemp <= max) {
                                                Log.e("sk=========>", "6. point");
                                                dataItem.get(0).setBoxTemperature(currentTemp + "");
                                                Intent intent = new Intent(MainActivity.this, UpdateStatus.class);
                                                // UpdateStatus receives the whole reply list as
                                                // parcelables; its first unit now carries the
                                                // current temperature.
                                                intent.putParcelableArrayListExtra("data", (ArrayList<? extends Parcelable>) dataItem);
                                                startActivity(intent);
                                            } else {
                                                Log.e("sk=========>", "7. point");
                                                dataItem.get(0).setBoxTemperature(currentTemp + "");
                                                showAlertScanQRCode(dataItem);
                                            }
                                            readingFound = true;
                                            // Only the first temperature frame of a matching
                                            // sensor is used.
                                            break;
                                        }
                                    }
                                    Log.e("sk=========>", "8. point");
                                }
                                // No matching sensor with a temperature frame was found, so the
                                // status screen opens without a temperature check.
                                if (!readingFound) {
                                    Intent intent = new Intent(MainActivity.this, UpdateStatus.class);
                                    intent.putParcelableArrayListExtra("data", (ArrayList<? extends Parcelable>) dataItem);
                                    startActivity(intent);
                                }

                            } else {
                                Log.e("sk=========>", "10. point");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.e("sk=========>", "11. point" + e.getMessage());
                        }

                    } else {
                        Log.e("sk=========>", "12. point");
                        // Any non-2xx reply, whatever its cause, is shown as this message.
                        Toast.makeText(MainActivity.this, "The scanned order isn’t allocated to you. Please try again.", Toast.LENGTH_SHORT).show();
                    }

                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // A network failure only dismisses the loader and logs; no message is shown.
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    Log.e("sk=========>", "13. point");


                }
            });

        } else {
            Toast.makeText(this, "Please check your internet connection and try again", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * The message says delivering for In transit units and picking for any other status. Continue
     * opens UpdateStatus with the same list; Contact Supervisor sends the unit's mac and recorded
     * temperature to notifyAdmin.
     */
    void showAlertScanQRCode(List<MDInTransitOrderUnits> dataItem) {

        androidx.appcompat.app.AlertDialog.Builder alert = new androidx.appcompat.app.AlertDialog.Builder(this);
        if (dataItem.get(0).getOrder().getStatus().equalsIgnoreCase("In transit")) {
            alert.setMessage("The order you're delivering is outside the acceptable range of temperature. Tap CONTINUE to ignore this warning and continue delivery or CONTACT SUPERVISOR");
        } else {
            alert.setMessage("The order you're picking is outside the acceptable range of temperature. Tap CONTINUE to ignore this warning and continue delivery or CONTACT SUPERVISOR");
        }

        alert.setTitle("Alert!");

        alert.setPositiveButton("Continue", (dialog, which) -> {
            Intent intent = new Intent(MainActivity.this, UpdateStatus.class);
            intent.putParcelableArrayListExtra("data", (ArrayList<? extends Parcelable>) dataItem);
            startActivity(intent);

        });
        alert.setNegativeButton("Contact Supervisor", (dialog, which) -> {

            notifyAdmin(dataItem.get(0).getMac(), dataItem.get(0).getBoxTemperature());
        });

        alert.show();
    }


    /**
     * The recurring live upload. It refreshes the box temperature of each In transit unit from the
     * advertisement frames in allSensor, then sends one record per unit that has a temperature,
     * each holding one reading stamped with the current time. Units whose sensor is not in
     * allSensor keep and resend their last value. Nothing is sent when no unit has a temperature.
     */
    void syncTemperauteLog() {
        try {
            Log.e("=========>syncTempData", "after 5 mint start total record: " + inTransitOrderList.size());

            if (inTransitOrderList != null && inTransitOrderList.size() != 0) {
                // allSensor is the peripheral list of the round that started the sync; only a scan
                // that starts a new round reassigns it.
                for (MTPeripheral mtPeripheral : allSensor) {

                    for (MDInTransitOrderUnits dataItem : inTransitOrderList) {
                        if (dataItem.getOrder().getStatus() != null && dataItem.getOrder().getStatus().equalsIgnoreCase("In transit") && mtPeripheral.mMTFrameHandler.getMac().replaceAll(":", "").equalsIgnoreCase(dataItem.getMac())) {
                            List<MinewFrame> minewFrames = mtPeripheral.mMTFrameHandler.getAdvFrames();
                            for (MinewFrame minewFrame : minewFrames) {
                                if (minewFrame.getFrameType() == FrameType.FrameTempSensor) {
                                    TemperatureFrame temperatureFrame = (TemperatureFrame) minewFrame;
                                    dataItem.setBoxTemperature(String.format(Locale.US, "%.2f", temperatureFrame.getValue()));
                                    Log.e("=========>", "temp " + temperatureFrame.getValue());
                                }
                            }
                        }
                    }

                }
                Log.e("=========>syncTempData", "after 5 mint get temp total record: " + inTransitOrderList.size());
                JSONArray jsonArray = new JSONArray();
                for (MDInTransitOrderUnits dataItem : inTransitOrderList) {
                    if (dataItem.getBoxTemperature() != null && !dataItem.getBoxTemperature().isEmpty()) {

                        JSONArray temperatures = new JSONArray();
                        JSONObject temperature = new JSONObject();
                        temperature.put("temp", dataItem.getBoxTemperature());
                        // The timestamp is the current epoch seconds as text, formatted by
                        // DateTime.
                        temperature.put("datetime", DateTime.getInstance().getDateTimeFromTimeStamp((System.currentTimeMillis() / 1000) + ""));
                        temperatures.put(temperature);

                        JSONObject record = new JSONObject();
                        // The unit's mac is sent as stored, without colons.
                        record.put("mac", dataItem.getMac());
                        record.put("temperatures", temperatures);

                        jsonArray.put(record);
                    }
                }
                Log.e("=========>syncTempData", "data: " + jsonArray.toString());
                if (jsonArray.length() == 0) {
                    Log.e("syncTempDatah2", "t.getMessage() else block");

                } else {
                    Log.e("=========>syncTempData", "after 5 mint total record: " + jsonArray.length());

                    AppClient.getInstance(this);
                    ApiInterface apiService = AppClient.getClient().create(ApiInterface.class);
                    // The body is a JSON array in text form, [{"mac": ..., "temperatures":
                    // [{"temp": ..., "datetime": ...}]}], the same shape syncTempHistoyV1 sends.
                    apiService.logTemperatureHistory(token, jsonArray.toString()).enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call,
                                               Response<ResponseBody> response) {

                            if (response.isSuccessful()) {

                                try {
                                    JSONObject jsonObject = new JSONObject(response.body().string());
                                    Log.e("=========>syncTempData", "data sync to crm");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                            Log.e("syncTempDatah2", "" + t.getMessage());

                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("=========>syncTempData", "exception: " + e.getMessage());
        }
    }

    /**
     * Sends a unit's mac and temperature text for a supervisor alert and toasts on success. The
     * loader is dismissed on every path, including an exception while building the call.
     */
    void notifyAdmin(String mac, String temp) {
        try {
            Log.e("====================>", "from time 4 " + intervalTime);
            loadingDialog.show();
            AppClient.getInstance(this);
            ApiInterface apiService = AppClient.getClient().create(ApiInterface.class);
            apiService.notifyAdmin(token, mac, temp).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call,
                                       Response<ResponseBody> response) {
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    if (response.isSuccessful()) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body().string());
                            Log.e("syncTempDatah2", "normal" + ": " + jsonObject.toString());
                            Toast.makeText(MainActivity.this, "Abnormal temperature information has been sent to Supervisor/Manager on their email", Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    Log.e("syncTempDatah2", "" + t.getMessage());
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                }
            });

        } catch (Exception e1) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            e1.printStackTrace();
        }
    }

    /**
     * Starts at 296; syncData5mint replaces it with the configured interval in milliseconds, and
     * notifyAdmin logs it.
     */
    int intervalTime = 296;

    /**
     * Uploads jsonData, the history gathered in the round. On a 2xx reply isSyncingData stays
     * true, which keeps later scans from starting another round, and with network the location is
     * sent and syncData5mint starts the periodic upload. An error reply, an unreadable body or a
     * network failure clears isSyncingData, so the next non-empty scan starts a new round.
     */
    void syncTempHistoyV1() {
        Log.e("syncTempData", "h1  ");
        Log.e("syncTempData", "h1  " + jsonData.toString());
        try {
            AppClient.getInstance(this);
            ApiInterface apiService = AppClient.getClient().create(ApiInterface.class);
            apiService.logTemperatureHistory(token, jsonData.toString()).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call,
                                       Response<ResponseBody> response) {

                    if (response.isSuccessful()) {

                        try {
                            Log.e("syncTempData", "data sync to server ");
                            isSyncingData = true;
                            JSONObject jsonObject = new JSONObject(response.body().string());
                            Log.e("syncTempData", "data sync to server: " + jsonObject.toString());
                            if (Helper.isNetworkAvailable(MainActivity.this)) {
                                Log.e("syncTempDatah2", "sync history functionm ");
                                Log.e("====================>", "from time 3 " + intervalTime);
                                syncCurrentLocation();
                                syncData5mint();
                            }

                        } catch (Exception e) {
                            isSyncingData = false;
                            Log.e("syncTempData", "data sync to server error 1");
                            e.printStackTrace();
                        }

                    } else {
                        Log.e("syncTempData", "data sync to server error 2");
                        isSyncingData = false;
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    Log.e("Error Api dropdown", "" + t.getMessage());
                    isSyncingData = false;
                    Log.e("syncTempData", "data sync to server error 3");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            isSyncingData = false;
        }
    }

    /**
     * Ends the connection-driven phase and sets up the repeating live upload. isHistorySync is set
     * before the disconnects below, so the DISCONNECTED events they may cause are ignored by
     * connectionStatueListener instead of moving the round on.
     */
    void syncData5mint() {
        isHistorySync = true;
        try {
            for (MTPeripheral mtPeripheral : allSensor) {
                // Every sensor of the round is disconnected; an exception from one stops the loop
                // and is only printed.
                mMtCentralManager.disconnect(mtPeripheral);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // The "interval" preference holds minutes, 5 when empty: "10" gives 10 × 60 × 1000 =
            // 600000 ms and empty gives 300000 ms. A value that does not parse as an integer
            // leaves intervalTime as it was before this call.
            String timeInterval = sharedPreference.getString("interval");
            if (timeInterval != null && !timeInterval.isEmpty()) {
                intervalTime = Integer.parseInt(sharedPreference.getString("interval"));
            } else {
                intervalTime = 5;
            }

            // minutes to milliseconds
            intervalTime = intervalTime * 60 * 1000;
        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.e("====================>", "from time 1 " + intervalTime);
        try {
            // The runnable re-posts itself after every run, so uploads repeat every intervalTime
            // ms while the handler's looper runs. A run skipped for lack of network does not end
            // the chain. Each call of this method replaces the chain that runs.
            syncHandler.removeCallbacksAndMessages(null);
            syncHandler.postDelayed(new Runnable() {
                public void run() {
                    if (Helper.isNetworkAvailable(MainActivity.this)) {
                        Log.e("syncTempDatah3", "from time 2 " + intervalTime);
                        Log.e("====================>", "from time 2 " + intervalTime);
                        syncTemperauteLog();
                    }
                    syncHandler.postDelayed(this, intervalTime);
                }
            }, intervalTime);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Builds the shared progress dialog once; loaders show and dismiss it themselves, and a tap
     * outside does not close it.
     */
    void showLoadingDialog() {
        loadingDialog = new Dialog(this, R.style.AlertDialogTheme);
        loadingDialog.setContentView(R.layout.dialog_loading);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

    }

    /**
     * Follows a sensor connection started by syncTempData. PASSWORDVALIDATING answers with a fixed
     * password, COMPLETED starts the history read, and DISCONNECTED or CONNECTFAILED, before
     * isHistorySync is set, call syncTempData with index unchanged, which connects to the sensor
     * at that index again. onError clears isSyncingData so a later scan can restart the round.
     */
    private ConnectionStatueListener connectionStatueListener = new ConnectionStatueListener() {


        @Override
        public void onUpdateConnectionStatus(final ConnectionStatus connectionStatus, final GetPasswordListener getPasswordListener) {
            // The SDK may call from another thread; runOnUiThread moves the handling, and with it
            // the changes to the round state, onto the main thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    switch (connectionStatus) {
                        case CONNECTING:
                            Log.e("=========>syncTempData", "CONNECTING");
                            break;
                        case CONNECTED:
                            Log.e("=========>syncTempData", "CONNECTED");
                            break;
                        case READINGINFO:
                            Log.e("=========>syncTempData", "READINGINFO");
                            break;
                        case DEVICEVALIDATING:
                            Log.e("=========>syncTempData", "DEVICEVALIDATING");
                            break;
                        case PASSWORDVALIDATING:
                            Log.e("=========>syncTempData", "PASSWORDVALIDATING");
                            // Supplies the password the SDK requests for this sensor before the
                            // connection can finish.
                            getPasswordListener.getPassword("minew123");
                            break;
                        case SYNCHRONIZINGTIME:
                            Log.e("=========>syncTempData", "SYNCHRONIZINGTIME");
                            break;
                        case READINGCONNECTABLE:
                            Log.e("=========>syncTempData", "READINGCONNECTABLE");
                            break;
                        case READINGFEATURE:
                            Log.e("=========>syncTempData", "READINGFEATURE");
                            break;
                        case READINGFRAMES:
                            Log.e("=========>syncTempData", "READINGFRAMES");
                            break;
                        case READINGTRIGGERS:
                            Log.e("=========>syncTempData", "READINGTRIGGERS");
                            break;
                        case COMPLETED:
                            Log.e("=========>syncTempData", "COMPLETED");
                            // History is read only once the SDK reports the connection fully set
                            // up.
                            readHistoyData();
                            break;
                        case DISCONNECTED:
                        case CONNECTFAILED:
                            Log.e("=========>syncTempData", "DISCONNECTED");
                            if (!isHistorySync) {
                                // Clearing macAddress first means syncTempData adds nothing from
                                // jsonArrayTemp for this sensor.
                                macAddress = "";
                                syncTempData();
                            }

                            break;
                    }
                }
            });
        }

        @Override
        public void onError(MTException e) {
            Log.e("==>syncTempData", e.getMessage());
            isSyncingData = false;

        }
    };

    /**
     * Reads the stored history of mtPeripheral, asking from the current epoch second, with the
     * call chosen by firmware version. Each non-null record adds {temp, datetime} to
     * jsonArrayTemp; the null record advances index and lets syncTempData save those records and
     * move to the next sensor.
     */
    private void readHistoyData() {
        try {
            // Emptied here, not in syncTempData, so it holds exactly this sensor's records when
            // syncTempData picks them up.
            jsonArrayTemp = new JSONArray();
            final MTConnectionHandler mMTConnectionHandler = mtPeripheral.mMTConnectionHandler;
            Version version = mMTConnectionHandler.mTConnectionFeature.getVersion();
            // Epoch seconds cast to int and turned into bytes by Tools.intToBytes for the request.
            int timeStamp = (int) (System.currentTimeMillis() / 1000);
            // VERSION2_NEW firmware uses readTempSensorHistory; every other version uses
            // readSensorHistory. Both callbacks handle records the same way.
            if (version == Version.VERSION2_NEW) {

                mMTConnectionHandler.getMtSensorHandler().readTempSensorHistory(Tools.intToBytes(timeStamp), new MTSensorOperateCallback<SensorTempModel>() {

                    @Override
                    public void onResult(SensorTempModel sensorModel) {
                        if (sensorModel != null) {
                            try {
                                JSONObject temperature = new JSONObject();
                                temperature.put("temp", sensorModel.getTemperature() + "");
                                // DateTime converts the record's date value into the text format
                                // the server expects for "datetime".
                                temperature.put("datetime", DateTime.getInstance().getDateTimeFroTemp(sensorModel.getDate() + ""));
                                jsonArrayTemp.put(temperature);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            Log.e("tag", sensorModel.toString());
                            Log.e("tag datetime", sensorModel.getDate() + "");
                            Log.e("tag size", allSensorTemp.size() + "");

                        } else {
                            // a null record ends the history, move on to the next sensor
                            try {
                                Log.e("syncTempData", "readSensorHistory " + index);
                                index = index + 1;
                                syncTempData();
                            } catch (Exception ignored) {
                                Log.e("syncTempData", "readSensorHistory " + index);
                                index = index + 1;
                                syncTempData();
                            }
                        }
                    }

                });

            } else {
                mMTConnectionHandler.getMtSensorHandler().readSensorHistory(Tools.intToBytes(timeStamp), new MTSensorOperateCallback<SensorTempModel>() {

                    @Override
                    public void onResult(SensorTempModel sensorModel) {
                        if (sensorModel != null) {
                            try {
                                JSONObject temperature = new JSONObject();
                                temperature.put("temp", sensorModel.getTemperature() + "");
                                temperature.put("datetime", DateTime.getInstance().getDateTimeFroTemp(sensorModel.getDate() + ""));
                                jsonArrayTemp.put(temperature);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            Log.e("tag", sensorModel.toString());
                            Log.e("tag datetime", sensorModel.getDate() + "");
                            Log.e("tag size", allSensorTemp.size() + "");
                        } else {
                            try {
                                Log.e("syncTempData", "readSensorHistory " + index);
                                index = index + 1;
                                syncTempData();
                            } catch (Exception ignored) {
                                Log.e("syncTempData", "readSensorHistory " + index);
                                index = index + 1;
                                syncTempData();
                            }
                        }
                    }
                });

            }

        } catch (Exception e) {
            // jsonArrayTemp was already emptied, so syncTempData saves nothing and, with index
            // unchanged, connects to the same sensor again.
            Log.e("syncTempData", e.getMessage() + " : " + index);
            syncTempData();
            e.printStackTrace();
        }
    }

    /**
     * Gate for starting history rounds; set 5 seconds after the driver list loads and never
     * cleared.
     */
    boolean isScanComplete = false;

    /**
     * One step of the history round over allSensor: save the previous sensor's records into
     * jsonData, then connect to the sensor at index if an In transit unit has its mac, or skip it
     * and recurse; past the end, upload. With sensors S0, S1, S2 and only S1 ordered: S0 is
     * skipped, S1 is connected and read, its null record moves index to 2 and this call saves S1's
     * records, S2 is skipped, and index 3 triggers the upload.
     */
    void syncTempData() {
        try {
            // Both a mac and at least one record are needed, so a sensor with no history adds
            // nothing.
            if (!macAddress.isEmpty() && jsonArrayTemp.length() > 0) {
                JSONObject sensor = new JSONObject();
                // Colons are stripped so the mac has the same form as the one stored on units.
                sensor.put("mac", macAddress.replaceAll(":", ""));
                sensor.put("temperatures", jsonArrayTemp);
                jsonData.put(sensor);
                macAddress = "";
            }
            Log.e("syncTempData", "sensor index " + index);
            if (index < allSensor.size()) {
                // Set at each step so scans arriving during the round do not restart it.
                isSyncingData = true;
                Log.e("syncTempData", "reading history for " + index);
                mtPeripheral = allSensor.get(index);
                macAddress = mtPeripheral.mMTFrameHandler.getMac();
                boolean orderFound = false;
                for (MDInTransitOrderUnits mdInTransitOrderUnits : inTransitOrderList) {
                    if (mdInTransitOrderUnits.getOrder().getStatus() != null && mdInTransitOrderUnits.getOrder().getStatus().equalsIgnoreCase("In transit") && macAddress.replaceAll(":", "").equalsIgnoreCase(mdInTransitOrderUnits.getMac())) {
                        orderFound = true;
                        Log.e("===>syncTempData", "found order : " + macAddress + " Index: " + index);
                        break;
                    }
                }
                if (orderFound) {
                    Log.e("=========>syncTempData", "order exist: " + macAddress + " Index: " + index);

                    // Progress continues in connectionStatueListener; this call returns and the
                    // next step is triggered from there.
                    mMtCentralManager.connect(mtPeripheral, connectionStatueListener);
                } else {
                    Log.e("=========>syncTempData", "order don't exist: " + macAddress + " Index: " + index);
                    macAddress = "";
                    index = index + 1;
                    // Recursion depth grows by one for each sensor skipped in a row.
                    syncTempData();
                }
            } else {
                Log.e("=========>syncTempData", "syncing history Index: " + index);
                // Upload needs network and a non-empty sensor list. Without network, isSyncingData
                // stays true from the steps above, so later scans do not start a round until an
                // empty scan or a connection error clears it.
                if (Helper.isNetworkAvailable(MainActivity.this) && allSensor.size() > 0) {
                    syncTempHistoyV1();
                }
                Log.e("syncTempData", "record size : " + jsonData.toString());
                Log.e("=========>syncTempData", "record size : " + jsonData.length());
                Log.e("syncTempData", "all temp reading complete " + index);
            }
        } catch (Exception e) {
            // An exception ends the round and clears isSyncingData, so the next scan starts over
            // from index 0.
            isSyncingData = false;
            Log.e("syncTempData", e.getMessage() + " : " + index);
            e.printStackTrace();
        }
    }

}
