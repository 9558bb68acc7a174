/*
 * Caches profile photo URLs per user id in one shared instance, filled either directly, from a
 * user's "profile_picture_url" extra, or from a Facebook id. After each batch load, every
 * registered listener is told so it can re-read URLs through getProfilePhotoUrl.
 */
package com.briratec.app.manager;

import android.content.Context;
import android.support.v4.util.LongSparseArray;

import com.briratec.app.model.Extra;
import com.briratec.app.model.User;

import java.util.ArrayList;

public class ProfilePhotoLibrary
{
    private final String TAG = "ProfilePhotoLibrary";
    /**
     * Created lazily on the first getInstance call and kept for the life of the process.
     */
    private static ProfilePhotoLibrary _instance = null;

    /**
     * A lookup for an id with no entry returns null.
     */
    private final LongSparseArray<String> photoUrlMap;
    private final ArrayList<ProfilePhotoLibraryListener> listeners;

    private ProfilePhotoLibrary()
    {
        photoUrlMap = new LongSparseArray<String>();
        listeners = new ArrayList<ProfilePhotoLibraryListener>();
    }

    public static ProfilePhotoLibrary getInstance()
    {
        if (_instance == null)
            _instance = new ProfilePhotoLibrary();

        return _instance;
    }

    public void addListener(ProfilePhotoLibraryListener photoLibraryListener)
    {
        // Duplicates are not checked, so a listener added twice is notified twice per update.
        listeners.add(photoLibraryListener);
    }

    public void removeListener(ProfilePhotoLibraryListener photoLibraryListener)
    {
        listeners.remove(photoLibraryListener);
    }

    public String getProfilePhotoUrl(long userId)
    {
        return photoUrlMap.get(userId);
    }

    public void setProfilePhotoUrl(long userId, String photoUrl)
    {
        // A null URL is ignored, so this method can never clear an existing entry.
        if (photoUrl != null)
            photoUrlMap.put(userId, photoUrl);
    }

    private void loadFacebookPhotos(ArrayList<User> userList)
    {
        for (User user : userList)
        {
            String fbId = photoUrlMap.get((int) user.getBriratecUserId());
            // Builds a Graph picture URL only when the user has no cached entry and a Facebook id
            // that is neither empty nor the text "null"; cached URLs are never replaced here.
            if (fbId == null && user.getFacebookId() != null && !user.getFacebookId().equalsIgnoreCase("") && !user.getFacebookId().equalsIgnoreCase("null"))
            {
                String photoUrl = "https://graph.facebook.com/" + user.getFacebookId() + "/picture?width=200&height=200";
                photoUrlMap.put((int) user.getBriratecUserId(), photoUrl);
            }
        }
        // Listeners are notified once per batch, even if no entry changed.
        notifyListeners();
    }

    private void notifyListeners()
    {
        for (ProfilePhotoLibraryListener photoLibraryListener : listeners)
        {
            photoLibraryListener.onPhotosUpdated();
        }
    }

    public void loadFriendPhotos(Context context, final ArrayList<User> friendList)
    {

        for (User user : friendList)
        {
            Extra extra = user.getExtra("profile_picture_url");
            if (extra != null)
            {
                String photoUrl = extra.getString("profile_picture_url", null);
                // Unlike the Facebook path, this overwrites any URL already cached for the user.
                if (photoUrl != null)
                    photoUrlMap.put((int) user.getBriratecUserId(), photoUrl);
            }
        }
        notifyListeners();
    }

    public interface ProfilePhotoLibraryListener
    {
        void onPhotosUpdated();
    }

}
