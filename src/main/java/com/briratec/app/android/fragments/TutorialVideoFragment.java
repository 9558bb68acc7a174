/*
 * Shows a tutorial page inside a WebView, with JavaScript on and the cache bypassed; the page URL
 * comes from a string resource. onCreateView only inflates the layout and finds the WebView.
 * onActivityCreated then builds the progress dialog, attaches the client and starts the load, so
 * it relies on the view already existing. The client shows the dialog when a page starts, hides it
 * when a page finishes, and toasts any load error description. onDestroy stops and destroys the
 * WebView, then dismisses the dialog and drops it.
 */
package com.briratec.app.android.fragments;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.briratec.app.android.R;
import com.briratec.app.android.dialogs.BriratecProgressDialog;

public class TutorialVideoFragment extends Fragment {
    /**
     * Also used as the log tag in onCreateView.
     */
    public static final String          FRAGMENT_TAG    = "fragment_TUTORIAL_VDIEO";
    private WebView                     tutorialWebView;
    private BriratecProgressDialog        dialog;
    /**
     * Set false at each page start and set back to true on a finish; it starts true because
     * nothing is loading before the first load.
     */
    private boolean                     loadingFinished = true;
    /**
     * While true, onPageFinished leaves the dialog up and clears this flag instead, so exactly one
     * finish event is passed over.
     */
    private boolean                     redirect        = false;

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(FRAGMENT_TAG, "onCreateView");
        View view = inflater.inflate(R.layout.tips_view, container, false);
        tutorialWebView = (WebView) view.findViewById(R.id.tipsWebview);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        dialog = new BriratecProgressDialog(getActivity());

        String videoUrl = getResources().getString(R.string.tutorial_touch_url);

        tutorialWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                loadingFinished = false;
                //SHOW LOADING
                if (dialog != null) {
                    dialog.setTitle(R.string.status);
                    dialog.setMessage(R.string.loading_tutorial_webview);
                    dialog.show();
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // A finish with no pending redirect marks loading done and hides the dialog.
                if (!redirect) {
                    loadingFinished = true;
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }

                if (loadingFinished && !redirect) {
                    //HIDE LOADING IT HAS FINISHED
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                } else {
                    // Reached only when redirect was set, because with redirect false
                    // loadingFinished was just made true; clearing it lets the next finish hide
                    // the dialog.
                    redirect = false;
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // The toast needs a context, so errors that arrive after the fragment has detached
                // are not shown.
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), description, Toast.LENGTH_SHORT).show();
                }
            }
        });

        tutorialWebView.getSettings().setJavaScriptEnabled(true);
        // LOAD_NO_CACHE makes the WebView fetch the page from the network each time instead of
        // from its cache.
        tutorialWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        tutorialWebView.loadUrl(videoUrl);
    }

    @Override
    public void onDestroy() {
        tutorialWebView.stopLoading();
        tutorialWebView.destroy();
        // The dialog is dismissed and then nulled, so the null checks in the client callbacks skip
        // it from here on.
        if (dialog != null) {
            dialog.dismiss();
        }
        dialog = null;
        super.onDestroy();
    }
}
