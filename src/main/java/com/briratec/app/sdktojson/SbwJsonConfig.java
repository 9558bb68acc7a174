package com.briratec.app.sdktojson;

/**
 * Fixed per-app values, copied into the top-level offload fields of every converted payload.
 */
public class SbwJsonConfig {
    final String offloadDeviceType;
    final String offloadAppVersion;
    final String offloadAppType;
    final String offloadAppMode;

    public SbwJsonConfig(String offloadDeviceType, String offloadAppVersion, String offloadAppType, String offloadAppMode){
        this.offloadDeviceType = offloadDeviceType;
        this.offloadAppVersion = offloadAppVersion;
        this.offloadAppType = offloadAppType;
        this.offloadAppMode = offloadAppMode;
    }
}
