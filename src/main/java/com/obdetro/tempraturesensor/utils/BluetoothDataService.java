package com.obdetro.tempraturesensor.utils;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * Classic Bluetooth (RFCOMM, serial port profile) link to the vehicle device. It listens for an
 * incoming connection, or connects out to a chosen device, and keeps one connection at a time.
 * Text the device sends is passed on as local broadcasts: "SOS" as "SendingData" with extra
 * "Status", anything else (such as "OK") as "SendingData1" with extra "func".
 * Started as a service, and also built directly by MainActivity with a Context.
 */
public class BluetoothDataService extends Service {

    private static final String TAG = "BluetoothDataService";
    private static final String NAME = "BluetoothDataService";
    // Serial port profile UUID
    private static final UUID MY_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    // Connection states, as MainActivity reads them through getState()
    public static final int STATE_NONE = 0;       // idle
    public static final int STATE_LISTEN = 1;     // listening for an incoming connection
    public static final int STATE_CONNECTING = 2; // connecting out to a device
    public static final int STATE_CONNECTED = 3;  // connected to a device

    private final BluetoothAdapter mAdapter;
    private Context context;
    private AcceptThread mAcceptThread;
    private ConnectThread mConnectThread;
    private ConnectedThread mConnectedThread;
    private int mState;

    /**
     * Used when the system starts this as a service; broadcasts then go through the service itself.
     */
    public BluetoothDataService() {
        mAdapter = BluetoothAdapter.getDefaultAdapter();
        mState = STATE_NONE;
        context = this;
    }

    public BluetoothDataService(Context context) {
        mAdapter = BluetoothAdapter.getDefaultAdapter();
        mState = STATE_NONE;
        this.context = context;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        onStartCommand();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        stop();
        super.onDestroy();
    }

    private synchronized void setState(int state) {
        Log.d(TAG, "setState() " + mState + " -> " + state);
        mState = state;
    }

    /**
     * 0 idle, 1 listening, 2 connecting, 3 connected.
     */
    public synchronized int getState() {
        return mState;
    }

    /**
     * Starts listening for an incoming connection when idle; otherwise does nothing.
     */
    public synchronized void onStartCommand() {
        if (mState == STATE_NONE) {
            start();
        }
    }

    private synchronized void start() {
        cancelThreads(false);
        setState(STATE_LISTEN);
        if (mAcceptThread == null) {
            mAcceptThread = new AcceptThread();
            mAcceptThread.start();
        }
    }

    /**
     * Connects out to the given device, dropping any connection in progress or made.
     */
    public synchronized void connect(BluetoothDevice device) {
        cancelThreads(false);
        mConnectThread = new ConnectThread(device);
        mConnectThread.start();
        setState(STATE_CONNECTING);
    }

    private synchronized void connected(BluetoothSocket socket) {
        // Only one connection at a time, so stop listening
        cancelThreads(true);
        mConnectedThread = new ConnectedThread(socket);
        mConnectedThread.start();
        setState(STATE_CONNECTED);
    }

    private synchronized void stop() {
        cancelThreads(true);
        setState(STATE_NONE);
    }

    /**
     * Drops the connection being made and the one made, and stops listening when listener is true.
     */
    private synchronized void cancelThreads(boolean listener) {
        if (mConnectThread != null) {
            mConnectThread.cancel();
            mConnectThread = null;
        }
        if (mConnectedThread != null) {
            mConnectedThread.cancel();
            mConnectedThread = null;
        }
        if (listener && mAcceptThread != null) {
            mAcceptThread.cancel();
            mAcceptThread = null;
        }
    }

    /**
     * Writes the bytes to the connected device; does nothing when not connected.
     */
    public void write(byte[] out) {
        ConnectedThread r;
        synchronized (this) {
            if (mState != STATE_CONNECTED) return;
            r = mConnectedThread;
        }
        r.write(out);
    }

    /**
     * Back to listening after a failed or lost connection, unless the thread that saw it was
     * already replaced or cancelled.
     */
    private synchronized void connectionEnded(Thread thread) {
        if (thread != mConnectThread && thread != mConnectedThread) {
            return;
        }
        setState(STATE_NONE);
        start();
    }

