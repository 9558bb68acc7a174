/*
 * Binds each User in the shared list to a leaderboard row, reusing inflated rows through a
 * UserHolder stored in the view tag. Rows for the signed-in user, for other friends and for
 * pending friend requests get different text, colours and visible controls. Each avatar is loaded
 * asynchronously with Glide into a rounded 200-pixel bitmap. The owner must call setMe and
 * setCallBack before rows are bound or tapped, while setPendingRequests and setEpochSec drive the
 * rank numbers and time-ago labels. The accept and decline buttons change the list directly and
 * refresh the adapter.
 */
package com.briratec.app.android.leaderboard;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.briratec.app.android.R;
import com.briratec.app.android.BriratecMainActivity;
import com.briratec.app.android.chat.ChatThreadsAdapter;
import com.briratec.app.manager.ProfilePhotoLibrary;
import com.briratec.app.manager.SocialManager;
import com.briratec.app.model.User;
import com.briratec.app.util.DateUtil;
import com.briratec.app.util.ImageUtil;
import com.briratec.app.util.NumberFormatterUtil;

import java.util.ArrayList;

public class LeaderboardArrayAdapter extends ArrayAdapter<User> {


    /**
     * This is the same list object passed to the superclass, so removing from it here changes what
     * ArrayAdapter reports.
     */
    private ArrayList<User> data = null;
    private LeaderboardArrayAdapterCallback callback;
    /**
     * Reference "now" in epoch seconds for the time-ago text; it stays 0 until setEpochSec is
     * called.
     */
    private long epochSec = 0;
    private User me;
    /**
     * Number of request rows counted by the owner, subtracted from positions when numbering ranks.
     */
    private int pendingRequests;
    private final ProfilePhotoLibrary photoLibrary;

    public LeaderboardArrayAdapter(Context context, ArrayList<User> passed) {
        super(context, R.layout.leaderboard_item, passed);
        data = passed;
        photoLibrary = ProfilePhotoLibrary.getInstance();
    }

    public void setEpochSec(long time) {
        epochSec = time;
    }

    public void setCallBack(LeaderboardArrayAdapterCallback cb) {
        callback = cb;
    }

    public void setMe(User me) {
        this.me = me;
    }

