package com.briratec.app.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.ResultReceiver;

import com.briratec.app.Host;
import com.briratec.app.TestUsers;
import com.briratec.standin.StandInServer;
import com.rest.InternalStorageUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * What the phone starts of the app's own accord: the receiver at boot, and downloads.
 */
@RunWith(RobolectricTestRunner.class)
public class StartedByTheHostTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void afterABootTheServiceStartsOnlyForAStoredUser() throws Exception {
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());

        TestUsers.signIn(context, null);
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(BackgroundService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
    }

    private Bundle download(String url, String eTag) {
        Bundle[] answer = new Bundle[1];
        context.startService(DownloadService.buildGetIntent(context, DownloadService.class, url, new ResultReceiver(null) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                answer[0] = resultData;
            }
        }, eTag, "tips.html", "tips"));
        Host.idle();
        return answer[0];
    }

    @Test
    public void aFileIsDownloadedWithItsETagAndKeptWhileUnchanged() {
        StandInServer.start();
        StandInServer.reset();
        String url = StandInServer.publishFile("tips.html", "<p>Walk after lunch</p>");
        String eTag = download(url, null).getString("ETag");
        assertEquals("<p>Walk after lunch</p>", InternalStorageUtil.stringFromFile(context, "tips.html"));

        assertFalse(download(url, eTag).containsKey("ETag")); // not modified
        assertEquals("<p>Walk after lunch</p>", InternalStorageUtil.stringFromFile(context, "tips.html"));

        StandInServer.publishFile("tips.html", "<p>Take the stairs</p>");
        assertFalse(eTag.equals(download(url, eTag).getString("ETag")));
        assertEquals("<p>Take the stairs</p>", InternalStorageUtil.stringFromFile(context, "tips.html"));
    }
}
