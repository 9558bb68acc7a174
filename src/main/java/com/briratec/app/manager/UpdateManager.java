package com.briratec.app.manager;

import android.content.Context;

import com.briratec.sdk.PeripheralManager;

/**
 * Singleton that tracks a device firmware update: the current stage, the last display state and
 * the progress percentage. It forwards every event to a single listener.
 */
public class UpdateManager {

	/**
	 * The first flag marks a stage, stored in state. The second marks a display state, stored in
	 * displayState. Events with both flags false, such as RESTARTING, SUCCESS and the BRIRATEC_ERROR
	 * values, change neither field but still reach the listener.
	 */
	public enum UpdateEvent {
		NOT_UPDATING(true, true),    // STAGES
		INITIAL_FORMAT(true,  true), 
		TRANSFERRING(true,    true), 
		FINISHING(true,       true), 
		RESTARTING(false,     false), // SUBSTAGES
		BLE_PROBLEMS(false,   true),  // DISPLAY STATES
		CP_BUSY(false,        true)
		, CONNECTING(false,   true)
        , CONNECTED(false,    true) 
        , DISCONNECTED(false, true)
		, SUCCESS(false,      false),
		BRIRATEC_ERROR(false, false),
		BRIRATEC_ERROR_BUSY(false, false),
		BRIRATEC_ERROR_NOT_EMPTY(false, false),
		BRIRATEC_ERROR_LOW_POWER(false, false),
		BRIRATEC_ERROR_FILE_TOO_LARGE(false, false);
		 
		private final boolean isStage;
		private final boolean isDisplayState;
		private UpdateEvent(boolean isStage, boolean isDisplayState) {
			this.isStage = isStage;
			this.isDisplayState = isDisplayState;
		}
		/**
		 * Returns the stage flag.
		 */
		public boolean getIsState() {
			return this.isStage;
		}
	}
	
	public interface UpdateListener {
		void receiveEvent(UpdateEvent e);
	}
	
	private static UpdateManager instance = null;

	private boolean updating;

	private boolean hasUpdate = false;
	
	private Context context;
	
	// State of OTA
    private UpdateEvent state = UpdateEvent.NOT_UPDATING;

	// State of Status updates
	private UpdateEvent displayState = UpdateEvent.NOT_UPDATING;
	
	// Single listener
	private UpdateListener mListener;

	// Progress helper
	private int curProgressPercent;

	/**
	 * Private singleton constructor.
	 */
	private UpdateManager() {
		// Nothing.
	}

	/**
	 * Returns the shared UpdateManager instance, creating it on first use.
	 * 
	 * @return UpdateManager
	 */
	public static UpdateManager getInstance() {
		// The lock is taken only after the null check, so concurrent first callers can each create
		// an instance.
		if (instance == null) {
			synchronized (UpdateManager.class) {
				instance = new UpdateManager();
			}
		}
		return instance;
	}

	/**
	 * Gets the update boolean to check whether an update is occurring.
	 * 
	 * @return boolean
	 */
	public synchronized boolean getUpdating() {
		return this.updating;
	}

	/**
	 * Sets whether or not an update is occurring.
	 * 
	 * @param updating
	 *            boolean
	 */
	public synchronized void setUpdating(boolean updating) {
		this.updating = updating;
	}

	/**
	 * Gets if there is an update available.
	 * 
	 * @return boolean
	 */
	public boolean hasUpdate() {
		return this.hasUpdate;
	}

	/**
	 * Sets if there is an update available.
	 * 
	 * @param hasUpdate
	 *            boolean
	 */
	public void setHasUpdate(boolean hasUpdate) {
		this.hasUpdate = hasUpdate;
	}
	
	/**
	 * SUCCESS reaches the listener before the reset, and then NOT_UPDATING makes both state and
	 * displayState idle again.
	 */
	public void onOtaCompleted() {
		this.hasUpdate = false;
		changeState(UpdateEvent.SUCCESS);
		changeState(UpdateEvent.NOT_UPDATING);
	}

	/**
	 * progress is a fraction, and the cast truncates it. For example, 0.456 becomes 45, and 0.999
	 * becomes 99, so FINISHING fires only at a full 1.0.
	 */
	public void onUpdateProgress(double progress) {
		int percentProgress = (int) (100.0 * progress);
		if (percentProgress  == 100) {
			changeState(UpdateEvent.FINISHING);
		} else if (percentProgress < this.curProgressPercent) {
			changeState(UpdateEvent.RESTARTING);
		} else if (this.state != UpdateEvent.TRANSFERRING) {
			changeState(UpdateEvent.TRANSFERRING);
		}
		// This is stored even after a restart, so later progress is compared against the new,
		// lower value.
		this.curProgressPercent = percentProgress;
	}
	
	public int getUpdatePercent() {
		return curProgressPercent;
	}
	
	public void onStartUpdateResult(PeripheralManager.BriratecErrorCode result) {
		// Any result code not listed here raises no event.
		switch (result) {
			case BRIRATEC_OK:
				changeState(UpdateEvent.INITIAL_FORMAT);
				break;
			case BRIRATEC_ERROR:
				changeState(UpdateEvent.BRIRATEC_ERROR);
				break;
			case BRIRATEC_ERROR_BUSY:
				changeState(UpdateEvent.BRIRATEC_ERROR_BUSY);
				break;
			case BRIRATEC_ERROR_NOT_EMPTY:
				changeState(UpdateEvent.BRIRATEC_ERROR_NOT_EMPTY);
				break;
			case BRIRATEC_ERROR_LOW_POWER:
				changeState(UpdateEvent.BRIRATEC_ERROR_LOW_POWER);
				break;
			case BRIRATEC_ERROR_FILE_TOO_LARGE:
				changeState(UpdateEvent.BRIRATEC_ERROR_FILE_TOO_LARGE);
				break;
		}
	}
	
	public void onConnected() {
		changeState(UpdateEvent.CONNECTED);
	}

	public void onConnecting() {
		changeState(UpdateEvent.CONNECTING);
	}

	public void onDisconnected() {
		changeState(UpdateEvent.DISCONNECTED);
	}
	
	public void onConnectionFailed(String errorMessage) {
		changeState(UpdateEvent.BLE_PROBLEMS);
	}

	public void setListener(UpdateListener listener) {
		this.mListener = listener;
	}
	
	/**
	 * The listener is called synchronously on the caller's thread, after both fields have been
	 * updated.
	 */
	private void changeState(final UpdateEvent event) {
		if (event.isStage) {
			state = event;
		}
		if (event.isDisplayState) {
			displayState = event;
		}
		if (mListener != null) {
			mListener.receiveEvent(event);
		}
	}
	
	public UpdateEvent getState() {
		return this.state;
	}
	
	public UpdateEvent getDisplayState() {
		return this.displayState;
	}
}