    private void broadcastMessage(String message) {
        Intent intent;
        if (message.equalsIgnoreCase("SOS")) {
            intent = new Intent("SendingData");
            intent.putExtra("Status", message);
        } else {
            intent = new Intent("SendingData1");
            intent.putExtra("func", message);
        }
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Waits for an incoming connection until one is made or it is cancelled.
     */
    private class AcceptThread extends Thread {
        private final BluetoothServerSocket mmServerSocket;

        AcceptThread() {
            BluetoothServerSocket tmp = null;
            try {
                tmp = mAdapter.listenUsingRfcommWithServiceRecord(NAME, MY_UUID);
            } catch (IOException e) {
                Log.e(TAG, "listen() failed", e);
            }
            mmServerSocket = tmp;
        }

        public void run() {
            if (mmServerSocket == null) {
                return;
            }
            BluetoothSocket socket;
            while (BluetoothDataService.this.getState() != STATE_CONNECTED) {
                try {
                    socket = mmServerSocket.accept();
                } catch (IOException e) {
                    Log.e(TAG, "accept() failed", e);
                    break;
                }
                if (socket != null) {
                    synchronized (BluetoothDataService.this) {
                        switch (mState) {
                            case STATE_LISTEN:
                            case STATE_CONNECTING:
                                connected(socket);
                                break;
                            case STATE_NONE:
                            case STATE_CONNECTED:
                                // Not ready or already connected: drop the new socket
                                try {
                                    socket.close();
                                } catch (IOException e) {
                                    Log.e(TAG, "Could not close unwanted socket", e);
                                }
                                break;
                        }
                    }
                }
            }
        }

        void cancel() {
            try {
                if (mmServerSocket != null) {
                    mmServerSocket.close();
                }
            } catch (IOException e) {
                Log.e(TAG, "close() of server failed", e);
            }
        }
    }

    /**
     * Makes an outgoing connection to a device; it either succeeds or fails.
     */
    private class ConnectThread extends Thread {
        private final BluetoothSocket mmSocket;

        ConnectThread(BluetoothDevice device) {
            BluetoothSocket tmp = null;
            try {
                tmp = device.createRfcommSocketToServiceRecord(MY_UUID);
            } catch (IOException e) {
                Log.e(TAG, "create() failed", e);
            }
            mmSocket = tmp;
        }

        public void run() {
            // Discovery slows a connection down
            mAdapter.cancelDiscovery();
            try {
                mmSocket.connect();
            } catch (IOException e) {
                try {
                    mmSocket.close();
                } catch (IOException e2) {
                    Log.e(TAG, "unable to close() socket during connection failure", e2);
                }
                connectionEnded(this);
                return;
            }
            synchronized (BluetoothDataService.this) {
                if (mConnectThread != this) {
                    // Cancelled meanwhile
                    cancel();
                    return;
                }
                mConnectThread = null;
                connected(mmSocket);
            }
        }

        void cancel() {
            try {
                mmSocket.close();
            } catch (IOException e) {
                Log.e(TAG, "close() of connect socket failed", e);
            }
        }
    }

    /**
     * Runs while connected: reads what the device sends and writes what the app sends.
     */
    private class ConnectedThread extends Thread {
        private final BluetoothSocket mmSocket;
        private final InputStream mmInStream;
        private final OutputStream mmOutStream;

        ConnectedThread(BluetoothSocket socket) {
            mmSocket = socket;
            InputStream tmpIn = null;
            OutputStream tmpOut = null;
            try {
                tmpIn = socket.getInputStream();
                tmpOut = socket.getOutputStream();
            } catch (IOException e) {
                Log.e(TAG, "temp sockets not created", e);
            }
            mmInStream = tmpIn;
            mmOutStream = tmpOut;
        }

        public void run() {
            byte[] buffer = new byte[1024];
            int bytes;
            while (true) {
                try {
                    bytes = mmInStream.read(buffer);
                    if (bytes == -1) {
                        connectionEnded(this);
                        break;
                    }
                    String message = new String(buffer, 0, bytes).trim();
                    if (!message.isEmpty()) {
                        broadcastMessage(message);
                    }
                } catch (IOException e) {
                    Log.e(TAG, "disconnected", e);
                    connectionEnded(this);
                    break;
                }
            }
        }

        void write(byte[] buffer) {
            try {
                mmOutStream.write(buffer);
            } catch (IOException e) {
                Log.e(TAG, "Exception during write", e);
            }
        }

        void cancel() {
            try {
                mmSocket.close();
            } catch (IOException e) {
                Log.e(TAG, "close() of connect socket failed", e);
            }
        }
    }
}
