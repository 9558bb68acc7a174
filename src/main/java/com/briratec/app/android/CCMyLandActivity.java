/*
 * Runs a native game screen on Cocos2dx and links it to BackgroundService, which is bound on
 * create and reached through a Messenger. Service replies come to handleMessage, which sets the
 * static availableEnergy and gemsData and calls native callbacks. A handler timer calls
 * writeMyLand every minute and posts the land data every fifth run. syncData runs a chain of
 * steps: post gems if they need it, then post the land data, then report through dataSynced.
 * Static fields (currentActivity, backgroundService, gemsData, syncingData) let the static methods
 * act without an instance.
 */
package com.briratec.app.android;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.rest.IntentParams;
import com.rest.BriratecRestService;
import com.briratec.app.android.charts.ChartUtil;
import com.briratec.app.android.features.journal.JournalManager;
import com.briratec.app.android.handler.SafeHandler;
import com.briratec.app.android.handler.SafeHandlerListener;
import com.briratec.app.android.receivers.ExtendedResultReceiver;
import com.briratec.app.constants.AndroidConstants;
import com.briratec.app.feedback.Feedback;
import com.briratec.app.model.Energy;
import com.briratec.app.model.GemsData;
import com.briratec.app.model.User;
import com.briratec.app.rootUrl.RootUrl;
import com.briratec.app.services.BackgroundService;
import com.briratec.app.util.HttpRequestUtil;
import com.briratec.app.util.SharedPreferencesUtil;

import java.net.HttpURLConnection;

import org.cocos2dx.lib.Cocos2dxActivity;

public class CCMyLandActivity extends Cocos2dxActivity implements SafeHandlerListener, DependencyInjector {

	static {
		// Loads the "game" native library when the class is first initialized, before any of the
		// native methods declared below can run.
		System.loadLibrary("game");
	}

	private Context context;

	private static final String TAG = "CCMyLandActivity";

	/**
	 * Number of timer runs per land-data save; with SAVE_INTERVAL at one minute, the data is
	 * posted about every five minutes.
	 */
	private static final int SYNC_COUNT = 5;
	private static final int SAVE_INTERVAL = 1 * 60 * 1000; // 1 minute
	private static int syncCounter = 0;

	/**
	 * Set only in handleMessage as created + earned - consumed, so created 100, earned 50,
	 * consumed 30 gives 120; it stays 0 until the first energy update arrives.
	 */
	private static long availableEnergy;

	/**
	 * Set in onCreate and cleared by leaveMyLand; syncData reports failure when it is null.
	 */
	private static CCMyLandActivity currentActivity;

	/**
	 * Guards doUnbindBackgroundService so unbindService is called at most once per bind.
	 */
	private boolean backgroundServiceBound;

	/**
	 * getGems, addGems and removeGems dereference this without a check, so onCreate must have run
	 * before they are called.
	 */
	private static GemsData gemsData;

	/**
	 * Stays null until the connection callback runs and again after a disconnect; most static
	 * senders return early while it is null.
	 */
	private static Messenger backgroundService;

	private final ServiceConnection backgroundServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(final ComponentName className,
				final IBinder service) {

			CCMyLandActivity.backgroundService = new Messenger(service);
			Log.i("INFO", "Background Service Attached.");
			try {

				// register this client with the service
				final Message msg = Message.obtain(null, BackgroundService.MSG_REGISTER_CLIENT);
				// The service replies to mMessenger, so energy and gems updates reach
				// handleMessage.
				msg.replyTo = CCMyLandActivity.this.mMessenger;
				CCMyLandActivity.backgroundService.send(msg);
				Log.i("INFO", "requesting update from service");
				// Asks for energy right after registering, so availableEnergy is filled without
				// waiting for the service to push it.
				requestBackgroundServiceUpdate();

			} catch (RemoteException e) {
				Log.e(TAG, "", e);
				// In this case the service has crashed before we could even do
				// anything with it
			}
		}

