package com.rest;

import android.content.ContentValues;
import android.content.Intent;

/**
 * Sends requests to the app's backend and config server. A request that carries the user's fields
 * (addUserFields) is signed with the Authorization header of AuthorizationHeaderUtil, computed over
 * the body as it is finally sent.
 */
public class BriratecRestService extends BaseRestService {
    private static final String TAG = "BriratecRestService";
    private static final String INTENT_USER_ID = "briratecUserId";
    private static final String INTENT_EXPIRES = "expires";
    private static final String INTENT_USER_ACCESS_TOKEN = "userAccessToken";

    public BriratecRestService() {
        super(TAG);
    }

    /**
     * Keeps the user's id, token expiry (epoch seconds) and access token on the intent, for the
     * Authorization header; returns the same intent.
     */
    public static Intent addUserFields(Intent intent, long briratecUserId, long expires, String userAccessToken) {
        intent.putExtra(INTENT_USER_ID, briratecUserId);
        intent.putExtra(INTENT_EXPIRES, expires);
        intent.putExtra(INTENT_USER_ACCESS_TOKEN, userAccessToken);
        return intent;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // the body must be final before it is signed
        readFileIntoIntent(this, getTag(), intent);
        intent.removeExtra(INTENT_CONTENTS_FILENAME);
        if (intent.hasExtra(INTENT_USER_ID)) {
            addAuthorizationHeader(intent);
        }
        handleIntent(this, getTag(), intent);
    }

    private static void addAuthorizationHeader(Intent intent) {
        String userId = String.valueOf(intent.getLongExtra(INTENT_USER_ID, 0));
        long expires = intent.getLongExtra(INTENT_EXPIRES, 0);
        String accessToken = intent.getStringExtra(INTENT_USER_ACCESS_TOKEN);
        Object body = intent.getExtras().get(INTENT_REQUEST_BODY);
        String header = body instanceof byte[]
                ? AuthorizationHeaderUtil.getByteAuthorizationHeader(userId, expires, accessToken, (byte[]) body)
                : AuthorizationHeaderUtil.getUserAuthorizationHeader(userId, expires, accessToken, (String) body);
        if (header != null) {
            ContentValues headerValues = optHeadersFromIntent(intent);
            headerValues.put(AUTHORIZATION, header);
            intent.putExtra(INTENT_HEADER_VALUES, headerValues);
        }
    }

    @Override
    protected String getTag() {
        return TAG;
    }
}
