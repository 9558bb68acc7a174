/*
 * Sends a device registration request: the four identifiers go into a JSON body, which is wrapped
 * with the full URL and the caller's ResultReceiver into IntentParams for SbwRestService and
 * started as a POST intent, so the reply reaches the caller only through that receiver.
 */
package com.briratec.app.api;

import android.content.Context;
import android.content.Intent;
import android.os.ResultReceiver;
import android.util.Log;

import com.rest.IntentParams;
import com.rest.SbwRestService;

import org.json.JSONException;
import org.json.JSONObject;

class BriratecAPIAccessUtil {

    /**
     * Appends the path to a fixed base URL, so REGISTER_DEVICE gives the base followed by
     * /registerdevice.
     */
    private static String makeUrl(String additionalPath) {
        String url = "https://fitness-api-prod.example" + additionalPath;

        return url;
    }

    public static final String REGISTER_DEVICE = "/registerdevice";

    public static void makeDeviceRegisterRequest(Context context, String pebbleId, String authVersion,
                                                 String userId, String encryptedToken, ResultReceiver resultReceiver) throws JSONException {
        JSONObject body = new JSONObject();
        body.put("pebbleId", pebbleId);
        body.put("authVersion", authVersion);
        body.put("userId", userId);
        body.put("encryptedToken", encryptedToken);

        Log.d("authTest", "sending device registration request");
        IntentParams.Builder paramsBuilder = new IntentParams.Builder(context, makeUrl(REGISTER_DEVICE), resultReceiver)
                .cls(SbwRestService.class)
                .payload(body.toString());
        IntentParams params = paramsBuilder.build();
        Intent intent = SbwRestService.buildPostIntent(params);
        // Returns as soon as the service is started; the request itself runs outside this call.
        context.startService(intent);
    }

}
