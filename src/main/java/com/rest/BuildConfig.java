package com.rest;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public final static boolean DEBUG = Boolean.parseBoolean(null);
    public final static String APPLICATION_ID = "com.rest";
    public final static String BUILD_TYPE = "release";
    public final static String FLAVOR = "";
    public final static int VERSION_CODE = 1;
    public final static String VERSION_NAME = "1.0";
    public final static String SBW_SERVER = "https://api.service.example";
    public final static String GET_SERIAL_URL = "https://device-api.example/mobile/services/data/serial?device_serial=";
}
