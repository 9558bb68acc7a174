package com.briratec.app.android.features.journal;

import static org.junit.Assert.assertEquals;

import android.os.ResultReceiver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.briratec.app.Host;
import com.briratec.app.TestUsers;
import com.briratec.app.android.BriratecMainActivity;
import com.briratec.app.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Today's journal values, kept on the server and read into the home screen's journal tiles.
 */
@RunWith(RobolectricTestRunner.class)
public class JournalTest {

    @Test
    public void todaysLoggedPainLevelShowsInItsTile() throws Exception {
        BriratecMainActivity main = TestUsers.signInWithAnAccount();
        long now = System.currentTimeMillis() / 1000;
        main.getJournalManager().editLog(main, main.getCurrentUser(), new LogEntry(now - 86400, 2, JournalType.PAIN), new ResultReceiver(null));
        main.getJournalManager().editLog(main, main.getCurrentUser(), new LogEntry(now, 6, JournalType.PAIN), new ResultReceiver(null));
        Host.idle();

        main.switchToFragment(BriratecMainActivity.FragmentType.TILES, null); // with the journal features now on
        Host.idle();
        ViewGroup tiles = (ViewGroup) main.findViewById(R.id.tile_view);
        JournalTile pain = null;
        for (int i = 0; i < tiles.getChildCount(); i++) {
            View tile = tiles.getChildAt(i);
            if (tile instanceof JournalTile && ((JournalTile) tile).getType() == JournalType.PAIN) {
                pain = (JournalTile) tile;
            }
        }
        assertEquals("6", ((TextView) pain.findViewById(R.id.value_view)).getText().toString());
    }
}
