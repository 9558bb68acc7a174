/*
 * Base IntentService that runs one HTTP GET or POST per intent through a shared Webb client and
 * reports back through a ResultReceiver. Callers build intents with buildPostIntent or
 * buildGetIntent, and may move a large body into internal storage with moveBodyIntoFile. On the
 * worker thread, handleIntent reloads any file body, builds the request from the extras, applies
 * timeouts and headers, runs it as string or bytes, then sends the status code and a bundle.
 * Missing extras (raised as NullPointerException) and WebbException become result code 0 with a
 * message. Subclasses supply only the log tag.
 */
package com.rest;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.goebl.david.Request;
import com.goebl.david.Response;
import com.goebl.david.Webb;
import com.goebl.david.WebbException;

import java.util.Map;

public abstract class BaseRestService extends IntentService {
    private static final String TAG = "BaseRestService";

    /**
     * Both timeouts are in milliseconds, so 10 seconds each for connecting and for reading.
     */
    public static final int CONNECT_TIMEOUT = 10000;
    public static final int READ_TIMEOUT = 10000;
    public static final String ORIGINAL_INTENT = "originalIntent";
    /*  optional intent contents */
    public static final String INTENT_CONTENTS_FILENAME = "filename"; // <String>
    /*  required intent contents */
    protected static final String INTENT_SERVICE_URL = "serviceUrl"; // <String>
    protected static final String INTENT_REQUEST_TYPE = "requestType"; // <RequestType>
    protected static final String INTENT_REQUEST_CONTENT_TYPE = "requestContentType"; // <ContentType>
    protected static final String INTENT_RESPONSE_TYPE = "responseType"; // <ContentType>
    protected static final String INTENT_RESULT_RECEIVER = "resultReceiver"; // <ResultReceiver>
    /* the following contents are required depending on the previous values */
    protected static final String INTENT_REQUEST_BODY = "requestBody"; // <| byte[] |  String>
    /*  optional intent contents */
    protected static final String INTENT_HEADER_VALUES = "headerValues"; // <ContentValues>
    /**
     * A single static Webb instance builds the requests for every subclass and every intent.
     */
    private static final Webb webb = Webb.create();
    protected static final String AUTHORIZATION = "Authorization";

    public BaseRestService(String name) {
        super(name);
    }

    /**
     * The payload is cast to byte[] for BYTE_ARRAY and to String for any other content type. A
     * mismatch is logged and null is returned, so callers must check the result before starting
     * the service.
     */
    public static Intent buildPostIntent(IntentParams intentParams) {
        Intent i = new Intent(intentParams.getContext(), intentParams.getCls());
        i.putExtra(INTENT_SERVICE_URL, intentParams.getUrl());
        i.putExtra(INTENT_REQUEST_TYPE, RequestType.POST);
        i.putExtra(INTENT_REQUEST_CONTENT_TYPE, intentParams.getRequestBodyContentType());
        try {
            switch (intentParams.getRequestBodyContentType()) {
            case BYTE_ARRAY:
                i.putExtra(INTENT_REQUEST_BODY, (byte[]) intentParams.getPayload());
                break;
            default:
                i.putExtra(INTENT_REQUEST_BODY, (String) intentParams.getPayload());
                break;
            }
        } catch (ClassCastException e) {
            Crashlytics.getInstance().core.logException(e);
            Log.e("BaseRESTService", "ClassCastException in buildPostIntent: " +
                                   "requestBodyContentType (" + intentParams.getRequestBodyContentType() +
                                   ") does not match payload type (" + intentParams.getPayload().getClass().getName() + ")");
            return null;
        }
        i.putExtra(INTENT_RESULT_RECEIVER, intentParams.getResultReceiver());
        i.putExtra(INTENT_RESPONSE_TYPE, intentParams.getResponseContentType());
        i.putExtra(INTENT_HEADER_VALUES, intentParams.getHeaderValues());
        return i;
    }

