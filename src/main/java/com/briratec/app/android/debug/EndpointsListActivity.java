/*
 * Debug screen that downloads a JSON map of endpoint keys to URLs from the URL in its PLIST_URL
 * extra and lists them. The GET is sent to BriratecRestService, and an ExtendedResultReceiver
 * parses the reply into Endpoint objects for an EndpointsAdapter. Tapping a row opens that
 * endpoint's URL in a viewer activity.
 */
package com.briratec.app.android.debug;

import android.app.ListActivity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.crashlytics.android.Crashlytics;
import com.rest.IntentParams;
import com.rest.BriratecRestService;
import com.briratec.app.android.R;
import com.briratec.app.android.receivers.ExtendedResultReceiver;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class EndpointsListActivity extends ListActivity {
    public final static String PLIST_URL = "plistUrl";

    private ArrayList<Endpoint> endpointArrayList = new ArrayList<Endpoint>();
    private ProgressBar progressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.endpoints_list_layout);

        progressBar = (ProgressBar) findViewById(R.id.endpoints_list_progressBar);

        Intent intent = getIntent();
        // Requires the PLIST_URL extra, which ServerVersionActivity supplies.
        String plistUrl = intent.getExtras().getString(PLIST_URL);
        getEndpointsList(plistUrl);
    }

    private void getEndpointsList(String plistUrl){
        ExtendedResultReceiver endpointsReceiver = new ExtendedResultReceiver(new Handler(), this) {
            @Override
            public void onReceiveValidResult(int resultCode, Bundle resultData) {
                String responseStr = BriratecRestService.getResponseStringFromBundle(resultData);

                // Only a 200 reply fills the list; for any other code the progress bar stays and
                // no adapter is set.
                if(resultCode == 200){
                    try {
                        progressBar.setVisibility(View.INVISIBLE); //hide progress wheel in favour of results list

                        // Each top-level key becomes one Endpoint whose URL is the key's string
                        // value.
                        JSONObject json = new JSONObject(responseStr);
                        Iterator<String> iterator = json.keys();
                        while (iterator.hasNext()) {
                            String key = iterator.next();
                            String url = json.getString(key);
                            endpointArrayList.add(new Endpoint(key, url));
                        }

                        EndpointsAdapter itemsAdapter = new EndpointsAdapter(EndpointsListActivity.this, endpointArrayList);
                        setListAdapter(itemsAdapter);
                    } catch (JSONException jsonEx){
                        // A malformed reply is logged to the crash reporter and leaves the list
                        // without an adapter.
                        Crashlytics.getInstance().core.logException(jsonEx);
                    }
                }
            }
        };

        // The request is sent with an empty set of extra headers.
        ContentValues headersValues = new ContentValues();

        IntentParams params = new IntentParams.Builder(this, plistUrl, endpointsReceiver)
                .cls(BriratecRestService.class)
                .headervalues(headersValues)
                .build();

        Intent getIntent = BriratecRestService.buildGetIntent(params);
        // The GET runs in BriratecRestService, and the result comes back through endpointsReceiver
        // on this thread's Handler.
        startService(getIntent);
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // Items are the Endpoint objects set by the receiver above.
        Endpoint endpoint = (Endpoint) getListAdapter().getItem(position);
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(endpoint.url));
        startActivity(browserIntent);
    }

    public class Endpoint{
        public final String key;
        public final String url;
        public String version;
        private void getVersion(){
            Uri uri = Uri.parse(url);
            String host = uri.getHost();
            // Only the leading digits of the host are kept. Example: host 12api.example gives V12,
            // while a host whose digits come later gives just V.
            if(host != null && host.matches(".*\\d+.*")){
                StringBuilder version = new StringBuilder();
                for(char c: host.toCharArray()){
                    if(Character.isDigit(c))
                        version.append(c);
                    else
                        break;
                }
                this.version = "V" + version.toString();
            } else {
                // Without a digit in the host, the whole URL is used as the version text.
                version = url;
            }
        }

        public Endpoint(String key, String url){
            this.key = key;
            this.url = url;
            getVersion();
        }
    }
}
