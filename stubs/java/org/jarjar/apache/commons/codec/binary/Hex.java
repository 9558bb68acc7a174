/*
 * Stand-in for the repackaged ("jarjar") copy of Apache commons-codec that the app was built with;
 * it hands on to commons-codec itself.
 */
package org.jarjar.apache.commons.codec.binary;

public class Hex {
    public static String encodeHexString(byte[] data) {
        return org.apache.commons.codec.binary.Hex.encodeHexString(data);
    }
}
