// Stand-in for the Minew BeaconPlus BLE sensor SDK (no registry serves it):
// com.minew.beaconplus.sdk.frames.MinewFrame, one advertised frame; the app checks its type
// before casting it to the matching frame class.
package com.minew.beaconplus.sdk.frames;

import com.minew.beaconplus.sdk.enums.FrameType;

public abstract class MinewFrame {
    private final FrameType frameType;

    protected MinewFrame(FrameType frameType) {
        this.frameType = frameType;
    }

    public FrameType getFrameType() {
        return frameType;
    }
}
