/*
 * A debug screen of buttons that drive a background service by sending it Messages through a
 * Messenger, plus local actions such as a test notification, forced crashes, logout and opening a
 * server version screen. setService supplies the Messenger, and every service action goes through
 * sendMessage, which drops the message while no Messenger is set. The current step count is
 * written into the view once when it is created, and showSteps rewrites it later. The view also
 * shows the version strings reported by the crash-reporting and analytics libraries.
 */
package com.briratec.app.android.fragments;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.support.v4.app.NotificationCompat;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.flurry.android.FlurryAgent;
import com.briratec.app.android.R;
import com.briratec.app.android.debug.ServerVersionActivity;
import com.briratec.app.android.dialogs.BriratecInputDialog;
import com.briratec.app.constants.AndroidConstants;
import com.briratec.app.manager.SocialManager;
import com.briratec.app.model.ActivityData;
import com.briratec.app.util.TerminateUtil;
import com.briratec.sdk.PeripheralManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class TestFragment extends Fragment {
    public static final String FRAGMENT_TAG = "fragment_TEST";

    private static final int maxGaeVersion = 30;
    /**
     * Holds 31 labels: "Default" at index 0, then "1" to "30".
     */
    private static final List<CharSequence> gaeVersions = new ArrayList<>();

    static {
        // The bound is inclusive, so maxGaeVersion itself gets a label: 0 to 30 gives 31 entries.
        for (int i = 0; i <= maxGaeVersion; i++) {
            if (i == 0) {
                gaeVersions.add("Default");
            } else {
                gaeVersions.add(Integer.toString(i));
            }
        }
    }

    /**
     * Null until setService is called; while null, every service action on this screen does
     * nothing.
     */
    private Messenger serviceMessenger;

    private TextView currentGaeServerVersionTextView;

    public void setService(Messenger messenger) {
        serviceMessenger = messenger;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Each findViewById below expects its id in the test_view layout; a missing id makes the
        // cast or listener call throw.
        View v = inflater.inflate(R.layout.test_view, container, false);
        // Steps
        Button fwd1 = (Button) v.findViewById(R.id.step1);
        fwd1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cheatSteps(1);
            }
        });
        Button fwd10 = (Button) v.findViewById(R.id.step10);
        fwd10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cheatSteps(10);
            }
        });
        Button fwd100 = (Button) v.findViewById(R.id.step100);
        fwd100.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cheatSteps(100);
            }
        });
        Button fwd1000 = (Button) v.findViewById(R.id.step1000);
        fwd1000.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cheatSteps(1000);
            }
        });

        Button resetActivity = (Button) v.findViewById(R.id.resetActivity);
        resetActivity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetActivity();
            }
        });

        // Day rollover
        Button milestoneDayRollover = (Button) v.findViewById(R.id.dayRollOver);
        milestoneDayRollover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                milestoneDayRollover();
            }
        });

        // Week rollover
        Button milestoneWeekRollover = (Button) v.findViewById(R.id.weekRollOver);
        milestoneWeekRollover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                milestoneWeekRollover();
            }
        });

        // Test Accelerometer Reset
        Button testResetAccelerometer = (Button) v.findViewById(R.id.testResetAccelerometer);
        testResetAccelerometer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends 1000 separate messages, obtaining a fresh Message from the pool each time
                // rather than resending one instance.
                for (int i = 0; i < 1000; i++) {
                    Message msg = Message.obtain();
                    msg.what = AndroidConstants.PEDOMETER_MSG_TYPE_TEST_RESET_ACC;
                    sendMessage(msg);
                }
            }
        });

        // Test Actionbar Notification
        Button testNotification = (Button) v.findViewById(R.id.testNotification);
        testNotification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Notification notification = new NotificationCompat.Builder(getActivity())
                        .setContentTitle("Notification test")
                        .setContentText("Briratec actionbar notification test")
                        .setSmallIcon(R.drawable.icon_notification)
                        .build();
                NotificationManager notificationManager =
                        (NotificationManager) getActivity().getSystemService(Context
                                .NOTIFICATION_SERVICE);
                // With auto-cancel the notification goes away when tapped; reusing id 0 makes
                // repeated taps replace the same notification.
                notification.flags |= Notification.FLAG_AUTO_CANCEL;
                notificationManager.notify(0, notification);
            }
        });

        TextView currentSteps = (TextView) v.findViewById(R.id.currentSteps);
        // Read once here; later step counts reach the screen only through showSteps.
        currentSteps.setText(String.valueOf(SocialManager.getInstance(getActivity())
                                                        .getCurrentUser()
                                                        .getSteps()));

        Button formatDevice = (Button) v.findViewById(R.id.format_device);
        formatDevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                formatAttachedDevice();
            }
        });

        Button flushMessageLogs = (Button) v.findViewById(R.id.flush_message_logs);
        flushMessageLogs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                flushMessageLogs();
            }
        });

        Button forceCrash = (Button) v.findViewById(R.id.force_crash);
        forceCrash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                forceCrash();
            }
        });

        View forceNDKCrash = v.findViewById(R.id.force_ndk_crash);
        forceNDKCrash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                forceNDKCrash();
            }
        });

        Button sendWeatherHere = (Button) v.findViewById(R.id.send_weather_alert_here);
        sendWeatherHere.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Message msg = Message.obtain();
                msg.what = AndroidConstants.SEND_WEATHER;
                // arg1 0 carries no coordinates, unlike the arg1 1 message sent from the
                // coordinates dialog, which adds latitude and longitude in its data bundle.
                msg.arg1 = 0;
                sendMessage(msg);
            }
        });

        Button sendWeatherLocation = (Button) v.findViewById(R.id.send_weather_alert_location);
        sendWeatherLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final BriratecInputDialog coordDialog = new BriratecInputDialog(getActivity());
                coordDialog.setTitle(R.string.coordinates);
                final EditText latitude = coordDialog.getNewEditTextFieldWithHeader(
                        getActivity().getResources().getString(R.string.latitude), "");
                // The text is written with a dot decimal separator whatever the device locale, so
                // Double.parseDouble below can read it back.
                latitude.setText(String.format(Locale.US, "%f", 37.489164));
                latitude.setInputType(InputType.TYPE_NUMBER_FLAG_SIGNED);

                final EditText longitude = coordDialog.getNewEditTextFieldWithHeader(
                        getActivity().getResources().getString(R.string.longitude), "");
                // "%f" gives six decimals, so the default text is "-122.238417", which parses back
                // to the same number.
                longitude.setText(String.format(Locale.US, "%f", -122.238417));
                longitude.setInputType(InputType.TYPE_NUMBER_FLAG_SIGNED);

                coordDialog.setOptionalMode();

                coordDialog.setPositiveButton(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Message msg = Message.obtain();
                        msg.what = AndroidConstants.SEND_WEATHER;
                        msg.arg1 = 1;
                        Bundle args = new Bundle();
                        // Text that is not a number makes parseDouble throw before the message is
                        // sent or the dialog dismissed.
                        args.putDouble("latitude", Double.parseDouble(latitude.getText()
                                                                              .toString()));
                        args.putDouble("longitude", Double.parseDouble(longitude.getText()
                                                                               .toString()));
                        msg.setData(args);
                        sendMessage(msg);
                        // Dismissed only after the message has been handed to sendMessage.
                        coordDialog.dismiss();
                    }
                });

                coordDialog.show();
            }
        });

        Button check_server_version = (Button) v.findViewById(R.id.check_server_version);
        check_server_version.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent serverVersionActivity = new Intent(getActivity(), ServerVersionActivity
                        .class);
                // Opens ServerVersionActivity as a separate screen; this fragment stays underneath
                // it.
                startActivity(serverVersionActivity);
            }
        });

        Button sendDeviceInfo = (Button) v.findViewById(R.id.send_device_info);
        sendDeviceInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendDeviceInfo();
            }
        });

        Button forceLogout = (Button) v.findViewById(R.id.force_logout);
        forceLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delegates to TerminateUtil with the host activity; no service message is
                // involved.
                TerminateUtil.logoutUser(getActivity());
            }
        });


        TextView crashlyticsTextView = (TextView) v.findViewById(R.id.crashlytics);
        // The library's version string fills the placeholder of the crashlytics_version string
        // resource.
        crashlyticsTextView.setText(getActivity().getString(R.string.crashlytics_version,
                                                            Crashlytics.getInstance().getVersion
                                                                    ()));

        TextView flurryTextView = (TextView) v.findViewById(R.id.flurry);
        flurryTextView.setText(getActivity().getString(R.string.flurry_version, FlurryAgent
                .getReleaseVersion()));

        return v;
    }

    private void resetActivity() {
        // Only logs; no message reaches the service.
        Log.i("INFO", "resetting activity");

    }

    private void milestoneDayRollover() {
        // Sends the force-rollover message first, then logs.
        forceRollOver();
        Log.i("INFO", "milestone day rollover");
    }

    private void cheatSteps(int steps) {
        Bundle b = new Bundle();
        // All values derive from the step count: for 100 steps the last three are about 190.0,
        // 0.0473 and 0.01, and the second and third are always 0.
        ActivityData ad = new ActivityData(steps, 0, 0, steps * 1.9, steps * .000473, steps * .0001);
        // The receiver must read the data under this same "activityData" key.
        b.putSerializable("activityData", ad);
        Message msg = Message.obtain();
        msg.what = AndroidConstants.PEDOMETER_MSG_TYPE_CHEAT;
        msg.setData(b);
        sendMessage(msg);
        Log.i("INFO", "cheat step " + steps);
    }

    private void forceRollOver() {
        Message msg = Message.obtain();
        msg.what = AndroidConstants.PEDOMETER_MSG_TYPE_FORCE_ROLLOVER;
        sendMessage(msg);
    }

    /**
     * A no-op while no Messenger is set; a RemoteException from send is logged and not rethrown,
     * so a click never fails because of it.
     */
    private void sendMessage(Message msg) {
        if (serviceMessenger != null) {
            try {
                serviceMessenger.send(msg);
            } catch (RemoteException e) {
                Log.e(FRAGMENT_TAG, e.getLocalizedMessage(), e);
            }
        }
    }

    private void milestoneWeekRollover() {
        // Only logs; unlike the day rollover it sends no message.
        Log.i("INFO", "milestone week rollover");
    }

    public void showSteps(int steps) {
        // getView is null before the view is created and after it is destroyed; the update is
        // skipped then.
        if (getView() != null) {
            TextView currentSteps = (TextView) getView().findViewById(R.id.currentSteps);
            currentSteps.setText(String.valueOf(steps));
        }
    }

    private void formatAttachedDevice() {
        Log.i("INFO", "forcing device format");
        Message msg = Message.obtain();
        msg.what = AndroidConstants.WHAT_REQUEST_DEVICE_FORMAT;
        sendMessage(msg);
    }

    private void flushMessageLogs() {
        Log.i("INFO", "flushing message logs");
        Message msg = Message.obtain();
        msg.what = AndroidConstants.WHAT_REQUEST_MESSAGE_LOG_FLUSH;
        sendMessage(msg);
    }

    private void forceCrash() {
        // Thrown from a click handler on the UI thread and not caught anywhere here, so it ends
        // the app.
        throw new RuntimeException();
    }

    private void forceNDKCrash() {
        // Delegates to the crash method of the PeripheralManager singleton for this activity.
        PeripheralManager.getInstance(getActivity()).crash();
    }


    private void sendDeviceInfo() {
        Log.i("INFO", "sending device info");
        Message msg = Message.obtain();
        msg.what = AndroidConstants.WHAT_SEND_DEVICE_INFO;
        sendMessage(msg);
    }

}
