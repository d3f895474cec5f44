// Stand-in for the Minew BeaconPlus BLE sensor SDK (no registry serves it):
// com.minew.beaconplus.sdk.Utils.Tools, the int packing MainActivity uses for the time it passes
// to history reads.
package com.minew.beaconplus.sdk.Utils;

public class Tools {

    /**
     * The four bytes of value, most significant first.
     */
    public static byte[] intToBytes(int value) {
        return new byte[]{(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value};
    }
}
