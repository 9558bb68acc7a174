/*
 * Play step shown while the device connects and authorizes. It fills the connecting text with the
 * product name, starts a progress animation and reacts to authorization callbacks. A completed
 * authorization chooses the connected step; a failure shows a warning and chooses the intro step.
 * In both cases the view advances by itself. Receiving the encrypted token sets a flag that
 * isReadyToFinishConnection reports, so the caller can tell when the connection may be finished.
 */
package com.briratec.app.android.pairing.play;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.briratec.app.android.R;
import com.briratec.app.android.dialogs.BriratecInfoDialog;
import com.briratec.app.android.pairing.PairingFragment;
import com.briratec.app.android.pairing.PairingView;
import com.briratec.app.util.PeripheralUtil;
import com.briratec.sdk.datatypes.ConnectionStage;

@SuppressLint("ViewConstructor")
public class PlayConnectingView extends PairingView implements PairingFragment.AuthorizationListener {
    private PairingView mNext;
    /**
     * Starts false and becomes true only in onEncryptedTokenRecieved; nothing here resets it.
     */
    private boolean mReadyToFinish = false;

    public PlayConnectingView(Context context, OnPairingAction listener) {
        super(context, listener);
    }

    @Override
    public void onViewCreation(Integer... args) {
        super.onViewCreation();

        addView(R.layout.play_config_connecting);

        TextView connecting = (TextView) findViewById(R.id.connecting);
        // The format string receives the Play name as its single argument.
        String connectingString =String.format(getContext().getString(R.string.connecting_detail), getContext().getString(R.string.play));
        connecting.setText(connectingString);
        showAnimation();
    }

    private void showAnimation() {
        ImageView imageView = (ImageView) findViewById(R.id.progress_animation);
        // Assumes the image's background is an AnimationDrawable; the cast throws otherwise.
        AnimationDrawable animation = (AnimationDrawable) imageView.getBackground();
        animation.start();
    }

    @Override
    public PairingView getBackView() {
        return new PlayBluetoothView(getContext(), getListener());
    }

    @Override
    public PairingView getNextView() {
        return mNext;
    }

    @Override
    public void onAuthComplete(PeripheralUtil.Device device) {
        // Set before notifying, so getNextView already holds the connected step.
        mNext = new PlayConnectedView(getContext(), getListener());
        notifyNextClicked();
    }

    @Override
    public void onConnectionFailed(ConnectionStage connectionStage) {
        BriratecInfoDialog dialog = new BriratecInfoDialog(getContext());
        dialog.setWarningMode();
        dialog.setMessage(R.string.error_connecting_play,
                getContext().getString(R.string.briratec),
                getContext().getString(R.string.play));
        dialog.show();
        // After the warning is shown, the flow restarts from the intro step rather than returning
        // to the Bluetooth step.
        mNext = new PlayIntroView(getContext(), getListener());
        notifyNextClicked();
    }

    @Override
    public void onNotAuthedState() {

    }

    @Override
    public void onAuthDeviceWithServerState() {

    }

    @Override
    public void onEncryptedTokenRecieved() {
        mReadyToFinish = true;
    }

    @Override
    public boolean isReadyToFinishConnection() {
        return mReadyToFinish;
    }

    @Override
    public void onConnected() {

    }

    @Override
    public void onDisconnected() {

    }

}
