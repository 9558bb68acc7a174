/*
 * Shows a full-screen WebView for a URL passed in the fragment arguments and sets the host
 * activity's title from those arguments. The argument bundle is captured in onCreate, the WebView
 * is built in onCreateView, and both are used in onActivityCreated to set the title and start the
 * first load. A progress dialog is shown when a page starts and dismissed when it finishes. The
 * window's soft-input mode is set to resize while the fragment exists and reset in onDestroy.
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
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.briratec.app.android.R;
import com.briratec.app.android.BriratecMainActivity;
import com.briratec.app.android.dialogs.BriratecProgressDialog;

public class BriratecWebViewFragment extends Fragment implements UpdatableFragment {
    /**
     * Used both as the fragment tag and as the log tag for every Log.d call here.
     */
    public static final String FRAGMENT_TAG = "fragment_WEB_VIEW";
    public static final String BUNDLE_TITLE_STRING = "bundle_title_string";
    public static final String BUNDLE_URI = "bundle_uri";

    private WebView webView;
    private BriratecProgressDialog progressDialog;
    /**
     * Read in onActivityCreated for the title and URI; setNewArguments can replace it or merge new
     * values into it.
     */
    private Bundle arguments;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        arguments = getArguments();

        progressDialog = new BriratecProgressDialog(getActivity());
        progressDialog.setMessage(R.string.loading);

        // With adjust-resize the window shrinks above the on-screen keyboard, so page inputs stay
        // visible; onDestroy sets the mode back.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(FRAGMENT_TAG, "onCreateView");
        FrameLayout frameLayout = new FrameLayout(getActivity());
        frameLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                                               ViewGroup.LayoutParams.MATCH_PARENT));

        webView = new WebView(getActivity());
        webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                                           ViewGroup.LayoutParams.MATCH_PARENT));
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d(FRAGMENT_TAG, "OverrideUrlLoading:" + url);
                // Loading the URL in the same view and returning true keeps link navigation inside
                // this WebView rather than handing it to another app.
                view.loadUrl(url);

                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Log.d(FRAGMENT_TAG, "onPageStarted:" + url);
                // Fires for each page load, including links followed inside the view, so the
                // dialog reappears on every navigation.
                progressDialog.show();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Log.d(FRAGMENT_TAG, "onPageFinished:" + url);
                progressDialog.dismiss();
            }
        });
        webView.getSettings().setJavaScriptEnabled(true);

        frameLayout.addView(webView);


        return frameLayout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.d(FRAGMENT_TAG, "onActivityCreated");
        super.onActivityCreated(savedInstanceState);

        ((BriratecMainActivity) getActivity()).setFragmentTitle(arguments.getString(BUNDLE_TITLE_STRING));
        // Shown before the first load starts; onPageStarted shows it again and onPageFinished
        // dismisses it.
        progressDialog.show();
        String uri = arguments.getString(BUNDLE_URI);
        webView.loadUrl(uri);
    }

    @Override
    public void setNewArguments(Bundle args) {
        // When both exist, keys in args overwrite matching keys and the others are kept; a null
        // args leaves the bundle as it is; with no bundle yet, args is adopted whole.
        if (arguments != null && args != null) {
            arguments.putAll(args);
        } else if (args != null) {
            arguments = args;
        }
    }

    @Override
    public void onDestroy() {
        Log.d(FRAGMENT_TAG, "onDestroy");
        // webView stays null if onCreateView never ran.
        if (webView != null) {
            webView.stopLoading();
        }
        progressDialog.dismiss();
        //So it doesn't affect other fragments when it leaves
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams
                                                           .SOFT_INPUT_ADJUST_UNSPECIFIED);
        super.onDestroy();
    }
}