    /**
     * A GET carries no body; the request content type is stored but getGetRequestFromIntent never
     * reads it.
     */
    public static Intent buildGetIntent(IntentParams intentParams) {
        Intent i = new Intent(intentParams.getContext(), intentParams.getCls());
        i.putExtra(INTENT_SERVICE_URL, intentParams.getUrl());
        i.putExtra(INTENT_REQUEST_TYPE, RequestType.GET);
        i.putExtra(INTENT_RESULT_RECEIVER, intentParams.getResultReceiver());
        i.putExtra(INTENT_RESPONSE_TYPE, intentParams.getResponseContentType());
        i.putExtra(INTENT_REQUEST_CONTENT_TYPE, intentParams.getRequestBodyContentType());
        i.putExtra(INTENT_HEADER_VALUES, intentParams.getHeaderValues());
        return i;
    }

    /***
     * Move the value of INTENT_REQUEST_BODY to a file, this is used to size limitations
     * @param context Context to be used with InternalStorageUtil#storeStringToFile
     * @param originalIntent Intent that modifications should be performed on
     * @param fileName Name of the file that original intent answer's should be stored
     * @return the intent with the INTENT_REQUEST_BODY replaced by INTENT_CONTENTS_FILENAME and
     * the contents of the INTENT_REQUEST_BODY present in the provided fileName file
     */
    public static Intent moveBodyIntoFile(Context context, Intent originalIntent, String fileName) {
        // A missing content type is treated as STRING, the same default readFileIntoIntent uses,
        // so the file is written and read back the same way.
        ContentType type = (ContentType)originalIntent.getSerializableExtra(INTENT_REQUEST_CONTENT_TYPE);
        if (type == null) {
            type = ContentType.STRING;
        }
        switch(type) {
            case STRING:
                InternalStorageUtil.storeStringToFile(context, fileName,
                        originalIntent.getStringExtra(INTENT_REQUEST_BODY));
                break;
            case BYTE_ARRAY:
                InternalStorageUtil.overwriteByteArrayToFile(context, fileName,
                        originalIntent.getByteArrayExtra(INTENT_REQUEST_BODY));
                break;
        }
        // Removing the body keeps the intent small. The file name that replaces it is how
        // readFileIntoIntent later finds and restores the body.
        originalIntent.removeExtra(INTENT_REQUEST_BODY);
        return originalIntent.putExtra(INTENT_CONTENTS_FILENAME, fileName);
    }

    public static String getResponseStringFromBundle(Bundle bundle) {
        return bundle.getString(ContentType.STRING.getBundleKey());
    }

    public static byte[] getResponseByteArrayFromBundle(Bundle bundle) {
        return bundle.getByteArray(ContentType.BYTE_ARRAY.getBundleKey());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.v(TAG, "Starting service from intent " + intent + ". action = " + intent.getAction());

        handleIntent(this, getTag(), intent);
    }

    /**
     * The order matters. The file must be read into the intent before getRequestFromIntent,
     * because the POST builder reads INTENT_REQUEST_BODY. The receiver is fetched before the try
     * so that failures can still be reported to it.
     */
    static void handleIntent(Context context, String tag, Intent intent) {
        ResultReceiver resultReceiver = intent.getParcelableExtra(INTENT_RESULT_RECEIVER);
        try {
            readFileIntoIntent(context, tag, intent);
            Request request = getRequestFromIntent(intent);
            request.connectTimeout(CONNECT_TIMEOUT);
            request.readTimeout(READ_TIMEOUT);
            addRequestHeaders(request, optHeadersFromIntent(intent));

            prepareRequest(request);

            Log.v(TAG, "About to submitRequestToServer");
            Response response = performRequest(request, getResponseType(intent));
            handleResponse(response, getResponseType(intent), resultReceiver, intent);
        } catch (WebbException | NullPointerException e) {
            Log.e(tag, "unexpected exception " + e.getMessage() + " from post/get to "
                         + intent.getStringExtra(INTENT_SERVICE_URL), e);
            Crashlytics.getInstance().core.logException(e);
            sendFailureResponse(resultReceiver, "Error occurred:" + e.getMessage());
        }
    }

