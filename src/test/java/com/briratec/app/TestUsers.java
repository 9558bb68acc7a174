package com.briratec.app;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.os.ResultReceiver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.briratec.app.android.BriratecMainActivity;
import com.briratec.app.android.R;
import com.briratec.app.android.fragments.InAppPurchasesFragment;
import com.briratec.app.android.RegistrationSignInActivity;
import com.briratec.app.android.receivers.ExtendedResultReceiver;
import com.briratec.app.api.APIAccessUtil;
import com.briratec.app.constants.AndroidConstants;
import com.briratec.app.model.User;
import com.briratec.app.services.BackgroundService;
import com.briratec.app.util.ParseSBWDataUtil;
import com.briratec.app.util.SharedPreferencesUtil;
import com.briratec.sdk.PeripheralManager;
import com.briratec.standin.PlayStore;
import com.briratec.standin.StandInServer;
import com.briratec.standin.Wristband;
import com.rest.BaseRestService;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

/**
 * A signed-in user, as the partner server's answer describes one, stored where the app keeps it;
 * or signed in from the sign-in screen against the server stand-in.
 */
public final class TestUsers {
    public static final String EMAIL = "ana@company.example";
    public static final String PASSWORD = "walk-more";

    private TestUsers() {
    }

    public static User signIn(Context context, String deviceName) throws JSONException {
        String device = deviceName == null ? "" : ",\"device\":{\"serial\":\"" + deviceName + "\"}";
        User user = ParseSBWDataUtil.getUserFromJSON("{\"users\":[{\"userID\":42,\"name\":\"Ana Lopez\","
                + "\"appAccess\":{\"token\":\"t0k\"},"
                + "\"personalDailyGoals\":{\"steps\":9000,\"distance\":5,\"time\":3600,\"sleep\":480,\"calories\":2100},"
                + "\"profile\":{\"gender\":\"female\",\"height\":66,\"weight\":140}" + device + "}]}", EMAIL);
        SharedPreferencesUtil.putUserIntoSharedPrefImmediate(SharedPreferencesUtil.getUserPrefs(context), user);
        return user;
    }

    /**
     * Starts the app afresh, opens the user's account on the server stand-in and signs in with it;
     * returns the main screen.
     */
    public static BriratecMainActivity signInWithAnAccount() {
        Host.newProcess();
        StandInServer.start();
        StandInServer.reset();
        StandInServer.addAccount(EMAIL, PASSWORD, "Ana Lopez");
        return (BriratecMainActivity) signInOnScreen(EMAIL, PASSWORD);
    }

    /**
     * On the store screen, buys the product as the user would: the store's purchase screen
     * answers, paid or not as the store stand-in was told.
     */
    public static void buy(BriratecMainActivity main, String productId) {
        ListView list = (ListView) main.findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((InAppPurchasesFragment.Sku) list.getAdapter().getItem(i)).getProductId().equals(productId)) {
                list.performItemClick(null, i, i);
            }
        }
        Host.idle();
        PlayStore.install().showPurchaseScreen(main);
        Host.idle();
    }

    /** Taps the home screen's first tile of this kind. */
    public static void tapTile(BriratecMainActivity main, Class<?> kind) {
        ViewGroup tiles = (ViewGroup) main.findViewById(R.id.tile_view);
        for (int i = 0; i < tiles.getChildCount(); i++) {
            if (kind.isInstance(tiles.getChildAt(i))) {
                Host.tap(tiles.getChildAt(i));
                return;
            }
        }
    }

    /** Opens the side menu's row of this title. */
    public static void openMenuRow(BriratecMainActivity main, int titleId) {
        ListView menu = (ListView) main.findViewById(R.id.navigation_drawer).findViewById(android.R.id.list);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            View row = menu.getAdapter().getView(i, null, menu);
            if (main.getString(titleId).equals(((TextView) row.findViewById(R.id.row_title)).getText().toString())) {
                menu.performItemClick(row, i, i);
            }
        }
        Host.idle();
    }

    /**
     * Signs in with email and password on the sign-in screen; returns the screen it ends on.
     */
    public static Activity signInOnScreen(String email, String password) {
        Activity signIn = Host.start(new Intent(RuntimeEnvironment.getApplication(), RegistrationSignInActivity.class));
        signIn.findViewById(R.id.buttonLoginEmail).performClick();
        Host.idle();
        ((EditText) signIn.findViewById(R.id.email_field)).setText(email);
        ((EditText) signIn.findViewById(R.id.password_field)).setText(password);
        signIn.findViewById(R.id.signin_button).performClick();
        Host.idle();
        return Host.next(signIn);
    }

    /**
     * Registers the wristband as pairing does: the server links its serial to the user and
     * answers its request to be registered, and the answer goes back to it; the user keeps it.
     */
    public static void register(BriratecMainActivity main, Wristband band) throws Exception {
        String[] authString = new String[1];
        Message client = Message.obtain(null, BackgroundService.MSG_REGISTER_CLIENT);
        client.replyTo = new Messenger(new Handler(Looper.getMainLooper(), msg -> {
            if (msg.what == AndroidConstants.PERIPHERAL_MSG_TYPE_GOT_AUTH_STRING_FROM_SDK) {
                authString[0] = msg.getData().getString("authString");
            }
            return true;
        }));
        main.bindService(new Intent(main, BackgroundService.class), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                try {
                    new Messenger(service).send(client);
                } catch (RemoteException e) {
                    throw new IllegalStateException(e);
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        Host.idle();
        User user = main.getCurrentUser();
        APIAccessUtil.verifyDeviceId(main, user, new ExtendedResultReceiver(new Handler(), main) {
            @Override
            public void onReceiveValidResult(int resultCode, Bundle resultData) {
                user.setPebbleId(band.getName());
                SharedPreferencesUtil.putUserIntoSharedPrefImmediate(SharedPreferencesUtil.getUserPrefs(main), user);
            }
        }, band.getName(), main.getRootUrl());
        PeripheralManager manager = PeripheralManager.getInstance(main);
        manager.pair("AB12", null);
        Host.idle();
        String[] parts = authString[0].split(":");
        String[] answer = new String[1];
        APIAccessUtil.authDeviceWithServer(main, user, band.getName(), parts[0], parts[1], new ResultReceiver(new Handler()) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                answer[0] = BaseRestService.getResponseStringFromBundle(resultData);
            }
        }, main.getRootUrl());
        Host.idle();
        manager.finishRegistration(manager.getPeripheral(band.getName()), new JSONObject(answer[0]).getString("authString"));
        Host.idle();
    }
}
