/*
 * Stand-in for the repackaged ("jarjar") copy of Apache commons-codec that the app was built with;
 * it hands on to commons-codec itself.
 */
package org.jarjar.apache.commons.codec.binary;

public class Base64 {
    public static byte[] decodeBase64(String base64String) {
        return org.apache.commons.codec.binary.Base64.decodeBase64(base64String);
    }

    public static String encodeBase64String(byte[] binaryData) {
        return org.apache.commons.codec.binary.Base64.encodeBase64String(binaryData);
    }
}
