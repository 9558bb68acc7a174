/*
 * Shows a user's profile as a dialog: the name, the avatar and a stats list that switches between
 * personal bests, daily averages and, when the user has the matching extra, lifetime totals. The
 * user and the isMe flag are read from the arguments Bundle in onCreateView. That Bundle is
 * captured in onCreate and merged by setNewArguments, so it must hold a "user" entry by then. For
 * another user who is not a requestor, an unfriend button is shown; it asks for confirmation,
 * calls the remove-friend API and, on HTTP 200, tells the host activity, dismisses itself and
 * reloads the social lists. Activity results are forwarded to the child fragments so the avatar
 * picker receives its image.
 */
package com.briratec.app.android.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.rest.BaseRestService;
import com.briratec.app.android.R;
import com.briratec.app.android.BriratecMainActivity;
import com.briratec.app.android.adapters.UserStatsArrayAdapter;
import com.briratec.app.android.dialogs.BriratecInfoDialog;
import com.briratec.app.android.receivers.ExtendedResultReceiver;
import com.briratec.app.api.APIAccessUtil;
import com.briratec.app.manager.SocialManager;
import com.briratec.app.model.ActivityData;
import com.briratec.app.model.Extra;
import com.briratec.app.model.Motion;
import com.briratec.app.model.User;
import com.briratec.app.util.NumberFormatterUtil;
import com.briratec.app.util.PeripheralUtil;
import com.briratec.app.util.WeightsAndMeasuresUtil;

import java.util.ArrayList;
import java.util.List;

public class UserProfileFragment extends DialogFragment implements UpdatableFragment {
    public static final String FRAGMENT_TAG = "fragment_USER_PROFILE";
    private User user;
    private boolean isMe;

    /**
     * Each list backs one tab of the stats list; buildEntryLists fills all three.
     */
    private ArrayList<UserStatsArrayAdapter.Entry> dailyAverages;
    /**
     * Null when the user has no lifetime extra, which also leaves its tab without a click handler.
     */
    private ArrayList<UserStatsArrayAdapter.Entry> lifetimeTotals;
    private ArrayList<UserStatsArrayAdapter.Entry> personalBests;

    /**
     * Working copy of the fragment's arguments; setNewArguments merges into it and onCreateView
     * reads from it.
     */
    private Bundle arguments;

    /**
     * The host activity when it implements the listener, otherwise null; a successful unfriend
     * notifies it.
     */
    private UserProfileFragmentOnCompleteListener listener;

    /**
     * Whatever is set here is replaced in onCreateView by the values in the arguments Bundle.
     */
    public void setUser(User user, boolean isMe) {
        this.user = user;
        this.isMe = isMe;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement the interface is logged and reported to Crashlytics,
            // and listener stays null instead of the attach failing.
            listener = (UserProfileFragmentOnCompleteListener) activity;

        } catch (ClassCastException cce) {
            Log.e(FRAGMENT_TAG, "Exception in onAttach()", cce);
            Crashlytics.getInstance().core.logException(cce);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Captured once here; Bundles that come later arrive through setNewArguments.
        arguments = getArguments();
    }

