package com.briratec.sdk.datatypes;

/**
 * The stage a connection attempt had reached when it failed; SCANNING means no device was found.
 */
public enum ConnectionStage {
    SCANNING,
    CONNECTING,
    AUTHORIZING
}