		public void onServiceDisconnected(final ComponentName className) {
			// This is called when the connection with the service has been
			// unexpectedly disconnected -- that is, its process crashed.
			backgroundService = null;
			Log.i("INFO", "Remote service Disconnected.");
		}
	};


	/**
	 * True from syncData until the sync chain ends; the result receivers report through dataSynced
	 * only while it is set, so timer saves report nothing.
	 */
	private static boolean syncingData = false;

	/**
	 * Replies sent to this messenger are handled by a SafeHandler built with this activity as its
	 * listener.
	 */
	private final Messenger mMessenger = new Messenger(new SafeHandler(this));
	private final Handler handler = new Handler();
	private RootUrl rootUrl;

	/**
	 * Each run posts itself again at the end, so it only stops when stopPeriodicTask removes the
	 * pending post.
	 */
	private final Runnable periodicTask = new Runnable() {
		public void run() {
			writeMyLand();

			// The counter cycles 1, 2, 3, 4, 0, so the save runs on every fifth call.
			syncCounter = (syncCounter + 1) % SYNC_COUNT;
			if (syncCounter == 0) {
				saveMyLandData();
			}

			handler.postDelayed(periodicTask, SAVE_INTERVAL);
		}
	};

	public static native void activityUpdated();

	public static native void dataSynced(boolean success);

	public static native void gemsReceived(boolean success);

	public static native void writeMyLand();

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Kept for the result receivers and the alert dialog built inside them.
		context = this;
		// Binding is asynchronous: onServiceConnected runs later, after the rest of onCreate.
		doBindBackgroundService();

		currentActivity = this;

		gemsData = new GemsData();
		rootUrl = new RootUrl();
		// The keys post_myland, get_gems and post_gems used below are looked up in this map.
		rootUrl.loadUrlMapFromSharedPrefs(this);

		// The first timer run comes one full interval after creation, not right away.
		handler.postDelayed(periodicTask, SAVE_INTERVAL);
	}

	private void doBindBackgroundService() {
		this.bindService(new Intent(CCMyLandActivity.this,
				BackgroundService.class), backgroundServiceConnection,
				Context.BIND_AUTO_CREATE);
		backgroundServiceBound = true;
		Log.i("INFO", "MyLand Binding to service");
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case AndroidConstants.PEDOMETER_MSG_TYPE_ACTIVITY_DATA:
			Log.i("INFO", "CCMyLandActivity activity data");
			break;
		case AndroidConstants.PEDOMETER_MSG_TYPE_ENERGY_UPDATE:
			Log.i("INFO","Got Energy Update");
			// Expects the Energy object under the "energy" key of the message data.
			Energy energy = (Energy) msg.getData().getSerializable("energy");
			availableEnergy = energy.getCreated() + energy.getEarned() - energy.getConsumed();
			activityUpdated();
			break;
		case AndroidConstants.PEDOMETER_MSG_TYPE_GEMS_UPDATE:
			Log.i("INFO","Got Gems Update");
			gemsData = (GemsData) msg.getData().getSerializable("gems");
			// Replaces a missing payload so the later gems calls have an object to work on.
			if (gemsData == null) {
				gemsData = new GemsData();
			}
			// Each gems update from the service is followed by a server fetch that is merged into
			// gemsData.
			loadGemsData();
			break;

		}
	}

	/**
	 * This screen supplies only the root URL; chart, feedback and journal helpers come back as
	 * null.
	 */
	@Override
	public ChartUtil getChartUtil() {
		return null;
	}

	@Override
	public Feedback getFeedback() {
		return null;
	}

	@Override
	public JournalManager getJournalManager() {
		return null;
	}


	@Override
	public RootUrl getRootUrl() {
		return rootUrl;
	}


	/**
	 * The reply arrives as an energy update in handleMessage; nothing is sent while the service is
	 * not connected.
	 */
	private void requestBackgroundServiceUpdate() {
		if (backgroundService != null) {
			Message msg = Message.obtain();
			msg.replyTo = mMessenger;
			msg.what = AndroidConstants.PEDOMETER_MSG_TYPE_REQUEST_ENERGY_UPDATE;

			try {
				backgroundService.send(msg);
			} catch (RemoteException e) {
				Log.e(TAG, "", e);
			}
		}

	}

	/**
	 * Unregisters before unbinding so the service stops sending to mMessenger; does nothing if no
	 * bind was made.
	 */
	private void doUnbindBackgroundService() {
		if (backgroundServiceBound) {
			if (backgroundService != null) {
				try {
					// unregister this client from the service
					Message msg = Message.obtain(null, BackgroundService.MSG_UNREGISTER_CLIENT);
					msg.replyTo = mMessenger;
					backgroundService.send(msg);
				} catch (RemoteException e) {
					Log.e(TAG, "", e);
					// There is nothing special we need to do if the service
					// has crashed.
				}
			}
			// Detach our existing connection.
			unbindService(backgroundServiceConnection);
			backgroundServiceBound = false;
			Log.i("INFO", "Unbinding.");
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The timer is stopped before unbinding so no periodic save runs after the activity is
		// destroyed.
		stopPeriodicTask();
		doUnbindBackgroundService();
	}


	/**
	 * Posts the land payload with the user fields from the "user" preferences; while syncing, the
	 * result ends the chain by calling dataSynced and clearing syncingData.
	 */
	private void saveMyLandData() {
		SharedPreferences mPrefs = getSharedPreferences("user", 0);

		final ExtendedResultReceiver resultReceiver = new ExtendedResultReceiver(
				handler, context) {
			@Override
			public void onReceiveValidResult(int resultCode, Bundle resultData) {
				if (syncingData) {
					switch (resultCode) {
					case HttpURLConnection.HTTP_OK:
						dataSynced(true);
						break;

					default:
						dataSynced(false);
						Log.e(TAG, "failure to sync myland data, http code:"
								+ resultCode);
						break;
					}
					syncingData = false;
				}
			}
		};

		final IntentParams intentParams = new IntentParams.Builder(this, rootUrl.getUrlFromMap("post_myland"), resultReceiver)
				.payload(HttpRequestUtil.contructMyLandSave(this))
				.cls(BriratecRestService.class).build();

		Intent intent = BriratecRestService.buildPostIntent(intentParams);

		User user = SharedPreferencesUtil.getUserFromSharedPref(mPrefs);
		intent = BriratecRestService.addUserFields(intent,
				user.getBriratecUserId(), user.getExpires(), user.getUserAccessToken());
		CCMyLandActivity.this.startService(intent);
	}

	/**
	 * GETs the gems from the server; an HTTP 200 response is merged into gemsData and reported,
	 * while any other code shows a dialog that reports failure only when OK is pressed.
	 */
	private void loadGemsData() {
		SharedPreferences mPrefs = getSharedPreferences("user", 0);

		final ExtendedResultReceiver resultReceiver = new ExtendedResultReceiver(
				handler, this) {
			@Override
			public void onReceiveValidResult(int resultCode, Bundle resultData) {
				switch (resultCode) {
				case HttpURLConnection.HTTP_OK:
					String updateString = BriratecRestService
							.getResponseStringFromBundle(resultData);
					boolean success = gemsData.updateGems(updateString);
					gemsReceived(success);
					break;

				default:
					final AlertDialog alertDialog = new AlertDialog.Builder(
							CCMyLandActivity.this.context)
							.setTitle(R.string.server_error)
							.setMessage(R.string.MYLAND_LOAD_ERROR)
							.setPositiveButton(R.string.EVENT_MESSAGE_ACTION_OK,
									new DialogInterface.OnClickListener() {
										public void onClick(
												final DialogInterface dialog,
												final int which) {
											gemsReceived(false);
										}
									}).create();
					alertDialog.show();
					break;
				}
			}
		};

		final IntentParams intentParams = new IntentParams.Builder(this, rootUrl.getUrlFromMap("get_gems"), resultReceiver)
				.cls(BriratecRestService.class).build();

		Intent intent = BriratecRestService.buildGetIntent(intentParams);
		User user = SharedPreferencesUtil.getUserFromSharedPref(mPrefs);
		intent = BriratecRestService.addUserFields(intent,
				user.getBriratecUserId(), user.getExpires(), user.getUserAccessToken());
		CCMyLandActivity.this.startService(intent);
	}

	/**
	 * First step of a sync: unsynced gems are posted first and the land save follows only on HTTP
	 * 200; with nothing to post, it goes straight to the land save, but only while syncing.
	 */
	private void saveGemsData() {
		boolean postGems = gemsData != null;
		// False when gemsData is null, otherwise whatever needsSync returns.
		postGems = postGems ? gemsData.needsSync() : postGems;

		if (!postGems) {
			if (syncingData) {
				saveMyLandData();
			}
		} else {
			SharedPreferences mPrefs = getSharedPreferences("user", 0);

			final ExtendedResultReceiver resultReceiver = new ExtendedResultReceiver(handler, this) {
				@Override
				public void onReceiveValidResult(int resultCode, Bundle resultData) {
					// Records whether the post succeeded, then sends the updated gems object to
					// the service before deciding whether the sync continues.
					gemsData.gemsSynced(resultCode == HttpURLConnection.HTTP_OK);
					updateGems();
					if (syncingData) {
						if (resultCode == HttpURLConnection.HTTP_OK) {
							saveMyLandData();
						} else {
							dataSynced(false);
							syncingData = false;
							Log.e(TAG, "failure to sync gems data, http code:" + resultCode);
						}
					}
				}
			};

			ContentValues headerValues = new ContentValues();
			// The gems post carries the bundle id and the app version as extra headers.
			headerValues.put("appBundleId", "com.briratec.app.android");
			headerValues.put("appVersion", ((BriratecApplication)this.getApplication()).getVersion());

			final IntentParams intentParams = new IntentParams.Builder(this, rootUrl.getUrlFromMap("post_gems"), resultReceiver)
					.cls(BriratecRestService.class)
					.payload(gemsData.getSyncData().toString())
					.headervalues(headerValues)
					.build();

			Intent intent = BriratecRestService.buildPostIntent(intentParams);

			User user = SharedPreferencesUtil.getUserFromSharedPref(mPrefs);
			intent = BriratecRestService.addUserFields(intent, user.getBriratecUserId(), user.getExpires(), user.getUserAccessToken());
			CCMyLandActivity.this.startService(intent);
		}
	}

	public static long getEnergy() {
		return availableEnergy;
	}

	@SuppressWarnings("unused")
	public static void consumeEnergy(int energyConsumed) {
		Log.i("INFO","CCMyLandActiviy Energy Consumed" + energyConsumed);
		if (backgroundService == null) {
			return;
		}
		Message msg = Message.obtain();
		msg.arg1 = energyConsumed;
		msg.what = AndroidConstants.PEDOMETER_MSG_TYPE_CONSUME_ENERGY;
		try {
			backgroundService.send(msg);
		} catch (RemoteException e) {
			Log.e(TAG, "", e);
		}
	}

	/**
	 * Builds the same message as consumeEnergy but sets replyTo to this activity's messenger.
	 */
	private void sendConsumeEnergyMessage(int energyConsumed) {
		Message msg = Message.obtain();
		msg.replyTo = mMessenger;
		msg.arg1 = energyConsumed;
		msg.what = AndroidConstants.PEDOMETER_MSG_TYPE_CONSUME_ENERGY;
		try {
			backgroundService.send(msg);
		} catch (RemoteException e) {
			Log.e(TAG, "", e);
		}
	}


	/**
	 * Reads the count from the shared static gemsData.
	 */
	public static int getGems() {
		return gemsData.getGems();
	}

	/**
	 * Sends the whole gemsData object, serialized under "gems", so the service holds the same
	 * state; does nothing while disconnected.
	 */
	private static void updateGems() {
		if (backgroundService == null) {
			return;
		}
		Message msg = Message.obtain();
		msg.what = AndroidConstants.PEDOMETER_MSG_TYPE_UPDATE_GEMS;
		Bundle bundle = new Bundle();
		bundle.putSerializable("gems", gemsData);
		msg.setData(bundle);

		try {
			backgroundService.send(msg);
		} catch (RemoteException e) {
			Log.e(TAG, "", e);
		}
	}

	@SuppressWarnings("unused")
	public static void addGems(int amount) {
		gemsData.addGems(amount, GemsData.Type.MYLAND);
		updateGems();
	}

	@SuppressWarnings("unused")
	public static void removeGems(int amount) {
		gemsData.removeGems(amount, GemsData.Type.MYLAND);
		updateGems();
	}

	@SuppressWarnings("unused")
	public static void requestGems() {
		if (backgroundService == null) {
			return;
		}
		Message msg = Message.obtain();
		msg.what = AndroidConstants.PEDOMETER_MSG_TYPE_REQUEST_GEMS_UPDATE;

		try {
			backgroundService.send(msg);
		} catch (RemoteException e) {
			Log.e(TAG, "", e);
		}
	}

	@SuppressWarnings("unused")
	public static void syncData() {
		if (currentActivity != null) {
			currentActivity.stopPeriodicTask();
			syncingData = true;
			currentActivity.saveGemsData();
		} else {
			dataSynced(false);
		}
	}

	@SuppressWarnings("unused")
	public static void leaveMyLand() {
		if (currentActivity != null) {
			currentActivity.finish();
		}
		currentActivity = null;
	}

	/**
	 * Removes only the pending posts of periodicTask from this handler.
	 */
	private void stopPeriodicTask() {
		handler.removeCallbacks(periodicTask);
	}
}
