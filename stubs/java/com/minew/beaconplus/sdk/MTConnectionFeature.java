// Stand-in for the Minew BeaconPlus BLE sensor SDK (no registry serves it):
// com.minew.beaconplus.sdk.MTConnectionFeature, what a connected sensor reports about itself; the
// app reads only its firmware version.
package com.minew.beaconplus.sdk;

import com.minew.beaconplus.sdk.enums.Version;

public class MTConnectionFeature {
    private Version version;

    void setVersion(Version version) {
        this.version = version;
    }

    public Version getVersion() {
        return version;
    }
}
