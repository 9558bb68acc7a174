/*
 * Keeps the availability and linked state of each external app in static fields of the LinkedApp
 * enum. It fills them from the server or from shared preferences and tells one static listener
 * when they change. getAllAvailabilities starts one request per app flagged for server lookup, and
 * each 200 reply updates that app, saves every entry as JSON and notifies the listener, so the
 * listener can fire once per reply. findWalgreensStatus updates only the WALGREENS linked flag and
 * saves nothing. loadLinkedAppSettingsFromSharedPrefs resets every entry and reapplies the saved
 * JSON.
 */
package com.briratec.app.util;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.rest.BaseRestService;
import com.briratec.app.android.receivers.ExtendedResultReceiver;
import com.briratec.app.api.APIAccessUtil;
import com.briratec.app.model.User;
import com.briratec.app.rootUrl.RootUrl;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppLinkUtil {

	private static final String TAG = "AppLinkUtil";
	private static final String AVAILABLE = "available";
	/**
	 * Only one listener is held: a later setListener call replaces the earlier one, and null turns
	 * notifications off.
	 */
	private static AppLinkUtilListener mListener;
	
	public interface AppLinkUtilListener{
		public void onLinkedAppsLoaded();
	}
	
	public static void setListener(AppLinkUtilListener listener) {
		mListener = listener;
	}

	public static void getAllAvailabilities(Context c, User user, RootUrl rootUrl) {
		//Don't get availability for WG
		for (LinkedApp app : LinkedApp.values()){
			// Of the current constants, MY_FITNESS_PAL, RUN_KEEPER and EVERY_MOVE pass this check,
			// so three requests go out and WALGREENS is skipped.
			if (app.shouldGetAvailabilityFromServer()){
				Log.i(TAG,  "requesting availability of " + app.getTag());
				
				getAvailability(c, user, app, rootUrl);
			}
		}
	}

	private static void getAvailability (final Context c, User user, final LinkedApp app, RootUrl rootUrl){
		
		// The receiver captures the requested app, so each reply is applied to the app it was sent
		// for.
		ExtendedResultReceiver r = new ExtendedResultReceiver(new Handler(), c) {

			@Override
			public void onReceiveValidResult(int resultCode, Bundle resultData) {
				JSONObject responseJson;

				switch (resultCode) {

				case 200:
					String response = BaseRestService.getResponseStringFromBundle(resultData);

					// Each case matches the what value given to one constant's constructor, so a
					// reply updates that constant. If the body is not JSON or has no readable
					// "available" boolean, the catch marks the app unavailable.
					switch (app.getWhat()) {

					case 34:

						try {
							responseJson = new JSONObject(response);
							LinkedApp.EVERY_MOVE.
									setAvailable(responseJson.getBoolean(AppLinkUtil.AVAILABLE));
							Log.i(TAG, LinkedApp.EVERY_MOVE.getTag() + " available?: " + Boolean.toString(responseJson.getBoolean(AppLinkUtil.AVAILABLE)));
						} catch (JSONException e) {
							LinkedApp.EVERY_MOVE.setAvailable(false);
							Log.e(TAG, "problem with every move available response:" + response, e);
							}
						break;

					case 28:

						try {
							responseJson = new JSONObject(response);
							LinkedApp.MY_FITNESS_PAL.
									setAvailable(responseJson.getBoolean(AppLinkUtil.AVAILABLE));
							Log.i(TAG, LinkedApp.MY_FITNESS_PAL.getTag() + " available?: " + Boolean.toString(responseJson.getBoolean(AppLinkUtil.AVAILABLE)));
						} catch (JSONException e) {
							LinkedApp.MY_FITNESS_PAL.setAvailable(false);
							Log.e(TAG, "problem with mfp available response:" + response, e);
							}

						break;

					case 31:

						try {
							responseJson = new JSONObject(response);
							LinkedApp.RUN_KEEPER.
							setAvailable(responseJson.getBoolean(AppLinkUtil.AVAILABLE));
							Log.i(TAG, LinkedApp.RUN_KEEPER.getTag() + " available?: " + Boolean.toString(responseJson.getBoolean(AppLinkUtil.AVAILABLE)));
						} catch (JSONException e) {
							LinkedApp.RUN_KEEPER.setAvailable(false);
							Log.e(TAG, "problem with runkeeper available response:" + response, e);
							}
						break;
					}
					
					// Runs on every 200 reply, whichever app answered, and writes the full state
					// of all entries, not only this one.
					saveLinkedAppSettings(c);
					if(mListener != null){
						mListener.onLinkedAppsLoaded();
					}

					break;
				// A non-200 code leaves the app's previous availability unchanged and sends no
				// notification.
				default:
					Log.e(TAG,"failure to get linkedapp " + app.getTag() + " availability, http code:" + resultCode);
				}

				
			}
		};
		
		APIAccessUtil.getAppLinkAvailability(c, user, r, app, rootUrl);
		
	}
	
	public static void findWalgreensStatus (final Context c){
		ExtendedResultReceiver r = new ExtendedResultReceiver(new Handler(), c) {

			@Override
			public void onReceiveValidResult(int resultCode, Bundle resultData) {
				switch (resultCode) {
				
				case 200:
					JSONObject responseJSON;
					String response = BaseRestService.getResponseStringFromBundle(resultData);

					try {
						responseJSON = new JSONObject(response);
						// If "linked" is absent, the previous value is kept; only a parse failure
						// forces it to false.
						if (responseJSON.has("linked"))
							LinkedApp.WALGREENS.linked = responseJSON.getBoolean("linked");
					} catch (JSONException e) {
						LinkedApp.WALGREENS.linked = false;
					}

					if(mListener != null){
						mListener.onLinkedAppsLoaded();
					}

					break;
				default:
					Log.e(TAG,"failure to get wg status, http code:" + resultCode);
				}
			}
		};
		APIAccessUtil.getWalgreensAvailability(c, r);
	}
	
	private static void saveLinkedAppSettings(Context c) {
		// Produces, for example,
		// {"linked_app_settings":[{"linked_app_tag":"mfp","available":true,"linked":false}, ...]},
		// with one object per enum constant in declaration order.
		JSONObject appLinkSettingsJSON = new JSONObject();
		JSONArray appLinkSettingsArray = new JSONArray();
		try {
			for (LinkedApp app : LinkedApp.values()) {
				JSONObject appSettings = new JSONObject();
				appSettings.put("linked_app_tag", app.getTag());
				appSettings.put(AppLinkUtil.AVAILABLE, app.available);
				appSettings.put("linked", app.linked);
				appLinkSettingsArray.put(appSettings);

			}
			appLinkSettingsJSON.put("linked_app_settings", appLinkSettingsArray);

		} catch (JSONException e) {
			Log.e(TAG, "JSONException " + e.getMessage());
		}

		Log.v(TAG, appLinkSettingsJSON.toString());
		SharedPreferencesUtil.saveAppLinkSettings(c, appLinkSettingsJSON.toString());
	}


	public static void loadLinkedAppSettingsFromSharedPrefs(Context c){
		Log.i(TAG,  "Loading linked app settings from sharedPrefs");
		// Resetting first makes any app missing from the saved array end up unavailable and
		// unlinked instead of keeping older values.
		LinkedApp.resetAll();
		JSONObject appLinkSettingsJSON = null;
		try {
			appLinkSettingsJSON = new JSONObject(SharedPreferencesUtil.getAppLinkSettings(c));
		} catch (JSONException e2) {
			Log.e(TAG, "No saved linked app settings, somehow?");
		}
		// When the stored text cannot be parsed, entries stay reset and the listener is not
		// notified.
		if (appLinkSettingsJSON != null){
			JSONArray appLinkSettingsArray;
			try {
				appLinkSettingsArray = appLinkSettingsJSON.getJSONArray("linked_app_settings");

				for(int i=0; i< appLinkSettingsArray.length();i++){
					JSONObject linkedAppJSON = appLinkSettingsArray.getJSONObject(i);

					// A missing tag throws and stops the loop, leaving earlier entries applied; an
					// unknown tag matches no constant and is ignored.
					String appName = linkedAppJSON.getString("linked_app_tag");
					LinkedApp.setAppAvailability(appName, linkedAppJSON.optBoolean("available", false));
					LinkedApp.setAppLinked(appName, linkedAppJSON.optBoolean("linked", false));
				}
			} catch (JSONException e) {

				e.printStackTrace();
			}

			// The listener is still notified after a failed array read, with whatever entries were
			// applied before the failure.
			if(mListener != null){
				mListener.onLinkedAppsLoaded();
			}
		}
	}

	/*
	 * Setter for walgreens API link
	 */

	public static void setLinkedToWalgreens(boolean isLinked) {
		LinkedApp.WALGREENS.linked = isLinked;
	}

	public static boolean isLinkedToWalgreens() {
		return LinkedApp.WALGREENS.linked;
	}


	public enum LinkedApp{

		MY_FITNESS_PAL("mfp", true, 28, "get_MFP_availability"),
		RUN_KEEPER("rk", true, 31, "get_RK_availability"),
		EVERY_MOVE("em", true, 34, "get_EM_availability"),

		/**
		 * The what value is 0 and the URL key is null because this entry fails
		 * shouldGetAvailabilityFromServer and is never requested through getAvailability.
		 */
		WALGREENS("wg", false, 0, null);

		private final String tag;
		private final int what;
		
		/**
		 * This flag is not final and has a setter, so changing it at runtime changes which apps
		 * getAllAvailabilities requests.
		 */
		private boolean getAvailabilityFromServer;

		private boolean available;
		private boolean linked;	
		
		private String availabilityUrlKey;


		LinkedApp(String tag, boolean getAvailabilityFromServer, int what, String availabilityUrlKey) {
			this.tag = tag;
			this.what = what;
			this.setGetAvailabilityFromServer(getAvailabilityFromServer);
			this.available = false;
			this.linked = false;
			this.availabilityUrlKey = availabilityUrlKey;
		}

		public String getTag() {
			return tag;
		}
		
		public boolean shouldGetAvailabilityFromServer(){
			return getAvailabilityFromServer;
		}

		public int getWhat() {
			return what;
		}

		public boolean isLinked() {
			return this.linked;
		}

		public void setAvailable(boolean b) {
			this.available = b;
		}

		public boolean isAvailable(){
			return this.available;
		}
		
		public void setGetAvailabilityFromServer(
				boolean getAvailabilityFromServer) {
			this.getAvailabilityFromServer = getAvailabilityFromServer;
		}
		public String getAvailabilityUrlKey(){
			return this.availabilityUrlKey;
		}

		public static void setAppAvailability(String appTag, boolean available){
			for (LinkedApp app : LinkedApp.values()){
				if (app.tag.equals(appTag)){
					app.setAvailable(available);
				}
			}
		}

		public static void setAppLinked(String appTag, boolean linked){
			for (LinkedApp app : LinkedApp.values()){
				if (app.tag.equals(appTag)){
					app.linked = linked;
				}
			}
		}

		public static void resetAll(){
			for (LinkedApp app : LinkedApp.values()){
				app.available = false;
				app.linked = false;
			}
		}
	}
}
