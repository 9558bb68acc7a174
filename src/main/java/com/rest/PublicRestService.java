package com.rest;

/**
 * Sends unauthenticated requests, such as raw device-file offloads.
 */
public class PublicRestService extends BaseRestService {
    private static final String TAG = "PublicRestService";

    public PublicRestService() {
        super(TAG);
    }

    @Override
    protected String getTag() {
        return TAG;
    }
}