    /**
     * Failures use result code 0 and put the message under the STRING bundle key. Unlike
     * handleResponse, the bundle does not include the original intent.
     */
    public static void sendFailureResponse(ResultReceiver resultReceiver, String message) {
        if (resultReceiver != null) {
            Bundle resultBundle = new Bundle();
            ContentType.STRING.addToBundle(resultBundle, message);
            resultReceiver.send(0, resultBundle);
        }
    }

    /**
     * Throws instead of returning null, so a missing URL surfaces as a failure response through
     * handleIntent's catch.
     */
    static String getURLFromIntent(Intent intent) throws NullPointerException {
        String url = intent.getStringExtra(INTENT_SERVICE_URL);
        if (url == null) {
            throw new NullPointerException("add (INTENT_SERVICE_URL, url) to your intent");
        }
        return url;
    }

    /**
     * Returns an empty ContentValues when the extra is absent, so callers can iterate without a
     * null check.
     */
    static ContentValues optHeadersFromIntent(Intent intent) {
        ContentValues headerValues = intent.getParcelableExtra(INTENT_HEADER_VALUES);
        if (headerValues == null) {
            headerValues = new ContentValues();
        }
        return headerValues;
    }

    static Request getRequestFromIntent(Intent intent) throws NullPointerException {
        RequestType requestType = (RequestType) intent.getSerializableExtra(INTENT_REQUEST_TYPE);
        if (requestType == null) {
            throw new NullPointerException("no request type, " +
                    "add (INTENT_REQUEST_TYPE, RequestType) to your intent");
        }
        Request request;
        switch (requestType) {
            case POST:
                request = getPostRequestFromIntent(intent);
                break;
            case GET:
                request = getGetRequestFromIntent(intent);
                break;
            default:
                throw new IllegalArgumentException("unknown INTENT_REQUEST_TYPE: " + requestType.toString());

        }
        return request;
    }

    static Request getPostRequestFromIntent(Intent intent) throws NullPointerException {
        String url = getURLFromIntent(intent);
        Object body;
        Request request = webb.post(url);
        ContentType requestContentType = (ContentType) intent.getSerializableExtra(INTENT_REQUEST_CONTENT_TYPE);
        if (requestContentType == null) {
            throw new NullPointerException("no request-content type in POST, " +
                    "add (INTENT_REQUEST_CONTENT_TYPE, ContentType) to your intent");
        }
        switch (requestContentType) {
            case STRING:
                body = intent.getStringExtra(INTENT_REQUEST_BODY);
                // A default text content type is set only for string bodies, and only when the
                // caller's headers lack a key spelled exactly "Content-Type".
                if (!optHeadersFromIntent(intent).containsKey("Content-Type")) {
                    request.header("Content-Type", "text/plain; charset=UTF-8");
                }
                break;
            case BYTE_ARRAY:
                body = intent.getByteArrayExtra(INTENT_REQUEST_BODY);
                break;
            default:
                throw new IllegalArgumentException("unknown INTENT_REQUEST_CONTENT_TYPE: " + requestContentType.toString());

        }
        request.body(body);
        return request;
    }

    static Request getGetRequestFromIntent(Intent intent) {
        String url = getURLFromIntent(intent);
        Request request = webb.get(url);
        return request;
    }

    /**
     * Every header value is converted with getAsString, so numeric or boolean values are sent as
     * their string form.
     */
    static void addRequestHeaders(Request request, ContentValues headerValues) {
        for (Map.Entry<String, Object> item : headerValues.valueSet()) {
            String key = item.getKey();
            String value = headerValues.getAsString(key);
            request.header(key, value);
        }
    }

    static void prepareRequest(Request request) {
        // Runs after the caller's headers are added and sends an empty Accept-Encoding value.
        request.header("Accept-Encoding", "");
    }

