/*
 * Shows a bar that steps through connection prompts (tap here, tap the band, connecting,
 * connected) and, once connected and allowed, a sleep switch with a running elapsed-time display.
 * The host BriratecMainActivity drives it through the public show and setCurrentSleepState
 * methods, and receives connect and sleep start/end messages through
 * sendMessageToBackgroundService. The sleep start time is kept in user preferences and mirrored in
 * the static startTime, so a running timer resumes when the fragment is recreated. Calls must
 * follow the lifecycle: onAttach loads prefs, onActivityCreated creates the handlers and the timer
 * runnable, and the switch listener exists only between onResume and onPause.
 */
package com.briratec.app.android.fragments;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.briratec.app.android.R;
import com.briratec.app.android.BriratecMainActivity;
import com.briratec.app.constants.AndroidConstants;
import com.briratec.app.constants.Blacklists;
import com.briratec.app.util.DateUtil;
import com.briratec.app.util.EnabledFeaturesUtil;
import com.briratec.app.util.SharedPreferencesUtil;
import com.briratec.sdk.DeviceInfo;

public class SleepModeFragment extends Fragment
{

    private static final String TAG = "SleepModeFragment";

    public static final String BUNDLE_ALLOW_SLEEP = "bundle_allow_sleep";

    /**
     * Values are only assigned; the one read is showConnected's check for SLEEP.
     */
    private enum State
    {
        SHOWN,
        HIDDEN,
        CONNECTED,
        DISCONNECTED,
        SCANNING,
        CONNECTING,
        SLEEP
    }

    private static final int ONE_SECOND = 1000;
    /**
     * Integer arithmetic gives 1000*5/2 = 2500 ms before the "connected" message gives way to the
     * sleep option.
     */
    private static final int CONNECTED_MSG_TIME = ONE_SECOND*5/2;

    private TextView mTimeView;
    private Switch mSleepSwitch;
    private SharedPreferences mPrefs;

    /**
     * -1 means no sleep session is running. Being static, it is shared by every instance.
     */
    private static long startTime = -1;
    private Handler mTimeHandler;
    private Runnable mUpdateTimeRunnable;

    private boolean canShowSleep = false;
    private boolean sleepStateManually = false;
    private boolean visible = true;

    /**
     * Static and true only after showTapHere, so bar taps request a connection only while the "tap
     * here" prompt is up.
     */
    private static boolean waitingForClick = true;
    /**
     * Static and replaced in each onActivityCreated. showConnected and updateDisplay use it, so
     * they rely on onActivityCreated having run at least once.
     */
    private static Handler fragHandler;

    private State state = State.SHOWN;


    public SleepModeFragment()
    {
        super();
    }


