package com.briratec.app.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.os.Looper;

import com.briratec.app.Host;
import com.briratec.app.TestUsers;
import com.briratec.standin.ShadowMyLandGame;
import com.briratec.standin.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * The MyLand game screen, with the game's native part stood in for, against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MyLandTest {
    private BriratecMainActivity main;
    private Activity game;

    @Before
    public void openTheGame() {
        ShadowMyLandGame.reset();
        main = TestUsers.signInWithAnAccount();
        main.switchToFragment(BriratecMainActivity.FragmentType.MY_LAND, null);
        game = Host.next(main);
        assertTrue(game instanceof CCMyLandActivity);
    }

    @Test
    public void theGameHearsItsEnergyAndIsSavedEveryMinuteAndSentEveryFifth() {
        assertEquals(0, ShadowMyLandGame.energy()); // from the background service: nothing walked yet
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(4));
        Host.idle();
        assertEquals("null", StandInServer.stored(TestUsers.EMAIL, "myland"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        Host.idle();
        assertTrue(StandInServer.stored(TestUsers.EMAIL, "myland").contains("\"dataVersion\":\"5\""));
    }

    @Test
    public void leavingTheGameEndsItsSaves() {
        CCMyLandActivity.leaveMyLand(); // as the game does
        new Instrumentation().callActivityOnDestroy(game); // Android destroys the finished activity
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        Host.idle();
        assertEquals("null", StandInServer.stored(TestUsers.EMAIL, "myland"));
    }

    @Test
    public void gemsWonInTheGameAreSyncedAndReadBack() {
        CCMyLandActivity.addGems(30); // as the game does
        CCMyLandActivity.removeGems(10);
        CCMyLandActivity.writeMyLand(); // the game saves before it asks for a sync
        CCMyLandActivity.syncData();
        Host.idle();
        assertEquals(Boolean.TRUE, ShadowMyLandGame.lastSync());
        assertTrue(StandInServer.stored(TestUsers.EMAIL, "gems").contains("\"accumulated\":30,\"spent\":10"));
        assertTrue(StandInServer.stored(TestUsers.EMAIL, "myland").contains("\"dataVersion\":\"1\""));

        CCMyLandActivity.requestGems();
        Host.idle();
        assertEquals(20, ShadowMyLandGame.gems());
    }
}
