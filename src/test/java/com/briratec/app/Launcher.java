package com.briratec.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.briratec.standin.StandInServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app under Robolectric as a phone would, from its launcher activity, with the server
 * stand-in on this machine holding one account: prints the screen it ends on and saves it as
 * target/start.png; then signs in with that account from the sign-in screen and does the same
 * for the home screen (target/home.png). Run with `mvn -q test-compile exec:exec`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Launcher.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        int port = StandInServer.start();
        StandInServer.addAccount(TestUsers.EMAIL, TestUsers.PASSWORD, "Ana Lopez");
        System.out.println("Server stand-in on 127.0.0.1:" + port + ", account " + TestUsers.EMAIL + " / " + TestUsers.PASSWORD);
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = Host.start(launch);
        for (Activity next = Host.next(activity); next != activity; next = Host.next(activity)) {
            activity = next;
        }
        System.out.println("Screen: " + activity.getClass().getName());
        System.out.print(Host.describe(activity));
        System.out.println("Saved " + Host.screenshot(activity, "start").getPath());

        activity = TestUsers.signInOnScreen(TestUsers.EMAIL, TestUsers.PASSWORD);
        System.out.println("Signed in, screen: " + activity.getClass().getName());
        System.out.print(Host.describe(activity));
        System.out.println("Saved " + Host.screenshot(activity, "home").getPath());
    }
}
