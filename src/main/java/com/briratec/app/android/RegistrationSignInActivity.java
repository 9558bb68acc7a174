/*
 * Runs the sign-in and registration screen: it starts on the main registration fragment and reacts
 * to the fragments' callbacks. Choosing a path first fetches the server's URL map through the
 * shared RootUrl and stores it in the user preferences. It then opens either the email sign-in
 * fragment or the account-creation web page. Email sign-in sends an auth request whose status code
 * arrives on a ResultReceiver; on success the user is saved in the background and the main
 * activity is launched. One progress dialog, created in onCreate, is reused for every step and
 * dismissed in onStop.
 */
package com.briratec.app.android;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.util.Base64;
import android.util.Log;
import android.view.View;

import com.crashlytics.android.Crashlytics;
import com.rest.BaseRestService;
import com.briratec.app.android.charts.ChartUtil;
import com.briratec.app.android.dialogs.BriratecInfoDialog;
import com.briratec.app.android.dialogs.BriratecProgressDialog;
import com.briratec.app.android.features.journal.JournalManager;
import com.briratec.app.android.fragments.FacebookRegistrationFragment;
import com.briratec.app.android.fragments.RegistrationFragment;
import com.briratec.app.android.fragments.RegistrationMainFragment;
import com.briratec.app.android.fragments.SignInFragment;
import com.briratec.app.api.APIAccessUtil;
import com.briratec.app.feedback.Feedback;
import com.briratec.app.manager.LoggingManager;
import com.briratec.app.model.User;
import com.briratec.app.rootUrl.RootUrl;
import com.briratec.app.services.BackgroundService;
import com.briratec.app.util.ParseSBWDataUtil;
import com.briratec.app.util.SharedPreferencesUtil;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;
import org.openudid.OpenUDID_manager;

/**
 * Implements each registration fragment's listener so user actions are reported here, and acts as
 * the DependencyInjector whose getRootUrl returns this activity's RootUrl.
 */
