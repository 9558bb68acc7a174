/*
 * Builds the Facebook sign-up screen: inflates the layout, puts the app name into the header, and
 * places a HeightAndWeightFragment and a DisclaimerFragment as child fragments. On submit it logs
 * an event, reads height, weight and units from the child fragment, and passes them with a derived
 * stride length to the hosting activity. The hosting activity must implement
 * OnFacebookRegistrationEntryCompleteListener.
 */
package com.briratec.app.android.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.briratec.app.android.R;
import com.briratec.app.manager.LoggingManager;

/**
 * A Fragment that collects the user's height and weight during Facebook sign-up and passes them,
 * along with a computed stride length and the selected units, to the hosting activity.
 */
public class FacebookRegistrationFragment extends Fragment {

    /**
     * Receives the values exactly as HeightAndWeightFragment returns them. Units follow that
     * fragment's convention: 0 for metric, 1 for imperial.
     */
    public interface OnFacebookRegistrationEntryCompleteListener {
        void onFacebookRegistrationEntryComplete(double height, double weight, double stridelength, int units);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.facebook_registration, container, false);
        TextView title = (TextView) v.findViewById(R.id.header);
        String heading = getString(R.string.LOGIN_PERSONALIZE_BRIRATEC);
        // The header string is a format pattern with a slot that is filled with the app name.
        heading = String.format(heading, getString(R.string.app_name));
        title.setText(heading);

        // The cast throws ClassCastException at view creation if the host activity does not
        // implement the listener.
        OnFacebookRegistrationEntryCompleteListener listener = (OnFacebookRegistrationEntryCompleteListener) getActivity();

        // The child fragment is kept in a final local so the submit handler can read its current
        // values.
        final HeightAndWeightFragment heightAndWeight = new HeightAndWeightFragment();
        getChildFragmentManager().beginTransaction().replace(
                R.id.heightAndWeightLayout, heightAndWeight)
                .commit();
        getChildFragmentManager().beginTransaction().replace(
                R.id.disclaimerLayout, new DisclaimerFragment())
                .commit();

        View submitButton = v.findViewById(R.id.submit_button);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // pass the entered measures on to the activity
                LoggingManager.logEvent(LoggingManager.LOGEVENT.REG_FB_SIGNUP);
                double height = heightAndWeight.getHeight();
                double weight = heightAndWeight.getWeight();
                // The float constant is widened to double. For example, a height of 170.18 gives a
                // stride of about 70.45, in the same units getHeight returns.
                double strideLength = 0.414f * height;
                int units = heightAndWeight.getUnits();
                listener.onFacebookRegistrationEntryComplete(height, weight, strideLength, units);
            }
        });
        return v;
    }

}
