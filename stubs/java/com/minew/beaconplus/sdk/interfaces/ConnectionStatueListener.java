// Stand-in for the Minew BeaconPlus BLE sensor SDK (no registry serves it):
// com.minew.beaconplus.sdk.interfaces.ConnectionStatueListener, told each connection status; at
// PASSWORDVALIDATING it gets a GetPasswordListener to answer with the password (null otherwise).
package com.minew.beaconplus.sdk.interfaces;

import com.minew.beaconplus.sdk.enums.ConnectionStatus;
import com.minew.beaconplus.sdk.exception.MTException;

public interface ConnectionStatueListener {
    void onUpdateConnectionStatus(ConnectionStatus connectionStatus, GetPasswordListener getPasswordListener);

    void onError(MTException e);
}
