package com.briratec.sdk.datatypes;

/**
 * What a peripheral is busy with and how far it has come (0-100); the native core reports the type
 * as the ordinal of BriratecOperationType.
 */
public class BriratecOperationStatus {
    public enum BriratecOperationType {
        BRIRATEC_OPERATION_IDLE,
        BRIRATEC_OPERATION_AUTH,
        BRIRATEC_OPERATION_SYNC,
        BRIRATEC_OPERATION_UPDATE,
        BRIRATEC_OPERATION_UNKNOWN
    }

    private final BriratecOperationType type;
    private final int progress;

    public BriratecOperationStatus(int type, int progress) {
        BriratecOperationType[] types = BriratecOperationType.values();
        this.type = type >= 0 && type < types.length ? types[type] : BriratecOperationType.BRIRATEC_OPERATION_UNKNOWN;
        this.progress = progress;
    }

    public BriratecOperationType type() {
        return type;
    }

    public int progress() {
        return progress;
    }
}
