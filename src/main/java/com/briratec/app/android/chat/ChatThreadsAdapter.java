package com.briratec.app.android.chat;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.briratec.app.manager.SocialManager;
import com.briratec.app.model.User;

import java.io.Serializable;

/**
 * Lists the user's chat threads by the friend each one is with.
 */
public class ChatThreadsAdapter extends ArrayAdapter<ChatThreadsAdapter.ChatThread> {

    public ChatThreadsAdapter(Context context, ChatThread[] threads) {
        super(context, android.R.layout.simple_list_item_1, threads);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = (TextView) super.getView(position, convertView, parent);
        ChatThread thread = getItem(position);
        User friend = SocialManager.getInstance(getContext()).getFriend(thread.getUserIds()[1]);
        row.setText(friend != null ? friend.getFirstName() : String.valueOf(thread.getUserIds()[1]));
        return row;
    }

    /**
     * A conversation between the user and one friend; its id is -1 until the server has it.
     */
    public static class ChatThread implements Serializable {
        private final long myUserId;
        private final long otherUserId;
        private final long chatThreadId;
        private boolean unread;
        private long fromUserId;

        public ChatThread(long myUserId, long otherUserId) {
            this(myUserId, otherUserId, -1);
        }

        public ChatThread(long myUserId, long otherUserId, long chatThreadId) {
            this.myUserId = myUserId;
            this.otherUserId = otherUserId;
            this.chatThreadId = chatThreadId;
        }

        public long[] getUserIds() {
            return new long[]{myUserId, otherUserId};
        }

        public long getChatThreadId() {
            return chatThreadId;
        }

        /** True while the last message has not been read. */
        public boolean isUnread() {
            return unread;
        }

        /** Who sent the last message. */
        public long getFromUserId() {
            return fromUserId;
        }
    }
}
