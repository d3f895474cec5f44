// Stand-in for the Minew BeaconPlus BLE sensor SDK (no registry serves it):
// com.minew.beaconplus.sdk.enums.ConnectionStatus, with the statuses MainActivity switches on.
// MTCentralManager.connect reports them in this order, from CONNECTING to COMPLETED.
package com.minew.beaconplus.sdk.enums;

public enum ConnectionStatus {
    CONNECTING,
    CONNECTED,
    READINGINFO,
    DEVICEVALIDATING,
    PASSWORDVALIDATING,
    SYNCHRONIZINGTIME,
    READINGCONNECTABLE,
    READINGFEATURE,
    READINGFRAMES,
    READINGTRIGGERS,
    COMPLETED,
    DISCONNECTED,
    CONNECTFAILED
}
