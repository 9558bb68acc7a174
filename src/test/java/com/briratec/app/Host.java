package com.briratec.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.IntentService;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.briratec.app.android.BriratecApplication;
import com.briratec.app.android.fragments.InAppPurchasesFragment;
import com.briratec.app.manager.FileManager;
import com.briratec.app.manager.SocialManager;
import com.briratec.app.util.AppLinkUtil;
import com.briratec.app.util.EnabledFeaturesUtil;
import com.briratec.sdk.PeripheralManager;
import com.briratec.standin.PlayStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Does the host's part that Robolectric leaves out: the services the app starts are run, and an
 * activity the app starts is built, as Android would.
 */
public final class Host {
    private Host() {
    }

    /**
     * Starts as a new app process would: the singletons that hold the app's context (the device
     * SDK's core, the file manager, the social manager) are made again and the debug mode, purchases, features and linked apps held
     * in memory are forgotten, since Robolectric keeps statics from test to test while each test has a new
     * app.
     */
    public static void newProcess() {
        try {
            for (Field instance : new Field[]{PeripheralManager.class.getDeclaredField("instance"),
                    FileManager.class.getDeclaredField("_instance"), SocialManager.class.getDeclaredField("_instance")}) {
                instance.setAccessible(true);
                instance.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        BriratecApplication.setDebugMode(false);
        InAppPurchasesFragment.Product.resetAllPurchases();
        EnabledFeaturesUtil.Feature.disableAllFeatures();
        AppLinkUtil.LinkedApp.resetAll();
    }

    /**
     * Runs the main looper and the services started meanwhile until nothing is left to do;
     * background tasks (AsyncTask) run on this thread.
     */
    public static void idle() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ShadowApplication application = shadowOf(RuntimeEnvironment.getApplication());
        for (int round = 0; round < 100; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = application.getNextStartedService();
            if (started == null) {
                return;
            }
            runService(started);
        }
    }

    /**
     * Runs a started IntentService (the REST calls and the like) on this thread. Long-running
     * services come up through binding (robolectric.bindRealServices), as the app binds them.
     */
    private static void runService(Intent intent) {
        if (intent.getComponent() == null) {
            return; // no service of this app: nothing on this host answers it
        }
        try {
            Class<? extends Service> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
            if (IntentService.class.isAssignableFrom(cls)) {
                Service service = Robolectric.buildService(cls, intent).create().get();
                Method handle = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
                handle.setAccessible(true);
                handle.invoke(service, intent);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot run " + intent, e);
        }
    }

    /**
     * Builds the activity the intent names, and runs what it starts.
     */
    public static Activity start(Intent intent) {
        try {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
            PlayStore.install();
            Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
            idle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The activity that this one started, built; or this one when it started none.
     */
    public static Activity next(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? activity : start(next);
    }

    /**
     * Clicks the row or button that shows this text, as a finger would, and runs what follows;
     * where nothing there takes a click, nothing happens.
     */
    public static void click(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        if (view.isClickable()) {
            view.performClick();
        }
        idle();
    }

    /**
     * Taps the middle of the view, as a finger would, scrolling it into sight first, and runs what
     * follows.
     */
    public static void tap(View view) {
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true); // scrolled into sight
        shadowOf(Looper.getMainLooper()).idle();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** The view under this one that shows exactly this text, or null. */
    public static View find(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The view tree under the content view: each view's class, id and text.
     */
    public static String describe(Activity activity) {
        StringBuilder sb = new StringBuilder();
        describe(activity.findViewById(android.R.id.content), "", sb);
        return sb.toString();
    }

    private static void describe(View view, String indent, StringBuilder sb) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        sb.append(indent).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            try {
                sb.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (RuntimeException e) {
                sb.append(" #").append(view.getId());
            }
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            sb.append(" \"").append(((TextView) view).getText()).append('"');
        }
        sb.append('\n');
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                describe(group.getChildAt(i), indent + "  ", sb);
            }
        }
    }

    /**
     * Draws the activity's window into target/<name>.png.
     */
    public static File screenshot(Activity activity, String name) throws IOException {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        File file = new File("target", name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
