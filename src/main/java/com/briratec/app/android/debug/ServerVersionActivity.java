/*
 * Debug screen that shows the app version, package name and the endpoint-list URL built from them.
 * Its button opens EndpointsListActivity with that URL in the PLIST_URL extra.
 */
package com.briratec.app.android.debug;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.briratec.app.android.R;

public class ServerVersionActivity extends Activity {
    public String getPlistUrl(){
        // The whole address goes in as a path, and the version and package name are added as query
        // parameters.
        Uri.Builder plistUri = new Uri.Builder()
                .path("https://endpoint-config.example/list")
                .appendQueryParameter("type", "URL")
                .appendQueryParameter("app_version", "1.0.710p")
                .appendQueryParameter("app_bundle_id", getPackageName());

        // Decoding turns the percent-escaped characters produced by the builder back into plain
        // text.
        String plistUrl = Uri.decode(plistUri.build().toString());

        return plistUrl;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.server_version_layout);

        //set all the TextViews
        TextView versionView = (TextView) findViewById(R.id.debug_app_version);
        // Uses the same version text as the query in getPlistUrl, so the two should be changed
        // together.
        versionView.setText("1.0.710p");

        TextView bundleIdView = (TextView) findViewById(R.id.debug_app_bundle_id);
        bundleIdView.setText(getPackageName());

        TextView plistUrlView = (TextView) findViewById(R.id.debug_plist_url);
        plistUrlView.setText(getPlistUrl());

        Button endpointsBtn = (Button) findViewById(R.id.debug_endpoints);
        endpointsBtn.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //go to the next Activity
                        Intent intent = new Intent(ServerVersionActivity.this, EndpointsListActivity.class);
                        // The URL is rebuilt on each click, from the same getPlistUrl shown on
                        // screen.
                        intent.putExtra(EndpointsListActivity.PLIST_URL, getPlistUrl());
                        startActivity(intent);
                    }
                }
        );
    }
}