public class RegistrationSignInActivity extends FragmentActivity
    implements RegistrationFragment.OnRegistrationEntryCompleteListener, RegistrationMainFragment.OnRegistrationSelectedListener,
    SignInFragment.OnSignInPressed, FacebookRegistrationFragment.OnFacebookRegistrationEntryCompleteListener, DependencyInjector
{
    private static final String TAG = "SignInActivity";
    /**
     * Shared by registration, profile update, sign-in and app configuration; it is made not
     * cancelable in onCreate and is dismissed after a sign-in result, on a request-build failure,
     * and in onStop.
     */
    private BriratecProgressDialog dialog;
    /**
     * Created once in onCreate and used both for the URL-map check before a path is followed and
     * for the auth request.
     */
    private RootUrl rootUrl;

    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );

        // Runs before the layout is set; it only writes log output and does not affect the UI.
        printHashKey();

        setContentView( R.layout.registration_signin );
        rootUrl = new RootUrl();

        showSignInFragment();

        OpenUDID_manager.sync(this);

        dialog = new BriratecProgressDialog( this );
        dialog.setCancelable( false );
    }

    /**
     * For each signature of the looked-up package, logs the Base64 text of its SHA message digest
     * at debug level under a fixed tag.
     */
    public void printHashKey() {
        try {
            PackageInfo info = getPackageManager().getPackageInfo("your.package.name", PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.d("TEMPTAGHASH KEY:",  Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException e) {

        } catch (NoSuchAlgorithmException e) {

        }
    }

    @Override
    public void onStart( )
    {
        super.onStart();
    }

    @Override
    public void onStop()
    {
        super.onStop();

        // Dismisses the progress dialog whenever the activity leaves the screen, including after
        // the browser or the main activity is started.
        dialog.dismiss();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onSaveInstanceState(Bundle inState)
    {
        super.onSaveInstanceState(inState);
    }

    /**
     * Shows the sign in screen for this app.
     */
    private void showSignInFragment( )
    {
        //make sure there isn't an ongoing background service running
        stopService(new Intent(this, BackgroundService.class));

        // Committing a transaction after the state has been saved throws IllegalStateException;
        // here it is logged and sent to Crashlytics instead, leaving the current fragment in
        // place.
        try
        {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.registration_content_frame, new RegistrationMainFragment())
                    .commit();
        }
        catch (IllegalStateException ex)
        {
            Log.e(TAG, "IllegalStateException thrown possibly caused by trying to commit after onSaveInstanceState() is called.",ex);
            Crashlytics.getInstance().core.logException(ex);
        }
    }

    @Override
    public void onRegistrationSelected( RegistrationPath path )
    {
        // All three login buttons are disabled while the URL map request is pending so another tap
        // cannot start a second request; the callback re-enables them whatever the result.
        final View facebookButton = findViewById( R.id.buttonLoginFacebook );
        final View emailButton = findViewById( R.id.buttonLoginEmail );
        final View newUserButton = findViewById( R.id.buttonLoginSignup );
        facebookButton.setEnabled( false );
        emailButton.setEnabled( false );
        newUserButton.setEnabled( false );

        final RegistrationPath folioPath = path;

        //make sure we can connect to the server before logging in
        rootUrl.getRootUrlMapFromServer(this, new User(), false, 0, new RootUrl.UrlMapReceivedListener()
        {
            @Override
            public void onMapReceivedFromServer( Context context, JSONObject map )
            {
                facebookButton.setEnabled(true);
                emailButton.setEnabled(true);
                newUserButton.setEnabled(true);

                // A null map is treated as the server being unreachable; nothing is stored and the
                // chosen path is not followed.
                if ( map == null )
                {
                    BriratecInfoDialog dialog = new BriratecInfoDialog( RegistrationSignInActivity.this );
                    dialog.setMessage( R.string.INTERNET_CANNOT_CONNECT_SERVER);
                    dialog.setWarningMode();
                    dialog.show();
                }
                else
                {
                    SharedPreferences sharedPrefs = SharedPreferencesUtil.getUserPrefs( RegistrationSignInActivity.this );
                    //store the received url map
                    SharedPreferencesUtil.putUrlMapIntoSharedPrefs( sharedPrefs, map.toString() );

                    // Only EMAIL_SIGN_IN and REGISTER_NEW_USER have cases, so FACEBOOK_SIGN_IN
                    // stores the map and goes no further here.
                    switch ( folioPath )
                    {
                        case EMAIL_SIGN_IN:
                        {
                            // Added to the back stack so Back returns to the main registration
                            // fragment instead of leaving the activity.
                            getSupportFragmentManager().beginTransaction()
                                    .replace(R.id.registration_content_frame, new SignInFragment())
                                    .addToBackStack( "SignInFragment" )
                                    .commit();
                            break;
                        }
                        case REGISTER_NEW_USER:
                        {
                            LoggingManager.logEvent( LoggingManager.LOGEVENT.REG_EMAIL_START_SIGNUP);

                            // Three query parameters are appended to the account page URL from
                            // resources; on a phone with Bluetooth LE the query becomes
                            // ?embedded=true&ble=true&device=Android, and ble=false on one
                            // without.
                            Uri webpage = Uri.parse(getString(R.string.create_account_page_url));
                            Uri.Builder b = webpage.buildUpon();
                            //add indicator that this activity opened a web page
                            b.appendQueryParameter("embedded", "true");
                            //adds info to the create account page on whether or not this user might have the ability to connect with
                            //a ble enabled device
                            b.appendQueryParameter("ble", String.valueOf( getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)));
                            //add info on device running the app
                            b.appendQueryParameter("device", "Android");
                            // ACTION_VIEW hands the URL to whichever app handles web links, so
                            // account creation happens outside this activity.
                            Intent myIntent = new Intent(Intent.ACTION_VIEW, b.build());
                            startActivity(myIntent);
                            break;
                        }
                    }
                }
            }
        } );
    }

    @Override
    public void onRegistrationEntryComplete( User user, String thankYouMessage )
    {
        dialog.setMessage( R.string.registering_with_briratec, getString( R.string.briratec ) );
        dialog.show();

        // Sets pairing as the next home screen unconditionally, unlike loginAsUser, which first
        // checks the Pebble id and Bluetooth LE support.
        showPairingScreenAfterSignIn( true );
    }

    @Override
    public void onFacebookRegistrationEntryComplete( double heightFeet, double heightInches, double weightLb, int stridePercentage )
    {
        dialog.setMessage( R.string.updating_your_profile );
        dialog.show();

        showPairingScreenAfterSignIn( true );
    }

    @Override
    public void onSignInPressed( final String email, String password )
    {
        dialog.setMessage( R.string.authenticating );
        dialog.show();

        // The Handler is created on the calling UI thread, so onReceiveResult runs there and may
        // show dialogs and start activities directly.
        ResultReceiver resultRecievedCallback = new ResultReceiver( new Handler() )
        {
            @Override
            protected void onReceiveResult( int code, Bundle data )
            {
                BriratecInfoDialog errorDialog = new BriratecInfoDialog( RegistrationSignInActivity.this );
                errorDialog.setWarningMode();

                // The response body is taken from the result bundle; codes other than 200 use it
                // only as text for the log or the dialog.
                String message = BaseRestService.getResponseStringFromBundle( data );

                switch ( code )
                {
                    case 200:
                    {
                        try
                        {
                            // Parsing into a JSONObject first means a malformed body throws before
                            // user parsing; either failure ends in the invalid-user message.
                            JSONObject json = new JSONObject( message );
                            User user = ParseSBWDataUtil.getUserFromJSON( message, email );
                            // The typed email, the parsed user and the whole parsed response are
                            // all handed to loginAsUser.
                            loginAsUser(email, user, true, json);
                        }
                        catch (JSONException e1)
                        {
                            Log.e( TAG, e1.getMessage() + "\n result string: " + message, e1 );
                            errorDialog.setMessage( R.string.error_invalid_user );
                            errorDialog.show();
                        }
                        break;
                    }
                    // With 203 the server's own message is shown as is, not a message from string
                    // resources.
                    case 203:
                    {
                        Log.e( TAG, "unable to log in code: " + code + ", " + message );
                        errorDialog.setUntranslateableMessage( message );
                        errorDialog.show();
                        break;
                    }
                    // Code 0 is treated as no connection to the server rather than as bad
                    // credentials.
                    case 0:
                    {
                        Log.e( TAG, "unable to log in code: " + code + ", " + message );
                        errorDialog.setMessage( R.string.INTERNET_CANNOT_CONNECT_SERVER );
                        errorDialog.show();
                        break;

                    }
                    // Any other code, for example 401 or 500, is reported as a wrong name or
                    // password.
                    default:
                    {
                        Log.e( TAG, "unable to log in code: " + code + ", " + message );

                        errorDialog.setMessage( R.string.LOGIN_ERROR_WRONG_NAME_PASSWORD );
                        errorDialog.show();
                        break;
                    }
                }
                dialog.dismiss();
            }

        };

        try
        {
            // The outcome comes back through resultRecievedCallback; if building the request
            // throws JSONException, the catch shows an unknown-error dialog and dismisses the
            // progress itself.
            APIAccessUtil.makeAuthRequest( this, email, password, resultRecievedCallback, rootUrl );
        }
        catch (JSONException e)
        {
            Log.d( TAG, "problem submitting auth request", e );
            BriratecInfoDialog errorDialog = new BriratecInfoDialog( RegistrationSignInActivity.this );
            errorDialog.setMessage( R.string.login_error_unknown );
            errorDialog.show();
            dialog.dismiss();
        }
    }

    @Override
    public Feedback getFeedback()
    {
        return  null;
    }

    @Override
    public ChartUtil getChartUtil()
    {
        return null;
    }

    @Override
    public JournalManager getJournalManager()
    {
        return null;
    }

    @Override
    public RootUrl getRootUrl()
    {
        return rootUrl;
    }

    /**
     * Stores a home fragment tag in the default shared preferences: PAIRING's tag when show is
     * true, otherwise the tag of the default home type.
     */
    private void showPairingScreenAfterSignIn(boolean show )
    {
        if (show)
            SharedPreferencesUtil.setHomeFragmentTag( PreferenceManager.getDefaultSharedPreferences( this ), BriratecMainActivity.FragmentType.PAIRING.getTag() );
        else
            SharedPreferencesUtil.setHomeFragmentTag( PreferenceManager.getDefaultSharedPreferences( this ), BriratecMainActivity.FragmentType.getDefaultHomeType().getTag() );
    }

    private void loginAsUser(String email, final User user, boolean isAuthenticatedUser, JSONObject loginCredentials )
    {
        // A null user returns to the main registration fragment, which also stops
        // BackgroundService.
        if ( user == null )
        {
            showSignInFragment();
        }
        else
        {
            //show progress while the app is configured
            dialog.setMessage( R.string.configuring_app);
            dialog.hideProgress();
            dialog.show();

            //show the pairing screen if unpaired
            if ( !user.hasPebbleId() && getPackageManager().hasSystemFeature( PackageManager.FEATURE_BLUETOOTH_LE ) )
            {
                // Pairing becomes the home screen only when the user has no Pebble id and the
                // device supports Bluetooth LE; otherwise the stored home tag is left unchanged.
                showPairingScreenAfterSignIn( true );
            }

            // The user is saved on a background thread, and the boolean that save returns decides
            // the navigation done on the UI thread in onPostExecute.
            new AsyncTask<Void, Void, Boolean>()
            {
                @Override
                protected Boolean doInBackground(Void... params)
                {
                    SharedPreferences mPrefs = getSharedPreferences("user",Context.MODE_PRIVATE);

                    //store the signed-in user
                    return SharedPreferencesUtil.putUserIntoSharedPrefImmediate(mPrefs, user);
                }

                @Override
                protected void onPostExecute(Boolean mStatus)
                {

                    // On success the main activity starts with from_login set to true and this
                    // activity finishes; on failure it only finishes, so neither branch returns to
                    // this screen.
                    if ( mStatus )
                    {
                        Intent intent = new Intent();
                        intent.setClass( RegistrationSignInActivity.this, BriratecMainActivity.class );
                        intent.putExtra( "from_login", true);
                        startActivity(intent);
                        RegistrationSignInActivity.this.finish();
                    }
                    else
                    {
                        RegistrationSignInActivity.this.finish();

                    }
                }

            }.execute();
        }
    }

    /**
     * Paths passed to onRegistrationSelected; only the email sign-in and new-user paths are acted
     * on there.
     */
    public enum RegistrationPath
    {
        FACEBOOK_SIGN_IN, EMAIL_SIGN_IN, REGISTER_NEW_USER
    }
}
