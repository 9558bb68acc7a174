package com.briratec.app.android.chat;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListView;

import com.briratec.app.android.BriratecMainActivity;
import com.briratec.app.android.R;
import com.briratec.app.manager.SocialManager;

/**
 * The CHAT_THREADS screen: the user's conversations; one opens at a tap.
 */
public class ChatThreadsFragment extends ListFragment implements SocialManager.SocialManagerListener {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((BriratecMainActivity) getActivity()).setFragmentTitle(R.string.CHAT_TITLE);
        setEmptyText(getString(R.string.no_conversations));
        SocialManager socialManager = SocialManager.getInstance(getActivity());
        socialManager.addSocialManagerListener(this);
        chatThreadsUpdated(0);
        socialManager.loadChatThreads();
    }

    @Override
    public void onDestroyView() {
        SocialManager.getInstance(getActivity()).removeSocialManagerListener(this);
        super.onDestroyView();
    }

    @Override
    public void onListItemClick(ListView list, View view, int position, long id) {
        ChatThreadsAdapter.ChatThread thread = (ChatThreadsAdapter.ChatThread) list.getItemAtPosition(position);
        Bundle bundle = new Bundle();
        bundle.putLong(ChatConversationFragment.INTENT_CHAT_THREAD_ID, thread.getChatThreadId());
        bundle.putSerializable(ChatConversationFragment.INTENT_CHAT_THREAD, thread);
        ((BriratecMainActivity) getActivity()).switchToFragment(BriratecMainActivity.FragmentType.CHAT_CONVERSATION, bundle);
    }

    @Override
    public void chatThreadsUpdated(int messagesReceived) {
        if (getActivity() != null) {
            setListAdapter(new ChatThreadsAdapter(getActivity(), SocialManager.getInstance(getActivity()).getChatThreads()));
        }
    }

    @Override
    public void leaderboardUpdated() {
    }

    @Override
    public void friendsUpdated() {
    }

    @Override
    public void conversationUpdated(long chatThreadId) {
    }
}