    public void setPendingRequests(int requests) {
        pendingRequests = requests;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        final UserHolder holder;

        // A null convertView means a fresh row, so it is inflated and its child views are cached
        // in a holder. A recycled row reuses the holder from its tag, which is why every field
        // below is set again on each bind.
        if (view == null) {
            LayoutInflater inflater = ((Activity) getContext()).getLayoutInflater();
            view = inflater.inflate(R.layout.leaderboard_item, parent, false);

            holder = new UserHolder();

            holder.youIndicator = view.findViewById(R.id.you_indicator);
            holder.rank = (TextView) view.findViewById(R.id.leaderboardRank);
            holder.avatar = (ImageView) view.findViewById(R.id.leaderboardAvatar);
            holder.name = (TextView) view.findViewById(R.id.leaderboardName);
            holder.steps = (TextView) view.findViewById(R.id.leaderboardSteps);
            holder.lastUpdated = (TextView) view.findViewById(R.id.leaderboardLastUpdate);
            holder.acceptButton = view.findViewById(R.id.acceptButton);
            holder.declineButton = view.findViewById(R.id.declineButton);
            holder.countLabel = (TextView) view.findViewById(R.id.leaderboardCountLabel);
            holder.sentOn = (TextView) view.findViewById(R.id.sentOn);
            holder.requestLayout = view.findViewById(R.id.request_layout);
            holder.chatBubble = (ImageView) view.findViewById(R.id.chatBubble);

            view.setTag(holder);
        } else {
            holder = (UserHolder) view.getTag();
        }

        final User user = data.get(position);
        // me must have been set through setMe first, or this line throws a NullPointerException.
        if (user.getBriratecUserId() == me.getBriratecUserId()) {

            if (!"sbw".equals("acer")) holder.youIndicator.setVisibility(View.VISIBLE);
            holder.name.setText(R.string.TILES_LEADERBOARD_YOU);
            holder.steps.setTextColor(getContext().getResources().getColor(R.color.step_count_text));
            holder.steps.setText(NumberFormatterUtil.formatIntWithCommas(user.getSteps()));
            if (!"sbw".equals("acer")) holder.lastUpdated.setText(R.string.LEADERBOARD_TIME_NOW);
        } else {

            holder.youIndicator.setVisibility(View.INVISIBLE);
            holder.name.setText(user.getFirstName());
            holder.steps.setTextColor(getContext().getResources().getColor(R.color.mine_shaft));
            holder.steps.setText(NumberFormatterUtil.formatIntWithCommas(user.getSteps()));
            if (!"sbw".equals("acer")) {
                // Passes epochSec as the reference time instead of reading the clock here.
                String timeAgo = DateUtil.timeStringFromTimeStamp(getContext(), user.getLastUpdatedTimeStamp(), epochSec);
                holder.lastUpdated.setText(timeAgo);
            }
        }

        // Request rows are not ranked, so the rank is shifted by pendingRequests. With 2 pending
        // requests, position 2 shows rank 1 and position 5 shows rank 4.
        holder.rank.setText(String.valueOf((position - pendingRequests) + 1));

        if (photoLibrary != null) {
            String imageUrl = photoLibrary.getProfilePhotoUrl(user.getBriratecUserId());
            // Clearing the previous target stops an earlier, slower request made for a recycled
            // row from later painting the wrong avatar into it.
            if (holder.avatarTarget != null) Glide.clear(holder.avatarTarget);
            holder.avatarTarget = Glide.with(getContext())
                    .load(imageUrl)
                    .asBitmap()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .centerCrop()
                    .dontAnimate()
                    .into(new SimpleTarget<Bitmap>(200, 200) {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            holder.avatar.setImageBitmap(ImageUtil.getRoundedRectBitmap(resource,200));

                        }

                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                            // If the photo cannot be loaded, the bundled default photo is scaled
                            // and rounded the same way, so the row still shows a rounded avatar.
                            Bitmap returnBitmap = null;

                            Bitmap originalBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.friends_default_photo);
                            returnBitmap = ImageUtil.createScaledBitmapIfNeeded(originalBitmap, 200);

                            holder.avatar.setImageBitmap(ImageUtil.getRoundedRectBitmap(returnBitmap, 200));
                        }
                    });

        }

        // Request rows hide the ranking fields and show the accept/decline layout. The else branch
        // turns those fields back on because a recycled row may come from either kind.
        if (user.isRequestor()) {
            holder.rank.setVisibility(View.GONE);
            holder.countLabel.setVisibility(View.GONE);
            holder.steps.setVisibility(View.GONE);
            holder.lastUpdated.setVisibility(View.GONE);
            holder.requestLayout.setVisibility(View.VISIBLE);
            if (!"sbw".equals("acer")) holder.sentOn.setVisibility(View.VISIBLE);


            holder.acceptButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes the entry at the position captured at bind time, then
                    // notifyDataSetChanged rebinds the rows so every listener gets its new
                    // position.
                    SocialManager.getInstance(getContext()).acceptFriendRequest(user.getBriratecUserId());
                    data.remove(position);
                    notifyDataSetChanged();
                }
            });

            holder.declineButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SocialManager.getInstance(getContext()).declineFriendRequest(user.getBriratecUserId());
                    data.remove(position);
                    notifyDataSetChanged();
                }
            });

        } else {
            if (!"sbw".equals("acer")) {
                holder.lastUpdated.setVisibility(View.VISIBLE);
                holder.countLabel.setVisibility(View.VISIBLE);
            }
            holder.rank.setVisibility(View.VISIBLE);
            holder.steps.setVisibility(View.VISIBLE);
            holder.requestLayout.setVisibility(View.GONE);
            holder.sentOn.setVisibility(View.GONE);
            holder.chatBubble.setVisibility(View.VISIBLE);
        }

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // callback must have been set with setCallBack before a row is tapped.
                callback.showProfile(user);
            }
        });

        holder.chatBubble.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Bundle bundle = new Bundle();
                // An existing thread is passed whole along with its id. Otherwise the target user
                // id is passed and chat_thread_id stays -1.
                long chatThreadId = -1;
                ChatThreadsAdapter.ChatThread chatThread
                        = SocialManager.getInstance(getContext()).getChatThreadFromUserId(user.getBriratecUserId());
                if (chatThread != null) {
                    chatThreadId = chatThread.getChatThreadId();
                    bundle.putSerializable("chat_thread", chatThread);

                } else {
                    bundle.putLong("new_chat_target_id", user.getBriratecUserId());
                }
                bundle.putLong("chat_thread_id", chatThreadId);
                ((BriratecMainActivity) getContext()).switchToFragment(BriratecMainActivity.FragmentType.CHAT_CONVERSATION, bundle);

            }
        });


        return view;
    }

    /**
     * Holds the child views of one row plus its pending Glide target. Keeping it in the view tag
     * lets recycling skip findViewById and cancel the old image load.
     */
    static class UserHolder {
        ImageView avatar;
        TextView name;
        TextView steps;
        TextView lastUpdated;
        TextView rank;
        TextView countLabel;
        View acceptButton;
        View declineButton;
        TextView sentOn;
        View youIndicator;
        View requestLayout;
        ImageView chatBubble;
        SimpleTarget<Bitmap> avatarTarget;
    }

    /**
     * Implemented by the owner to open a user's profile when a row is tapped.
     */
    public interface LeaderboardArrayAdapterCallback {
        public void showProfile(User user);
    }
}
