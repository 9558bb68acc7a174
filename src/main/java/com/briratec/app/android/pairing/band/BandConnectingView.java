/*
 * Band connecting step that starts a scan on creation and checks the peripheral adapter state five
 * seconds later. On ONE_DEVICE it connects the closest device and shows its name. On
 * TOO_MANY_DEVICES it moves to the multiple-devices step, and in any other state, or on connection
 * failure, it moves to the still-not-working step.
 */
package com.briratec.app.android.pairing.band;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;

import com.briratec.app.android.R;
import com.briratec.app.android.pairing.ConnectingView;
import com.briratec.app.android.pairing.PairingView;
import com.briratec.app.android.pairing.PeripheralAdapter;
import com.briratec.sdk.datatypes.ConnectionStage;

@SuppressLint("ViewConstructor")
public class BandConnectingView extends ConnectingView {

	private Handler mHandler;

	public BandConnectingView(Context context, OnPairingAction listener) {
		super(context, listener, R.string.band, R.drawable.touch_charge);
	}

	@Override
	public void onViewCreation(Integer... param) {
		super.onViewCreation(param);

		startScan();
		showFirstAnimation();
		determineNextStep();
	}

	private void determineNextStep() {
		// The no-argument Handler binds to the looper of the thread that creates it, so the
		// delayed check runs on that thread.
		mHandler = new Handler();
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				PeripheralAdapter.PeripheralAdapterState mConnectionState = getAdapterState();
				switch (mConnectionState) {
					case ONE_DEVICE:
						// Only this branch keeps scanning and stays on this step; the other
						// branches advance and then stop the scan.
						String deviceName = connectClosestDevice();
						showDeviceName(deviceName);
						break;
					case TOO_MANY_DEVICES:
						mNext = new BandMultipleDevicesFoundView(getContext(), getListener());
						notifyNextClicked();
						stopScan();
						break;
					default:
						mNext = new BandStillNotWorkingView(getContext(), getListener(), getCurrentStep());
						notifyNextClicked();
						stopScan();
						break;
				}
			}
		}, 5000);
	}

	@Override
	public void onConnectionFailed(ConnectionStage stage) {
		mNext = new BandStillNotWorkingView(getContext(), getListener(), getCurrentStep());
		notifyNextClicked();
	}

	@Override
	protected void onDetachedFromWindow() {
		// Removes the pending delayed check so it cannot route the wizard after this view has left
		// the window.
		if (mHandler != null) {
			mHandler.removeCallbacksAndMessages(null);
		}
		super.onDetachedFromWindow();
	}

	@Override
	public PairingView getBackView() {
		return new BandSyncView(getContext(), getListener());
	}

	@Override
	public PairingView getNextView() {
		return mNext;
	}
}
