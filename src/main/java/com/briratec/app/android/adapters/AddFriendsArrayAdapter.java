/*
 * Binds a list of users to add_friends_item rows, each showing a round profile photo, the full
 * name and a status button. getView reuses recycled rows through a UserHolder kept in the row's
 * tag, loads the photo with Glide from the URL that ProfilePhotoLibrary returns for the user's id,
 * and picks one of three button styles from the user's friend status string. Only the "add friend"
 * style leaves the button clickable, and a click on it passes the user's id to the callback set
 * through setCallBack. The tinted check icon and the left padding are static, so every instance
 * shares the values built by the most recent constructor call.
 */
package com.briratec.app.android.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.briratec.app.android.R;
import com.briratec.app.android.ui.transformations.CropCircleTransformation;
import com.briratec.app.manager.ProfilePhotoLibrary;
import com.briratec.app.model.User;

import java.util.ArrayList;

/**
 * Gives more details about the users.
 * Shows the user's photo, name, and request status (requests: pending, confirmed).
 */
public class AddFriendsArrayAdapter extends ArrayAdapter<User> {

    /**
     * The same list handed to the superclass; getView reads positions from this reference directly
     * instead of going through getItem.
     */
    private ArrayList<User> data = null;
    private final ProfilePhotoLibrary photoLibrary;
    /**
     * Shared by all instances and reassigned by each constructor; only the "Added" style uses it.
     */
    private static Drawable checkDrawable;
    private static final float LEFT_PADDING_DP = 10f;
    /**
     * Pixel value of LEFT_PADDING_DP for the current display, truncated by the int cast; at
     * density 1.5, 10 dp gives 15 px.
     */
    private static int leftPadding;
    /**
     * Stays null until setCallBack is called, and the click listener dereferences it, so it must
     * be set before an "add friend" button can be tapped.
     */
    private AddFriendsCallback callback;

    /**
     * Receives the BriratecUserId of the row whose "add friend" button was tapped.
     */
    public interface AddFriendsCallback{
        void addFriend(long userId);
    }

    public void setCallBack(AddFriendsCallback callback){
        this.callback = callback;
    }


