/*
 * Shows an email and password sign-in form plus a "forgot password" link. The sign-in button
 * passes the raw text of both fields to the host activity through OnSignInPressed. The activity
 * must also implement DependencyInjector, which supplies the password-recovery URL. For every
 * flavor except "sbw", the URL gets the app's package name appended, Base64-encoded.
 */
package com.briratec.app.android.fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.briratec.app.android.BuildConfig;
import com.briratec.app.android.DependencyInjector;
import com.briratec.app.android.R;

public class SignInFragment extends Fragment {

    public interface OnSignInPressed {
        void onSignInPressed(String email, String password);
    }

    public static final String FRAGMENT_TAG = "SignInFragment";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.signin, container, false);
        // The font is loaded from assets on every view creation and applied to both input fields.
        Typeface fontOpenSansRegular = Typeface.createFromAsset(getActivity().getAssets(), "fonts/OpenSans-Regular.ttf");
        final EditText emailField = (EditText) view.findViewById(R.id.email_field);
        emailField.setTypeface(fontOpenSansRegular);
        final EditText passwordField = (EditText)view.findViewById(R.id.password_field);
        passwordField.setTypeface(fontOpenSansRegular);
        View signinBtn = view.findViewById(R.id.signin_button);
        signinBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((OnSignInPressed) getActivity()).onSignInPressed(emailField.getText().toString(), passwordField.getText().toString());
            }
        });

        TextView forgotPasswordLink = (TextView) view.findViewById(R.id.forgot_password);
        forgotPasswordLink.setClickable(true);
        forgotPasswordLink.setMovementMethod(LinkMovementMethod.getInstance());
        // The base URL comes from the root URL map under the key "url_recover_password".
        String link = ((DependencyInjector)getActivity()).getRootUrl().getUrlFromMap("url_recover_password");
        //append android app package name to URL
        switch(BuildConfig.FLAVOR) {
            case "sbw":
                break;
            default:
                String androidAppPackageName = this.getActivity().getApplicationContext().getPackageName();
                final String VERSION_TAG ="/?ab_id=";
                link += VERSION_TAG + Base64.encodeToString(androidAppPackageName.getBytes(), Base64.URL_SAFE);
        }
        String forgotPassword = getString(R.string.LOGIN_FORGET_PASSWORD);
        // Wrapping the text in an anchor lets Html.fromHtml create a link span, which
        // LinkMovementMethod (set above) makes tappable.
        String tmp = "<a href='" + link + "'> " + forgotPassword + " </a>";
        forgotPasswordLink.setText(Html.fromHtml(tmp));
        return view;
    }

}
