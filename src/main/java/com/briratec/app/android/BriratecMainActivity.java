package com.briratec.app.android;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.os.ResultReceiver;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.View;

import com.android.vending.billing.IInAppBillingService;
import com.briratec.app.android.agreements.AgreementsActivity;
import com.briratec.app.android.alarm.AlarmSetFragment;
import com.briratec.app.android.alarm.AlarmsListFragment;
import com.briratec.app.android.alarm.AlarmUtil;
import com.briratec.app.android.alertmessages.AlertMessageUtil;
import com.briratec.app.android.charts.ChartFragment;
import com.briratec.app.android.charts.ChartUtil;
import com.briratec.app.android.chat.ChatConversationFragment;
import com.briratec.app.android.chat.ChatThreadsFragment;
import com.briratec.app.android.customviews.HeaderBar;
import com.briratec.app.android.datastructures.AgreementLevel;
import com.briratec.app.android.dialogs.FirmwareUpdateDialog;
import com.briratec.app.android.features.journal.JournalManager;
import com.briratec.app.android.features.journal.JournalManagerInstance;
import com.briratec.app.android.features.settings.AppSettingsFragment;
import com.briratec.app.android.features.settings.GeneralNotificationSettingsFragment;
import com.briratec.app.android.features.settings.GoalSettingsFragment;
import com.briratec.app.android.features.settings.UserSettingsFragment;
import com.briratec.app.android.fragments.AddFriendsFragment;
import com.briratec.app.android.fragments.AppGalleryFragment;
import com.briratec.app.android.fragments.AppLinkFragment;
import com.briratec.app.android.fragments.BackableFragment;
import com.briratec.app.android.fragments.BriratecNavigationFragment;
import com.briratec.app.android.fragments.DeviceInfoFragment;
import com.briratec.app.android.fragments.DeviceOptionsFragment;
import com.briratec.app.android.fragments.InAppPurchasesFragment;
import com.briratec.app.android.fragments.TestFragment;
import com.briratec.app.android.fragments.TilesFragment;
import com.briratec.app.android.pairing.PairingFragment;
import com.briratec.app.android.fragments.TipsFragment;
import com.briratec.app.android.fragments.UpdatableFragment;
import com.briratec.app.android.fragments.UserProfileFragment;
import com.briratec.app.android.fragments.WalgreensFragment;
import com.briratec.app.android.handler.SafeHandler;
import com.briratec.app.android.handler.SafeHandlerListener;
import com.briratec.app.android.leaderboard.LeaderboardFragment;
import com.briratec.app.android.notifications.GeneralNotificationSettings;
import com.briratec.app.android.notifications.GeneralNotificationSettingsUtil;
import com.briratec.app.android.receivers.HeartRateReceiver;
import com.briratec.app.api.APIAccessUtil;
import com.briratec.app.constants.AndroidConstants;
import com.briratec.app.constants.IntentConstants;
import com.briratec.app.feedback.EmailFeedback;
import com.briratec.app.feedback.Feedback;
import com.briratec.app.firmware.FirmwareUpdateListener;
import com.briratec.app.firmware.FirmwareUpdateUtil;
import com.briratec.app.manager.SocialManager;
import com.briratec.app.manager.UpdateManager;
import com.briratec.app.model.ActivityData;
import com.briratec.app.model.User;
import com.briratec.app.model.database.table.GeneralNotificationSettingsTable;
import com.briratec.app.model.database.table.ReceiptTable;
import com.briratec.app.rootUrl.RootUrl;
import com.briratec.app.services.BackgroundService;
import com.briratec.app.util.ConfirmUserUtil;
import com.briratec.app.util.EnabledFeaturesUtil;
import com.briratec.app.util.LocationUtil;
import com.briratec.app.util.PeripheralUtil;
import com.briratec.app.util.SharedPreferencesUtil;
import com.briratec.sdk.PeripheralManager;
import com.briratec.sdk.datatypes.BriratecOperationStatus;
import com.rest.BaseRestService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The app's hub: the header bar, the side menu and the screen each FragmentType names. It keeps
 * the signed-in user, talks to the background service and hands the service's answers to the
 * screen they are for.
 */
