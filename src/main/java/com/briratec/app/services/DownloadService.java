package com.briratec.app.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;

/**
 * Downloads one file per intent on the IntentService worker thread. It sends the stored eTag so an
 * unchanged file is not fetched again. Results go to the ResultReceiver carried in the intent.
 */
public class DownloadService extends IntentService {
    private static final String TAG = "DownloadService";

    private static final String INTENT_RESULT_RECEIVER = "resultReceiver";
    private static final String INTENT_SERVICE_URL = "serviceUrl";
    private static final String INTENT_ETAG = "eTag";
    private static final String INTENT_FILE_NAME = "fileName";
    private static final String INTENT_ETAG_TYPE = "eTagType";
    /**
     * Ten seconds, applied to both connecting and reading.
     */
    private static final int URL_TIMEOUT = 10 * 1000;

    private ResultReceiver resultReceiver;
    private String url;

    public DownloadService() {
        super("DownloadService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle resultData = new Bundle();
        try {
            Log.d(TAG, "starting download service");
            url = intent.getStringExtra(INTENT_SERVICE_URL);
            resultReceiver = intent.getParcelableExtra(INTENT_RESULT_RECEIVER);
            final String eTagType = intent.getStringExtra(INTENT_ETAG_TYPE);
            final String eTag = intent.getStringExtra(INTENT_ETAG);
            final String fileName = intent.getStringExtra(INTENT_FILE_NAME);

            // Download the file from url onto the filesystem
            URL fileDownloadUrl = new URL(url);
            HttpURLConnection con = (HttpURLConnection) fileDownloadUrl.openConnection();
            con.setRequestMethod("GET");
            con.setConnectTimeout(URL_TIMEOUT);
            con.setReadTimeout(URL_TIMEOUT);
            // The server answers 304 while the eTag still matches, leaving the existing file
            // untouched.
            con.setRequestProperty("If-None-Match", eTag);
            con.connect();
            int statusCode = con.getResponseCode();

            switch (statusCode) {
                case HttpURLConnection.HTTP_NOT_MODIFIED:
                    Log.d(TAG, "The file has not been modified");
                    break;
                case HttpURLConnection.HTTP_OK:
                    Log.d(TAG, "New file found, starting download");
                    InputStream input = new BufferedInputStream(fileDownloadUrl.openStream());
                    // MODE_PRIVATE replaces any existing file of that name in app storage.
                    OutputStream output = this.openFileOutput(fileName, Context.MODE_PRIVATE);

                    byte data[] = new byte[1024];
                    int count;

                    while ((count = input.read(data)) != -1) {
                        output.write(data, 0, count);
                    }
                    output.close();
                    input.close();

                    // The new eTag and its type are returned so the caller can store them for the
                    // next request.
                    final String eTagResponse = con.getHeaderField("ETag");
                    resultData.putString("ETag", eTagResponse);
                    resultData.putString("ETagType", eTagType);
                    break;
            }

            // Every handled status reports 200, including 304 and codes with no case above. Only a
            // bundle holding "ETag" means a file was written.
            resultReceiver.send(HttpURLConnection.HTTP_OK, resultData);
        } catch (MalformedURLException ex) {
            Log.e(TAG, "MalformedURLException: ", ex);
            resultReceiver.send(HttpURLConnection.HTTP_NOT_FOUND, null);
            // The receiver is told first, then the malformed url is logged and this intent ends.
            Log.e(TAG,
                    String.format("The url: %s is malformed. %s", url, ex.getMessage()), ex);
        } catch (SocketTimeoutException ex) {
            // SocketTimeoutException is an IOException, so this catch must stay before the generic
            // one for 503 to be reported.
            Log.e(TAG, "Socket timed out exception when connecting to service: ", ex);
            resultReceiver.send(HttpURLConnection.HTTP_UNAVAILABLE, null);
        } catch (IOException ex) {
            // 520 marks any other I/O failure, distinct from the codes above.
            resultReceiver.send(520, null);
            Log.e(TAG, "IOException: ", ex);
        }
    }


    /**
     * gets an intent for use starting this service
     *
     * @param context        the context running the intent
     * @param cls            the class to run through the intent
     * @param serviceUrl     the service url to get data from
     * @param resultReceiver the receiver that will receive the response from the service
     * @return the Intent for calling the service
     */
    public static Intent buildGetIntent(Context context, final Class cls,
                                        final String serviceUrl, final ResultReceiver resultReceiver,
                                        final String eTag, final String fileName, final String eTagType) {
        // eTagType is never sent to the server; it is only echoed back in the result bundle as
        // "ETagType".
        Intent intent = new Intent(context, cls);
        intent.putExtra(INTENT_SERVICE_URL, serviceUrl);
        intent.putExtra(INTENT_RESULT_RECEIVER, resultReceiver);
        Log.d(TAG, "Etag in request = " + eTag);
        intent.putExtra(INTENT_ETAG_TYPE, eTagType);
        intent.putExtra(INTENT_ETAG, eTag);
        intent.putExtra(INTENT_FILE_NAME, fileName);
        return intent;
    }
}
