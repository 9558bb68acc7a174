package com.briratec.app.android.fragments;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.briratec.app.android.BriratecMainActivity;
import com.briratec.app.android.BuildConfig;
import com.briratec.app.android.R;
import com.briratec.app.android.features.journal.JournalTile;
import com.briratec.app.android.features.journal.JournalType;
import com.briratec.app.api.APIAccessUtil;
import com.briratec.app.manager.UpdateManager;
import com.briratec.app.model.ActivityData;
import com.briratec.app.model.Goal;
import com.briratec.app.model.Motion;
import com.briratec.app.model.User;
import com.briratec.app.tiles.ActivityProgressTile;
import com.briratec.app.tiles.ChatTile;
import com.briratec.app.tiles.CustomerSupportTile;
import com.briratec.app.tiles.DeviceTile;
import com.briratec.app.tiles.DraggableTileView;
import com.briratec.app.tiles.DraggableTileView.TileSaveType;
import com.briratec.app.tiles.HeartrateTile;
import com.briratec.app.tiles.LeaderboardTile;
import com.briratec.app.tiles.MyLandTile;
import com.briratec.app.tiles.StoreTile;
import com.briratec.app.tiles.Tile;
import com.briratec.app.tiles.WalgreensTile;
import com.briratec.app.util.AppLinkUtil;
import com.briratec.app.util.EnabledFeaturesUtil.Feature;
import com.briratec.app.util.PeripheralUtil;
import com.briratec.app.util.SharedPreferencesUtil;
import com.briratec.sdk.datatypes.BriratecOperationStatus;

import java.util.ArrayList;
import java.util.List;

/**
 * The TILES home screen: the tiles that the feature set and the saved order name, in that
 * order. A tap on a tile opens its screen; a long press drags it elsewhere.
 */
public class TilesFragment extends Fragment {
    public static final String FRAGMENT_TAG = "fragment_TILES";

    private DraggableTileView tileView;

    /**
     * Opens the screen a tapped tile names.
     */
    public class FragmentLauncher implements Runnable {
        private BriratecMainActivity.FragmentType fragmentType;
        private Bundle bundle;

        public void setFragmentType(BriratecMainActivity.FragmentType fragmentType) {
            this.fragmentType = fragmentType;
        }

        public void setBundle(Bundle bundle) {
            this.bundle = bundle;
        }

        @Override
        public void run() {
            if (fragmentType != null && getActivity() != null) {
                ((BriratecMainActivity) getActivity()).switchToFragment(fragmentType, bundle);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tiles_layout, container, false);
        tileView = (DraggableTileView) view.findViewById(R.id.tile_view);
        tileView.setFragmentLauncher(new FragmentLauncher());
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        refresh();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (tileView.isConfigChanged()) {
            SharedPreferences prefs = SharedPreferencesUtil.getUserPrefs(getActivity());
            List<TileSaveType> tiles = tileView.getListOfTiles();
            SharedPreferencesUtil.putTileConfiguration(prefs, tiles);
            APIAccessUtil.postTileConfiguration(getActivity(), getUser(), null, tiles.toString());
            tileView.setConfigChanged(false);
        }
    }

    private User getUser() {
        return ((BriratecMainActivity) getActivity()).getCurrentUser();
    }

    /**
     * Builds the tiles again, as the saved order and the feature set now say.
     */
    public void refresh() {
        if (tileView == null || getActivity() == null) {
            return;
        }
        tileView.removeAllViews();
        List<TileSaveType> order = SharedPreferencesUtil.getTileConfiguration(SharedPreferencesUtil.getUserPrefs(getActivity()));
        for (TileSaveType type : defaultTiles()) {
            if (!order.contains(type)) {
                order.add(type);
            }
        }
        User user = getUser();
        for (TileSaveType type : order) {
            if (isAvailable(type, user)) {
                Tile tile = makeTile(type, user);
                if (tile != null) {
                    tileView.addTile(tile);
                }
            }
        }
        updateActivity(user.getMotionState().getActivityData(Motion.ActivityType.ACTIVITY_TYPE_DAILY));
        setHasUpdate(UpdateManager.getInstance().hasUpdate());
        setSynced(SharedPreferencesUtil.getLastSync(getActivity()));
    }