    static ContentType getResponseType(Intent intent) throws NullPointerException {
        ContentType responseContentType = (ContentType) intent.getSerializableExtra(INTENT_RESPONSE_TYPE);
        if (responseContentType == null) {
            throw new NullPointerException("add (INTENT_RESPONSE_TYPE, ContentType) to your intent");
        }
        return responseContentType;
    }

    /**
     * asString or asBytes is chosen so the response body has the runtime type that
     * ContentType.addToBundle later casts it to.
     */
    static Response performRequest(Request request, ContentType responseType) {
        Response response;
        switch (responseType) {
            case STRING:
                response = request.asString();
                break;
            case BYTE_ARRAY:
                response = request.asBytes();
                break;
            default:
                throw new IllegalArgumentException("unknown INTENT_RESPONSE_TYPE:" + responseType.toString());
        }
        return response;
    }

    /**
     * The HTTP status code becomes the result code, and the original intent travels along so the
     * receiver can tell which request finished. When the body is null, the error body's toString
     * is stored under the STRING key, whatever response type was asked for.
     */
    static void handleResponse(Response response, ContentType responseContentType, ResultReceiver resultReceiver, Intent originalIntent) {
        if (resultReceiver != null) {
            Bundle resultBundle = new Bundle();
            resultBundle.putParcelable(ORIGINAL_INTENT, originalIntent);
            if (response.getBody() != null) {
                responseContentType.addToBundle(resultBundle, response.getBody());
            } else {
                ContentType.STRING.addToBundle(resultBundle, response.getErrorBody().toString());
            }
            resultReceiver.send(response.getStatusCode(), resultBundle);
        }
    }

    // loads the request body back from the file named in the intent, then deletes the file
    static void readFileIntoIntent(Context context, String debugTag, Intent intent) {
        // Runs only for intents that were given a file name. The file is deleted once its contents
        // are back in the intent, while the file-name extra stays on it.
        if (intent.hasExtra(INTENT_CONTENTS_FILENAME)) {
            String fileName = intent.getStringExtra(INTENT_CONTENTS_FILENAME);
            ContentType requestContentType = (ContentType)intent.getSerializableExtra(INTENT_REQUEST_CONTENT_TYPE);
            if (requestContentType == null) {
                requestContentType = ContentType.STRING;
            }
            switch (requestContentType) {
                case STRING:
                    intent.putExtra(INTENT_REQUEST_BODY, InternalStorageUtil.stringFromFileNoLimit(context, fileName));
                    break;
                case BYTE_ARRAY:
                    intent.putExtra(INTENT_REQUEST_BODY, InternalStorageUtil.byteArrayFromFile(context, fileName));
                    break;
            }
            Log.d(debugTag, "reading file: " + fileName);
            InternalStorageUtil.deleteFile(context, fileName);
        }
    }

    /**
     * Subclasses supply the tag used for logging in handleIntent and readFileIntoIntent.
     */
    protected abstract String getTag();

    public enum RequestType {
        GET, POST;
    }

    /**
     * Each constant's bundleKey ("string" or "byteArray") is the key under which result payloads
     * of that type are stored.
     */
    public enum ContentType {
        STRING("string"), BYTE_ARRAY("byteArray");

        private final String bundleKey;

        ContentType(String bundleKey) {
            this.bundleKey = bundleKey;
        }

        public String getBundleKey() {
            return bundleKey;
        }

        /**
         * The payload must match the constant: a String for STRING and a byte[] for BYTE_ARRAY,
         * otherwise the cast throws ClassCastException.
         */
        public void addToBundle(Bundle resultBundle, Object payload) {
            switch (this) {
                case STRING:
                    resultBundle.putString(getBundleKey(), (String) payload);
                    break;
                case BYTE_ARRAY:
                    resultBundle.putByteArray(getBundleKey(), (byte[]) payload);
                    break;
            }
        }
    }
}
