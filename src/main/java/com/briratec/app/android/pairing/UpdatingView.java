package com.briratec.app.android.pairing;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.briratec.app.android.R;
import com.briratec.app.android.dialogs.BriratecInfoDialog;
import com.briratec.app.manager.UpdateManager;
import com.briratec.app.util.NetworkUtil;
import com.briratec.app.util.NumberFormatterUtil;
import com.briratec.sdk.PeripheralManager;
import com.briratec.sdk.datatypes.ConnectionStage;

/**
 * Screen that is shown when the device is currently in the process of updating.  
 */
public abstract class UpdatingView extends PairingView implements
		PairingFragment.UpdateProgressListener, PairingFragment.ConnectionListener, UpdateManager.UpdateListener {

	private static final String TAG = UpdatingView.class.getSimpleName();
	
	private int deviceResId;
	private int companyResId;

	protected PairingView mNext;

	int currentStep = 0;
	private static final int RESTARTING_MSG_TIME = 10000;
	private TextView state_text;
	
	public UpdatingView(Context context, OnPairingAction listener, int companyString, int deviceString, int deviceImage, int deviceLogo) {
		super(context, listener, companyString, deviceString, deviceImage, deviceLogo);
	}

	@Override
	protected void onViewCreation(Integer... args) {
		super.onViewCreation(args);

		addView(R.layout.updating_layout);

		mProgressBar = (ProgressBar) findViewById(R.id.progress);

		ImageView headerImage = (ImageView)findViewById(R.id.header_image);
		headerImage.setImageResource(args[2]);

		ImageView headerLogo = (ImageView)findViewById(R.id.header_logo);
		headerLogo.setImageResource(args[3]);

		mPercentTextView = (TextView)findViewById(R.id.percent_text);
		state_text = (TextView)findViewById(R.id.state_text);
		statusMessage = (TextView)findViewById(R.id.status_message);
		tempStatusMessage = (TextView)findViewById(R.id.status_message_temp);
		userMessage = (TextView)findViewById(R.id.user_message);
		tempUserMessage = (TextView)findViewById(R.id.user_message_temp);

		final View leaveUpdate = findViewById(R.id.leave_update_button);
		leaveUpdate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// coming from pairing moves on to the next screen,
				// otherwise pairing is finished here
				if (didComeFromPairing()) {
					notifyNextClicked();
				} else {
					notifyPairingFinished();
				}
			}
		});

		mLeaveLayoutText = (TextView)findViewById(R.id.leave_update_text);

		// Registers this view as the update listener, so later state changes reach receiveEvent.
		UpdateManager.getInstance().setListener(this);

        deviceResId = args[1];
        companyResId = args[0];

		// Shows the manager's current state on entry, instead of waiting for the next event.
		applyDisplayState();
	}

	@Override
	public PairingView getBackView() {
		return null;
	}

	@Override
	public PairingView getNextView() {
		// fall back to the default next view when none is set
		return mNext == null ? getDefaultNextView() : mNext;
	}

	/**
	 * Next view to show when no next view has been set.
	 */
	public abstract PairingView getDefaultNextView();

    @Override
    public void onConnected() {
		Log.i(TAG, "onConnected");
    }

	@Override
	public void onConnectionFailed(ConnectionStage connectionStage) {
		Log.i(TAG, "onConnectionFailed");
	}

	@Override
	public void onDisconnected() {
		Log.i(TAG, "onDisconnected");
	}

	/**
	 * Handler used to restore the messages after a temporary message.
	 */
	private Handler mHandler;

	private boolean firstConnection = true;

	/**
	 * The progress bar to show the percentage of the update.
	 */
	private ProgressBar mProgressBar;

	/**
	 * The view where the percentage progress is updated.
	 */
	private TextView mPercentTextView;

	/**
	 * Text to show in the button to leave this layout.
	 */
	private TextView mLeaveLayoutText;

	/**
	 * Text to indicate the status of the file transfer job.
	 */
	private TextView statusMessage;

	/**
	 * Text to indicate the status of the file transfer job.
	 */
	private TextView tempStatusMessage;

	/**
	 * Text to tell the user what is going on.
	 */
	private TextView userMessage;

	/**
	 * Text to tell the user what is going on.
	 */
	private TextView tempUserMessage;

	@Override
	public void onUpdateStartedResult(PeripheralManager.BriratecErrorCode result) {

	}

	@Override
	public void receiveEvent(final UpdateManager.UpdateEvent newEvent) {
		Log.v(TAG, "The updating view received event " + newEvent);
		((Activity)getContext()).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// acer builds just show a generic update message
				if ("sbw".equals("acer")) {
					userMessage.setText(String.format(
							getResources().getString(R.string.important_update_message),
							getResources().getString(companyResId),
							getResources().getString(deviceResId)));
					statusMessage.setText(
							String.format(getResources().getString(R.string.device_updating_version),
									getResources().getString(deviceResId)));
				} else {

					// This is read inside the posted runnable, so it is the manager's state when
					// the runnable runs, which may differ from newEvent.
					UpdateManager.UpdateEvent curState = UpdateManager.getInstance().getState();
					switch (newEvent) {
						case TRANSFERRING: {
							state_text.setText(R.string.update_state_transfer);
							statusMessage.setText(R.string.update_status_message_transferring);
							userMessage.setText(R.string.update_user_message_connecting);
							setIndeterminate(false);
							// Shows the manager's stored percent right away, before the first
							// onProgressUpdated arrives.
							applyPercent(true);
							break;
						}

						case CONNECTING: {
							statusMessage.setText(R.string.update_status_message_reconnecting);
							userMessage.setText(R.string.update_user_message_connecting);
							break;
						}

						case CONNECTED: {
							// Only the format and finishing states get their own text on connect.
							// Any other state is replayed through receiveEvent. That replay posts
							// again, so the manager's state must not itself be CONNECTED, or it
							// keeps reposting.
							if (curState == UpdateManager.UpdateEvent.INITIAL_FORMAT) {
								state_text.setText(R.string.update_state_format);
								statusMessage.setText(R.string.update_status_format);
								userMessage.setText("");
							} else if (curState == UpdateManager.UpdateEvent.FINISHING) {
								state_text.setText(R.string.update_state_finishing);
								statusMessage.setText(R.string.update_status_finishing);
								userMessage.setText("");
							} else {
								receiveEvent(UpdateManager.getInstance().getState());
							}
							break;
						}

						case DISCONNECTED: {
							statusMessage.setText(R.string.update_status_message_reconnecting);
							userMessage.setText(R.string.update_user_message_connecting);
							break;
						}

						case FINISHING: {
							state_text.setText(R.string.update_state_finishing);
							statusMessage.setText(R.string.update_status_message_restarting_device);
							userMessage.setText(R.string.update_user_message_connecting);
							setIndeterminate(true);
							break;
						}

						case RESTARTING: {
							state_text.setText(R.string.update_state_restart_update);
							statusMessage.setText(R.string.update_status_message_restarting_update);
							userMessage.setText(R.string.update_user_message_restarting_update);
							setIndeterminate(false);
							// The temporary views stay visible for RESTARTING_MSG_TIME, which is
							// 10000 ms, or 10 s. After that the regular status and user messages
							// come back.
							setTemporaryMessage("mkboesnmbesd", RESTARTING_MSG_TIME);
							break;
						}

						case INITIAL_FORMAT: {
							state_text.setText(R.string.update_state_intro);
							statusMessage.setText(R.string.update_status_message_intro);
							userMessage.setText(R.string.update_user_message_connecting);
							setIndeterminate(true);
							break;
						}

						case BRIRATEC_ERROR: {
							state_text.setText(R.string.update_state_failure);
							statusMessage.setText(R.string.update_status_error_ble);
							userMessage.setText(String.format(getContext().getString(R.string.update_user_error_ble), getContext().getString(R.string.app_name)));
							setIndeterminate(false);
							// Every error state ends here. It turns the leave button into the
							// failure action and hides the progress area.
							setFailScreen(true);
							break;
						}

						case BRIRATEC_ERROR_BUSY: {
							state_text.setText(R.string.update_state_failure);
							statusMessage.setText(R.string.update_status_error_busy);
							userMessage.setText(String.format(getContext().getString(R.string.update_user_error_busy), getContext().getString(R.string.app_name)));
							setIndeterminate(false);
							setFailScreen(true);
							break;
						}

						case BRIRATEC_ERROR_NOT_EMPTY: {
							// The dialog appears only when no network is available. The failure
							// text below is set either way.
							checkNetwork();
							state_text.setText(R.string.update_state_failure);
							statusMessage.setText(R.string.update_status_fail_not_empty);
							userMessage.setText(R.string.update_user_fail_not_empty);
							setIndeterminate(false);
							setFailScreen(true);
							break;
						}

						case BRIRATEC_ERROR_LOW_POWER: {
							state_text.setText(R.string.update_state_failure);
							statusMessage.setText(R.string.update_status_fail_power);
							userMessage.setText(R.string.update_user_fail_power);
							setIndeterminate(false);
							setFailScreen(true);
							break;
						}

						case BRIRATEC_ERROR_FILE_TOO_LARGE: {
							state_text.setText(R.string.update_state_failure);
							statusMessage.setText(R.string.update_status_fail_file);
							userMessage.setText(R.string.update_user_fail_file);
							setIndeterminate(false);
							setFailScreen(true);
							break;
						}

						case NOT_UPDATING: {
							state_text.setText(R.string.update_state_intro);
							statusMessage.setText(R.string.update_status_message_intro);
							userMessage.setText(R.string.update_user_message_connecting);
							setIndeterminate(true);
							break;
						}

						case BLE_PROBLEMS: {
							statusMessage.setText(R.string.update_status_error_ble);
							userMessage.setText(String.format(getContext().getString(R.string.update_user_error_ble), getContext().getString(R.string.app_name)));
							break;
						}
					}
				}
			}
		});
	}

	@Override
	public void onProgressUpdated(double percent) {

		int progressInt = (int)(percent * 100);
		mProgressBar.setProgress(progressInt);

		String percentTwoDecimalPlaces = NumberFormatterUtil.getOneDecimalPlaceString(percent * 100);
		mPercentTextView.setText(
				String.format(getContext().getString(R.string.percent),
						percentTwoDecimalPlaces));
	}

	// Only a determinate state changes the view: it makes the progress bar visible
	private void setIndeterminate(boolean indet) {
		if (!indet) {
			mProgressBar.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * msg is not written to any view. Only the visibility of the regular and temporary views is
	 * swapped. A second call before the delay ends queues another restore, so the first restore
	 * can fire early.
	 */
	private void setTemporaryMessage(final String msg, final int ms) {
		statusMessage.setVisibility(View.GONE);
		tempStatusMessage.setVisibility(View.VISIBLE);
		userMessage.setVisibility(View.GONE);
		tempUserMessage.setVisibility(View.VISIBLE);

		if (mHandler == null) {
			mHandler = new Handler();
		}
		mHandler.postDelayed(new Runnable() {
			public void run() {
				statusMessage.setVisibility(View.VISIBLE);
				tempStatusMessage.setVisibility(View.GONE);
				userMessage.setVisibility(View.VISIBLE);
				tempUserMessage.setVisibility(View.GONE);
			}
		}, ms);
	}

	/**
	 * Switches the screen to or from the update failure state.
	 * @param failed Whether the update failed
	 */
	private void setFailScreen(boolean failed) {
		// Passing false only restores the button text. The progress layout stays hidden.
		if (failed) {
			mLeaveLayoutText.setText(R.string.update_button_failed);
			findViewById(R.id.progress_layout).setVisibility(View.GONE);
		} else {
			mLeaveLayoutText.setText(R.string.update_button_background);
		}
	}

	/**
	 * Based on the stage, applies the stage name to the view.
	 */
	private void applyStage() {
		// This does the same as applyDisplayState: it replays the manager's current state through
		// receiveEvent.
		receiveEvent(UpdateManager.getInstance().getState());
	}

	/**
	 * Applies what should be shown in this view, given whatever data we are currently
	 * viewing. To be called once upon entering this view.
	 */
	private void applyDisplayState() {
		receiveEvent(UpdateManager.getInstance().getState());
	}

	/**
	 * Updates the percentage of this screen to what the manager has in the device.
	 */
	private void applyPercent(boolean animateOnZero) {
		// With true, the text shows the raw manager percent with no percent formatting. With
		// false, the text is cleared.
		if (animateOnZero) mPercentTextView.setText(String.valueOf(UpdateManager.getInstance().getUpdatePercent()));
		else mPercentTextView.setText("");
	}

	@Override
	public void onUpdateCompleted() {
		// handle update completing differently if this update triggered
		// from onboarding versus a settings update
		if (getListener().didComeFromPairing()) {
			notifyNextClicked();
			return;
		}
		notifyPairingFinished();
	}

	/**
	 * Check network and alert user if offline.
	 */
	private void checkNetwork() {
		if (!NetworkUtil.isNetworkAvailable(getContext())) {
			BriratecInfoDialog errorDialog = new BriratecInfoDialog(getContext());
			errorDialog.setWarningMode();
			errorDialog.setMessage(R.string.error_offline);
			errorDialog.show();
		}
	}

}