    private static List<TileSaveType> defaultTiles() {
        List<TileSaveType> tiles = new ArrayList<>();
        tiles.add(TileSaveType.TILE_CONTENT_STEPS);
        tiles.add(TileSaveType.TILE_CONTENT_PLAY);
        tiles.add(TileSaveType.TILE_CONTENT_DISTANCE);
        tiles.add(TileSaveType.TILE_CONTENT_TIME);
        tiles.add(TileSaveType.TILE_CONTENT_CALORIES);
        tiles.add(TileSaveType.TILE_CONTENT_STAIRS);
        tiles.add(TileSaveType.TILE_CONTENT_SLEEP);
        tiles.add(TileSaveType.TILE_CONTENT_HEARTRATE);
        tiles.add(TileSaveType.TILE_CONTENT_JOURNAL_PAIN);
        tiles.add(TileSaveType.TILE_CONTENT_JOURNAL_ANXIETY);
        tiles.add(TileSaveType.TILE_CONTENT_JOURNAL_SLEEP_QUALITY);
        tiles.add(TileSaveType.TILE_CONTENT_LEADERBOARD);
        tiles.add(TileSaveType.TILE_CONTENT_CHAT);
        tiles.add(TileSaveType.TILE_CONTENT_MYLAND);
        tiles.add(TileSaveType.TILE_CONTENT_WALGREENS);
        tiles.add(TileSaveType.TILE_CONTENT_STORE);
        tiles.add(TileSaveType.TILE_CONTENT_CUSTOMER_SUPPORT);
        return tiles;
    }

    private static boolean isAvailable(TileSaveType type, User user) {
        switch (type) {
            case TILE_CONTENT_STAIRS:
                return PeripheralUtil.hasStairCountingAbilities(user.getPebbleId());
            case TILE_CONTENT_SLEEP:
                return PeripheralUtil.hasSleepCountingAbilities(user.getPebbleId());
            case TILE_CONTENT_HEARTRATE:
                return Feature.HEART_RATE.isEnabled();
            case TILE_CONTENT_JOURNAL_PAIN:
                return Feature.PAIN_JOURNAL.isEnabled();
            case TILE_CONTENT_JOURNAL_ANXIETY:
                return Feature.ANXIETY_JOURNAL.isEnabled();
            case TILE_CONTENT_JOURNAL_SLEEP_QUALITY:
                return Feature.SLEEP_JOURNAL.isEnabled();
            case TILE_CONTENT_LEADERBOARD:
                return Feature.LEADERBOARD_TILE.isEnabled();
            case TILE_CONTENT_CHAT:
                return Feature.CHAT_TILE.isEnabled();
            case TILE_CONTENT_MYLAND:
                return Feature.MYLAND.isEnabled();
            case TILE_CONTENT_WALGREENS:
                return Feature.WALGREENS_REWARDS.isEnabled();
            case TILE_CONTENT_STORE:
                return BuildConfig.BUY_ENABLED;
            case TILE_CONTENT_CUSTOMER_SUPPORT:
                return Feature.SUPPORT_TILE.isEnabled();
            case TILE_CONTENT_STEPS:
            case TILE_CONTENT_DISTANCE:
            case TILE_CONTENT_TIME:
            case TILE_CONTENT_CALORIES:
            case TILE_CONTENT_PLAY:
                return true;
            default:
                return false;
        }
    }

