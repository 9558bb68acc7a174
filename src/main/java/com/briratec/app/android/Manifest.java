package com.briratec.app.android;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
    public static final class permission {
        /**
         * Permission name string for C2D messages sent to this package.
         */
        public static final String C2D_MESSAGE="com.briratec.app.android.permission.C2D_MESSAGE";
    }
}
