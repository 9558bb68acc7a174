package com.briratec.sdk.datatypes;

/**
 * Connection and authorisation state of a peripheral; the native core reports it by the int code,
 * which is the ordinal.
 */
public enum PeripheralState {
    BRIRATEC_PERIPHERAL_STATE_NOT_CONNECTED,
    BRIRATEC_PERIPHERAL_STATE_CONNECTING,
    BRIRATEC_PERIPHERAL_STATE_CONNECTED,
    BRIRATEC_PERIPHERAL_STATE_NOT_AUTHED,
    BRIRATEC_PERIPHERAL_STATE_AUTH_WITH_SERVER,
    BRIRATEC_PERIPHERAL_STATE_ENCRYPTED_TOKEN_RECEIVED,
    BRIRATEC_PERIPHERAL_STATE_AUTHED;

    /**
     * An unknown code counts as not connected.
     */
    public static PeripheralState fromInt(int state) {
        PeripheralState[] states = values();
        return state >= 0 && state < states.length ? states[state] : BRIRATEC_PERIPHERAL_STATE_NOT_CONNECTED;
    }
}
