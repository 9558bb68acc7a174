package com.briratec.app.android.pairing;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.briratec.app.android.R;

/**
 * A view to show that we are done pairing and just showing some useful info
 */
public abstract class PostPairingView extends PairingView {

    /**
     * deviceTextResId reaches the base as integers[0], but this class never reads it.
     */
    public PostPairingView(Context context, OnPairingAction listener, int deviceTextResId) {
        super(context, listener, deviceTextResId);
    }

    @Override
    public void onViewCreation(Integer... integers) {
        super.onViewCreation();
        addView(R.layout.post_pairing_layout);


    }

    @Override
    public void setClickables() {
        super.setClickables();
        setUpView(R.id.wearing_video, getWearingUrl());
        setUpView(R.id.sizing_video, getSizingUrl());
        setUpView(R.id.tutorial_video, getTutorialUrl());
        setUpView(R.id.heart_rate_video, getBioUrl());
    }

    private void setUpView(int videoViewResId, final String url) {
        View videoView = findViewById(videoViewResId);
        // A layout may omit any of the four tiles.
        if(videoView != null) {
            // An empty url hides the tile instead of making it clickable. A null url would throw
            // here.
            if(url.length() != 0) {
                videoView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        getContext().startActivity(browserIntent);
                    }
                });
            } else {
                videoView.setVisibility(GONE);
            }
        }
    }

    /**
     * The url that points to how to wear the band
     * @return
     */
    protected String getWearingUrl() {
        return getResources().getString(R.string.wear_band_url);
    }

    /**
     * The url that points to how to size the band
     * @return
     */
    protected String getSizingUrl() {
        return getResources().getString(R.string.size_band_url);
    }

    /**
     * The url of the device tutorial
     * WARNING default returns an empty string, so if it isn't implemented by subclasses,
     * the view will just be hidden
     * @return
     */
    protected String getTutorialUrl() {
        return "";
    }

    /**
     * The background to use for the basic tutorial, Return the value of the image that
     * represents it
     * @return
     */
    protected int getTutorialBackground() {
        return R.drawable.touch_video;
    }

    /**
     * The url of the heart rate tutorial
     * If zero-length string, then it is hidden
     * @return
     */
    protected String getBioUrl() {
        return "";
    }
}
