package com.briratec.sdk.datatypes;

/**
 * The vendor a device was made for, as the native core reports it (the ordinal). The constant
 * names are kept in preferences, so they stay as they are.
 */
public enum BriratecVendor {
    VENDOR_BRIRATEC("briratec"),
    VENDOR_WALGREENS("walgreens"),
    VENDOR_SBW("sbw");

    private final String vendorName;

    BriratecVendor(String vendorName) {
        this.vendorName = vendorName;
    }

    public String getVendorName() {
        return vendorName;
    }
}
