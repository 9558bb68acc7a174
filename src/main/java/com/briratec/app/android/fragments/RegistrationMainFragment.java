/*
 * Shows the registration start screen, whose three buttons report a chosen RegistrationPath to the
 * host activity: Facebook sign-in, email sign-in or new-user registration. The activity must
 * implement OnRegistrationSelectedListener; it is cast once in onCreateView and that reference is
 * shared by all three click handlers.
 */
package com.briratec.app.android.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.briratec.app.android.R;
import com.briratec.app.android.RegistrationSignInActivity;

public class RegistrationMainFragment extends Fragment
{

    /**
     * Implemented by the host activity, which decides what each chosen path leads to.
     */
    public interface OnRegistrationSelectedListener
    {
        void onRegistrationSelected( RegistrationSignInActivity.RegistrationPath path );
    }

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them.
     */
    public RegistrationMainFragment()
    {

    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
    {
        // The cast throws ClassCastException if the host activity does not implement the listener,
        // so a wrong host fails when the view is created, not on the first tap.
        final OnRegistrationSelectedListener activityListener = (OnRegistrationSelectedListener) getActivity();
        View v = inflater.inflate( R.layout.registration_main, container, false );

        View button = v.findViewById( R.id.buttonLoginFacebook );
        button.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( View v )
            {
                activityListener.onRegistrationSelected( RegistrationSignInActivity.RegistrationPath.FACEBOOK_SIGN_IN );
            }
        } );

        button = v.findViewById( R.id.buttonLoginEmail );
        button.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( View v )
            {
                activityListener.onRegistrationSelected( RegistrationSignInActivity.RegistrationPath.EMAIL_SIGN_IN );
            }
        } );

        button = v.findViewById( R.id.buttonLoginSignup );
        button.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( View v )
            {
                activityListener.onRegistrationSelected( RegistrationSignInActivity.RegistrationPath.REGISTER_NEW_USER );
            }
        } );

        return v;
    }

}