    @Override
    public void setNewArguments(Bundle info) {
        // Keys in info overwrite existing ones; with no prior arguments, info is adopted as it is;
        // a null info changes nothing.
        if (arguments != null && info != null) {
            arguments.putAll(info);
        } else if (info != null) {
            arguments = info;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without an activity, getString and the child fragment manager cannot be used, so no view
        // is built.
        if (getActivity() == null) {
            return null;
        }
        View view = inflater.inflate(R.layout.user_profile_view, container, false);
        Bundle bundle = arguments;

        // arguments must be non-null and hold a Serializable User under "user"; getBoolean gives
        // false for a missing "isMe".
        user = (User) bundle.getSerializable("user");

        isMe = bundle.getBoolean("isMe");

        TextView userName = (TextView) view.findViewById(R.id.profileName);
        String lastName = user.getLastName();
        // Other users show only a last initial, e.g. "Smith" becomes "S"; an empty last name is
        // left empty.
        if (!isMe && lastName.length() > 0) {
            lastName = lastName.substring(0, 1);
        }
        userName.setText(String.format(getString(R.string.whole_name_concatenation), user.getFirstName(), lastName));

        Log.i("INFO", "showing profile for " + userName.getText() + " " + user.getBriratecUserId());

        // Looked up in the child fragment manager; setPhotoForId stores the id even if the
        // avatar's view is not built yet, and the avatar loads the photo later.
        final UserAvatarFragment picture = (UserAvatarFragment) getChildFragmentManager().findFragmentById(R.id.profileAvatar);
        picture.setPhotoForId(user.getBriratecUserId());

        // Only for other users who are not requestors; the same case also locks the avatar against
        // changes.
        if (!isMe && !user.isRequestor()) {
            final ImageButton unfriendButton = (ImageButton) view.findViewById(R.id.profileUnfriendButton);
            unfriendButton.setVisibility(View.VISIBLE);

            unfriendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.i("INFO", "showing profile for " + user.getBriratecUserId());
                    final BriratecInfoDialog dialog = new BriratecInfoDialog(getActivity());
                    dialog.setOptionalMode();
                    dialog.setMessage(R.string.FRIENDS_UNFRIEND_MESSAGE, user.getFirstName());
                    dialog.setPositiveButton(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Sends the request first, then closes the confirmation; the reply
                            // arrives later on the receiver.
                            unfriendRequest(user.getBriratecUserId());
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }
            });
            picture.setNotChangeable();
        }
        buildListView(view);
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // loop through children and call their onActivityRestult Methods.
        List<Fragment> listFragments = getChildFragmentManager().getFragments();
        if (listFragments != null) {
            // Every child gets every result, so each child must check the request code itself;
            // UserAvatarFragment does this and also requires RESULT_OK.
            for (Fragment fragment : listFragments) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    private void buildListView(View view) {
        // Must run first, because the adapter and the click handlers read the lists it fills.
        buildEntryLists();

        final ListView statsList = (ListView) view.findViewById(R.id.profileStats);

        // One adapter is shared by all tabs, and each tab swaps its backing list; personal bests
        // is the starting tab, matching the selection set below.
        final UserStatsArrayAdapter profileAdapter = new UserStatsArrayAdapter(personalBests);
        final View personalBestView = view.findViewById(R.id.personal_best);
        final View averagesView = view.findViewById(R.id.daily_average);
        final View lifetimeTotalsView = view.findViewById(R.id.lifetime_total);


        personalBestView.setSelected(true);
        personalBestView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                personalBestView.setSelected(true);
                averagesView.setSelected(false);
                lifetimeTotalsView.setSelected(false);
                profileAdapter.setArrayList(personalBests);
            }
        });


        averagesView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                personalBestView.setSelected(false);
                averagesView.setSelected(true);
                lifetimeTotalsView.setSelected(false);
                profileAdapter.setArrayList(dailyAverages);
            }
        });

        // The lifetime tab is made visible and clickable only when its extra exists.
        if (lifetimeTotals != null) {
            lifetimeTotalsView.setVisibility(View.VISIBLE);
            lifetimeTotalsView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    personalBestView.setSelected(false);
                    averagesView.setSelected(false);
                    lifetimeTotalsView.setSelected(true);
                    profileAdapter.setArrayList(lifetimeTotals);
                }
            });
        }

        statsList.setAdapter(profileAdapter);
    }

    private void buildEntryLists() {
        // Without motion state, both lists are built from a fresh ActivityData, so the tabs still
        // get rows.
        if (user.getMotionState() != null) {
            personalBests = makeActivityDataList(user.getMotionState().getActivityData(Motion.ActivityType.ACTIVITY_TYPE_PERSONALBEST));
            dailyAverages = makeActivityDataList(user.getMotionState().getActivityData(Motion.ActivityType.ACTIVITY_TYPE_DAILYAVERAGE));
        } else {
            personalBests = makeActivityDataList(null);
            dailyAverages = makeActivityDataList(null);
        }
        // Lifetime rows come from the "thirtyDayAverages" extra, with 0 passed as the fallback for
        // each missing key.
        Extra lifeTimeTotalsExtra = user.getExtra("thirtyDayAverages");
        if (lifeTimeTotalsExtra != null) {
            lifetimeTotals = new ArrayList<>();
            lifetimeTotals.add(new UserStatsArrayAdapter.Entry(R.string.steps, String.valueOf(lifeTimeTotalsExtra.getInt("steps", 0)), R.drawable.foot_icon));
            lifetimeTotals.add(new UserStatsArrayAdapter.Entry(R.string.calories, String.valueOf(lifeTimeTotalsExtra.getInt("calories", 0)), R.drawable.calorie_icon));
            double kilometers = lifeTimeTotalsExtra.getDouble("distance", 0.0); //extra is always in metric
            // Units 0 gives the metric title with the value truncated to an int, e.g. 12.8 shows
            // as 12; any other unit converts to miles before truncating.
            if (user.getProfile().getUnits() == 0) {
                lifetimeTotals.add(new UserStatsArrayAdapter.Entry(R.string.TILES_DISTANCE_METRIC_TITLE, String.valueOf((int) kilometers), R.drawable.distance_icon));
            } else {
                lifetimeTotals.add(new UserStatsArrayAdapter.Entry(R.string.TILES_DISTANCE_IMPERIAL_TITLE,
                        String.valueOf((int) WeightsAndMeasuresUtil.convertToImperialMiles(kilometers)), R.drawable.distance_icon));
            }
            // The "time" value is shown as read, under the minutes label.
            lifetimeTotals.add(new UserStatsArrayAdapter.Entry(R.string.minutes, String.valueOf(lifeTimeTotalsExtra.getLong("time", 0)), R.drawable.minutes_icon));
        } else {
            lifetimeTotals = null;
        }
    }

    private ArrayList<UserStatsArrayAdapter.Entry> makeActivityDataList(ActivityData data) {
        // A null data is replaced by a new ActivityData, so every row can still be built.
        ArrayList<UserStatsArrayAdapter.Entry> result = new ArrayList<>();
        if (data == null) {
            data = new ActivityData();
        }

        // build flavor
        switch ("sbw") {
            case "acer":
                result.add(new UserStatsArrayAdapter.Entry(R.string.daily_steps, String.valueOf(data.getStepCount()), R.drawable.ic_color_steps,
                        NumberFormatterUtil.formatIntWithCommas((int) user.getGoalSteps()), R.color.acer_steps_progress_text, R.color.steps_start));
                if (isMe) {
                    result.add(new UserStatsArrayAdapter.Entry(R.string.calories, NumberFormatterUtil.getOneDecimalPlaceString(data.getCalories()), R.drawable.ic_color_calories,
                            NumberFormatterUtil.formatIntWithCommas((int) user.getGoalCalories()), R.color.acer_calories_progress_text, R.color.acer_calories_goal_text));

                    if (user.getProfile().getUnits() == 0) {
                        result.add(new UserStatsArrayAdapter.Entry(R.string.TILES_DISTANCE_METRIC_TITLE, NumberFormatterUtil.getOneDecimalPlaceString(data.getDistance()), R.drawable.ic_color_distance,
                                NumberFormatterUtil.formatIntWithCommas((int) user.getGoalDistance()), R.color.acer_distance_progress_text, R.color.acer_distance_goal_text));
                    } else {
                        result.add(new UserStatsArrayAdapter.Entry(R.string.TILES_DISTANCE_IMPERIAL_TITLE, NumberFormatterUtil.getOneDecimalPlaceString(WeightsAndMeasuresUtil.convertToImperialMiles(data.getDistance())),
                                R.drawable.ic_color_distance, NumberFormatterUtil.formatIntWithCommas((int) user.getConvertedGoalDistance()), R.color.acer_distance_progress_text, R.color.acer_distance_goal_text));
                    }
                }

                // Goal minutes split for the goal label, e.g. 135 gives 2 hours and 15 minutes.
                int hours = (int) (user.getGoalMinutes() / 60);
                int minutes = (int) (user.getGoalMinutes() % 60);
                result.add(new UserStatsArrayAdapter.Entry(R.string.minutes, String.valueOf((int) data.getActivitySeconds() / 60), R.drawable.ic_color_activity,
                        String.format(getActivity().getResources().getString(R.string.sleep_goal_format), hours, minutes), R.color.acer_minutes_progress_text, R.color.acer_minutes_goal_text));
                break;
            // Chosen for the switch subject "sbw": steps first, then stairs when the device id
            // supports them, then calories and distance only on the viewer's own profile, then
            // active minutes.
            default:
                result.add(new UserStatsArrayAdapter.Entry(R.string.steps, String.valueOf(data.getStepCount()), R.drawable.foot_icon));
                if (PeripheralUtil.hasStairCountingAbilities(user.getPebbleId())) {
                    result.add(new UserStatsArrayAdapter.Entry(R.string.stairs, String.valueOf(data.getStairCount()), R.drawable.stairs_icon));
                }
                if (isMe) {
                    result.add(new UserStatsArrayAdapter.Entry(R.string.calories, NumberFormatterUtil.getOneDecimalPlaceString(data.getCalories()), R.drawable.calorie_icon));
                    if (user.getProfile().getUnits() == 0) {
                        result.add(new UserStatsArrayAdapter.Entry(R.string.TILES_DISTANCE_METRIC_TITLE, NumberFormatterUtil.getOneDecimalPlaceString(data.getDistance()), R.drawable.distance_icon));
                    } else {
                        result.add(new UserStatsArrayAdapter.Entry(R.string.TILES_DISTANCE_IMPERIAL_TITLE, NumberFormatterUtil.getOneDecimalPlaceString(WeightsAndMeasuresUtil.convertToImperialMiles(data.getDistance())), R.drawable.distance_icon));
                    }
                }
                // The cast binds before the division, so seconds become whole minutes by integer
                // division, e.g. 125 seconds shows 2.
                result.add(new UserStatsArrayAdapter.Entry(R.string.minutes, String.valueOf((int) data.getActivitySeconds() / 60), R.drawable.minutes_icon));
        }

        return result;
    }

    private void unfriendRequest(long userId) {
        // Only HTTP 200 counts as success; any other code is just logged and the dialog stays
        // open.
        ExtendedResultReceiver responseReceiver = new ExtendedResultReceiver(
                new Handler(), getActivity()) {
            @Override
            public void onReceiveValidResult(int resultCode, Bundle resultData) {
                String response = BaseRestService.getResponseStringFromBundle(resultData);
                switch (resultCode) {
                    case 200:
                        Log.i("INFO", "unfriend succeeded" + response);
                        if (listener != null) {
                            listener.onCompleteWithUnfriend();
                        }
                        // Close the fragment
                        dismiss();

                        // refresh the list
                        if (getActivity() != null) {
                            // Reloads the leaderboard and pending friend requests, then leaves the
                            // screen through the main activity's back handling.
                            SocialManager.getInstance(getActivity()).loadLeaderboard();
                            SocialManager.getInstance(getActivity()).loadPendingFriendRequests();
                            ((BriratecMainActivity) getActivity()).pressBackButton();
                        }
                        break;
                    default:
                        Log.e(FRAGMENT_TAG, "failure to unfriend, http code:" + resultCode);
                        break;
                }
            }
        };
        // Requires the host to be a BriratecMainActivity, which supplies the current user for the
        // request.
        APIAccessUtil.removeFriend(getActivity(), ((BriratecMainActivity) getActivity()).getCurrentUser(), userId, responseReceiver);
    }

    /**
     * Implemented by the host activity to learn that an unfriend succeeded; onAttach is where the
     * host is checked for it.
     */
    public interface UserProfileFragmentOnCompleteListener {
        void onCompleteWithUnfriend();
    }


}
