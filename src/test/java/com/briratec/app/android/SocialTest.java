package com.briratec.app.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Instrumentation;
import android.support.v4.app.Fragment;

import com.briratec.app.Host;
import com.briratec.app.TestUsers;
import com.briratec.app.android.chat.ChatThreadsFragment;
import com.briratec.app.android.fragments.AddFriendsFragment;
import com.briratec.app.android.leaderboard.LeaderboardFragment;
import com.briratec.app.manager.SocialManager;
import com.briratec.app.tiles.ChatTile;
import com.briratec.app.tiles.LeaderboardTile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/**
 * The social screens: this build's server calls for them report a failure, so they open empty.
 */
@RunWith(RobolectricTestRunner.class)
public class SocialTest {
    private BriratecMainActivity main;

    private Fragment screen() {
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    @Test
    public void theLeaderboardChatAndFriendSearchOpenFromTheirTilesAndMenu() {
        main = TestUsers.signInWithAnAccount();
        TestUsers.tapTile(main, LeaderboardTile.class);
        assertTrue(screen() instanceof LeaderboardFragment);
        main.findViewById(R.id.addFriendButton).performClick();
        Host.idle();
        assertTrue(screen() instanceof AddFriendsFragment);

        main.switchToFragment(BriratecMainActivity.FragmentType.TILES, null);
        Host.idle();
        TestUsers.tapTile(main, ChatTile.class);
        assertTrue(screen() instanceof ChatThreadsFragment);
        assertEquals(0, SocialManager.getInstance(main).getUnreadMessagesCount());

        TestUsers.openMenuRow(main, R.string.SLIDEOUT_FIND_FRIENDS);
        assertTrue(screen() instanceof AddFriendsFragment);
    }

    @Test
    public void screensThatAreGoneNoLongerListenToTheSocialData() {
        main = TestUsers.signInWithAnAccount();
        TestUsers.tapTile(main, ChatTile.class);
        Fragment chat = screen();
        List<?> listeners = ReflectionHelpers.getField(SocialManager.getInstance(main), "listeners");
        assertTrue(listeners.contains(chat));

        main.switchToFragment(BriratecMainActivity.FragmentType.TILES, null);
        Host.idle();
        assertFalse(listeners.contains(chat));
        new Instrumentation().callActivityOnDestroy(main);
        assertFalse(listeners.contains(main));
    }
}
