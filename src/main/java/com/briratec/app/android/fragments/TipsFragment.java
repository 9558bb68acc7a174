/*
 * Shows a tips web page chosen by the type of device paired to the current user, in a
 * BriratecWebView with JavaScript enabled. The URL is worked out once in onCreateView from string
 * resources and loaded. After the activity is created, the view's dialog texts are set and the
 * activity's refresh button reloads the same URL. Back presses walk the page history first and
 * pass to the activity only when it is empty.
 */
package com.briratec.app.android.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.briratec.app.android.R;
import com.briratec.app.android.BriratecMainActivity;
import com.briratec.app.android.customviews.BriratecWebView;
import com.briratec.app.model.User;
import com.briratec.app.util.PeripheralUtil;

public class TipsFragment extends Fragment implements BackableFragment {
    public static final String FRAGMENT_TAG = "fragment_TIPS";

    /**
     * Set once in onCreateView and reused by the refresh button, so a refresh never picks a new
     * device URL.
     */
    private String tipsURL;
    private BriratecWebView tipsWebView;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tips_view, container, false);
        User u = ((BriratecMainActivity) getActivity()).getCurrentUser();
        // The value from getPebbleId is used as the peripheral name that selects the device type.
        String deviceId = u.getPebbleId();
        tipsURL = getTipsURLFromDeviceId(deviceId);

        tipsWebView = (BriratecWebView)view.findViewById(R.id.tipsWebview);
        tipsWebView.getSettings().setJavaScriptEnabled(true);
        tipsWebView.loadUrl(tipsURL);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        tipsWebView.setDialogTitle(R.string.status);
        tipsWebView.setDialogMessage(R.string.getting_tips);

        // The refresh button belongs to the activity's layout, not this fragment's view, so it is
        // looked up on the activity; each call replaces its earlier listener.
        ImageButton imageButton = (ImageButton) getActivity().findViewById(R.id.refreshButton);
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tipsWebView.loadUrl(tipsURL);
            }
        });
    }

    @Override
    public void onDestroy() {
        tipsWebView.stopLoading();
        // stopLoading runs first so no load is in progress when the view is destroyed; the view
        // cannot be used after destroy.
        tipsWebView.destroy();
        super.onDestroy();
    }

    private String getTipsURLFromDeviceId(String deviceId) {
        PeripheralUtil.Device device = PeripheralUtil.getDeviceFromPeripheralName(deviceId);
        int urlID = R.string.tips_app;
        // A null device, or any type without a case below, keeps the generic tips_app URL; for
        // example BAND selects PAIRING_BAND_URL_FINISHED.
        if(device != null) {
            switch(device) {
                case PLAY:
                    urlID = R.string.tips_play;
                    break;
                case BAND:
                    urlID = R.string.PAIRING_BAND_URL_FINISHED;
                    break;
                case TOUCH:
                    urlID = R.string.PAIRING_TOUCH_URL_FINISHED;
                    break;
                default:
                    break;
            }
        }
        return getResources().getString(urlID);
    }

    @Override
    public boolean onBackPressed(BriratecMainActivity briratecMainActivity) {
        // Returning true tells the activity the back press was used for web history; false lets
        // the activity handle it.
        if(tipsWebView.canGoBack()) {
            tipsWebView.goBack();
            return true;
        }
        return false;
    }
}
