package com.briratec.app.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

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

/**
 * The social screens: this build's server calls for them report a failure, so they open empty.
 */
@RunWith(RobolectricTestRunner.class)
public class SocialTest {
    private BriratecMainActivity main;

    private Fragment screen() {
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private void tapTile(Class<?> kind) {
        main.switchToFragment(BriratecMainActivity.FragmentType.TILES, null);
        Host.idle();
        ViewGroup tiles = (ViewGroup) main.findViewById(R.id.tile_view);
        for (int i = 0; i < tiles.getChildCount(); i++) {
            View tile = tiles.getChildAt(i);
            if (kind.isInstance(tile)) {
                Host.tap(tile);
                return;
            }
        }
    }

    @Test
    public void theLeaderboardChatAndFriendSearchOpenFromTheirTilesAndMenu() {
        main = TestUsers.signInWithAnAccount();
        tapTile(LeaderboardTile.class);
        assertTrue(screen() instanceof LeaderboardFragment);
        main.findViewById(R.id.addFriendButton).performClick();
        Host.idle();
        assertTrue(screen() instanceof AddFriendsFragment);

        tapTile(ChatTile.class);
        assertTrue(screen() instanceof ChatThreadsFragment);
        assertEquals(0, SocialManager.getInstance(main).getUnreadMessagesCount());

        TestUsers.openMenuRow(main, R.string.SLIDEOUT_FIND_FRIENDS);
        assertTrue(screen() instanceof AddFriendsFragment);
    }
}