    @Override
    public void onAttach( Activity activity )
    {
        super.onAttach( activity );

        mPrefs = SharedPreferencesUtil.getUserPrefs( activity );
    }


    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
    {
        Log.d(TAG, "Creating sleepmode fragment view");
        super.onCreateView( inflater, container, savedInstanceState );

        View v = inflater.inflate( R.layout.sleep_mode_layout, container, false );

        mTimeView = (TextView) v.findViewById( R.id.sleep_timer );
        mSleepSwitch = (Switch) v.findViewById( R.id.sleep_switch );
        //register on the whole widget and send the message to the Briratec Main Activity if clicked.
        v.setClickable(true);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (waitingForClick) {
                    showTapBand();
                    Message msg = Message.obtain();
                    msg.what = AndroidConstants.PERIPHERAL_MSG_TYPE_CONNECT_REGISTERED_DEVICE;
                    ((BriratecMainActivity)getActivity()).sendMessageToBackgroundService(msg);
                }
            }
        });
        // Applies a hide() or show() that was called before the view existed.
        v.setVisibility( visible ? View.VISIBLE : View.GONE );
        return v;
    }

    @Override
    public void onActivityCreated( Bundle savedInstanceState )
    {
        super.onActivityCreated( savedInstanceState );

        fragHandler = new Handler();
        // Defaults to true when the argument is missing.
        canShowSleep = getArguments().getBoolean( BUNDLE_ALLOW_SLEEP, true );

        // The first prompt depends on whether the activity is already connected.
        if( ( (BriratecMainActivity) getActivity() ).isConnected() )
        {
            showSleepOption( getView() );

        }
        else
        {
            showTapHere( getView() );
        }


        mUpdateTimeRunnable = new Runnable()
        {
            @Override
            public void run()
            {
                // Without a start time the text is blanked and nothing is rescheduled. Otherwise
                // the runnable shows the elapsed milliseconds, formatted by DateUtil, and reposts
                // itself every second until startTime goes negative or the activity is gone.
                if( startTime < 0 )
                {
                    mTimeView.setText( "" );

                }
                else if( getActivity() != null )
                {
                    // Set updated time
                    if( mTimeView.getVisibility() != View.VISIBLE )
                    {
                        mTimeView.setVisibility( View.VISIBLE );
                    }

                    long elapsedTime = System.currentTimeMillis() - startTime;
                    String elapsedTimeString = DateUtil.getElapsedTimeInHoursMinutesSeconds( getActivity(),
                                                                                             elapsedTime );
                    mTimeView.setText( elapsedTimeString );

                    mTimeHandler.postDelayed( mUpdateTimeRunnable, ONE_SECOND );
                }
            }
        };

        mTimeHandler = new Handler();

        if( getView() != null )
        {
            getView().setVisibility( visible ? View.VISIBLE : View.GONE );
        }

        // set time and switch
        if( SharedPreferencesUtil.getSleepStartTime( mPrefs ) > -1 )
        {
            startTime = SharedPreferencesUtil.getSleepStartTime( mPrefs );
            resumeSleepTimer();
            mSleepSwitch.setChecked( true );

        }
        else
        {
            mSleepSwitch.setChecked( false );
        }

    }


    @Override
    public void onResume()
    {
        super.onResume();

        // Attached only while resumed, so programmatic checks made during setup or while paused
        // don't send messages.
        mSleepSwitch.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged( CompoundButton buttonView, boolean isChecked )
            {
                if( isChecked )
                {
                    beginSleepTimer();
                    // sleepStateManually is true while setCurrentSleepState moves the switch.
                    // State pushed from the activity then updates the timer without being echoed
                    // back as a message.
                    if( !sleepStateManually )
                    {
                        sendSleepStartMessage();
                    }

                }
                else
                {
                    endSleepTimer();
                    if( !sleepStateManually )
                    {
                        sendSleepEndMessage();
                    }
                }
            }
        } );
    }


    @Override
    public void onPause()
    {
        super.onPause();

        mSleepSwitch.setOnCheckedChangeListener( null );
    }


    private void beginSleepTimer()
    {
        // Any stored positive start time is kept, so the timer counts from the original start. A
        // new start time is stored only when none exists.
        startTime = SharedPreferencesUtil.getSleepStartTime( mPrefs );
        if( startTime <= 0 )
        {
            startTime = System.currentTimeMillis();
            SharedPreferencesUtil.setSleepStartTime( mPrefs, startTime );
        }
        resumeSleepTimer();
    }


    private void resumeSleepTimer()
    {
        mTimeView.setVisibility( View.VISIBLE );
        mTimeView.setText( "" );

        // post runs the runnable at once; it then reschedules itself each second.
        mTimeHandler.post( mUpdateTimeRunnable );
    }


    private void endSleepTimer()
    {
        // Clearing startTime first makes any already-queued run blank the text and stop
        // rescheduling.
        eraseStartTime();

        // Hide the timer and stop updating it
        if( mTimeView != null )
        {
            mTimeView.setVisibility( View.GONE );
            mTimeHandler.removeCallbacks( mUpdateTimeRunnable );
        }
    }


    private void eraseStartTime()
    {
        startTime = -1;
        if( mPrefs != null )
        {
            SharedPreferencesUtil.eraseSleepStartTime( mPrefs );
        }
    }


    /**
     * Scheduled by showConnected. It replaces the "connected" message with the sleep option after
     * 2.5 s; updateDisplay cancels it whenever a newer prompt is shown.
     */
    private final Runnable connectedMsgClear = new Runnable()
    {
        @Override
        public void run()
        {
            showSleepOption();
        }
    };


    private void showSleepOption()
    {
        showSleepOption( getView() );
    }


    /**
     * Turning off erases the saved start time even when the listener is detached. If the switch is
     * already in the requested state, setChecked fires no listener.
     */
    public void setCurrentSleepState( final boolean on )
    {
        if( !on )
        {
            eraseStartTime();
        }

        if (mSleepSwitch!=null) {

            sleepStateManually = true;
            mSleepSwitch.setChecked( on );
            sleepStateManually = false;
        }
    }


    public void showTapBand()
    {
        showTapBand( getView() );
    }


    public void showTapHere()
    {
        showTapHere( getView() );
    }


    private void showSleepOption( View v )
    {
        // When sleep is not allowed, the connected message is shown instead.
        if( canShowSleep)
        {
            Log.d(TAG, "sleepmode showSleepOption");
            updateDisplay( v, R.string.sleep_mode, View.VISIBLE );
            state = State.SLEEP;
            waitingForClick = false;

        }
        else
        {
            showConnected();
        }

    }


    private void showTapBand( View v )
    {
        Log.d(TAG, "sleepmode showTapBand");
        int resId = R.string.double_tap_device_to_connect;

        // The prompt becomes "tap and hold" when the paired device's MCU firmware is on the
        // vendor's double-tap blacklist; otherwise it stays "double tap".
        DeviceInfo pair = SharedPreferencesUtil.getDeviceInfo( mPrefs );
        if( pair != null )
        {
            String fw = pair.getMcuSW();
            if( fw != null )
            {
                if( Blacklists.getDoubleTapBlacklist( EnabledFeaturesUtil.getVendor() ).contains( fw ))
                {
                    resId = R.string.tap_and_hold_device_to_connect;
                }

            }
        }

        state = State.SCANNING;
        // The sleep switch stays hidden while scanning.
        updateDisplay( v, resId, View.GONE );
        waitingForClick = false;

    }


    private void showTapHere( View v )
    {
        Log.d(TAG, "sleepmode showTapHere");
        updateDisplay( v, R.string.tap_bar_to_connect, View.GONE );
        state = State.DISCONNECTED;
        waitingForClick = true;
    }


    public void showConnecting()
    {
        Log.d(TAG, "sleepmode showConnecting");
        state = State.CONNECTING;
        updateDisplay( getView(), R.string.manual_connecting_msg, View.GONE );
        waitingForClick = false;

    }


    public void showConnected()
    {
        Log.d(TAG, "sleepmode showConnected");
        // In SLEEP state the sleep display is kept rather than overwritten. Either way
        // connectedMsgClear is scheduled when sleep is allowed, and it re-shows the sleep option.
        if( state != State.SLEEP )
        {
            updateDisplay( getView(), R.string.manual_connected_msg, View.GONE );
            state = State.CONNECTED;
        }
        waitingForClick = false;
        if( canShowSleep )
        {
            fragHandler.postDelayed( connectedMsgClear, CONNECTED_MSG_TIME );
        }
    }


    private void updateDisplay( View v, int resid, int switchVisibility )
    {
        if( v != null )
        {
            // Cancelling the pending connectedMsgClear stops a delayed switch back to the sleep
            // option from overwriting this newer prompt.
            fragHandler.removeCallbacks( connectedMsgClear );

            v.findViewById( R.id.sleep_switch ).setVisibility( switchVisibility );
            TextView tv = (TextView) v.findViewById( R.id.header_text );
            tv.setText( resid );
            // The content description is set to the shown text so screen readers announce the
            // current prompt.
            tv.setContentDescription( tv.getText() );

            v.requestLayout();
        }
        else
        {
            Log.d( TAG, "Tried to update SleepMode fragment while view is null" );
        }
    }

    private void sendSleepStartMessage()
    {
        Message msg = Message.obtain();
        msg.what = AndroidConstants.SLEEP_MODE_MSG_START;
        ( (BriratecMainActivity) getActivity() ).sendMessageToBackgroundService( msg );
    }

    private void sendSleepEndMessage()
    {
        Message msg = Message.obtain();
        msg.what = AndroidConstants.SLEEP_MODE_MSG_END;
        ( (BriratecMainActivity) getActivity() ).sendMessageToBackgroundService( msg );
    }

    /**
     * The visible flag is recorded so onCreateView and onActivityCreated apply it if the view is
     * not built yet.
     */
    public void show()
    {
        state = State.SHOWN;
        visible = true;
        if( getView() != null )
        {
            getView().setVisibility( View.VISIBLE );
        }
    }

    /**
     * Like show(), records the flag for a view created later and hides any existing view now.
     */
    public void hide()
    {
        state = State.HIDDEN;
        visible = false;
        if( getView() != null )
        {
            getView().setVisibility( View.GONE );
        }
    }
}
