/*
 * Shows a user's profile photo as a circular image and, while clickable, lets the user pick a new
 * one from the device. setPhotoForId records the user id and loads the stored photo URL with Glide
 * once onCreateView has built the ImageView. If it is called before the view exists, onCreateView
 * replays it with the saved id. A tap opens a content chooser through the parent fragment, so the
 * result reaches onActivityResult only when that parent forwards it. A picked image is
 * downsampled, sent to the server, stored as the user's photo URL and shown, and the main activity
 * is told the leaderboard changed.
 */
package com.briratec.app.android.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.briratec.app.android.R;
import com.briratec.app.android.BriratecMainActivity;
import com.briratec.app.android.ui.transformations.CropCircleTransformation;
import com.briratec.app.manager.ProfilePhotoLibrary;
import com.briratec.app.manager.SocialManager;
import com.briratec.app.util.ImageUtil;

import java.io.FileNotFoundException;
import java.io.IOException;

public class UserAvatarFragment extends Fragment {
    private static final String TAG = "UserAvatar";
    private ImageView avatar;
    private static final int REQUEST_CODE_CHOOSE_PICTURE = 1;
    /**
     * -1 means no id has been given yet; onCreateView loads a photo only once an id is set.
     */
    private long userId = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ImageView view = null;
        if (getActivity() != null) {
            // The fragment's whole view is this bare ImageView, built in code rather than
            // inflated; with no activity the method returns null.
            avatar = new ImageView(getActivity(), null);
            avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setType("image/*");
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    // Started from the parent fragment, so the result goes to the parent;
                    // UserProfileFragment passes results on to its child fragments, and that is
                    // how the pick gets back here.
                    getParentFragment().startActivityForResult(
                            Intent.createChooser(intent, getString(R.string.select_picture)),
                            REQUEST_CODE_CHOOSE_PICTURE);
                }
            });
            if (userId != -1) {
                setPhotoForId(userId);
            }
            view = avatar;
        }
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // -1 is Activity.RESULT_OK, so cancelled or failed picks are ignored.
        if (resultCode == -1) {
            switch (requestCode) {
                case REQUEST_CODE_CHOOSE_PICTURE:
                    if (getActivity() != null) {
                        Uri selectedImageUri = data.getData();
                        Bitmap srcBmp = null;
                        try {
                            // Decoded with sampling aimed at 300 by 300 to keep memory low; on a
                            // read error srcBmp stays null and nothing further happens.
                            srcBmp = ImageUtil.decodeSampledBitmapFromUri(selectedImageUri, getActivity(), 300, 300);
                        } catch (FileNotFoundException e) {
                            Log.e(TAG, "problem getting image from phone", e);
                        } catch (IOException e) {
                            Log.e(TAG, "problem closing imageStream", e);
                        }

                        if (srcBmp != null) {
                            saveToServer(srcBmp);
                            // The local content URI is stored as the photo URL, so setPhotoForId
                            // below shows the picked image at once.
                            ProfilePhotoLibrary.getInstance().setProfilePhotoUrl(userId, selectedImageUri.toString());
                            ((BriratecMainActivity) getActivity()).leaderboardUpdated();
                            setPhotoForId(userId);
                        }
                    }
                    break;
            }
        }
    }

    private void saveToServer(Bitmap bm) {
        if (getActivity() == null) {
            Log.i(TAG, "no activity, can't save bitmap");
            return;
        }
        SocialManager.getInstance(getActivity()).saveProfilePicToServer(bm);
    }

    public void setPhotoForId(long briratecUserId) {
        //don't forget to update the leaderboard if changing photo.
        userId = briratecUserId;
        if (avatar != null) { //in the case that onCreateView hasn't been called this can be null. (fragment gets executed asynchronously)
            String url = ProfilePhotoLibrary.getInstance().getProfilePhotoUrl(userId);
            // Glide caches on disk with DiskCacheStrategy.ALL, center-crops the image, then clips
            // it to a circle.
            Glide.with(getActivity())
                    .load(url)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .centerCrop()
                    .bitmapTransform(new CropCircleTransformation(getActivity()))
                    .into(avatar);
        }
    }

    public void setNotChangeable() {
        // Needs onCreateView to have run first, since avatar is only created there.
        avatar.setClickable(false);
    }
}
