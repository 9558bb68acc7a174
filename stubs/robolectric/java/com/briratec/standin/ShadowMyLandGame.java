/*
 * Stand-in for the MyLand game's native part (library "game", cocos2d-x), which can't be had
 * here: a Robolectric shadow of CCMyLandActivity's natives. The game keeps its state (the energy
 * and gems it was last told of, its save count) and writes it to mylandsave.json in the app's
 * files, where the activity reads it for the server; it records what the activity reports back.
 * What a player does in the game (spend energy, win gems, ask for a sync) is the activity's own
 * static methods, which tests call as the game would.
 */
package com.briratec.standin;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import static org.robolectric.util.reflector.Reflector.reflector;

@Implements(className = "com.briratec.app.android.CCMyLandActivity", isInAndroidSdk = false)
public class ShadowMyLandGame extends ShadowActivity {
    private static long energy = -1;
    private static int gems = -1;
    private static int dataVersion;
    private static Boolean lastSync;

    @ForType(className = "com.briratec.app.android.CCMyLandActivity")
    interface Activity {
        @Static
        long getEnergy();

        @Static
        int getGems();
    }

    /** The game starts afresh, as when it is installed. */
    public static void reset() {
        energy = -1;
        gems = -1;
        dataVersion = 0;
        lastSync = null;
    }

    /** The energy the game shows, -1 before it was told of any. */
    public static long energy() {
        return energy;
    }

    /** The gems the game shows, -1 before the server's count arrived. */
    public static int gems() {
        return gems;
    }

    /** How the last requested sync ended: true, false, or null while none has. */
    public static Boolean lastSync() {
        return lastSync;
    }

    @Implementation
    protected static void activityUpdated() {
        energy = reflector(Activity.class).getEnergy();
    }

    @Implementation
    protected static void dataSynced(boolean success) {
        lastSync = success;
    }

    @Implementation
    protected static void gemsReceived(boolean success) {
        if (success) {
            gems = reflector(Activity.class).getGems();
        }
    }

    @Implementation
    protected static void writeMyLand() {
        Context context = RuntimeEnvironment.getApplication();
        try (FileOutputStream out = context.openFileOutput("mylandsave.json", Context.MODE_PRIVATE)) {
            JSONObject save = new JSONObject().put("dataVersion", ++dataVersion).put("energy", Math.max(energy, 0))
                    .put("gems", Math.max(gems, 0));
            out.write(save.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
