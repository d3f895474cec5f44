// Stand-in for the Minew BeaconPlus BLE sensor SDK (no registry serves it):
// com.minew.beaconplus.sdk.exception.MTException, the error handed to
// ConnectionStatueListener.onError.
package com.minew.beaconplus.sdk.exception;

public class MTException extends Exception {
}