public class BriratecMainActivity extends FragmentActivity implements DependencyInjector, SafeHandlerListener,
        SocialManager.SocialManagerListener, HeartRateReceiver, FirmwareUpdateListener {
    private static final String TAG = "BriratecMainActivity";
    private static final int REQUEST_LOCATION_SETTINGS = 3;
    private static final String BILLING_BIND = "com.android.vending.billing.InAppBillingService.BIND";

    public enum FragmentType {
        TILES(R.string.HOMESCREEN_TITLE, 0),
        PAIRING(R.string.pair_device, 0),
        DEVICE_SETTINGS(R.string.pair_device, 0),
        DEVICE_INFO(R.string.pair_device, 0),
        ADD_FRIENDS(R.string.SLIDEOUT_FIND_FRIENDS, 0),
        APP_GALLERY(R.string.SLIDEOUT_APP_GALLERY, 0),
        APP_LINK(R.string.SLIDEOUT_APP_GALLERY, 0),
        GOAL_SETTINGS(R.string.SLIDEOUT_APP_GOAL_SETTINGS, 0),
        APP_SETTINGS(R.string.SLIDEOUT_APP_SETTINGS, 0),
        USER_SETTINGS(R.string.SLIDEOUT_USER_SETTINGS, 0),
        MY_PROFILE(R.string.FRIENDS_PROFILE_TITLE, 0),
        USER_PROFILE(R.string.FRIENDS_PROFILE_TITLE, 0),
        FEEDBACK(R.string.SLIDEOUT_FEEDBACK, 0),
        TIPS(R.string.tips_and_tricks, R.id.refreshButton),
        TEST(R.string.test, 0),
        ALARM_SET(R.string.VIBRATING_ALARM_ALARMADD, 0),
        ALARMS_LIST(R.string.VIBRATING_ALARM_SUMMARY_TITLE, 0),
        CHART(R.string.steps, R.id.calendarButton),
        CHAT_CONVERSATION(R.string.CHAT_TITLE, R.id.portraitButton),
        CHAT_THREADS(R.string.CHAT_TITLE, 0),
        IN_APP_PURCHASES(R.string.TILES_STORE_TITLE, 0),
        LEADERBOARD(R.string.leaderboard_tile_title, R.id.addFriendButton),
        MY_LAND(R.string.TILES_MYLAND_GAME, 0),
        WALGREENS(R.string.WALGREENS_TITLE, 0);

        private final int titleId;
        private final int rightButtonId;

        FragmentType(int titleId, int rightButtonId) {
            this.titleId = titleId;
            this.rightButtonId = rightButtonId;
        }

        /** Kept in preferences as the home screen, so it stays as it is. */
        public String getTag() {
            return "fragment_" + name();
        }

        public static FragmentType getDefaultHomeType() {
            return TILES;
        }

        static FragmentType fromTag(String tag) {
            for (FragmentType type : values()) {
                if (type.getTag().equals(tag)) {
                    return type;
                }
            }
            return null;
        }
    }

    /** The buttons on the right of the header bar that screens use. */
    public enum RightButton {
        CALENDAR(R.id.calendarButton),
        PORTRAIT(R.id.portraitButton);

        private final int viewId;

        RightButton(int viewId) {
            this.viewId = viewId;
        }

        public int getViewId() {
            return viewId;
        }
    }

    private final Messenger messenger = new Messenger(new SafeHandler(this));
    private Messenger backgroundService;
    private boolean serviceBound;
    private IInAppBillingService billingService;
    private boolean billingBound;
    private User currentUser;
    private SharedPreferences userPrefs;
    private RootUrl rootUrl;
    private Feedback feedback;
    private ChartUtil chartUtil;
    private JournalManager journalManager;
    private boolean connected;
    private HeaderBar headerBar;
    private DrawerLayout drawerLayout;
    private BriratecNavigationFragment navigationFragment;

    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            backgroundService = new Messenger(service);
            sendMessageToBackgroundService(Message.obtain(null, BackgroundService.MSG_REGISTER_CLIENT));
            Fragment fragment = getCurrentFragment();
            if (fragment instanceof TestFragment) {
                ((TestFragment) fragment).setService(backgroundService);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            backgroundService = null;
        }
    };

    private final ServiceConnection billingConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            billingService = IInAppBillingService.Stub.asInterface(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            billingService = null;
        }
    };

    private final BroadcastReceiver localReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case IntentConstants.USER_UPDATE:
                    User updated = (User) intent.getBundleExtra(IntentConstants.BUNDLE_EXTRA).getSerializable(IntentConstants.USER);
                    if (updated != null) {
                        currentUser = updated;
                        SocialManager.getInstance(BriratecMainActivity.this).setCurrentUser(updated);
                    }
                    break;
                case "loggedout":
                    SharedPreferencesUtil.removeUserFromSharedPref(userPrefs);
                    startActivity(new Intent(BriratecMainActivity.this, RegistrationSignInActivity.class));
                    finish();
                    break;
                case "alarms_changed":
                    Fragment fragment = getCurrentFragment();
                    if (fragment instanceof AlarmsListFragment) {
                        ((AlarmsListFragment) fragment).notifyDataSetChanged();
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userPrefs = SharedPreferencesUtil.getUserPrefs(this);

        if (BuildConfig.AGREEMENT_LEVEL == AgreementLevel.REQUIRE
                && !getSharedPreferences(AgreementsActivity.AGREEMENTS_ACCEPTED, MODE_PRIVATE)
                .getBoolean(AgreementsActivity.AGREEMENTS_ACCEPTED, false)) {
            startActivity(new Intent(this, AgreementsActivity.class));
            finish();
            return;
        }
        if (SharedPreferencesUtil.getUserFromSharedPref(userPrefs) == null) {
            showSignIn();
            return;
        }

        setContentView(R.layout.activity_briratec_main);
        headerBar = (HeaderBar) findViewById(R.id.header_bar);
        headerBar.setLeftViewById(R.id.nav_button);
        headerBar.setButtonOnClickListener(R.id.nav_button, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.openDrawer(GravityCompat.START);
            }
        });
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        rootUrl = new RootUrl();
        rootUrl.loadUrlMapFromSharedPrefs(this);
        feedback = new EmailFeedback();
        chartUtil = ChartUtil.create(BuildConfig.UI_TYPE);
        journalManager = new JournalManager();
        JournalManagerInstance.getInstance().setJournalManager(journalManager);
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                showHeaderFor(getCurrentFragment());
            }
        });

        Runnable onValidUser = new Runnable() {
            @Override
            public void run() {
                currentUser = SharedPreferencesUtil.getUserFromSharedPref(userPrefs);
                showHome();
            }
        };
        if (getIntent().getBooleanExtra(IntentConstants.FROM_LOGIN, false)) {
            onValidUser.run();
            // a new sign-in takes the account's alarms from the server
            AlarmUtil.pullAlarmsFromServer(this);
        } else {
            ConfirmUserUtil.checkValidUserAndSession(this, null, userPrefs, onValidUser, new Runnable() {
                @Override
                public void run() {
                    showSignIn();
                }
            });
        }
    }

    private void showSignIn() {
        startActivity(new Intent(this, RegistrationSignInActivity.class));
        finish();
    }

    private void showHome() {
        IntentFilter filter = new IntentFilter(IntentConstants.USER_UPDATE);
        filter.addAction("loggedout");
        filter.addAction("alarms_changed");
        LocalBroadcastManager.getInstance(this).registerReceiver(localReceiver, filter);

        Intent service = new Intent(this, BackgroundService.class);
        startService(service);
        serviceBound = bindService(service, serviceConnection, Context.BIND_AUTO_CREATE);
        billingBound = bindService(new Intent(BILLING_BIND).setPackage("com.android.vending"), billingConnection,
                Context.BIND_AUTO_CREATE);
        SocialManager.getInstance(this).setCurrentUser(currentUser);
        SocialManager.getInstance(this).addSocialManagerListener(this);

        Bundle navigationArgs = new Bundle();
        navigationArgs.putLong("briratecUserId", currentUser.getBriratecUserId());
        navigationFragment = new BriratecNavigationFragment();
        navigationFragment.setArguments(navigationArgs);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.navigation_drawer, navigationFragment, BriratecNavigationFragment.FRAGMENT_TAG).commit();

        EnabledFeaturesUtil.getFeatureSetFromSharedPrefs(this);
        FragmentType home = FragmentType.fromTag(
                SharedPreferencesUtil.getHomeFragmentTag(PreferenceManager.getDefaultSharedPreferences(this)));
        Bundle args = new Bundle();
        args.putBoolean("bundle_clear_stack", true);
        switchToFragment(home != null ? home : FragmentType.getDefaultHomeType(), args);
        AlertMessageUtil.getUnexpiredAlertMessagesAndDisplayDialogs(this);
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(localReceiver);
        SocialManager.getInstance(this).removeSocialManagerListener(this);
        if (serviceBound) {
            sendMessageToBackgroundService(Message.obtain(null, BackgroundService.MSG_UNREGISTER_CLIENT));
            unbindService(serviceConnection);
        }
        if (billingBound) {
            unbindService(billingConnection);
        }
        super.onDestroy();
    }

    public User getCurrentUser() {
        return currentUser;
    }

    public void sendMessageToBackgroundService(Message message) {
        if (backgroundService == null) {
            Log.w(TAG, "service not bound, message " + message.what + " dropped");
            return;
        }
        message.replyTo = messenger;
        try {
            backgroundService.send(message);
        } catch (RemoteException e) {
            Log.e(TAG, "service gone", e);
        }
    }

    /*
     * Screens
     */

    private Fragment getCurrentFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private static FragmentType typeOf(Fragment fragment) {
        return fragment == null ? null : FragmentType.fromTag(fragment.getTag());
    }

    public void switchToFragment(FragmentType type, Bundle bundle) {
        Bundle args = bundle != null ? bundle : new Bundle();
        if (!args.containsKey("user")) {
            args.putSerializable("user", currentUser);
        }
        if (!args.containsKey("isMe")) {
            args.putBoolean("isMe", type == FragmentType.MY_PROFILE);
        }
        if (drawerLayout != null) {
            drawerLayout.closeDrawers();
        }
        switch (type) {
            case FEEDBACK:
                getFeedback().showFeedback(this, currentUser, null);
                return;
            case MY_LAND:
                startActivity(new Intent(this, CCMyLandActivity.class));
                return;
        }

        Fragment current = getCurrentFragment();
        if (typeOf(current) == type && current instanceof UpdatableFragment) {
            ((UpdatableFragment) current).setNewArguments(args);
            return;
        }
        Fragment fragment = createFragment(type);
        if (fragment == null) {
            return;
        }
        fragment.setArguments(args);
        FragmentManager manager = getSupportFragmentManager();
        boolean clearStack = args.getBoolean("bundle_clear_stack", false);
        if (clearStack) {
            manager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        android.support.v4.app.FragmentTransaction transaction = manager.beginTransaction()
                .replace(R.id.content_frame, fragment, type.getTag());
        if (!clearStack && current != null) {
            transaction.addToBackStack(type.getTag());
        }
        transaction.commit();
        manager.executePendingTransactions();
        showHeaderFor(fragment);
    }

    private Fragment createFragment(FragmentType type) {
        switch (type) {
            case TILES:
                return new TilesFragment();
            case DEVICE_SETTINGS:
                return new DeviceOptionsFragment();
            case DEVICE_INFO:
                return new DeviceInfoFragment();
            case ADD_FRIENDS:
                return new AddFriendsFragment();
            case APP_GALLERY:
                return new AppGalleryFragment();
            case APP_LINK:
                return new AppLinkFragment();
            case GOAL_SETTINGS:
                return new GoalSettingsFragment();
            case APP_SETTINGS:
                return new AppSettingsFragment();
            case USER_SETTINGS:
                return new UserSettingsFragment();
            case MY_PROFILE:
            case USER_PROFILE:
                return new UserProfileFragment();
            case TIPS:
                return new TipsFragment();
            case TEST:
                TestFragment test = new TestFragment();
                test.setService(backgroundService);
                return test;
            case ALARM_SET:
                return new AlarmSetFragment();
            case ALARMS_LIST:
                return new AlarmsListFragment();
            case CHART:
                return new ChartFragment();
            case CHAT_CONVERSATION:
                return new ChatConversationFragment();
            case CHAT_THREADS:
                return new ChatThreadsFragment();
            case IN_APP_PURCHASES:
                return new InAppPurchasesFragment();
            case LEADERBOARD:
                return new LeaderboardFragment();
            case WALGREENS:
                return new WalgreensFragment();
            case PAIRING:
                return new PairingFragment();
            default:
                return null;
        }
    }

    /**
     * Shows the title and right-hand button of the screen, and marks its menu row.
     */
    private void showHeaderFor(Fragment fragment) {
        FragmentType type = typeOf(fragment);
        if (type == null || headerBar == null) {
            return;
        }
        if (type == FragmentType.TILES) {
            headerBar.setMiddleViewById(R.id.briratecNavIcon);
        } else {
            headerBar.setMiddleViewById(R.id.briratecFragmentTitle);
            headerBar.setTitle(type.titleId);
        }
        headerBar.setRightViewById(type.rightButtonId);
        headerBar.requestLayout();
        if (navigationFragment != null && navigationFragment.getView() != null) {
            navigationFragment.setSelected(type);
        }
    }

    public void setFragmentTitle(int stringResId) {
        setFragmentTitle(getString(stringResId));
    }

    public void setFragmentTitle(String title) {
        headerBar.setMiddleViewById(R.id.briratecFragmentTitle);
        headerBar.setTitle(title);
    }

    /**
     * Back as the user presses it: a BackableFragment is asked first.
     */
    public void pressBackButton() {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = getCurrentFragment();
        if (fragment instanceof BackableFragment && ((BackableFragment) fragment).onBackPressed(this)) {
            return;
        }
        goBack();
    }

    /**
     * Back to the previous screen without asking the current one.
     */
    public void goBack() {
        if (drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawers();
        } else if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStackImmediate();
        } else {
            finish();
        }
    }

    /*
     * Messages from the background service
     */

    @Override
    public void handleMessage(Message msg) {
        Fragment fragment = getCurrentFragment();
        TilesFragment tiles = fragment instanceof TilesFragment ? (TilesFragment) fragment : null;
        if (fragment instanceof PairingFragment) {
            ((PairingFragment) fragment).handleMessage(msg);
        }
        switch (msg.what) {
            case AndroidConstants.DEVICE_INFO_RESULT:
                if (fragment instanceof DeviceOptionsFragment) {
                    ((DeviceOptionsFragment) fragment).onDataReceived(msg.getData());
                }
                break;
            case AndroidConstants.PERIPHERAL_MSG_TYPE_DEREGISTERED:
                if (fragment instanceof DeviceOptionsFragment) {
                    ((DeviceOptionsFragment) fragment).onDeviceDeregisteredFromServer(msg.arg1 == 1);
                }
                break;
            case AndroidConstants.SYNC_ALARMS:
                if (fragment instanceof AlarmsListFragment) {
                    ((AlarmsListFragment) fragment).handleSyncResult(msg.arg1 == 1);
                }
                break;
            case AndroidConstants.PERIPHERAL_MSG_TYPE_CONNECTED:
            case AndroidConstants.PERIPHERAL_MSG_TYPE_DISCONNECTED:
                connected = msg.what == AndroidConstants.PERIPHERAL_MSG_TYPE_CONNECTED;
                if (tiles != null) {
                    tiles.setConnected(connected);
                }
                break;
            case AndroidConstants.PEDOMETER_MSG_TYPE_ACTIVITY_DATA:
                ActivityData today = (ActivityData) msg.getData().getSerializable("activityData");
                if (tiles != null) {
                    tiles.updateActivity(today);
                } else if (fragment instanceof TestFragment && today != null) {
                    ((TestFragment) fragment).showSteps(today.getStepCount());
                }
                break;
            case AndroidConstants.PERIPHERAL_MSG_TYPE_OPERATION_STATUS:
                if (tiles != null) {
                    tiles.setOpStatus(new BriratecOperationStatus(msg.getData().getInt("ordinal"), msg.getData().getInt("progress")));
                }
                break;
            case AndroidConstants.PERIPHERAL_MSG_TYPE_DEVICE_INFO_RECEIVED:
                if (tiles != null) {
                    tiles.setBatteryPercent(msg.arg1);
                }
                break;
            case AndroidConstants.PERIPHERAL_MSG_TYPE_CONNECTION_STATUS:
                if (tiles != null) {
                    tiles.setSynced(SharedPreferencesUtil.getLastSync(this));
                }
                break;
            case AndroidConstants.HEART_RATE_UPDATE:
                onReceiveHeartRateData(null, msg.getData());
                break;
            case AndroidConstants.UPDATE_FEATURE_COMPLETE:
                onUpdatedFeatureSet();
                break;
            case AndroidConstants.ALERT_MESSAGES_INCOMING:
                AlertMessageUtil.getUnexpiredAlertMessagesAndDisplayDialogs(this);
                break;
            case AndroidConstants.BACKGROUND_MSG_TYPE_INSTALL_UPDATE_FINISHED:
                if (tiles != null) {
                    tiles.setHasUpdate(UpdateManager.getInstance().hasUpdate());
                }
                break;
            default:
                break;
        }
    }

    public boolean isConnected() {
        return connected;
    }

    @Override
    public void onReceiveHeartRateData(Bundle resultData, Bundle extras) {
        Fragment fragment = getCurrentFragment();
        if (fragment instanceof TilesFragment) {
            ((TilesFragment) fragment).updateHeartRate(extras.getLong("lastupdate"), extras.getInt("value"));
        }
    }

    /*
     * The device: firmware, settings pages
     */

    /**
     * Looks for new firmware for the user's device and offers to install it.
     */
    public void checkFirmwareFile(boolean userInitiated) {
        if (currentUser == null || !currentUser.hasPebbleId()) {
            return;
        }
        PeripheralManager peripheralManager = PeripheralManager.getInstance(this);
        if (!peripheralManager.isTracked(currentUser.getPebbleId())) {
            return;
        }
        PeripheralUtil.Device device = PeripheralUtil.getDeviceFromPeripheralName(currentUser.getPebbleId());
        if (device != null) {
            FirmwareUpdateUtil.updateFirmwareFile(this, this, currentUser, getString(device.getFileNameId()),
                    device.getNameId(), peripheralManager, rootUrl);
        }
    }

    @Override
    public void onFirmwareUpdateReady(final String fileName, int fileNameId) {
        UpdateManager.getInstance().setHasUpdate(true);
        Fragment fragment = getCurrentFragment();
        if (fragment instanceof TilesFragment) {
            ((TilesFragment) fragment).setHasUpdate(true);
        } else if (fragment instanceof DeviceOptionsFragment) {
            ((DeviceOptionsFragment) fragment).updateAvailable(true);
        }
        new FirmwareUpdateDialog(this, fileName, new FirmwareUpdateDialog.FirmwareUpdateCallBack() {
            @Override
            public void onInstall(String file, boolean dontShowAgain) {
                Message message = Message.obtain(null, AndroidConstants.FIRMWARE_MSG_TYPE_INSTALL_UPDATE);
                Bundle data = new Bundle();
                data.putString("filename", file);
                message.setData(data);
                sendMessageToBackgroundService(message);
            }
        }).show();
    }

    @Override
    public void onFirmwareSearchComplete(boolean success, int fileNameId) {
        Log.i(TAG, "firmware search done: " + success);
    }

    public boolean checkNewInstalledApps() {
        return SharedPreferencesUtil.getNewAppInstalled(this);
    }

    public void onWeatherAlertToggled(boolean on) {
        sendMessageToBackgroundService(Message.obtain(null, AndroidConstants.WEATHER_SETTINGS_TOGGLE_MSG,
                on ? AndroidConstants.WEATHER_SETTINGS_ON : AndroidConstants.WEATHER_SETTINGS_OFF, 0));
    }

    public void openLocationSettings() {
        startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), REQUEST_LOCATION_SETTINGS);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Fragment fragment = getCurrentFragment();
        if (requestCode == REQUEST_LOCATION_SETTINGS && LocationUtil.isLocationEnabled(this)
                && fragment instanceof DeviceOptionsFragment) {
            ((DeviceOptionsFragment) fragment).onLocationServicesTurnedOn();
        } else if (requestCode == InAppPurchasesFragment.PURCHASE_REQUEST_CODE) {
            onPurchaseResult(resultCode, data);
        }
    }

    /**
     * A purchase the store confirmed: its receipt is kept and its feature switched on.
     */
    private void onPurchaseResult(int resultCode, Intent data) {
        if (resultCode != RESULT_OK || data == null || data.getIntExtra("RESPONSE_CODE", 1) != 0) {
            Log.i(TAG, "purchase not made: " + resultCode);
            return;
        }
        String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
        try {
            JSONObject purchase = new JSONObject(purchaseData);
            InAppPurchasesFragment.Product product = InAppPurchasesFragment.Product.getProductFromProductId(purchase.getString("productId"));
            if (product == null) {
                return;
            }
            product.setPurchased(true);
            product.setPurchaseToken(purchase.getString("purchaseToken"));
            ReceiptTable.insertOrUpdateReceipt(this, product.getProductId(), purchaseData,
                    data.getStringExtra("INAPP_DATA_SIGNATURE"), currentUser.getBriratecUserId(), false);
            EnabledFeaturesUtil.enableFeaturesFromPurchases();
            Fragment fragment = getCurrentFragment();
            if (fragment instanceof InAppPurchasesFragment) {
                ((InAppPurchasesFragment) fragment).notifyDataSetChanged();
            }
        } catch (JSONException e) {
            Log.e(TAG, "bad purchase data", e);
        }
    }

    public void openNotificationAccessSettings() {
        startActivity(new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"));
    }

    public void setUpGeneralNotificationSettingsFragment() {
        GeneralNotificationSettingsUtil.populateGeneralNotificationSettingsListFromTable(this);
    }

    public void setUpGeneralNotificationSettingsFragmentCallback(ArrayList<GeneralNotificationSettings> settingsList) {
        JSONArray installedApps = new JSONArray();
        try {
            for (GeneralNotificationSettings settings : settingsList) {
                installedApps.put(GeneralNotificationSettingsUtil.toJSONObject(settings));
            }
        } catch (JSONException e) {
            Log.e(TAG, "app list", e);
        }
        Bundle args = new Bundle();
        args.putString("installedAppList", installedApps.toString());
        args.putSerializable("user", currentUser);
        GeneralNotificationSettingsFragment fragment = new GeneralNotificationSettingsFragment();
        fragment.setArguments(args);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, fragment, GeneralNotificationSettingsFragment.FRAGMENT_TAG)
                .addToBackStack(GeneralNotificationSettingsFragment.FRAGMENT_TAG).commit();
    }

    /**
     * Asks the server which apps the user had switched on, fills the table from the phone's apps
     * and shows them.
     */
    public void sendGeneralNotificationGetRequest() {
        APIAccessUtil.getGeneralNotificationSettingsRequest(this, currentUser, new ResultReceiver(null) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                GeneralNotificationSettingsUtil.populateGeneralNotificationTable(BriratecMainActivity.this,
                        resultCode == 200 ? BaseRestService.getResponseStringFromBundle(resultData) : null);
                new AsyncTask<Void, Void, ArrayList<GeneralNotificationSettings>>() {
                    @Override
                    protected ArrayList<GeneralNotificationSettings> doInBackground(Void... params) {
                        return GeneralNotificationSettingsTable.getSortedGeneralNotificationSettings(BriratecMainActivity.this);
                    }

                    @Override
                    protected void onPostExecute(ArrayList<GeneralNotificationSettings> settingsList) {
                        setUpGeneralNotificationSettingsFragmentCallback(settingsList);
                    }
                }.execute();
            }
        }, rootUrl);
    }

    public void sendGeneralNotificationPostRequest(String enabledAppsJson) {
        APIAccessUtil.postGeneralNotificationSettingsRequest(this, currentUser, logResult(), enabledAppsJson, rootUrl);
    }

    public void sendNotificationSettingsPostRequest() {
        APIAccessUtil.postNotificationSettingsRequest(this, currentUser, logResult(), rootUrl);
    }

    private static ResultReceiver logResult() {
        return new ResultReceiver(null) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                Log.i(TAG, "settings sent: " + resultCode);
            }
        };
    }

    /*
     * The rest that screens call
     */

    /**
     * Switches the debug screens on and opens the activity again with them in the menu.
     */
    public void enableTestFragmentAndRestart() {
        BriratecApplication.setDebugMode(true);
        recreate();
    }

    public IInAppBillingService getBillingService() {
        return billingService;
    }

    public void onUpdatedFeatureSet() {
        if (navigationFragment != null && navigationFragment.getListAdapter() != null) {
            navigationFragment.refreshMenu();
        }
        Fragment fragment = getCurrentFragment();
        if (fragment instanceof TilesFragment) {
            ((TilesFragment) fragment).refresh();
        }
    }

    @Override
    public void leaderboardUpdated() {
        Fragment fragment = getCurrentFragment();
        if (fragment instanceof TilesFragment) {
            ((TilesFragment) fragment).updateFriends();
        } else if (fragment instanceof LeaderboardFragment) {
            ((LeaderboardFragment) fragment).reloadLeaderboardData(false);
        }
    }

    @Override
    public void friendsUpdated() {
        leaderboardUpdated();
    }

    @Override
    public void chatThreadsUpdated(int messagesReceived) {
        Fragment fragment = getCurrentFragment();
        if (fragment instanceof TilesFragment) {
            ((TilesFragment) fragment).setNewMessagesAmount(SocialManager.getInstance(this).getUnreadMessagesCount());
        }
    }

    @Override
    public void conversationUpdated(long chatThreadId) {
        Fragment fragment = getCurrentFragment();
        if (fragment instanceof ChatConversationFragment) {
            ((ChatConversationFragment) fragment).conversationUpdated(chatThreadId);
        }
    }

    @Override
    public ChartUtil getChartUtil() {
        return chartUtil;
    }

    @Override
    public Feedback getFeedback() {
        return feedback;
    }

    @Override
    public JournalManager getJournalManager() {
        return journalManager;
    }

    @Override
    public RootUrl getRootUrl() {
        return rootUrl;
    }
}
