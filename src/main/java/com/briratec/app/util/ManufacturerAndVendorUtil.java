package com.briratec.app.util;

import com.briratec.sdk.datatypes.BriratecVendor;

public class ManufacturerAndVendorUtil {
	/**
	 * A null or unmapped vendor gives "briratec", so only Walgreens gets a separate ID.
	 */
	public static String getVendorId(BriratecVendor vendor) {
		if (vendor == null) {
			return "briratec";
		}
		
		switch (vendor) {
		case VENDOR_WALGREENS:
			return "walgreens";
		default:
			return "briratec";
		}
	}
}
