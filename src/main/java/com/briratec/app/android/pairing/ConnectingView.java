/*
 * Drives the connecting screen of pairing through four animated steps and picks the next screen
 * when authorization finishes. showFirstAnimation is protected so subclasses can start step one.
 * After that, authorization callbacks advance the steps: onNotAuthedState moves to step two,
 * onAuthDeviceWithServerState to step three, and onEncryptedTokenRecieved to step four while
 * marking the connection ready to finish. onAuthComplete chooses the follow-up view from the
 * device kind, vendor and device type, stores it in mNext, and calls notifyNextClicked.
 */
package com.briratec.app.android.pairing;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.briratec.app.android.R;
import com.briratec.app.android.BriratecApplication;
import com.briratec.app.android.pairing.band.BandCheckUpdatesView;
import com.briratec.app.android.pairing.bio.BioCheckUpdatesView;
import com.briratec.app.android.pairing.fusion.FusionCheckUpdatesView;
import com.briratec.app.android.pairing.fusion.FusionConnectedView;
import com.briratec.app.android.pairing.fusionlite.FusionLiteCheckUpdatesView;
import com.briratec.app.android.pairing.play.PlayConnectedView;
import com.briratec.app.android.pairing.touch.TouchCheckUpdatesView;
import com.briratec.app.android.pairing.touch.TouchConnectedView;
import com.briratec.app.android.pairing.walgreens.WalgreensCheckUpdatesView;
import com.briratec.app.android.pairing.walgreensbio.WalgreensBioCheckUpdatesView;
import com.briratec.app.util.EnabledFeaturesUtil;
import com.briratec.app.util.PeripheralUtil;

public abstract class ConnectingView extends PairingView implements PairingFragment.AuthorizationListener {

    /**
     * Null until onAuthComplete assigns it for a known device kind; returned as is by getNextView.
     */
    protected PairingView mNext;

    protected static final int CREATE_DELAY = 5000;

    /**
     * Loaded once in onViewCreation and reused on every step: the stretch runs on the newly
     * revealed line, and the blink runs on the newly selected circle and the hint triangle.
     */
    private Animation stretchAnimation;
    private Animation blinkAnimation;

    /**
     * Becomes true only in onEncryptedTokenRecieved and is never reset here; exposed through
     * isReadyToFinishConnection.
     */
    private boolean mReadyToFinish = false;

    /**
     * Stays 0 before showFirstAnimation, then takes 1 to 4 as each step is shown.
     */
    private int currentStep;
    /**
     * Saved from argument index 0 so step two can name the device in its progress text.
     */
    private int deviceStringId;

    public ConnectingView(Context context, OnPairingAction company, int companyResId, int deviceResId) {
        super(context, company, companyResId, deviceResId);
    }