    /**
     * Set up the friend status data sets and store the photoLibrary and data as fields.
     *
     * @param context  The Activity the adapter is used in.
     * @param data  The list of users to be displayed.
     */
    public AddFriendsArrayAdapter(Context context, ArrayList<User> data) {
        super(context, R.layout.add_friends_item, data);
        this.data = data;
        this.photoLibrary = ProfilePhotoLibrary.getInstance();

        // Pre-generate commonly used data objects and constants, since they're static anyway.
        checkDrawable = context.getResources().getDrawable(R.drawable.check_icon)
                .getConstantState().newDrawable().mutate();
        // The icon was cloned from its constant state and mutated first, so this green MULTIPLY
        // tint stays on this copy and does not spread to other drawables loaded from check_icon.
        checkDrawable.setColorFilter(context.getResources().getColor(R.color.briratec_green),
                PorterDuff.Mode.MULTIPLY);
        leftPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, LEFT_PADDING_DP,
                context.getResources().getDisplayMetrics());
    }

    /**
     * Creates and returns the View for the specified item in the list.
     * Displays the user photo, name, and request status.
     *
     * @param position  Position in the list to display.
     * @param convertView    View in which to insert the item data.
     * @param parent The parent the returned View is attached to
     * @return The View displayed at the specified position
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
       final UserHolder holder;

        if (row == null){
            // The adapter's context is cast to Activity here, so the constructor must be given an
            // Activity rather than another Context.
            LayoutInflater inflater = ((Activity) getContext()).getLayoutInflater();
            row = inflater.inflate(R.layout.add_friends_item, parent, false);

            holder = new UserHolder();
            holder.avatar = (ImageView) row.findViewById(R.id.searchResultAvatar);
            holder.name = (TextView) row.findViewById(R.id.searchResultName);
            holder.statusButton = (Button) row.findViewById(R.id.statusButton);
            row.setTag(holder);

        }else{
            // A recycled row already carries the holder stored by setTag when it was first
            // inflated, which avoids repeating the findViewById calls.
            holder = (UserHolder) row.getTag();
        }

        final User user = data.get(position);
        // A null entry skips all binding, so a recycled row keeps whatever the previous item set
        // on it.
        if (user != null) {
            if (photoLibrary != null) {
                String profilePhotoUrl = photoLibrary.getProfilePhotoUrl(user.getBriratecUserId());
                Glide.with(getContext())
                        .load(profilePhotoUrl)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .centerCrop()
                        .dontAnimate()
                        .bitmapTransform(new CropCircleTransformation(getContext()))
                        .into(holder.avatar);
            }

            // The name is written only when a first name exists; the last name goes into the
            // whole_name_concatenation format as it is.
            if (user.getFirstName()!= null){
                holder.name.setText(getContext().getString(R.string.whole_name_concatenation,
                                user.getFirstName(),
                                user.getLastName()));
            }

            // Resets the button on every bind, because a recycled row may have been an "add
            // friend" row; only setFriendStatusAddFriend turns clicking back on.
            holder.statusButton.setClickable(false);
            // A null status and "ALREADY_FRIENDS" both show Added, "PENDING" shows request sent,
            // and any other string, "NONE" for example, shows the add-friend button.
            if(user.getFriendStatus() == null) {
                setFriendStatusAdded(holder);
            } else if(user.getFriendStatus().equals("ALREADY_FRIENDS")) {
                setFriendStatusAdded(holder);
            } else if(user.getFriendStatus().equals("PENDING")) {
                setFriendStatusRequestSent(holder);
            } else {
                setFriendStatusAddFriend(holder);
            }

            // The listener is attached only for the add-friend style and captures this bind's
            // user, so a recycled row sends the id of the user it shows now.
            if(holder.statusButton.isClickable()) {
                holder.statusButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callback.addFriend(user.getBriratecUserId());
                    }
                });
            }
        }

        return(row);
    }

    /**
     * Besides text and colours, this style places the check icon at the start and pads the left
     * edge by leftPadding.
     */
    private void setFriendStatusAdded(UserHolder holder){
        holder.statusButton.setText(R.string.added);
        holder.statusButton.setBackgroundColor(getContext().getResources()
                .getColor(R.color.device_divider));
        holder.statusButton.setTextColor(getContext().getResources().getColor(R.color.black));
        holder.statusButton.setCompoundDrawablesRelativeWithIntrinsicBounds(
                checkDrawable, null, null, null);
        holder.statusButton.setPadding(leftPadding, 0, 0, 0);
    }

    private void setFriendStatusRequestSent(UserHolder holder) {
        holder.statusButton.setText(R.string.request_sent);
        holder.statusButton.setBackgroundColor(getContext().getResources().getColor(R.color.grayish));
        holder.statusButton.setTextColor(getContext().getResources().getColor(R.color.white));
        // Clearing the icon and padding undoes the Added style when a recycled row changes state.
        holder.statusButton.setCompoundDrawables(null, null, null, null);
        holder.statusButton.setPadding(0, 0, 0, 0);
    }

    private void setFriendStatusAddFriend(UserHolder holder) {
        holder.statusButton.setText(R.string.add_friend);
        holder.statusButton.setClickable(true);
        holder.statusButton.setBackgroundColor(getContext().getResources()
                .getColor(R.color.briratec_green));
        holder.statusButton.setTextColor(getContext().getResources().getColor(R.color.white));
        holder.statusButton.setCompoundDrawables(null, null, null, null);
        holder.statusButton.setPadding(0, 0, 0, 0);
    }

    static class UserHolder {
        ImageView avatar;
        TextView name;
        Button statusButton;
    }

}