    private Tile makeTile(TileSaveType type, User user) {
        switch (type) {
            case TILE_CONTENT_STEPS:
                return activityTile(Goal.Category.STEP, user.getGoalSteps(), user);
            case TILE_CONTENT_STAIRS:
                return activityTile(Goal.Category.STAIR, user.getGoalStairs(), user);
            case TILE_CONTENT_DISTANCE:
                return activityTile(Goal.Category.DISTANCE, user.getConvertedGoalDistance(), user);
            case TILE_CONTENT_TIME:
                return activityTile(Goal.Category.ACTIVITY_MINUTES, user.getGoalMinutes(), user);
            case TILE_CONTENT_CALORIES:
                return activityTile(Goal.Category.CALORIE, user.getGoalCalories(), user);
            case TILE_CONTENT_SLEEP:
                return activityTile(Goal.Category.SLEEP, user.getGoalSleep() / 60, user); // the tile's goal is in hours
            case TILE_CONTENT_PLAY:
                DeviceTile deviceTile = new DeviceTile(getActivity(), null);
                deviceTile.onDeviceUpdated(PeripheralUtil.getDeviceFromPeripheralName(user.getPebbleId()));
                deviceTile.setConnected(((BriratecMainActivity) getActivity()).isConnected());
                return deviceTile;
            case TILE_CONTENT_HEARTRATE:
                return new HeartrateTile(getActivity(), null);
            case TILE_CONTENT_JOURNAL_PAIN:
                return journalTile(JournalType.PAIN, user);
            case TILE_CONTENT_JOURNAL_ANXIETY:
                return journalTile(JournalType.ANXIETY, user);
            case TILE_CONTENT_JOURNAL_SLEEP_QUALITY:
                return journalTile(JournalType.SLEEP, user);
            case TILE_CONTENT_LEADERBOARD:
                return new LeaderboardTile(getActivity(), null);
            case TILE_CONTENT_CHAT:
                return new ChatTile(getActivity(), null);
            case TILE_CONTENT_MYLAND:
                return new MyLandTile(getActivity(), null);
            case TILE_CONTENT_WALGREENS:
                WalgreensTile walgreensTile = new WalgreensTile(getActivity(), null);
                walgreensTile.changeCatagory(AppLinkUtil.isLinkedToWalgreens()
                        ? WalgreensTile.Category.SYNCED : WalgreensTile.Category.UNSYNCED);
                return walgreensTile;
            case TILE_CONTENT_STORE:
                return new StoreTile(getActivity(), null);
            case TILE_CONTENT_CUSTOMER_SUPPORT:
                return new CustomerSupportTile(getActivity());
            default:
                return null;
        }
    }

    private Tile activityTile(Goal.Category category, double goal, User user) {
        ActivityProgressTile tile = new ActivityProgressTile(getActivity(), null);
        tile.setActivity(category, user);
        tile.setGoal(goal);
        return tile;
    }

    private Tile journalTile(JournalType type, User user) {
        return new JournalTile(getActivity(), type, ((BriratecMainActivity) getActivity()).getJournalManager(), user);
    }

    /*
     * Kept current from the service's messages, through the main activity
     */

    public void updateActivity(ActivityData today) {
        if (tileView == null || today == null) {
            return;
        }
        User user = getUser();
        for (Tile tile = tileView.firstTile; tile != null; tile = tile.next) {
            if (tile instanceof ActivityProgressTile) {
                ((ActivityProgressTile) tile).updateProgress(today, user);
            } else if (tile instanceof WalgreensTile) {
                ((WalgreensTile) tile).setPoints(today);
            }
        }
    }

    private DeviceTile getDeviceTile() {
        return tileView == null ? null : (DeviceTile) tileView.getTileFromType(TileSaveType.TILE_CONTENT_PLAY);
    }

    public void setConnected(boolean connected) {
        DeviceTile deviceTile = getDeviceTile();
        if (deviceTile != null) {
            deviceTile.setConnected(connected);
        }
    }

    public void setBatteryPercent(int percent) {
        DeviceTile deviceTile = getDeviceTile();
        if (deviceTile != null) {
            deviceTile.setBatteryPercent(percent);
        }
    }

    public void setSynced(long lastSync) {
        DeviceTile deviceTile = getDeviceTile();
        if (deviceTile != null && lastSync > 0) {
            deviceTile.setSynced(lastSync);
        }
    }

    public void setOpStatus(BriratecOperationStatus status) {
        DeviceTile deviceTile = getDeviceTile();
        if (deviceTile != null) {
            deviceTile.setOpStatus(status);
        }
    }

    public void setHasUpdate(boolean hasUpdate) {
        DeviceTile deviceTile = getDeviceTile();
        if (deviceTile != null) {
            deviceTile.setHasUpdate(hasUpdate);
        }
    }

    public void updateHeartRate(long updateTime, int value) {
        HeartrateTile tile = tileView == null ? null : (HeartrateTile) tileView.getTileFromType(TileSaveType.TILE_CONTENT_HEARTRATE);
        if (tile != null) {
            tile.updateHeartRateData(updateTime, value);
        }
    }

    public void updateFriends() {
        LeaderboardTile tile = tileView == null ? null : (LeaderboardTile) tileView.getTileFromType(TileSaveType.TILE_CONTENT_LEADERBOARD);
        if (tile != null) {
            tile.onPhotosUpdated();
        }
    }

    public void setNewMessagesAmount(int amount) {
        ChatTile tile = tileView == null ? null : (ChatTile) tileView.getTileFromType(TileSaveType.TILE_CONTENT_CHAT);
        if (tile != null) {
            tile.setNewMessagesAmount(amount);
        }
    }
}