    @Override
    protected void onViewCreation(Integer... integers) {
        super.onViewCreation();

        addView(R.layout.connecting_layout);

        stretchAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.line_stretch);
        blinkAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.blink);

        deviceStringId = integers[0];
        ((ImageView) findViewById(R.id.image)).setImageResource(integers[1]);

        findViewById(R.id.triangle).startAnimation(blinkAnimation);
        View cancel = findViewById(R.id.cancel);
        if (cancel != null) {
            cancel.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                }
            });
        }
    }

    private void setProgressText(int resId) {
        ((TextView) findViewById(R.id.progress_text)).setText(resId);
    }

    private void setProgressText(String text) {
        ((TextView) findViewById(R.id.progress_text)).setText(text);
    }

    protected void showFirstAnimation() {
        Log.i("TAG_Pairing", "Showing auth flow animation 1");
        View circle = findViewById(R.id.circle_one);
        circle.setSelected(true);
        circle.startAnimation(blinkAnimation);

        setProgressText(R.string.PLAY_CONNECTING_DEVICE);
        currentStep = 1;
    }

    /**
     * Each step stops the previous circle's blink (and, from step three on, the previous line's
     * stretch), reveals the next line with a stretch, and selects and blinks the next circle. The
     * steps assume this order, since each one clears views that the previous step animated.
     */
    private void showSecondAnimation() {
        Log.i("TAG_Pairing", "Showing auth flow animation 2");
        View circle = findViewById(R.id.circle_one);
        circle.clearAnimation();

        View linestretch = findViewById(R.id.line_one);
        linestretch.startAnimation(stretchAnimation);
        linestretch.setVisibility(View.VISIBLE);

        circle = findViewById(R.id.circle_two);
        circle.setSelected(true);
        circle.startAnimation(blinkAnimation);

        String text = String.format(getResources().getString(R.string.PLAY_VALIDATING_DEVICE), getResources().getString(deviceStringId));
        setProgressText(text);
        currentStep = 2;
    }

    private void showThirdAnimation() {
        Log.i("TAG_Pairing", "Showing auth flow animation 3");
        View circle = findViewById(R.id.circle_two);
        circle.clearAnimation();

        findViewById(R.id.line_one).clearAnimation();

        View linestretch = findViewById(R.id.line_two);
        linestretch.startAnimation(stretchAnimation);
        linestretch.setVisibility(View.VISIBLE);

        circle = findViewById(R.id.circle_three);
        circle.setSelected(true);
        circle.startAnimation(blinkAnimation);

        setProgressText(R.string.PLAY_CONTACTINGSERVER);
        currentStep = 3;
    }

    private void showFourthAnimation() {
        Log.i("TAG_Pairing", "Showing auth flow animation 4");
        View circle = findViewById(R.id.circle_three);
        circle.clearAnimation();

        findViewById(R.id.line_two).clearAnimation();

        View linestretch = findViewById(R.id.line_three);
        linestretch.startAnimation(stretchAnimation);
        linestretch.setVisibility(View.VISIBLE);

        circle = findViewById(R.id.circle_four);
        circle.setSelected(true);
        circle.startAnimation(blinkAnimation);


        setProgressText(R.string.PLAY_REGISTERING_DEVICE);
        currentStep = 4;
    }

    protected void showDeviceName(String deviceName) {
        // Writes the name only when one is given and the app runs in debug mode; otherwise the
        // debug label keeps its current text.
        if (deviceName != null && BriratecApplication.isDebugMode()) {
            TextView hint = (TextView) findViewById(R.id.debug_device_name);
            hint.setText(deviceName);
        }
    }


    @Override
    public void onConnected() {

    }

    @Override
    public void onDisconnected() {

    }

    @Override
    public void onAuthComplete(PeripheralUtil.Device device) {
        // Touch devices branch further. For the Walgreens vendor, SH05_YF gets the Walgreens bio
        // view and other types get the plain Walgreens view. Other vendors go by device type: SH03
        // to a fusion view, SH03P to fusion lite, SH05_YF to bio, and anything else to a touch
        // view. Play and band each have one view.
        switch (device) {
            case PLAY:
                mNext = new PlayConnectedView(getContext(), getListener());
                break;
            case TOUCH:
                if (EnabledFeaturesUtil.getVendor() == EnabledFeaturesUtil.Vendor.WALGREENS) {
                    if (EnabledFeaturesUtil.getDeviceType() == EnabledFeaturesUtil.DeviceType.SH05_YF) {
                        mNext = new WalgreensBioCheckUpdatesView(getContext(), getListener());
                    } else {
                        mNext = new WalgreensCheckUpdatesView(getContext(), getListener());
                    }
                } else if (EnabledFeaturesUtil.getDeviceType() == EnabledFeaturesUtil.DeviceType.SH03) {
                    if ("sbw".equals("acer")) {
                        mNext = new FusionConnectedView(getContext(), getListener());
                    }else {
                        mNext = new FusionCheckUpdatesView(getContext(), getListener());
                    }
                } else if (EnabledFeaturesUtil.getDeviceType() == EnabledFeaturesUtil.DeviceType.SH03P) {
                    mNext = new FusionLiteCheckUpdatesView(getContext(), getListener());
                } else if (EnabledFeaturesUtil.getDeviceType() == EnabledFeaturesUtil.DeviceType.SH05_YF) {
                    mNext = new BioCheckUpdatesView(getContext(), getListener());
                } else {
                    if ("sbw".equals("acer")) {
                        mNext = new TouchConnectedView(getContext(), getListener());
                    }else {
                        mNext = new TouchCheckUpdatesView(getContext(), getListener());
                    }
                }
                break;
            case BAND:
                mNext = new BandCheckUpdatesView(getContext(), getListener());
                break;
            // Any other kind leaves mNext as it was, which is null if nothing was set before.
            default:
        }
        // Runs for every device kind and only after mNext is assigned, so any getNextView call
        // from here on sees the chosen view.
        notifyNextClicked();
    }

    @Override
    public void onNotAuthedState() {
        showSecondAnimation();
    }

    @Override
    public void onAuthDeviceWithServerState() {
        showThirdAnimation();
    }

    @Override
    public void onEncryptedTokenRecieved() {
        // Set before the fourth step is drawn, so isReadyToFinishConnection reports true from this
        // callback onward.
        mReadyToFinish = true;
        showFourthAnimation();
    }

    protected int getCurrentStep() {
        return currentStep;
    }

    @Override
    public boolean isReadyToFinishConnection() {
        return mReadyToFinish;
    }

    @Override
    public PairingView getNextView() {
        return mNext;
    }
}
