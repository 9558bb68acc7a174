/*
 * Shows a web banner in a WebView that stays hidden until a page finishes loading without error.
 * onActivityCreated installs a WebViewClient and then starts the first load; loadView, which also
 * runs on each pause, clears the cache, hides the view and loads the URL built by getUrl. The
 * client's callbacks share the loadingError flag: onPageStarted clears it, onReceivedError sets
 * it, and onPageFinished reads it to decide whether to reveal the banner and ask the scroll
 * listener to scroll up. Links in the custom redirect schemes are handed to an external
 * ACTION_VIEW activity instead of loading in the banner.
 */
package com.briratec.app.android.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.webkit.WebViewFragment;

import com.briratec.app.android.BriratecMainActivity;
import com.briratec.app.model.User;
import com.briratec.app.util.EnabledFeaturesUtil;

import java.util.Locale;

/**
 * Fragment responsible for displaying the web banner
 */
public class WebBannerFragment extends WebViewFragment {

    private static final String TAG = "WebBannerFragment";
    private static final String REDIRECT_SCHEMA = "striivredirect://";
    private static final String REDIRECT_SCHEMA_S = "striivredirects://";
    private static final String REDIRECT_SCHEMA_BASE = "striivredirect";

    private boolean loadingError = false;
    private NeedsScrollListener scrollListener;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        this.getWebView().setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean doIntercept = false;
                if (url.startsWith(REDIRECT_SCHEMA) || url.startsWith(REDIRECT_SCHEMA_S)) {

                    doIntercept = true;
                }

                if (doIntercept) {
                    final String redirectUrl = url.replaceFirst(REDIRECT_SCHEMA_BASE, "http");
                    // lets redirect this stuff to an intent that supports URLs natively. Hopefully the user
                    // has the proper apps installed for handling this...
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(redirectUrl));
                    startActivity(intent);
                }
                return doIntercept;

            }

            @Override
            public synchronized void onPageStarted(WebView view, String url, Bitmap favicon) {
                loadingError = false;
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public synchronized void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // A load that hit onReceivedError leaves the banner hidden. The flag is reset
                // afterwards either way, so the next load starts clean.
                if (!loadingError) {
                    if (getWebView() != null) {
                        getWebView().setVisibility(View.VISIBLE);
                    }
                    if (scrollListener != null) scrollListener.scrollUp();
                } else {
                    Log.w(TAG,"error loading banner, skipping unhide");
                }
                loadingError = false;
            }



            @Override
            public synchronized void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Log.w(TAG, "onReceivedError " + errorCode + " " + description);
                loadingError = true;
                super.onReceivedError(view, errorCode, description, failingUrl);
            }


            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                Log.w(TAG, "onReceivedSslError " + error);
                super.onReceivedSslError(view, handler, error);

            }
        });

        loadView();
    }


    @Override
    public void onPause() {
        // Each pause reloads the page and hides the view again, so the banner only reappears after
        // that load finishes.
        loadView();
        super.onPause();

    }

    public void setScrollListener(NeedsScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    private void loadView() {
        WebView webView = this.getWebView();
        if (webView != null) {
            webView.clearCache(true);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.setVisibility(View.GONE);
            webView.loadUrl(getUrl());
        }
    }

    private String getUrl() {
        String url = "http://static.fitness-app.example/tips/tips.html";
        // App's bundle ID is used to identify which app this is
        url += "?app_bundle_id=" + "com.sonicboomwellness.sonicboom";

        // Since we don't know until runtime, provide the user's locale to the URL.
        Locale locale = Locale.getDefault();
        // For example, an English US default locale adds language_locale=en_US, while an empty
        // country leaves a trailing underscore such as en_.
        url += "&language_locale=" + locale.getLanguage() + "_" + locale.getCountry();

        // The host activity must be a BriratecMainActivity or this cast fails. The device value
        // stays empty when there is no current user or the user has no such id.
        User me = ((BriratecMainActivity) getActivity()).getCurrentUser();
        url += "&device=";
        if (me != null) {
            if (me .hasPebbleId()) {
                url += EnabledFeaturesUtil.getDeviceType().getShName();
            }
        }
        Log.v(TAG, "returning " + url);
        return url;
    }
}
