/*
 * Builds the value of an HTTP Authorization header of the form "STRIIVAPI 1.0:<id>:<hex SHA-1>".
 * The app variant uses the OpenUDID device id as the identity. The user variants need a non-empty
 * user id and an expiry still in the future, and they also mix in the access token. Every variant
 * joins its string parameters with appendHashParams, hashes them with SHA-1 and hex-encodes the
 * digest. Null is returned when the identity check fails.
 */
package com.rest;

import android.util.Log;

import com.crashlytics.android.Crashlytics;

import java.security.MessageDigest;

import org.jarjar.apache.commons.codec.binary.Hex;
import org.openudid.OpenUDID_manager;

public class AuthorizationHeaderUtil {

    public static final String TAG = "AuthorizationHeaderUtil";
    public static final String AUTH_VERSION = "1.0";
    public static final String EMPTY = "";
    public static final String SHARED_SECRET = "YOUR_SHARED_SECRET";
    public static final String BRIRATEC_API = "STRIIVAPI ";
    public static final String COLON = ":";

    /**
     * Picks the variant on isAppAuth alone; on the app path userId, expires and accessToken are
     * ignored.
     */
    public static String getAuthorizationHeader(final boolean isAppAuth,
                                                final String userId,
                                                final long expires,
                                                final String accessToken,
                                                final String body) {
        if (isAppAuth) {
            return getAppAuthorizationHeader(body);
        } else {
            return getUserAuthorizationHeader(userId, expires, accessToken, body);
        }
    }

    // app
    public static String getAppAuthorizationHeader(final String body) {
        String authHeader = null;

        // A null or empty device id leaves authHeader null, so no header is produced.
        final String deviceId = OpenUDID_manager.getOpenUDID();

        if (deviceId != null && !deviceId.isEmpty()) {
            final String stringToHash = appendHashParams(deviceId, AUTH_VERSION, SHARED_SECRET, body);
            final String hash = hashWithSHA1(stringToHash);
            authHeader = BRIRATEC_API + AUTH_VERSION + COLON + deviceId + COLON + hash;
        }

        return authHeader;
    }

    // user
    public static String getUserAuthorizationHeader(final String userId,
                                                    final long expires,
                                                    final String accessToken,
                                                    final String body) {
        String authHeader = null;
        // expires is in seconds, so the clock is divided down first: 1,700,000,000,123 ms becomes
        // 1,700,000,000 s. The expiry must be strictly greater, so an expiry equal to the current
        // second yields null.
        if (userId != null && !userId.isEmpty() &&
                (expires > System.currentTimeMillis() / 1000L)) { // expires is in seconds
            // use the user's access token for signing
            final String stringToHash = appendHashParams(userId, AUTH_VERSION, accessToken, SHARED_SECRET, body);
            final String hash = hashWithSHA1(stringToHash);

            authHeader = BRIRATEC_API + AUTH_VERSION + COLON + userId + COLON + hash;
        }

        return authHeader;
    }

    /**
     * Joins the parameters with no separator, and null or empty ones add nothing. So ("ab","c")
     * and ("a","bc") give the same string, and so do a null token and an empty one.
     */
    private static String appendHashParams(final String... params) {
        final StringBuilder sb = new StringBuilder();
        for (String param : params) {
            if (param == null || param.isEmpty()) {
                param = EMPTY;
            }
            sb.append(param);
        }

        return sb.toString();
    }

    /**
     * Hashes the UTF-8 bytes of the string and returns the 20-byte digest as 40 lowercase hex
     * characters. Any exception is logged to Crashlytics and logcat, and null is returned.
     */
    private static String hashWithSHA1(final String stringToHash) {
        try {
            final MessageDigest messageDigest = MessageDigest.getInstance("SHA-1");

            messageDigest.update(stringToHash.getBytes("UTF-8"));

            return Hex.encodeHexString(messageDigest.digest());
        } catch (Exception ex) {
            Crashlytics.getInstance().core.logException(ex);
            Log.e(TAG, "exception in hashWithSHA1", ex);
        }
        return null;
    }

    // the byte body is hashed after the string parameters
    public static String getByteAuthorizationHeader(final String userId,
                                                    final long expires,
                                                    final String accessToken,
                                                    final byte[] body) {
        String authHeader = null;
        if (userId != null && !userId.isEmpty() &&
                (expires > System.currentTimeMillis() / 1000L)) { // expires is in seconds
            // use the user's access token for signing
            final String stringToHash = appendHashParams(userId, AUTH_VERSION, accessToken, SHARED_SECRET);
            final String hash = hashWithSHA1(stringToHash, body);

            authHeader = BRIRATEC_API + AUTH_VERSION + COLON + userId + COLON + hash;
        }

        return authHeader;
    }

    /**
     * Calling update twice gives the same digest as hashing the UTF-8 string bytes followed
     * directly by the body bytes.
     */
    private static String hashWithSHA1(final String stringToHash, final byte[] body) {
        try {
            final MessageDigest messageDigest = MessageDigest.getInstance("SHA-1");

            messageDigest.update(stringToHash.getBytes("UTF-8"));
            messageDigest.update(body);

            return Hex.encodeHexString(messageDigest.digest());
        } catch (Exception ex) {
            Crashlytics.getInstance().core.logException(ex);
            Log.e(TAG, "exception in hashWithSHA1 bytearray", ex);
        }
        return null;
    }
}
