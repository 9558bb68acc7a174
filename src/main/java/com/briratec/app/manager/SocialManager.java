/*
 * Keeps an in-memory social cache for the current user: leaderboard entries, friends, pending
 * invitations, chat threads and per-thread message arrays, all filled by asynchronous REST calls.
 * Each load or send method passes an ExtendedResultReceiver bound to the shared handler to
 * APIAccessUtil. On HTTP 200 the receiver hands the response, the target collection and the
 * listener list to APIResponseParser, which writes into the collection in place. For the
 * leaderboard, pending-request, friend and chat-thread loads, a flag stops a second request of the
 * same kind while one is outstanding, and the receiver clears it. setCurrentUser must run before
 * any request, because every request and several receivers read me.
 */
package com.briratec.app.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.util.LongSparseArray;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.rest.BaseRestService;
import com.rest.BriratecRestService;
import com.briratec.app.android.chat.ChatThreadsAdapter.ChatThread;
import com.briratec.app.android.dialogs.BriratecProgressDialog;
import com.briratec.app.android.receivers.ExtendedResultReceiver;
import com.briratec.app.api.APIAccessUtil;
import com.briratec.app.api.APIResponseParser;
import com.briratec.app.model.Extra;
import com.briratec.app.model.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.apache.http.HttpStatus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SocialManager {
    private final String TAG = "TAG_SocialManager";
    private static SocialManager _instance;
    private final Context context;
    private final Handler handler;
    /**
     * Visibility overrides keyed by user id, consulted by isAllowed; an id with no entry counts as
     * allowed.
     */
    private final LongSparseArray<UserStatus> userStatusMap;
    /**
     * Leaderboard entries keyed by user id. loadLeaderboardFromJSON stores the current user's own
     * object here under its id when an entry is flagged "you".
     */
    private final LongSparseArray<User> leaderboardFriends;
    private final LongSparseArray<User> friends;
    /**
     * Unkeyed list, so getAllFriendsOnLeaderBoard can only prepend these users, not merge them by
     * id.
     */
    private final ArrayList<User> pendingFriends;
    private final LongSparseArray<Long> pendingFriendRequestIds; // key: userId of user who sent invitation; value: request id
    /**
     * Threads keyed by thread id. chatThreadsOrder holds the same ids in display order, and
     * getChatThreads reads threads through it, so both must be updated together.
     */
    private final LongSparseArray<ChatThread> chatThreads;
    private final ArrayList<Long> chatThreadsOrder;
    /**
     * Message arrays keyed by chat thread id, written by the parser and read back by
     * getChatMessages.
     */
    private final LongSparseArray<JSONArray> conversations;
    private final ProfilePhotoLibrary photoLibrary;
    private User me;
    private boolean loadingLeaderboard;
    private boolean loadingPendingFriends;
    private boolean loadingFriends;
    private boolean loadingChatThreads;
    private boolean loadingChatMessages;
    /**
     * Not final, because addSocialManagerListener recreates the list if it is ever null.
     */
    private ArrayList<SocialManagerListener> listeners;

    private SocialManager(Context c) {
        loadingLeaderboard = false;
        loadingPendingFriends = false;
        loadingFriends = false;
        loadingChatThreads = false;
        loadingChatMessages = false;
        // new Handler() binds to the looper of the thread that first calls getInstance, so that
        // thread must have a looper or construction throws.
        handler = new Handler();
        context = c;
        photoLibrary = ProfilePhotoLibrary.getInstance();
        userStatusMap = new LongSparseArray<UserStatus>();
        leaderboardFriends = new LongSparseArray<User>();
        friends = new LongSparseArray<User>();
        pendingFriends = new ArrayList<User>();
        pendingFriendRequestIds = new LongSparseArray<Long>();

        chatThreads = new LongSparseArray<ChatThread>();
        chatThreadsOrder = new ArrayList<Long>();
        conversations = new LongSparseArray<JSONArray>();
        listeners = new ArrayList<SocialManagerListener>();
    }

    /**
     * The context from the first call is kept for the life of the singleton; later calls ignore
     * their argument.
     */
    public static SocialManager getInstance(Context c) {
        if (_instance == null) {
            _instance = new SocialManager(c);
        }
        return _instance;
    }

    /**
     * userInfo must be non-null, since its extras are read at once. When the "profile_picture_url"
     * extra exists, its URL is registered for this user in the photo library; otherwise nothing is
     * registered.
     */
    public void setCurrentUser(User userInfo) {
        me = userInfo;
        
        // register the current user's profile photo url
        Extra profilePicUrlExtra = me.getExtra("profile_picture_url");
        if (profilePicUrlExtra != null) {
            String profilePicUrl = profilePicUrlExtra.getString("profile_picture_url", null);
            ProfilePhotoLibrary.getInstance().setProfilePhotoUrl(me.getBriratecUserId(), profilePicUrl);
        }
    }

    public User getCurrentUser() {
        return me;
    }

    /**
     * The status map is filled synchronously first so that isAllowed already filters hidden users.
     * The four requests are then sent without waiting, so their responses may arrive in any order.
     */
    public void loadAll() {
        loadUserStatusMap();
        loadLeaderboard();
        loadPendingFriendRequests();
        loadFriends();
        loadChatThreads();
    }

    // returns null if there is no user with userId in friendList
    public User getFriend(long userId) {
        return friends.get(userId);
    }
    
    /**
     * Returns a new list: pending users first when includePending is true, then leaderboard
     * entries in ascending user-id order, the key order of LongSparseArray. Callers can sort it
     * with sortFriends without disturbing the cache.
     */
    public ArrayList<User> getAllFriendsOnLeaderBoard(boolean includePending) {
        ArrayList<User> result = new ArrayList<User>();
        if (includePending) {
            for (User user : pendingFriends) {
                result.add(user);
            }
        }
        for (int i = 0; i < leaderboardFriends.size(); i++) {
            long key = leaderboardFriends.keyAt(i);
            User friend = leaderboardFriends.get(key);
            result.add(friend);
        }
        return result;
    }

    /**
     * Built from leaderboardFriends, not from the friends map that loadFriends fills, and never
     * includes pending users.
     */
    public ArrayList<User> getAllFriends() {
        ArrayList<User> result = new ArrayList<User>(leaderboardFriends.size());
        for (int i = 0; i < leaderboardFriends.size(); i++) {
            long key = leaderboardFriends.keyAt(i);
            User friend = leaderboardFriends.get(key);
            result.add(friend);
        }
        return result;
    }
    
    /**
     * A thread id in the order list with no map entry leaves a null slot in the returned array.
     */
    public ChatThread[] getChatThreads() {
        ChatThread[] result = new ChatThread[chatThreadsOrder.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = chatThreads.get(chatThreadsOrder.get(i));
        }
        return result;
    }
    
    /**
     * Counts map entries, which matches getChatThreads' length only while the map and the order
     * list hold the same ids.
     */
    public int getChatThreadCount() {
        return chatThreads.size();
    }
    
    /**
     * Counts threads, not messages: a thread counts when it is unread and its sender is not the
     * current user. For example, with three threads, two unread and one of those sent by me, the
     * result is 1.
     */
    public int getUnreadMessagesCount() {
        int unreadMessagesCount = 0;
        for (int i = 0; i < chatThreads.size(); i++) {
            ChatThread thread = chatThreads.get(chatThreads.keyAt(i));
            if (thread.isUnread() && thread.getFromUserId() != me.getBriratecUserId()) {
                unreadMessagesCount++;
            }
        }
        return unreadMessagesCount;
    }
    
    /**
     * Sorts in place, putting requestors first and then ordering by steps, highest first. For
     * example, A (requestor, 10 steps), B (500) and C (200) end up as A, B, C. Equal counts
     * compare as 0, and Collections.sort is stable, so ties keep their order. A null list is
     * ignored.
     */
    public void sortFriends(ArrayList<User> friendsToSort) {
        if (friendsToSort != null) {
            Collections.sort(friendsToSort, new Comparator<User>() {
                @Override
                public int compare(User arg0, User arg1) {
                    if (arg0.isRequestor() != arg1.isRequestor()) {
                        return arg0.isRequestor() ? -1 : 1;
                    } else {
                        if (arg0.getSteps() >= arg1.getSteps()) {
                            return arg0.getSteps() > arg1.getSteps() ? -1 : 0;
                        } else {
                            return 1;
                        }
                    }
                }
            });
        }
    }

    /**
     * An unknown id returns 0, which callers cannot tell apart from a user with zero steps.
     */
    public int getSteps(long briratecUserId) {
        User friend = leaderboardFriends.get(briratecUserId);
        if (friend != null) {
            return friend.getSteps();
        }
        return 0;
    }

    
    /**
     * The same listener can be added twice and then gets every callback twice; remove drops one
     * occurrence.
     */
    public void addSocialManagerListener(SocialManagerListener listener) {
        if (listeners == null) {
            listeners = new ArrayList<SocialManagerListener>();
        }
        listeners.add(listener);
    }

    public void removeSocialManagerListener(SocialManagerListener listener) {
        listeners.remove(listener);
    }
    
    /**
     * Marks one hard-coded id as HIDDEN. Nothing else writes this map, so every other user passes
     * isAllowed.
     */
    private void loadUserStatusMap() {
        userStatusMap.put(145704, UserStatus.HIDDEN);
    }

    public void loadLeaderboard() {
        if (!loadingLeaderboard) {
            ExtendedResultReceiver resultReceiver = new ExtendedResultReceiver(handler, context) {
                @Override
                public void onReceiveValidResult(int resultCode, Bundle resultData) {
                    String response = BaseRestService.getResponseStringFromBundle(resultData);
                    switch (resultCode) {
                    case HttpStatus.SC_OK:
                        try {
                            Log.i(TAG, "leaderboard response = " + response);
                            // The parser fills leaderboardFriends in place and notifies listeners.
                            // A JSONException is only reported to Crashlytics, and any entries
                            // already written stay.
                            APIResponseParser.parseLeaderBoardResponse(response, leaderboardFriends, me, listeners);
                        } catch (JSONException e) {
                            Crashlytics.getInstance().core.logException(e);
                        }
                        break;
                    default:
                        Log.e(TAG, "status code in leaderboard response:" + resultCode);
                    }
                    // Cleared for every status code, so a later call can retry after a failure.
                    loadingLeaderboard = false;
                }
            };
            APIAccessUtil.loadLeaderBoard(context, me, resultReceiver);
            loadingLeaderboard = true;
            Log.i(TAG, "sent leaderboard request");
        }
    }

    public void loadPendingFriendRequests() {
        if (!loadingPendingFriends) {
            ExtendedResultReceiver resultReceiver = new ExtendedResultReceiver(handler, context) {
                @Override
                public void onReceiveValidResult(int resultCode, Bundle resultData) {
                    String response = BaseRestService.getResponseStringFromBundle(resultData);
                    switch (resultCode) {
                    case HttpStatus.SC_OK:
                        try {
                            // The parser writes the response into the pendingFriends list in
                            // place.
                            APIResponseParser.parsePendingFriendRequestResponse(context, response, pendingFriends, listeners, photoLibrary);
                        } catch (JSONException e) {
                            Crashlytics.getInstance().core.logException(e);
                        }
                        break;
                    default:
                        Log.e(TAG, "failure to load pending friend requests, http code:" + resultCode);
                    }
                    loadingPendingFriends = false;
                }
            };
            APIAccessUtil.loadPendingFriendRequests(context, me, resultReceiver);
            loadingPendingFriends = true;
            Log.i(TAG, "sent pending invitation request");
        }
    }
    
    /**
     * Keyed by the id of the user who sent the invitation; returns null when none is recorded. A
     * null argument throws NullPointerException when it is unboxed.
     */
    public Long getPendingFriendRequestId(Long userId) {
        return pendingFriendRequestIds.get(userId);
    }

    public void clearPendingFriendRequestIds() {
        pendingFriendRequestIds.clear();
    }
    
    /**
     * put replaces any request id already stored for the same sender. This method is the only
     * writer of the map, and clearPendingFriendRequestIds empties it.
     */
    public void addPendingFriendRequest(Long existingFriendId, Long requestId) {
        pendingFriendRequestIds.put(existingFriendId, requestId);
    }
    
    /**
     * Has no loading flag, so repeated calls send repeated requests. On success the leaderboard
     * and pending list are reloaded. If either load is already in flight, its flag turns the
     * reload into a no-op, so the old data can remain until the next load.
     */
    public void declineFriendRequest(long pendingFriendId) {
        ExtendedResultReceiver resultReceiver = new ExtendedResultReceiver(handler, context) {
            @Override
            public void onReceiveValidResult(int resultCode, Bundle resultData) {
                switch (resultCode) {
                case HttpStatus.SC_OK:
                    loadLeaderboard();
                    loadPendingFriendRequests();
                    break;
                default:
                    Log.e(TAG, "invitation decline request failed with code:" + resultCode);
                }
            }
        };
        APIAccessUtil.declineFriendRequest(context, me, resultReceiver, pendingFriendId);
        Log.i(TAG, "declining friend request for " + pendingFriendId);
    }

    /**
     * Success reloads the leaderboard and pending requests but not the friends map, so getFriend
     * can miss the new friend until loadFriends runs.
     */
    public void acceptFriendRequest(long pendingFriendId) {
        ExtendedResultReceiver resultReceiver = new ExtendedResultReceiver(handler, context) {
            @Override
            public void onReceiveValidResult(int resultCode, Bundle resultData) {
                switch (resultCode) {
                case HttpStatus.SC_OK:
                    loadLeaderboard();
                    loadPendingFriendRequests();
                    break;
                default:
                    Log.e(TAG, "invitation accept request failed with code:" + resultCode);
                }
            }
        };
        APIAccessUtil.acceptFriendRequest(context, me, resultReceiver, pendingFriendId);
        Log.i(TAG, "accepting friend request for " + pendingFriendId);
    }

    public void loadFriends() {
        if (!loadingFriends) {
            ExtendedResultReceiver resultReceiver = new ExtendedResultReceiver(handler, context) {
                @Override
                public void onReceiveValidResult(int resultCode, Bundle resultData) {
                    String response = BaseRestService.getResponseStringFromBundle(resultData);
                    switch (resultCode) {
                    case HttpStatus.SC_OK:
                        try {
                            // The parser writes into the friends map, the source for getFriend.
                            APIResponseParser.parseLoadFriendsResponse(context, response, friends, listeners, photoLibrary);
                        } catch (JSONException e) {
                            Crashlytics.getInstance().core.logException(e);
                        }
                        break;
                    default:
                        Log.e(TAG, "failure to load friends, http code:" + resultCode);
                    }
                    loadingFriends = false;
                }
            };
            APIAccessUtil.loadFriends(context, me, resultReceiver);
            loadingFriends = true;
            Log.i(TAG, "sent friends request");
        }
    }
    
    public void loadChatThreads() {
        if (!loadingChatThreads) {
            ExtendedResultReceiver resultReceiver = new ExtendedResultReceiver(handler, context) {
                @Override
                public void onReceiveValidResult(int resultCode, Bundle resultData) {
                    switch (resultCode) {
                    case HttpStatus.SC_OK:
                        String response = BaseRestService.getResponseStringFromBundle(resultData);
                        try {
                            // The parser gets both chatThreadsOrder and chatThreads.
                            APIResponseParser.parseChatThreadsResponse(response, chatThreadsOrder, me, chatThreads, listeners);
                        } catch (JSONException e) {
                            Log.e(TAG, "exception parsing response:" + response, e);
                            Crashlytics.getInstance().core.logException(e);
                        }
                        break;
                    default:
                        Log.e(TAG, "failure to load chat threads, http code:" + resultCode);
                    }
                    loadingChatThreads = false;
                }
            };
            APIAccessUtil.loadChatThreads(context, me, resultReceiver);
            loadingChatThreads = true;
            Log.i(TAG, "sent messageBoard request");
        }
    }
    
    /**
     * Returns the first thread with exactly two participants that include userId, scanning in
     * ascending thread-id order; group threads are skipped. Passing the current user's own id
     * matches any of that user's one-to-one threads.
     */
    public ChatThread getChatThreadFromUserId(long userId) {
        for (int i = 0; i < chatThreads.size(); i++) {
            long[] userIds = chatThreads.valueAt(i).getUserIds();
            if (userIds.length == 2) {
                for (long expectedUserId : userIds) {
                    if (expectedUserId == userId) {
                        return chatThreads.valueAt(i);
                    }
                }
            }
        }
        return null;
    }

    /**
     * The flag is set and then cleared within this same call, right after dispatch, so it never
     * blocks a later call; overlapping requests for any threads are all sent.
     */
    public void loadChatMessages(final long chatThreadId) {
        if (!loadingChatMessages) {
            loadingChatMessages = true;
            ExtendedResultReceiver resultReceiver = new ExtendedResultReceiver(handler, context) {
                @Override
                public void onReceiveValidResult(int resultCode, Bundle resultData) {
                    switch (resultCode) {
                    case HttpStatus.SC_OK:
                        String response = BaseRestService.getResponseStringFromBundle(resultData);
                        try {
                            // chatThreadId is captured from the call, so the parser files the
                            // messages under the thread that was requested.
                            APIResponseParser.parseChatMessagesResponse(response, chatThreadId, conversations, listeners);
                        } catch (JSONException e) {
                            Log.e(TAG, "problem parsing chat messages", e);
                            Crashlytics.getInstance().core.logException(e);
                        }
                        break;
                    default:
                        Log.e(TAG, "failure to load chat messages, http code:" + resultCode);
                    }
                }
            };
            APIAccessUtil.loadChatMessages(context, me, resultReceiver, chatThreadId);
            loadingChatMessages = false;
        }
    }

    /**
     * Returns null until messages for that thread have been parsed.
     */
    public JSONArray getChatMessages(long chatThreadId) {
        return conversations.get(chatThreadId);
    }

    /**
     * A non-cancelable progress dialog is shown after dispatch and dismissed in the receiver for
     * any status code.
     */
    public void sendMessageToNewUser(final long toUserId, String message) throws JSONException {
        final BriratecProgressDialog progressDialog = new BriratecProgressDialog(context);
        progressDialog.setCancelable(false);
        ExtendedResultReceiver resultReceiver = new ExtendedResultReceiver(handler, context) {
            @Override
            public void onReceiveValidResult(int resultCode, Bundle resultData) {
                switch (resultCode) {
                case HttpStatus.SC_OK:
                    String response = BriratecRestService.getResponseStringFromBundle(resultData);
                    try {
                        // The parser stores the messages and gets the listeners before the new
                        // thread is added to chatThreads and chatThreadsOrder below.
                        long chatThreadId = APIResponseParser.parseNewUserMessageResponse(response, conversations, listeners);
                        // The new id goes at the end of chatThreadsOrder, so the thread is listed
                        // last until the next loadChatThreads. append is the fast path when the
                        // key exceeds all existing keys and otherwise acts like put.
                        chatThreads.append(chatThreadId, new ChatThread(me.getBriratecUserId(), toUserId, chatThreadId));
                        chatThreadsOrder.add(Long.valueOf(chatThreadId));
                    } catch (JSONException e) {
                        Crashlytics.getInstance().core.logException(e);
                    }
                    break;
                default:
                    Log.e(TAG, "failure to send message to new user, http code:" + resultCode);
                }
                progressDialog.dismiss();
            }
        };
        APIAccessUtil.sendMessageToNewUser(context, me, resultReceiver, toUserId, message);
        progressDialog.show();
    }
    
    /**
     * The reply is parsed as messages for chatThreadId, the same path loadChatMessages uses. This
     * method shows no dialog and has no loading flag.
     */
    public void sendMessageToExistingThread(final long chatThreadId, final String message) throws JSONException {
        ExtendedResultReceiver resultReceiver = new ExtendedResultReceiver(handler, context) {
            @Override
            public void onReceiveValidResult(int resultCode, Bundle resultData) {
                switch (resultCode) {
                case HttpStatus.SC_OK:
                    String response = BriratecRestService.getResponseStringFromBundle(resultData);
                    try {
                        APIResponseParser.parseChatMessagesResponse(response, chatThreadId, conversations, listeners);
                    } catch (JSONException e) {
                        Crashlytics.getInstance().core.logException(e);
                    }
                    break;
                default:
                    Log.e(TAG, "failure to send message to existing thread, http code:" + resultCode);
                }
            }
        };
        APIAccessUtil.sendMessageToExistingThread(context, me, resultReceiver, chatThreadId, message);
    }
    
    /**
     * Clears the leaderboard and rebuilds it synchronously. Users hidden by isAllowed, which
     * checks the parsed id, are skipped. For example, [{"you":true,…},{user 7}] yields the entries
     * me and user 7. A JSONException partway through leaves a partial map, and listeners are not
     * notified.
     */
    public void loadLeaderboardFromJSON(JSONArray leaderboard) throws JSONException {
        Log.i(TAG, "loading leaderboard from JSON");
        leaderboardFriends.clear();
        for (int i = 0; i < leaderboard.length(); i++) {
            JSONObject friendJSON = leaderboard.getJSONObject(i);
            User friend = new User(friendJSON);
            if (isAllowed(friend)) {
                if (friendJSON.optBoolean("you", false)) {
                    // The existing me object is stored instead of the parsed copy, so readers of
                    // this entry see me's fields.
                    leaderboardFriends.put(me.getBriratecUserId(), me);
                } else {
                    leaderboardFriends.put(friend.getBriratecUserId(), friend);
                }
            }
        }
        for (SocialManagerListener listener : listeners) {
            listener.leaderboardUpdated();
        }
    }
    
    /**
     * Only a user whose id has no entry or maps to ALLOWED passes; HIDDEN excludes them.
     */
    private boolean isAllowed(User friend) {
        UserStatus status = userStatusMap.get(friend.getBriratecUserId());
        return (status == null || status == UserStatus.ALLOWED);
    }
    
    private enum UserStatus {
        ALLOWED, HIDDEN;
    }
    
    /**
     * Listeners are called from loadLeaderboardFromJSON, and the listener list is passed to the
     * parser in every receiver that parses a response.
     */
    public interface SocialManagerListener {
        void leaderboardUpdated();
        void friendsUpdated();
        void chatThreadsUpdated(int messagesReceived);
        void conversationUpdated(long chatThreadId);
    }

    /**
     * On success the returned URL is registered for the current user in the photo library; a null
     * URL leaves the old registration. On failure the status code and response body are logged.
     */
    public void saveProfilePicToServer(Bitmap bm) {
        Log.i(TAG, "saving profile pic to server");
        ExtendedResultReceiver resultReceiver = new ExtendedResultReceiver(handler, context) {
            @Override
            public void onReceiveValidResult(int resultCode, Bundle resultData) {
                switch (resultCode) {
                case HttpStatus.SC_OK:
                    Log.i(TAG, "successful save of profile pic to server");
                    String response = BriratecRestService.getResponseStringFromBundle(resultData);
                    try {
                        String profilePicUrl = APIResponseParser.parseSaveProfilePicToServerResponse(context, response);
                        if (profilePicUrl != null) {
                            ProfilePhotoLibrary.getInstance().setProfilePhotoUrl(me.getBriratecUserId(), profilePicUrl);
                        }
                    } catch (JSONException e) {
                        Log.e(TAG, "saved profile pic, but failed to understand response", e);
                        Crashlytics.getInstance().core.logException(e);
                    }
                    break;
                default:
                    Log.e(TAG, "failure to save profile pic, http code:" + resultCode + ", " + BaseRestService.getResponseStringFromBundle(resultData));
                }
            }
        };
        APIAccessUtil.saveProfilePictureToServer(context, me, resultReceiver, bm);
    }
    
}
