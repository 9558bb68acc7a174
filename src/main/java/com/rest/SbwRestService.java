package com.rest;

/**
 * Sends requests to the fitness partner's server; they carry no Authorization header.
 */
public class SbwRestService extends BaseRestService {
    private static final String TAG = "SbwRestService";

    public SbwRestService() {
        super(TAG);
    }

    @Override
    protected String getTag() {
        return TAG;
    }
}
