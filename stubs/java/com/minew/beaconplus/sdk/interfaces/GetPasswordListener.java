// Stand-in for the Minew BeaconPlus BLE sensor SDK (no registry serves it):
// com.minew.beaconplus.sdk.interfaces.GetPasswordListener, through which the app answers the
// password request; the connection goes on once it answers.
package com.minew.beaconplus.sdk.interfaces;

public interface GetPasswordListener {
    void getPassword(String password);
}
