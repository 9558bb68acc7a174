package com.briratec.sdk.datatypes;

/**
 * The maker of a device, as the native core reports it (the ordinal). The constant names are kept
 * in preferences, so they stay as they are.
 */
public enum BriratecManufacturer {
    MANUFACTURER_BRIRATEC("briratec");

    private final String manufacturerName;

    BriratecManufacturer(String manufacturerName) {
        this.manufacturerName = manufacturerName;
    }

    public String getManufacturerName() {
        return manufacturerName;
    }
}
