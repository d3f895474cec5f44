// Stand-in for the Minew BeaconPlus BLE sensor SDK (no registry serves it):
// com.minew.beaconplus.sdk.enums.FrameType, with the frame types MainActivity and SensorsAdapter
// check. The stand-in's sensors advertise FrameTempSensor only.
package com.minew.beaconplus.sdk.enums;

public enum FrameType {
    FrameURL,
    FrameUID,
    FrameTLM,
    FrameiBeacon,
    FrameTempSensor,
    FrameAccSensor,
    FrameHTSensor,
    FrameLightSensor,
    FrameTVOCSensor,
    FramePIRSensor,
    FrameForceSensor
}
