/*
 * Shows the friends leaderboard in a pull-to-refresh list and opens profiles and the add-friends
 * screen. onCreateView builds the adapter around the friends list. onActivityCreated reads the
 * signed-in user from the "user" argument, wires it into the adapter and fills the list from data
 * SocialManager has stored. A swipe only asks SocialManager to load the leaderboard, friends and
 * pending requests; the list is rebuilt only when loadLeaderboard runs again, either directly or
 * through reloadLeaderboardData. pendingInviteCount is shared by loadLeaderboard, the adapter's
 * rank numbering and updateActivityData.
 */
package com.briratec.app.android.leaderboard;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.briratec.app.android.R;
import com.briratec.app.android.BriratecMainActivity;
import com.briratec.app.manager.SocialManager;
import com.briratec.app.model.ActivityData;
import com.briratec.app.model.Motion;
import com.briratec.app.model.User;
import com.briratec.app.util.DateUtil;

import java.util.ArrayList;

public class LeaderboardFragment extends Fragment implements LeaderboardArrayAdapter.LeaderboardArrayAdapterCallback {

    public static final String FRAGMENT_TAG = "fragment_LEADERBOARD";

    private LeaderboardArrayAdapter arrayAdapter;
    private ArrayList<User> friends;
    private User me;
    private int pendingInviteCount = 0;
    private SwipeRefreshLayout leaderboardFrame;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View returnView = inflater.inflate(R.layout.leaderboard_listview, container, false);

        leaderboardFrame = (SwipeRefreshLayout) returnView.findViewById(R.id.leaderboardFrame);
        leaderboardFrame.setColorSchemeColors(getResources().getColor(R.color.sleep_start),
                getResources().getColor(R.color.distance_start),
                getResources().getColor(R.color.minutes_start),
                getResources().getColor(R.color.calories_start));

        leaderboardFrame.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
               fetchData();
            }
        });
        // The add-friend button lives in the activity's layout, not this fragment's, so the
        // activity view must already contain it.
        ImageButton addFriendBtn = (ImageButton) getActivity().findViewById(R.id.addFriendButton);
        addFriendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BriratecMainActivity act = (BriratecMainActivity) getActivity();
                act.switchToFragment(BriratecMainActivity.FragmentType.ADD_FRIENDS, null);

            }
        });

        friends = new ArrayList<User>();
        arrayAdapter = new LeaderboardArrayAdapter(getActivity(), friends);

        ListView lb = (ListView) returnView.findViewById(R.id.leaderboardPullToRefreshListview);
        lb.setAdapter(arrayAdapter);

        return returnView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Arguments must carry the signed-in User under "user", or me stays null for the later id
        // comparisons.
        me = (User) getArguments().getSerializable("user");

        arrayAdapter.setMe(me);
        arrayAdapter.setCallBack(this);
        loadLeaderboard();
    }


    private void fetchData() {
        SocialManager.getInstance(getActivity()).loadLeaderboard();
        SocialManager.getInstance(getActivity()).loadFriends();
        SocialManager.getInstance(getActivity()).loadPendingFriendRequests();
    }

    /**
     * Skipped while the fragment is detached, because getActivity returns null then. The toast
     * appears only for a refresh the user asked for.
     */
    public void reloadLeaderboardData(boolean userRequested) {
        if(getActivity() != null) {
            loadLeaderboard();
            if(userRequested)
                Toast.makeText(getActivity(), R.string.refreshing_leaderboard, Toast.LENGTH_SHORT).show();
        }
    }

    private void loadLeaderboard() {
        // Stops the swipe spinner first, since a reload is what ends a refresh.
        leaderboardFrame.setRefreshing(false);

        if (friends != null && arrayAdapter != null) {
            friends.clear();

            pendingInviteCount = 0;

            //fetch stored list of friends
            ArrayList<User> friendsList = SocialManager.getInstance(getActivity()).getAllFriendsOnLeaderBoard(true);

            for (User person : friendsList) {
                // Counts the request entries so the adapter can offset ranks past them.
                if (person.isRequestor()) pendingInviteCount++;
                friends.add(person);
            }

            SocialManager.getInstance(getActivity()).sortFriends(friends);

            // The adapter gets one "now" per reload, so every time-ago label in that pass uses the
            // same reference.
            arrayAdapter.setEpochSec(DateUtil.epochSec());
            arrayAdapter.setPendingRequests(pendingInviteCount);
            arrayAdapter.notifyDataSetChanged();
        }

    }

    public void updateActivityData(ActivityData ad) {
        if (friends != null && friends.size() > 0) {
            //we need to grab the active version of ourself and update the local list


            for (User persistedUser : friends) {
                // Only the entry with the signed-in user's id gets the new daily activity data;
                // all other entries are left untouched.
                if (persistedUser.getBriratecUserId() == me.getBriratecUserId()) persistedUser.getMotionState().setActivityData(ad, Motion.ActivityType.ACTIVITY_TYPE_DAILY);
            }

            //need to sort and then bring pending invites back to the top
            ArrayList<User> tmpRemoves = new ArrayList<User>();
            // The first pendingInviteCount entries are taken as the request rows and set aside, so
            // sorting only reorders ranked friends. Re-inserting each one at index 0 in turn puts
            // them back at the top in reverse order; for example, [a, b] returns as [b, a].
            for (int iter=0;iter<pendingInviteCount;iter++) tmpRemoves.add(friends.remove(0));

            SocialManager.getInstance(getActivity()).sortFriends(friends);

            for (int iter=0;iter<pendingInviteCount;iter++) friends.add(0,tmpRemoves.get(iter));

            if (arrayAdapter != null) {
                arrayAdapter.notifyDataSetChanged();
            }
        }

    }

    @Override
    public void showProfile(User u) {
        Bundle args = new Bundle();
        args.putSerializable("user", u);

        BriratecMainActivity act = (BriratecMainActivity) getActivity();
        // Tapping your own row opens MY_PROFILE and any other user opens USER_PROFILE, both with
        // the tapped user in args.
        if (me .getBriratecUserId() == u.getBriratecUserId()) {
            act.switchToFragment(BriratecMainActivity.FragmentType.MY_PROFILE, args);
        } else {
            act.switchToFragment(BriratecMainActivity.FragmentType.USER_PROFILE, args);
        }
    }


}
