/*
 * Shows a URL in a dialog's WebView. The constructor is private, so the static show methods are
 * the entry points, and each one builds a dialog, loads the page and then displays it. The
 * attached WebViewClient keeps link navigation inside the same WebView and toggles the progress
 * view as each page starts and finishes. The two setWebView overloads differ only in setting a
 * content description.
 */
package com.briratec.app.android.dialogs;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.briratec.app.android.R;

public class BriratecWebDialog extends BriratecAbstractDialog {
    private BriratecWebDialog(Context context) {
        super(context, R.layout.briratec_web_dialog_layout);
        // The positive button gets the base class's default listener, built for this dialog.
        setPositiveButton(getDefaultButtonListener(this));
    }

    private void setWebView(final String url) {
        WebView webView = (WebView)findViewById(R.id.web_view);
        // The frame around the WebView is made visible before the page loads.
        findViewById(R.id.web_view_frame).setVisibility(View.VISIBLE);
        webView.loadUrl(url);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true after loading the URL into this same view keeps clicked links
                // inside the dialog instead of passing them to another app.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Runs on every page start, so redirects and clicked links each show the indicator
                // again until their own onPageFinished hides it.
                showProgress();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                hideProgress();
            }
        });
    }

    private void setWebView(final String url, String contentDescription) {
        WebView webView = (WebView)findViewById(R.id.web_view);
        findViewById(R.id.web_view_frame).setVisibility(View.VISIBLE);
        webView.loadUrl(url);
        // The content description is the text that accessibility services announce for the
        // WebView.
        webView.setContentDescription(contentDescription);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                showProgress();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                hideProgress();
            }
        });
    }

    private void showProgress() {
        findViewById(R.id.progress).setVisibility(View.VISIBLE);
    }

    private void hideProgress() {
        findViewById(R.id.progress).setVisibility(View.GONE);
    }

    /**
     * Setup finishes before show(), so the dialog appears with its page already loading.
     */
    public static void show(Context context, String url){
        BriratecWebDialog briratecWebDialog = new BriratecWebDialog(context);
        briratecWebDialog.setWebView(url);
        briratecWebDialog.show();
    }

    public static void show(Context context, String url, String contentDescription){
        BriratecWebDialog briratecWebDialog = new BriratecWebDialog(context);
        briratecWebDialog.setWebView(url, contentDescription);
        briratecWebDialog.show();
    }
}
